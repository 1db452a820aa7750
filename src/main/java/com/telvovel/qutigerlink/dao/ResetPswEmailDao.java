/*
 * Requests a password reset confirmed by an emailed code, sent as an asynchronous form POST. It
 * follows the same steps as the SMS variant: the signing values plus the email, code and new
 * password are each URL-encoded and added as form fields. The call is then enqueued, so the result
 * comes back only through the supplied Callback.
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

public class ResetPswEmailDao {
    /**
     * The three reset-specific arguments map one-to-one to the email, code and password fields.
     * The url itself is not encoded and must already be a valid absolute URL, or building the
     * request fails before anything is sent.
     */
    public void resetPassword(String url, String signature, String datetime, String signatureNonce, String action, String email, String code, String password, Callback callback){
        String signatureEncode = EcodeAndDecodeUtil.getURLEncoderString(signature);
        String datetimeEncode = EcodeAndDecodeUtil.getURLEncoderString(datetime);
        String signatureNonceEncode = EcodeAndDecodeUtil.getURLEncoderString(signatureNonce);
        String actionEncode = EcodeAndDecodeUtil.getURLEncoderString(action);
        String emailEncode = EcodeAndDecodeUtil.getURLEncoderString(email);
        String codeEncode = EcodeAndDecodeUtil.getURLEncoderString(code);
        String passwordEncode = EcodeAndDecodeUtil.getURLEncoderString(password);
        OkHttpClient okHttpClient = OkHttpUtil.getClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        RequestBody formBody = builder
                .add("signature", signatureEncode)
                .add("datetime", datetimeEncode)
                .add("signature_nonce", signatureNonceEncode)
                .add("action", actionEncode)
                .add("email", emailEncode)
                .add("code", codeEncode)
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
