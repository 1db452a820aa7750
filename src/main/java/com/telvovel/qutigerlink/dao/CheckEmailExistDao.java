/*
 * Asks the server whether an email address is already registered by posting the encoded email
 * along with the signature, datetime, signature_nonce and action fields. The answer comes back
 * asynchronously to the Callback, and the class keeps no state between calls.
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
 * 验证邮箱是否已经被注册
 */
public class CheckEmailExistDao {
    /**
     * Returns nothing; reading the reply, including deciding whether the address is taken, is left
     * entirely to the Callback.
     */
    public void checkEmailExist(String url, String signature, String datetime,
                                 String signature_nonce, String action, String email, Callback callback){
        String signatur = EcodeAndDecodeUtil.getURLEncoderString(signature);
        String datetim = EcodeAndDecodeUtil.getURLEncoderString(datetime);
        String signature_nonc = EcodeAndDecodeUtil.getURLEncoderString(signature_nonce);
        String action1 = EcodeAndDecodeUtil.getURLEncoderString(action);
        String email1 = EcodeAndDecodeUtil.getURLEncoderString(email);

        final OkHttpClient client = OkHttpUtil.getClient();
        // The form has five fields, with email last; FormEncodingBuilder encodes each value again
        // when writing the body.
        final RequestBody requestBody = new FormEncodingBuilder()
                .add("signature", signatur)
                .add("datetime", datetim)
                .add("signature_nonce", signature_nonc)
                .add("action", action1)
                .add("email", email1)
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // The callback runs off the main thread, so any screen update it makes must be posted back
        // to the UI thread.
        client.newCall(request).enqueue(callback);
    }
}
