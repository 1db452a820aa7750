/*
 * Posts a new ordering position for a record identified by id, asynchronously and as a form body.
 * The four signing values, the id and the position are URL-encoded and added as fields. The
 * request is then enqueued, so the reply reaches the caller's Callback.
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

public class UpdatePlaceIndexDao {
    /**
     * orderIndex arrives as a String and is sent in the order_index field, so a numeric position
     * such as 3 must be passed as "3". No range check happens here.
     */
    public void updatePlaceIndex(String url, String signature, String datetime, String signatureNonce, String action, String id, String orderIndex, Callback callback){
        String signatureEncode = EcodeAndDecodeUtil.getURLEncoderString(signature);
        String datetimeEncode = EcodeAndDecodeUtil.getURLEncoderString(datetime);
        String signatureNonceEncode = EcodeAndDecodeUtil.getURLEncoderString(signatureNonce);
        String actionEncode = EcodeAndDecodeUtil.getURLEncoderString(action);
        String idEncode = EcodeAndDecodeUtil.getURLEncoderString(id);
        String orderIndexEncode = EcodeAndDecodeUtil.getURLEncoderString(orderIndex);
        OkHttpClient okHttpClient = OkHttpUtil.getClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        RequestBody formBody = builder
                .add("signature", signatureEncode)
                .add("datetime", datetimeEncode)
                .add("signature_nonce", signatureNonceEncode)
                .add("action", actionEncode)
                .add("id", idEncode)
                .add("order_index", orderIndexEncode )
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        Call call = okHttpClient.newCall(request);
        // Returns immediately; the callback runs on an OkHttp worker thread.
        call.enqueue(callback);
    }
}
