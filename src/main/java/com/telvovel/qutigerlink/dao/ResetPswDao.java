/*
 * Asks the server to set a new password using an SMS code, as an asynchronous form POST. The
 * signing values (signature, datetime, nonce, action) are URL-encoded along with the sms code and
 * the new password, then placed in a form body. The request is queued on the client from
 * OkHttpUtil with the caller's Callback.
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

public class ResetPswDao {
    /**
     * Returns right after queuing. The result reaches callback on an OkHttp worker thread, not on
     * the caller's thread.
     */
    public void resetPassword(String url, String signature, String datetime, String signatureNonce, String action, String sms, String password, Callback callback){
        String signatureEncode = EcodeAndDecodeUtil.getURLEncoderString(signature);
        String datetimeEncode = EcodeAndDecodeUtil.getURLEncoderString(datetime);
        String signatureNonceEncode = EcodeAndDecodeUtil.getURLEncoderString(signatureNonce);
        String actionEncode = EcodeAndDecodeUtil.getURLEncoderString(action);
        String smsEncode = EcodeAndDecodeUtil.getURLEncoderString(sms);
        String passwordEncode = EcodeAndDecodeUtil.getURLEncoderString(password);
        OkHttpClient okHttpClient = OkHttpUtil.getClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // The code travels in the sms field and the new password in the password field.
        RequestBody formBody = builder
                .add("signature", signatureEncode)
                .add("datetime", datetimeEncode)
                .add("signature_nonce", signatureNonceEncode)
                .add("action", actionEncode)
                .add("sms", smsEncode)
                .add("password", passwordEncode)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(callback);
    }
}
