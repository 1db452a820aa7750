/*
 * Sends a form-encoded POST carrying the request signing values (signature, datetime, nonce,
 * action) together with a device id and a user id, without blocking the caller. Every argument
 * except the url is first passed through EcodeAndDecodeUtil.getURLEncoderString. The encoded
 * strings become form fields, and OkHttp delivers the outcome to the supplied Callback.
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

public class RegistDeviceShareDao {
    /**
     * Returns as soon as the call is queued, so success or failure reaches only responseCallback.
     * The Call is not returned, so the caller cannot cancel it from here.
     */
    public void postRegistDeviceShare(String url, String signature, String datetime, String signatureNonce, String action, String deviceId, String userId, Callback responseCallback){
        String signatureEncode = EcodeAndDecodeUtil.getURLEncoderString(signature);
        String datetimeEncode = EcodeAndDecodeUtil.getURLEncoderString(datetime);
        String signatureNonceEncode = EcodeAndDecodeUtil.getURLEncoderString(signatureNonce);
        String actionEncode = EcodeAndDecodeUtil.getURLEncoderString(action);
        String deviceIdEncode = EcodeAndDecodeUtil.getURLEncoderString(deviceId);
        String userIdEncode = EcodeAndDecodeUtil.getURLEncoderString(userId);

        OkHttpClient okHttpClient = OkHttpUtil.getClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // These field names are the names the request carries, so deviceId is sent as device_id
        // and userId as user_id.
        RequestBody formBody = builder
                .add("signature", signatureEncode)
                .add("datetime", datetimeEncode)
                .add("signature_nonce", signatureNonceEncode)
                .add("action", actionEncode)
                .add("device_id", deviceIdEncode)
                .add("user_id", userIdEncode)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue runs the request on OkHttp's dispatcher threads, so the callback fires off the
        // Android main thread.
        call.enqueue(responseCallback);
    }
}
