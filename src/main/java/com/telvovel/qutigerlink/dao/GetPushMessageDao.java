/*
 * Requests the push-message list for a user. The four signing fields and user_id are converted by
 * EcodeAndDecodeUtil, placed in a form body in that order and posted asynchronously to the given
 * URL. The form has the same shape as the ones GetDeviceDao and GetSceneDao send, so only the
 * action and URL the caller supplies tell these requests apart.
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

public class GetPushMessageDao {
     //获取推送消息列表
	public void postGetPushMessage(String iP_URL_Follow, String signature1,
			String datetime1, String signatureNonce1, String action,
			String user_id, Callback callback) {
		//先对参数进行url编码
		signature1=EcodeAndDecodeUtil.getURLEncoderString(signature1);
		datetime1=EcodeAndDecodeUtil.getURLEncoderString(datetime1);
		signatureNonce1=EcodeAndDecodeUtil.getURLEncoderString(signatureNonce1);
		action=EcodeAndDecodeUtil.getURLEncoderString(action);
		user_id=EcodeAndDecodeUtil.getURLEncoderString(user_id);
		
		OkHttpClient client = OkHttpUtil.getClient();
		RequestBody formBody = new FormEncodingBuilder()
				.add("signature", signature1)
				.add("datetime", datetime1)
				.add("signature_nonce", signatureNonce1)
				.add("action", action)
				.add("user_id", user_id)
				.build();
		
		Request request = new Request.Builder()
				.url(iP_URL_Follow)
				.post(formBody)
				.build();
		
		Call call = client.newCall(request);
		// The Call stays local and is not returned, so the request cannot be cancelled through
		// this method.
		call.enqueue(callback);
		
	}
}
