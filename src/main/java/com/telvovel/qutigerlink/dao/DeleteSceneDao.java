/*
 * Deletes a whole scene by posting its scene_id with the signature, datetime, signature_nonce and
 * action fields as an encoded form. The request runs asynchronously on the OkHttpUtil client, and
 * the caller learns the result only through the Callback.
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
 * 删除场景
 */
public class DeleteSceneDao {
    /**
     * The scene is identified only by scene_id; no user identifier goes with the request.
     */
    public void deleteScene(String url, String signature, String datetime,
                                  String signature_nonce, String action, String scene_id, Callback callback){
        String signatur = EcodeAndDecodeUtil.getURLEncoderString(signature);
        String datetim = EcodeAndDecodeUtil.getURLEncoderString(datetime);
        String signature_nonc = EcodeAndDecodeUtil.getURLEncoderString(signature_nonce);
        String action1 = EcodeAndDecodeUtil.getURLEncoderString(action);
        String scene_i = EcodeAndDecodeUtil.getURLEncoderString(scene_id);

        final OkHttpClient client = OkHttpUtil.getClient();
        // scene_id is the last of five pairs; FormEncodingBuilder encodes each value once more
        // when the body is written.
        final RequestBody requestBody = new FormEncodingBuilder()
                .add("signature", signatur)
                .add("datetime", datetim)
                .add("signature_nonce", signature_nonc)
                .add("action", action1)
                .add("scene_id", scene_i)
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // Queues the call and returns; the callback later runs on an OkHttp background thread.
        client.newCall(request).enqueue(callback);
    }
}
