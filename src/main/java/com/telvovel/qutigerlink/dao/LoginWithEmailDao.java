/*
 * Logs in with email and password by posting the four signing fields plus email and password as
 * one asynchronous form POST. Each value passes through EcodeAndDecodeUtil before it is added, and
 * the outcome reaches only the supplied callback.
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

public class LoginWithEmailDao {
		//邮箱/密码登录
		public void loginWithEmail(String iP_URL_Follow, String signature1,
				String datetime1, String signatureNonce1, String action,
				String email, String password, Callback callback) {
			//先对参数进行url编码
			signature1=EcodeAndDecodeUtil.getURLEncoderString(signature1);
			datetime1=EcodeAndDecodeUtil.getURLEncoderString(datetime1);
			signatureNonce1=EcodeAndDecodeUtil.getURLEncoderString(signatureNonce1);
			action=EcodeAndDecodeUtil.getURLEncoderString(action);
			email=EcodeAndDecodeUtil.getURLEncoderString(email);
			// The password is converted like every other value and is otherwise sent as the caller
			// passed it.
			password=EcodeAndDecodeUtil.getURLEncoderString(password);
			
			OkHttpClient client = OkHttpUtil.getClient();
			RequestBody formBody = new FormEncodingBuilder()
					.add("signature", signature1)
					.add("datetime", datetime1)
					.add("signature_nonce", signatureNonce1)
					.add("action", action)
					.add("email", email)
					.add("password", password)
					.build();
			
			Request request = new Request.Builder()
					.url(iP_URL_Follow)
					.post(formBody)
					.build();

			Call call = client.newCall(request);
			// Returns immediately, so callers must not expect the login to have finished when this
			// method returns.
			call.enqueue(callback);
			
		}
}
