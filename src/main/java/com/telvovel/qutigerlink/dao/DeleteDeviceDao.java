/*
 * Asks the server to delete one device, identified by device_id, by posting it with the signature,
 * datetime, signature_nonce and action fields as an encoded form. The call runs asynchronously,
 * and the Callback alone learns whether the deletion succeeded.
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
 * 删除设备
 */
public class DeleteDeviceDao {
    /**
     * No local state is changed here; the caller's own device list stays as it is until the
     * Callback handles the server's reply.
     */
    public void postDeleteDevice(String url, String signature, String datetime,
                                     String signature_nonce, String action, String device_id, Callback callback){
        String signatur = EcodeAndDecodeUtil.getURLEncoderString(signature);
        String datetim = EcodeAndDecodeUtil.getURLEncoderString(datetime);
        String signature_nonc = EcodeAndDecodeUtil.getURLEncoderString(signature_nonce);
        String action1 = EcodeAndDecodeUtil.getURLEncoderString(action);
        // device_id is encoded like the other arguments before it is added to the form.
        String device_i = EcodeAndDecodeUtil.getURLEncoderString(device_id);

        final OkHttpClient client = OkHttpUtil.getClient();
        // Five pairs go into the body in this order; FormEncodingBuilder applies its own encoding
        // to each value as well.
        final RequestBody requestBody = new FormEncodingBuilder()
                .add("signature", signatur)
                .add("datetime", datetim)
                .add("signature_nonce", signature_nonc)
                .add("action", action1)
                .add("device_id", device_i)
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // The method returns before the request is sent.
        client.newCall(request).enqueue(callback);
    }
}
