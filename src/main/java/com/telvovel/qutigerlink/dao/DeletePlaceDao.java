/*
 * Deletes a place on the server by posting its id with the signature, datetime, signature_nonce
 * and action fields. The four signing fields come from the caller unchanged apart from encoding,
 * and the asynchronous result is passed to the Callback.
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
 * 删除房间
 */
public class DeletePlaceDao {
    /**
     * Only the place id identifies the target; no user_id is sent, unlike the add request, which
     * includes one.
     */
    public void deletePlace(String url, String signature, String datetime,
                                 String signature_nonce, String action, String id, Callback callback){
        String signatur = EcodeAndDecodeUtil.getURLEncoderString(signature);
        String datetim = EcodeAndDecodeUtil.getURLEncoderString(datetime);
        String signature_nonc = EcodeAndDecodeUtil.getURLEncoderString(signature_nonce);
        String action1 = EcodeAndDecodeUtil.getURLEncoderString(action);
        String id1 = EcodeAndDecodeUtil.getURLEncoderString(id);

        final OkHttpClient client = OkHttpUtil.getClient();
        // The form holds five pairs, in the order added, each encoded again by
        // FormEncodingBuilder.
        final RequestBody requestBody = new FormEncodingBuilder()
                .add("signature", signatur)
                .add("datetime", datetim)
                .add("signature_nonce", signature_nonc)
                .add("action", action1)
                .add("id", id1)
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // Returns immediately; the reply reaches the caller only through onResponse or onFailure.
        client.newCall(request).enqueue(callback);
    }
}
