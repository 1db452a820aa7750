/*
 * Renames a record identified by id by posting the new name as a form field, asynchronously. The
 * signing values, the id and the new name are each URL-encoded and built into the form body. The
 * request is queued on the client from OkHttpUtil, and the outcome goes to the caller's Callback.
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

public class UpdatePlaceNameDao {
    /**
     * The place argument carries the new name and travels in the place field. This method makes no
     * length or emptiness check on it.
     */
    public void updatePlaceName(String url, String signature, String datetime, String signatureNonce, String action, String id, String place, Callback callback){
        String signatureEncode = EcodeAndDecodeUtil.getURLEncoderString(signature);
        String datetimeEncode = EcodeAndDecodeUtil.getURLEncoderString(datetime);
        String signatureNonceEncode = EcodeAndDecodeUtil.getURLEncoderString(signatureNonce);
        String actionEncode = EcodeAndDecodeUtil.getURLEncoderString(action);
        String idEncode = EcodeAndDecodeUtil.getURLEncoderString(id);
        String placeEncode = EcodeAndDecodeUtil.getURLEncoderString(place);
        OkHttpClient okHttpClient = OkHttpUtil.getClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        RequestBody formBody = builder
                .add("signature", signatureEncode)
                .add("datetime", datetimeEncode)
                .add("signature_nonce", signatureNonceEncode)
                .add("action", actionEncode)
                .add("id", idEncode)
                .add("place", placeEncode )
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        Call call = okHttpClient.newCall(request);
        // The caller gets no return value; a reply or failure arrives later through callback.
        call.enqueue(callback);
    }
}
