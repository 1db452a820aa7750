/*
 * Creates a scene on the server by posting ten encoded string fields in one form: the signature,
 * datetime, signature_nonce and action fields, the identifiers user_id and scene_id, and name,
 * start_time, image and icon. Encoding, body building and queuing happen in one pass, and the
 * result is delivered asynchronously to the Callback.
 */
package com.telvovel.qutigerlink.dao;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.telvovel.qutigerlink.okhttp.OkHttpUtil;
import com.telvovel.qutigerlink.utils.EcodeAndDecodeUtil;

/**
 * 新建场景
 */
public class AddSceneDao {


    /**
     * scene_id comes from the caller and is sent with the create request. start_time, image and
     * icon are forwarded as plain strings, with no format check in this method.
     */
    public void addScene(String url, String signature, String datetime,
                                       String signature_nonce, String action, final String user_id,
                         String scene_id,String name,String start_time,String image,String icon,Callback callback){
        // Each argument is encoded on its own with the same helper. The local names drop a letter
        // or add a 1 so they do not clash with the parameters.
        String signatur = EcodeAndDecodeUtil.getURLEncoderString(signature);
        String datetim = EcodeAndDecodeUtil.getURLEncoderString(datetime);
        String signature_nonc = EcodeAndDecodeUtil.getURLEncoderString(signature_nonce);
        String action1 = EcodeAndDecodeUtil.getURLEncoderString(action);
        String user_i = EcodeAndDecodeUtil.getURLEncoderString(user_id);
        String scene_i = EcodeAndDecodeUtil.getURLEncoderString(scene_id);
        String name1 = EcodeAndDecodeUtil.getURLEncoderString(name);
        String start_time1 = EcodeAndDecodeUtil.getURLEncoderString(start_time);
        String image1 = EcodeAndDecodeUtil.getURLEncoderString(image);
        String icon1 = EcodeAndDecodeUtil.getURLEncoderString(icon);
        final OkHttpClient client = OkHttpUtil.getClient();
        // The ten fields go into the body in the order listed, from signature through icon, each
        // form-encoded again on top of getURLEncoderString.
        final RequestBody requestBody = new FormEncodingBuilder()
                .add("signature", signatur)
                .add("datetime", datetim)
                .add("signature_nonce", signature_nonc)
                .add("action", action1)
                .add("user_id", user_i)
                .add("scene_id", scene_i)
                .add("name", name1)
                .add("start_time", start_time1)
                .add("image", image1)
                .add("icon", icon1)
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // Returns right away; onFailure or onResponse is called later on an OkHttp background
        // thread.
        client.newCall(request).enqueue(callback);
    }
}
