/*
 * Posts the four signing fields plus the sms and password values as one asynchronous form POST for
 * login, converting each value with EcodeAndDecodeUtil first. The form differs from the
 * LoginWithEmailDao form only in carrying sms where that one carries email.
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

public class LoginWithPasswordDao {
	//手机密码登录
     public void loginWithPassword(String iP_URL_Follow, String signature1,
			String datetime1, String signatureNonce1, String action,
			String sms, String password, Callback callback) {
    	//先对参数进行url编码
		signature1=EcodeAndDecodeUtil.getURLEncoderString(signature1);
		datetime1=EcodeAndDecodeUtil.getURLEncoderString(datetime1);
		signatureNonce1=EcodeAndDecodeUtil.getURLEncoderString(signatureNonce1);
		action=EcodeAndDecodeUtil.getURLEncoderString(action);
		// sms is sent under the field name sms whatever the caller puts in it, and the method does
		// not check its format.
		sms=EcodeAndDecodeUtil.getURLEncoderString(sms);
		password=EcodeAndDecodeUtil.getURLEncoderString(password);
		
    	OkHttpClient client = OkHttpUtil.getClient();
    	 RequestBody formBody = new FormEncodingBuilder()
				.add("signature", signature1)
				.add("datetime", datetime1)
				.add("signature_nonce", signatureNonce1)
				.add("action", action)
				.add("sms", sms)
				.add("password", password)
				.build();
		
		Request request = new Request.Builder()
				.url(iP_URL_Follow)
				.post(formBody)
				.build();
		
		Call call = client.newCall(request);
		// The call is enqueued, not executed here; the callback runs later on an OkHttp thread.
		call.enqueue(callback);
		
	}
}
