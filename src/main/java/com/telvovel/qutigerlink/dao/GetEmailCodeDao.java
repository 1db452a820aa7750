/*
 * Requests an email verification code by posting the four signing fields plus email and chinese as
 * one asynchronous form POST. Arguments are converted by EcodeAndDecodeUtil before they enter the
 * form, and the converted datetime is also written to the Android log.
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

public class GetEmailCodeDao {
	//获取邮箱验证码
	public void getEmailCode(String iP_URL_Follow, String signature1,
			String datetime1, String signatureNonce1, String action,
			String email, String chinese,Callback callback) {
		//先对参数进行url编码
		signature1=EcodeAndDecodeUtil.getURLEncoderString(signature1);
		datetime1=EcodeAndDecodeUtil.getURLEncoderString(datetime1);
		// Logs under the tag LoginActivity, and logs the converted datetime, so the log shows the
		// text actually posted rather than the caller's original.
		Log.i("LoginActivity", "编码后的datetime-->"+datetime1);
		signatureNonce1=EcodeAndDecodeUtil.getURLEncoderString(signatureNonce1);
		action=EcodeAndDecodeUtil.getURLEncoderString(action);
		email=EcodeAndDecodeUtil.getURLEncoderString(email);
		chinese=EcodeAndDecodeUtil.getURLEncoderString(chinese);
		
		OkHttpClient client = OkHttpUtil.getClient();
		RequestBody formBody = new FormEncodingBuilder()
				.add("signature", signature1)
				.add("datetime", datetime1)
				.add("signature_nonce", signatureNonce1)
				.add("action", action)
				.add("email", email)
				.add("chinese", chinese)
				.build();
		
		Request request = new Request.Builder()
				.url(iP_URL_Follow)
				.post(formBody)
				.build();
		
		Call call = client.newCall(request);
		// Returns before any network work happens; results come back only through callback.
		call.enqueue(callback);
		
	}
}
