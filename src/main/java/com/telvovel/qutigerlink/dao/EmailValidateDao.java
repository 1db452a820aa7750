/*
 * Asks the server to run an email validation step for one address by posting the email and a
 * chinese value with the signature, datetime, signature_nonce and action fields. The request is
 * queued on the OkHttpUtil client, and the outcome is delivered asynchronously to the Callback.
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
 * 邮箱验证
 */
public class EmailValidateDao {
    /**
     * The chinese argument is sent as a string under the key "chinese" with no check here, so its
     * accepted values are whatever the server defines.
     */
    public void postEmailValidate(String url, String signature, String datetime,
                                 String signature_nonce, String action, String email, String chinese,Callback callback){
        String signatur = EcodeAndDecodeUtil.getURLEncoderString(signature);
        String datetim = EcodeAndDecodeUtil.getURLEncoderString(datetime);
        String signature_nonc = EcodeAndDecodeUtil.getURLEncoderString(signature_nonce);
        String action1 = EcodeAndDecodeUtil.getURLEncoderString(action);
        String email1 = EcodeAndDecodeUtil.getURLEncoderString(email);
        String chinese1 = EcodeAndDecodeUtil.getURLEncoderString(chinese);

        final OkHttpClient client = OkHttpUtil.getClient();
        // Six pairs are added in this order, with chinese last; each value is encoded once by the
        // helper and again by FormEncodingBuilder.
        final RequestBody requestBody = new FormEncodingBuilder()
                .add("signature", signatur)
                .add("datetime", datetim)
                .add("signature_nonce", signature_nonc)
                .add("action", action1)
                .add("email", email1)
                .add("chinese", chinese1)
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // The callback runs on an OkHttp worker thread, so any UI it touches must be updated by
        // posting to the main thread.
        client.newCall(request).enqueue(callback);
    }
}
