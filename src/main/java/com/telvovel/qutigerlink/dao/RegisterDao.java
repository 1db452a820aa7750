/*
 * Submits an account registration as an asynchronous form POST. It carries the four signing values
 * (signature, datetime, nonce, action), then profile details, the password, an icon value, a
 * registration id and third-party login data. Each value is first run through
 * EcodeAndDecodeUtil.getURLEncoderString and then added as a form field. OkHttp hands the response
 * to the caller's Callback.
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

public class RegisterDao {
    /**
     * Callers must follow the parameter order: thirdPartyType comes before thirdPartyId here,
     * although the form lists the id field first. All values are strings, including gender and
     * birthday.
     */
    public void postRegiste(String url, String signature, String datetime, String signatureNonce, String action, String name,
                            String nickName, String gender, String birthday, String phone, String passWord, String icon, String registrationId, String thirdPartyType, String thirdPartyId, Callback responseCallback){

        String signatureEncode = EcodeAndDecodeUtil.getURLEncoderString(signature);
        String datetimeEncode = EcodeAndDecodeUtil.getURLEncoderString(datetime);
        // Writes the encoded datetime to logcat under the LoginActivity tag on every registration
        // attempt.
        Log.i("LoginActivity", "编码后的datetime-->"+datetimeEncode);
        String signatureNonceEncode = EcodeAndDecodeUtil.getURLEncoderString(signatureNonce);
        String actionEncode = EcodeAndDecodeUtil.getURLEncoderString(action);
        String nameEncode = EcodeAndDecodeUtil.getURLEncoderString(name);
        String nickNameEncode = EcodeAndDecodeUtil.getURLEncoderString(nickName);
        String genderEncode = EcodeAndDecodeUtil.getURLEncoderString(gender);
        String birthdayEncode = EcodeAndDecodeUtil.getURLEncoderString(birthday);
        String phoneEncode = EcodeAndDecodeUtil.getURLEncoderString(phone);
        String passWordEncode = EcodeAndDecodeUtil.getURLEncoderString(passWord);
        String iconEncode = EcodeAndDecodeUtil.getURLEncoderString(icon);
        String registrationIdEncode = EcodeAndDecodeUtil.getURLEncoderString(registrationId);
        String thirdPartyIdEncode = EcodeAndDecodeUtil.getURLEncoderString(thirdPartyId);
        String thirdPartyTypeEncode = EcodeAndDecodeUtil.getURLEncoderString(thirdPartyType);
        OkHttpClient okHttpClient = OkHttpUtil.getClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Java names map to different field names here: nickName becomes nick_name, passWord
        // becomes password and registrationId becomes registration_id. The third-party values go
        // out as thirdParty_id and thirdParty_type.
        RequestBody formBody = builder
        .add("signature", signatureEncode)
        .add("datetime", datetimeEncode)
        .add("signature_nonce", signatureNonceEncode)
        .add("action", actionEncode)
        .add("name", nameEncode)
        .add("nick_name", nickNameEncode)
        .add("gender", genderEncode)
        .add("birthday", birthdayEncode)
        .add("phone", phoneEncode)
        .add("password", passWordEncode)
        .add("icon", iconEncode)
        .add("registration_id", registrationIdEncode)
        .add("thirdParty_id", thirdPartyIdEncode)
        .add("thirdParty_type", thirdPartyTypeEncode)
        .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        Call call = okHttpClient.newCall(request);
        // Nothing is returned; the outcome arrives on an OkHttp worker thread through
        // responseCallback.
        call.enqueue(responseCallback);
    }
}
