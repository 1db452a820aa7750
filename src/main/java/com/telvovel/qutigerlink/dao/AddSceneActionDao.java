/*
 * Posts a request that creates a scene action tying a scene_id and a device_id to a state value.
 * It follows the same pattern as the other request classes: encode every argument, build a form
 * body, enqueue it on the OkHttpUtil client and report back through the Callback.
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
 * 新建下位行为
 */
public class AddSceneActionDao {


    /**
     * No argument is checked here; blank or unusual scene_id, device_id or state strings are sent
     * as they are, and any rejection shows up only in the Callback.
     */
    public void addSceneAction(String url, String signature, String datetime,
                         String signature_nonce, String action, final String scene_id,
                               String device_id,String state,Callback callback){
        String signatur = EcodeAndDecodeUtil.getURLEncoderString(signature);
        String datetim = EcodeAndDecodeUtil.getURLEncoderString(datetime);
        String signature_nonc = EcodeAndDecodeUtil.getURLEncoderString(signature_nonce);
        String action1 = EcodeAndDecodeUtil.getURLEncoderString(action);
        String scene_i = EcodeAndDecodeUtil.getURLEncoderString(scene_id);
        String device_i = EcodeAndDecodeUtil.getURLEncoderString(device_id);
        String state1 = EcodeAndDecodeUtil.getURLEncoderString(state);

        final OkHttpClient client = OkHttpUtil.getClient();
        // Pairs are written in the order they are added, so the body starts with
        // signature=…&datetime=… and ends with state=….
        final RequestBody requestBody = new FormEncodingBuilder()
                .add("signature", signatur)
                .add("datetime", datetim)
                .add("signature_nonce", signature_nonc)
                .add("action", action1)
                .add("scene_id", scene_i)
                .add("device_id", device_i)
                .add("state", state1)
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // The Call is not kept, so once the request is queued this method gives the caller no
        // handle for cancelling it.
        client.newCall(request).enqueue(callback);
    }
}
