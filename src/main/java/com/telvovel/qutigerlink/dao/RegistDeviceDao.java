/*
 * Posts device_id with its settings fields, user_id and place, after the four signing fields, as
 * one asynchronous form POST. All ten values are converted by EcodeAndDecodeUtil and then added in
 * the order declared. The callback receives the response or the failure.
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

public class RegistDeviceDao {
      //关联设备
      public void postRegistDevice(String iP_URL_Follow, String signature1,
    		  String datetime1, String signatureNonce1, String action,
    		  String device_id, String auto_restart, String auto_power_off,
    		  String iot_server, String user_id, String place, Callback callback) {
    	  //先对参数进行url编码
  		signature1=EcodeAndDecodeUtil.getURLEncoderString(signature1);
  		datetime1=EcodeAndDecodeUtil.getURLEncoderString(datetime1);
  		signatureNonce1=EcodeAndDecodeUtil.getURLEncoderString(signatureNonce1);
  		action=EcodeAndDecodeUtil.getURLEncoderString(action);
  		device_id=EcodeAndDecodeUtil.getURLEncoderString(device_id);
  		// auto_restart and auto_power_off are plain strings, so the caller chooses their textual
  		// form; the method neither validates nor normalizes them.
  		auto_restart=EcodeAndDecodeUtil.getURLEncoderString(auto_restart);
  		auto_power_off=EcodeAndDecodeUtil.getURLEncoderString(auto_power_off);
  		iot_server=EcodeAndDecodeUtil.getURLEncoderString(iot_server);
  		user_id=EcodeAndDecodeUtil.getURLEncoderString(user_id);
  		place=EcodeAndDecodeUtil.getURLEncoderString(place);
    	  
    	  OkHttpClient client = OkHttpUtil.getClient();
  		// The body holds exactly ten fields, with the signing fields first and place last.
  		RequestBody formBody = new FormEncodingBuilder()
  				.add("signature", signature1)
  				.add("datetime", datetime1)
  				.add("signature_nonce", signatureNonce1)
  				.add("action", action)
  				.add("device_id", device_id)
  				.add("auto_restart", auto_restart)
  				.add("auto_power_off", auto_power_off)
  				.add("iot_server", iot_server)
  				.add("user_id", user_id)
  				.add("place", place)
  				.build();
  		
  		Request request = new Request.Builder()
  				.url(iP_URL_Follow)
  				.post(formBody)
  				.build();
  		
  		Call call = client.newCall(request);
  		// This method does not retry; a failure surfaces through callback.onFailure, and any
  		// further attempt is up to the caller.
  		call.enqueue(callback);

	}
}
