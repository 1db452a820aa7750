/*
 * Posts the four signing fields, seven profile fields and one caller-named field as a single
 * asynchronous form POST for login. Every value, including the caller-named field's value, is
 * converted by EcodeAndDecodeUtil first, while fieldName itself goes in as given. The converted
 * datetime is logged before the request is built, and the request is then enqueued, so only the
 * callback sees the result.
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

/**
 * Sends eleven fixed fields plus one whose name is fieldName and whose value is value, in that order.
 */
public class LoginDao {
	//登录，最后一个参数的参数名由调用方传入
	public void postLogin(String IP_URL_Follow, String signature1,
			String datetime1, String signatureNonce1, String action,
			String name, String nick_name, String gender, String birthday,
			String phone, String icon, String registration_id,
			String fieldName, String value, Callback callback) {
		
		//先对参数进行url编码
		signature1=EcodeAndDecodeUtil.getURLEncoderString(signature1);
		datetime1=EcodeAndDecodeUtil.getURLEncoderString(datetime1);
		// The logged datetime is the converted text, so it matches what is posted rather than the
		// caller's input.
		Log.i("LoginActivity", "编码后的datetime-->"+datetime1);
		signatureNonce1=EcodeAndDecodeUtil.getURLEncoderString(signatureNonce1);
		action=EcodeAndDecodeUtil.getURLEncoderString(action);
		name=EcodeAndDecodeUtil.getURLEncoderString(name);
		nick_name=EcodeAndDecodeUtil.getURLEncoderString(nick_name);
		gender=EcodeAndDecodeUtil.getURLEncoderString(gender);
		birthday=EcodeAndDecodeUtil.getURLEncoderString(birthday);
		phone=EcodeAndDecodeUtil.getURLEncoderString(phone);
		icon=EcodeAndDecodeUtil.getURLEncoderString(icon);
		registration_id=EcodeAndDecodeUtil.getURLEncoderString(registration_id);
		// value is encoded but fieldName is not, because it is used as the field name rather than
		// as a value.
		value=EcodeAndDecodeUtil.getURLEncoderString(value);
		
		OkHttpClient client = OkHttpUtil.getClient();
		// The caller-named pair is always last, after registration_id. If fieldName repeats a
		// fixed name such as phone, the form carries both entries.
		RequestBody formBody = new FormEncodingBuilder()
			.add("signature", signature1)
			.add("datetime", datetime1)
			.add("signature_nonce", signatureNonce1)
			.add("action", action)
			.add("name", name)
			.add("nick_name", nick_name)
			.add("gender", gender)
			.add("birthday", birthday)
			.add("phone", phone)
			.add("icon", icon)
			.add("registration_id", registration_id)
			.add(fieldName, value)
			.build();
		
		Request request = new Request.Builder()
				.url(IP_URL_Follow)
				.post(formBody)
				.build();

		Call call = client.newCall(request);
		call.enqueue(callback);
		
	}

	
}
