/*
 * Registers a new account by email. Fourteen string arguments (signing fields, profile data,
 * credentials, a registration id, a code and a region) are each encoded, collected into one form
 * body and posted asynchronously. The server's reply, success or rejection, reaches the caller
 * only through the Callback, and nothing is stored locally.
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
 * 邮箱注册
 */
public class EmailRegisterDao {
    /**
     * Every argument is a String, so gender and birthday must already be in the text form the
     * server expects; this method does not check or convert them.
     */
    public void postRegiste(String url, String signature, String datetime,
                            String signature_nonce, String action, String name,
                            String nick_name, String gender, String birthday,String email,
                            String password, String icon,String registration_id,String code,String region, Callback callback){
        String signatur = EcodeAndDecodeUtil.getURLEncoderString(signature);
        String datetim = EcodeAndDecodeUtil.getURLEncoderString(datetime);
        // Writes the encoded datetime to logcat at info level under the tag "LoginActivity", even
        // though the call comes from a registration flow.
        Log.i("LoginActivity","编码后的datetime-->"+datetim);
        String signature_nonc = EcodeAndDecodeUtil.getURLEncoderString(signature_nonce);
        String action1 = EcodeAndDecodeUtil.getURLEncoderString(action);
        String name1 = EcodeAndDecodeUtil.getURLEncoderString(name);
        String nick_nam = EcodeAndDecodeUtil.getURLEncoderString(nick_name);
        String gende = EcodeAndDecodeUtil.getURLEncoderString(gender);
        String birthda = EcodeAndDecodeUtil.getURLEncoderString(birthday);
        String email1 = EcodeAndDecodeUtil.getURLEncoderString(email);
        // The password reaches the form only through getURLEncoderString, so any other processing
        // it needs has to happen before this method is called.
        String password1 = EcodeAndDecodeUtil.getURLEncoderString(password);
        String icon1 = EcodeAndDecodeUtil.getURLEncoderString(icon);
        // registration_id, code and region are encoded the same way as the profile fields and sent
        // as given.
        String registration_i = EcodeAndDecodeUtil.getURLEncoderString(registration_id);
        String code1 = EcodeAndDecodeUtil.getURLEncoderString(code);
        String region1 = EcodeAndDecodeUtil.getURLEncoderString(region);



        final OkHttpClient client = OkHttpUtil.getClient();
        // The fourteen pairs go into the body in the order listed, from signature through region,
        // and FormEncodingBuilder form-encodes each value again.
        final RequestBody requestBody = new FormEncodingBuilder()
                .add("signature", signatur)
                .add("datetime", datetim)
                .add("signature_nonce", signature_nonc)
                .add("action", action1)
                .add("name", name1)
                .add("nick_name", nick_nam)
                .add("gender", gende)
                .add("birthday", birthda)
                .add("email", email1)
                .add("password", password1)
                .add("icon", icon1)
                .add("registration_id",registration_i)
                .add("code",code1)
                .add("region",region1)
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // The method returns before the request is sent; onFailure covers transport errors, and
        // onResponse receives any server reply, including rejections.
        client.newCall(request).enqueue(callback);
    }
}
