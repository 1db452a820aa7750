/*
 * Sends one caller-named field for a device: the four signing fields, device_id and that single
 * field are converted by EcodeAndDecodeUtil and posted as one asynchronous form POST. Because the
 * field name arrives as fieldName, one method serves any single-field update; several fields take
 * one call per field, and each call takes its own signing arguments.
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
 * Posts device_id plus one field named fieldName holding value.
 */
public class ModifyDeviceDao {
	/**
	 * The caller picks both the field name and its value. device_id always precedes that pair in
	 * the form and comes after the four signing fields.
	 */
	public void postModifyDevice(String iP_URL_Follow, String signature1,
			String datetime1, String signatureNonce1, String action,
			String device_id, String fieldName, String value,
			Callback callback) {
		//先对参数进行url编码
		signature1=EcodeAndDecodeUtil.getURLEncoderString(signature1);
		datetime1=EcodeAndDecodeUtil.getURLEncoderString(datetime1);
		signatureNonce1=EcodeAndDecodeUtil.getURLEncoderString(signatureNonce1);
		action=EcodeAndDecodeUtil.getURLEncoderString(action);
		device_id=EcodeAndDecodeUtil.getURLEncoderString(device_id);
		fieldName=EcodeAndDecodeUtil.getURLEncoderString(fieldName);
		// Unlike the caller-named fields in LoginDao and GetDeviceShareDao, here the field name
		// is encoded as well as its value.
		value=EcodeAndDecodeUtil.getURLEncoderString(value);
		
		OkHttpClient client = OkHttpUtil.getClient();
		RequestBody formBody = new FormEncodingBuilder()
				.add("signature", signature1)
				.add("datetime", datetime1)
				.add("signature_nonce", signatureNonce1)
				.add("action", action)
				.add("device_id", device_id)
				.add(fieldName, value)
				.build();
		
		Request request = new Request.Builder()
				.url(iP_URL_Follow)
				.post(formBody)
				.build();
		
		Call call = client.newCall(request);
		// Returns without waiting for the request; the callback alone receives the server's reply
		// or the failure.
		call.enqueue(callback);
		
	}

}
