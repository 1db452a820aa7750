/*
 * Sends edited details for a scene, identified by sceneId, as an asynchronous form POST. After the
 * usual signing values it carries the name, a start time, an image value and an icon value. Every
 * argument but the url is URL-encoded first and all of them become form fields. The reply reaches
 * the caller through the supplied Callback.
 */
package com.telvovel.qutigerlink.dao;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.telvovel.qutigerlink.okhttp.OkHttpUtil;
import com.telvovel.qutigerlink.utils.EcodeAndDecodeUtil;

public class UpdateSceneDao {
    /**
     * Every field is always sent, including those the caller did not change. startTime, image and
     * icon are plain strings that this method neither parses nor checks.
     */
    public void updateScene(String url, String signature, String datetime, String signatureNonce, String action, String sceneId, String name, String startTime, String image, String icon, Callback callback){
        String signatureEncode = EcodeAndDecodeUtil.getURLEncoderString(signature);
        String datetimeEncode = EcodeAndDecodeUtil.getURLEncoderString(datetime);
        String signatureNonceEncode = EcodeAndDecodeUtil.getURLEncoderString(signatureNonce);
        String actionEncode = EcodeAndDecodeUtil.getURLEncoderString(action);
        String sceneIdEncode = EcodeAndDecodeUtil.getURLEncoderString(sceneId);
        String nameEncode = EcodeAndDecodeUtil.getURLEncoderString(name);
        String startTimeEncode = EcodeAndDecodeUtil.getURLEncoderString(startTime);
        String imageEncode = EcodeAndDecodeUtil.getURLEncoderString(image);
        String iconEncode = EcodeAndDecodeUtil.getURLEncoderString(icon);

        OkHttpClient okHttpClient = OkHttpUtil.getClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // sceneId goes out as scene_id and startTime as start_time; the other names match their
        // parameters.
        RequestBody formBody = builder
                .add("signature", signatureEncode)
                .add("datetime", datetimeEncode)
                .add("signature_nonce", signatureNonceEncode)
                .add("action", actionEncode)
                .add("scene_id", sceneIdEncode)
                .add("name", nameEncode )
                .add("start_time", startTimeEncode )
                .add("image", imageEncode )
                .add("icon", iconEncode )
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once and the callback runs on an OkHttp worker thread.
        call.enqueue(callback);
    }
}
