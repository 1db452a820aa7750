/*
 * Sends one asynchronous POST that adds a place for a user. Each string argument is passed through
 * EcodeAndDecodeUtil.getURLEncoderString, placed in a form body under a fixed field name and
 * queued on the client from OkHttpUtil. The method returns as soon as the call is queued, and the
 * outcome reaches the caller only through the supplied Callback.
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
 * 添加房间
 */
public class AddPlaceDao {
    /**
     * signature, datetime, signature_nonce and action are used exactly as passed apart from
     * encoding, so the caller must produce them first; url is used unchanged as the target.
     */
    public void addPlace(String url, String signature, String datetime,
                         String signature_nonce, String action,final String user_id, String place,String order_index, Callback callback){
        String signatur = EcodeAndDecodeUtil.getURLEncoderString(signature);
        String datetim = EcodeAndDecodeUtil.getURLEncoderString(datetime);
        String signature_nonc = EcodeAndDecodeUtil.getURLEncoderString(signature_nonce);
        String action1 = EcodeAndDecodeUtil.getURLEncoderString(action);
        String user_i = EcodeAndDecodeUtil.getURLEncoderString(user_id);
        String place1 = EcodeAndDecodeUtil.getURLEncoderString(place);
        String order_index1 = EcodeAndDecodeUtil.getURLEncoderString(order_index);

        final OkHttpClient client = OkHttpUtil.getClient();
        // FormEncodingBuilder form-encodes each value again when the body is written, so every
        // field carries a value encoded twice.
        final RequestBody requestBody = new FormEncodingBuilder()
                .add("signature", signatur)
                .add("datetime", datetim)
                .add("signature_nonce", signature_nonc)
                .add("action", action1)
                .add("user_id", user_i)
                .add("place", place1)
                .add("order_index", order_index1)
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // enqueue returns at once and runs the call on an OkHttp worker thread; callback's methods
        // run on that thread, not the Android main thread.
        client.newCall(request).enqueue(callback);
    }
}
