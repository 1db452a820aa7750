/*
 * Posts the four signing fields plus scene_id as one asynchronous form POST to the caller's URL,
 * after converting each value with EcodeAndDecodeUtil.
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

public class GetSceneActionDao {
	public void getSceneAction(String iP_URL_Follow, String signature1,
			String datetime1, String signatureNonce1, String action,
			String scene_id, Callback callback) {
		//先对参数进行url编码
    	signature1=EcodeAndDecodeUtil.getURLEncoderString(signature1);
		datetime1=EcodeAndDecodeUtil.getURLEncoderString(datetime1);
		signatureNonce1=EcodeAndDecodeUtil.getURLEncoderString(signatureNonce1);
		action=EcodeAndDecodeUtil.getURLEncoderString(action);
		scene_id=EcodeAndDecodeUtil.getURLEncoderString(scene_id);
		
		// The client comes from OkHttpUtil, so its timeouts and interceptors are whatever that
		// helper configures; none are set here.
		OkHttpClient client = OkHttpUtil.getClient();
		RequestBody formBody = new FormEncodingBuilder()
		.add("signature", signature1)
		.add("datetime", datetime1)
		.add("signature_nonce", signatureNonce1)
		.add("action", action)
		.add("scene_id", scene_id)
		.build();
		
		Request request = new Request.Builder()
				.url(iP_URL_Follow)
				.post(formBody)
				.build();
		
		Call call = client.newCall(request);
		// The callback must handle both outcomes, because this method itself never reports success
		// or failure.
		call.enqueue(callback);
		
	}
}
