/*
 * Posts the four signing fields plus the owner id as one asynchronous form POST; the request is
 * built and enqueued in a single call, and nothing is kept between calls.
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

public class GetPlaceDao {
	//获取地点
	public void getPlace(String iP_URL_Follow, String signature1,
			String datetime1, String signatureNonce1, String action,
			String ownerId, Callback callback) {
		//先对参数进行url编码
    	signature1=EcodeAndDecodeUtil.getURLEncoderString(signature1);
		datetime1=EcodeAndDecodeUtil.getURLEncoderString(datetime1);
		signatureNonce1=EcodeAndDecodeUtil.getURLEncoderString(signatureNonce1);
		action=EcodeAndDecodeUtil.getURLEncoderString(action);
		ownerId=EcodeAndDecodeUtil.getURLEncoderString(ownerId);
		
		OkHttpClient client = OkHttpUtil.getClient();
		// The form field carrying ownerId is named user_id, so renaming the parameter here does
		// not change what the server receives.
		RequestBody formBody = new FormEncodingBuilder()
		.add("signature", signature1)
		.add("datetime", datetime1)
		.add("signature_nonce", signatureNonce1)
		.add("action", action)
		.add("user_id", ownerId)
		.build();
		
		Request request = new Request.Builder()
				.url(iP_URL_Follow)
				.post(formBody)
				.build();
		
		Call call = client.newCall(request);
		// Exceptions thrown while building the request reach the caller; network failures after
		// this point reach only callback.onFailure.
		call.enqueue(callback);
	}
}
