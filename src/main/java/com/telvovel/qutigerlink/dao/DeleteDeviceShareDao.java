/*
 * Removes a device share on the server by posting its id with the signature, datetime,
 * signature_nonce and action fields as a form. The request is queued on the OkHttpUtil client, and
 * the response or failure goes only to the supplied Callback.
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
 * 删除设备分享
 */
public class DeleteDeviceShareDao {
    /**
     * id names the share record itself and is sent under the key "id"; no device or user
     * identifier is included in this request.
     */
    public void postDeleteDeviceShare(String url, String signature, String datetime,
                                 String signature_nonce, String action, String id, Callback callback){
        String signatur = EcodeAndDecodeUtil.getURLEncoderString(signature);
        String datetim = EcodeAndDecodeUtil.getURLEncoderString(datetime);
        String signature_nonc = EcodeAndDecodeUtil.getURLEncoderString(signature_nonce);
        String action1 = EcodeAndDecodeUtil.getURLEncoderString(action);
        String id1 = EcodeAndDecodeUtil.getURLEncoderString(id);

        final OkHttpClient client = OkHttpUtil.getClient();
        // Each encoded value is encoded once more by FormEncodingBuilder when the body is written.
        final RequestBody requestBody = new FormEncodingBuilder()
                .add("signature", signatur)
                .add("datetime", datetim)
                .add("signature_nonce", signature_nonc)
                .add("action", action1)
                .add("id", id1)
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // The callback is invoked on an OkHttp worker thread, not on the Android main thread.
        client.newCall(request).enqueue(callback);
    }
}
