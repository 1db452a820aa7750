/*
 * Sends an asynchronous form POST that identifies a user by id, alongside the usual signature,
 * datetime, nonce and action fields. Values are URL-encoded one by one and the encoded datetime is
 * logged. The request is queued on the client from OkHttpUtil, and the caller's Callback receives
 * the reply.
 */
package com.telvovel.qutigerlink.dao;

import android.util.Log;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.telvovel.qutigerlink.okhttp.OkHttpUtil;
import com.telvovel.qutigerlink.utils.EcodeAndDecodeUtil;

public class UnSubscribeDao {
    public void unSubscribe(String url, String signature, String datetime, String signatureNonce, String action, String userId, Callback callback){
        String signatureEncode = EcodeAndDecodeUtil.getURLEncoderString(signature);
        String datetimeEncode = EcodeAndDecodeUtil.getURLEncoderString(datetime);
        // Logs the encoded datetime under the LoginActivity tag on every call.
        Log.i("LoginActivity", "编码后的datetime-->"+datetimeEncode);
        String signatureNonceEncode = EcodeAndDecodeUtil.getURLEncoderString(signatureNonce);
        String actionEncode = EcodeAndDecodeUtil.getURLEncoderString(action);
        String userIdEncode = EcodeAndDecodeUtil.getURLEncoderString(userId);
        OkHttpClient okHttpClient = OkHttpUtil.getClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // userId is sent in the user_id field.
        RequestBody formBody = builder
                .add("signature", signatureEncode)
                .add("datetime", datetimeEncode)
                .add("signature_nonce", signatureNonceEncode)
                .add("action", actionEncode)
                .add("user_id", userIdEncode)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        Call call = okHttpClient.newCall(request);
        // The method does not wait; the server's reply or a network failure is reported only
        // through callback.
        call.enqueue(callback);
    }
}
