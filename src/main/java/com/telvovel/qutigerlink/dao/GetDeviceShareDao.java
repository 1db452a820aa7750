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
 * Posts the signature fields plus one field whose name is chosen by the caller and whose value is
 * value.
 */
public class GetDeviceShareDao {
		public void postGetDeviceShare(String iP_URL_Follow, String signature1,
				String datetime1, String signatureNonce1, String action,
				String fieldName, String value,Callback callback) {
			//先对参数进行url编码
			signature1=EcodeAndDecodeUtil.getURLEncoderString(signature1);
			datetime1=EcodeAndDecodeUtil.getURLEncoderString(datetime1);
			signatureNonce1=EcodeAndDecodeUtil.getURLEncoderString(signatureNonce1);
			action=EcodeAndDecodeUtil.getURLEncoderString(action);
			// fieldName is used as a field name, not a value, so it is left unencoded; only value is
			// encoded.
			value=EcodeAndDecodeUtil.getURLEncoderString(value);
			
			OkHttpClient client = OkHttpUtil.getClient();
			RequestBody formBody = new FormEncodingBuilder()
					.add("signature", signature1)
					.add("datetime", datetime1)
					.add("signature_nonce", signatureNonce1)
					.add("action", action)
					.add(fieldName, value)//参数名由调用方传入，不编码
					.build();
			
			Request request = new Request.Builder()
					.url(iP_URL_Follow)
					.post(formBody)
					.build();

			Call call = client.newCall(request);
			// Returns before any response arrives; success or failure is reported only through the
			// callback, on a background thread.
			call.enqueue(callback);
			
		}
}
