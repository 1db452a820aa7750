/*
 * Sends one caller-named field for a user as an asynchronous form POST, after the four signing
 * fields and user_id. Every argument, the field name included, is converted by EcodeAndDecodeUtil,
 * so the key the server sees is the converted name. The method keeps no state and returns before
 * the request completes, leaving success and failure to the callback.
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

/**
 * Posts user_id plus one field named fieldName holding value.
 */
public class PersonalDao {
     //个人信息
		public void postPersonal(String iP_URL_Follow, String signature1,
				String datetime1, String signatureNonce1, String action,
				String user_id, String fieldName, String value, Callback callback) {
			
			//先对参数进行url编码
			signature1=EcodeAndDecodeUtil.getURLEncoderString(signature1);
			datetime1=EcodeAndDecodeUtil.getURLEncoderString(datetime1);
			signatureNonce1=EcodeAndDecodeUtil.getURLEncoderString(signatureNonce1);
			action=EcodeAndDecodeUtil.getURLEncoderString(action);
			user_id=EcodeAndDecodeUtil.getURLEncoderString(user_id);
			fieldName=EcodeAndDecodeUtil.getURLEncoderString(fieldName);
			// Both the field name and its value are encoded
			// before use.
			value=EcodeAndDecodeUtil.getURLEncoderString(value);
			
			
			OkHttpClient client = OkHttpUtil.getClient();
			// user_id always comes before the caller-named pair, so a caller-named user_id would
			// appear as a second entry rather than replacing the first.
			RequestBody formBody = new FormEncodingBuilder()
					.add("signature", signature1)
					.add("datetime", datetime1)
					.add("signature_nonce", signatureNonce1)
					.add("action", action)
					.add("user_id", user_id)
					.add(fieldName, value)
					.build();
			
			Request request = new Request.Builder()
					.url(iP_URL_Follow)
					.post(formBody)
					.build();
			
			Call call = client.newCall(request);
			// The Call is not kept, so no handle exists for cancelling or inspecting the request
			// after this returns.
			call.enqueue(callback);
			
		}

	
}
