/*
 * Sends user_id with the four signing fields (signature, datetime, signature_nonce, action) as one
 * asynchronous form POST to the URL the caller passes. Every argument is converted by
 * EcodeAndDecodeUtil, and the converted strings, not the originals, go into the form in a fixed
 * order before the request is enqueued.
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

public class GetDeviceDao {
     public void postGetDevice(String iP_URL_Follow, String signature1,
			String datetime1, String signatureNonce1, String action,
			String user_id, Callback callback) {
		//先对参数进行url编码
		signature1=EcodeAndDecodeUtil.getURLEncoderString(signature1);
		datetime1=EcodeAndDecodeUtil.getURLEncoderString(datetime1);
		signatureNonce1=EcodeAndDecodeUtil.getURLEncoderString(signatureNonce1);
		action=EcodeAndDecodeUtil.getURLEncoderString(action);
		user_id=EcodeAndDecodeUtil.getURLEncoderString(user_id);
		
		OkHttpClient client = OkHttpUtil.getClient();
		RequestBody formBody = new FormEncodingBuilder()
				.add("signature", signature1)
				.add("datetime", datetime1)
				.add("signature_nonce", signatureNonce1)
				.add("action", action)
				.add("user_id", user_id)
				.build();
		
		Request request = new Request.Builder()
				.url(iP_URL_Follow)
				.post(formBody)
				.build();

		Call call = client.newCall(request);
		// enqueue returns at once; the response or IOException arrives only through callback, on
		// an OkHttp worker thread rather than the caller's thread.
		call.enqueue(callback);
		
	}
}
