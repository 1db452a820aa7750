/*
 * Submits user feedback by posting the user_id, message, contact and type values with the
 * signature, datetime, signature_nonce and action fields. All eight strings are encoded, built
 * into one form body and queued asynchronously, and the response goes to the given Callback.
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
 * 反馈程序
 */
public class FeedbackDao {
    /**
     * message and contact are free text, and type is an opaque string; none is trimmed, limited in
     * length or checked for emptiness here.
     */
    public void postFeedback(String url, String signature, String datetime,
                                     String signature_nonce, String action, String user_id, String message,String contact,String type,Callback callback){
        String signatur = EcodeAndDecodeUtil.getURLEncoderString(signature);
        String datetim = EcodeAndDecodeUtil.getURLEncoderString(datetime);
        String signature_nonc = EcodeAndDecodeUtil.getURLEncoderString(signature_nonce);
        String action1 = EcodeAndDecodeUtil.getURLEncoderString(action);
        String user_i = EcodeAndDecodeUtil.getURLEncoderString(user_id);
        // Multi-line or non-ASCII message text is encoded by the helper before it goes into the
        // form.
        String message1 = EcodeAndDecodeUtil.getURLEncoderString(message);
        String contac = EcodeAndDecodeUtil.getURLEncoderString(contact);
        String typ = EcodeAndDecodeUtil.getURLEncoderString(type);
        final OkHttpClient client = OkHttpUtil.getClient();
        // The eight pairs are written in the order added, from signature through type, each
        // form-encoded again by FormEncodingBuilder.
        final RequestBody requestBody = new FormEncodingBuilder()
                .add("signature", signatur)
                .add("datetime", datetim)
                .add("signature_nonce", signature_nonc)
                .add("action", action1)
                .add("user_id", user_i)
                .add("message", message1)
                .add("contact", contac)
                .add("type", typ)
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // Returns immediately; whether the feedback was accepted is known only when onResponse or
        // onFailure runs.
        client.newCall(request).enqueue(callback);
    }
}
