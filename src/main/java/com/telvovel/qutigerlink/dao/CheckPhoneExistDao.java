/*
 * Asks the server whether a phone number is already registered by posting the encoded number with
 * the signature, datetime, signature_nonce and action fields. The request is queued asynchronously
 * on the OkHttpUtil client, and the reply goes to the given Callback.
 */
package com.telvovel.qutigerlink.dao;

import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.telvovel.qutigerlink.okhttp.OkHttpUtil;
import com.telvovel.qutigerlink.utils.EcodeAndDecodeUtil;

/**
 * 验证手机号是否已经被注册
 */
public class CheckPhoneExistDao {
    /**
     * The phone argument is sent under the form key "sms", not "phone", so renaming that key
     * changes what the server receives.
     */
    public void checkPhoneExist(String url, String signature, String datetime,
                                 String signature_nonce, String action, String phone, Callback callback){
        String signatur = EcodeAndDecodeUtil.getURLEncoderString(signature);
        String datetim = EcodeAndDecodeUtil.getURLEncoderString(datetime);
        // Writes the encoded datetime to logcat at info level under the tag "LoginActivity",
        // whichever screen calls this method.
        Log.i("LoginActivity","编码后的datetime-->"+datetim);
        String signature_nonc = EcodeAndDecodeUtil.getURLEncoderString(signature_nonce);
        String action1 = EcodeAndDecodeUtil.getURLEncoderString(action);
        String sm = EcodeAndDecodeUtil.getURLEncoderString(phone);

        final OkHttpClient client = OkHttpUtil.getClient();
        final RequestBody requestBody = new FormEncodingBuilder()
                .add("signature", signatur)
                .add("datetime", datetim)
                .add("signature_nonce", signature_nonc)
                .add("action", action1)
                .add("sms", sm)
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // enqueue hands the call to OkHttp and returns; the callback fires later on a background
        // thread.
        client.newCall(request).enqueue(callback);
    }
}
