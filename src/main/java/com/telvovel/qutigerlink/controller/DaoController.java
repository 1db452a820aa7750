/*
 * Builds signed requests for the app server's device registration, device sharing and feedback
 * actions, and hands each one to its DAO implementation. Every static method takes a fresh
 * timestamp and nonce from EncryptUtil and puts them in a map with the action name and the request
 * fields. It signs that map, then passes the signature, timestamp, nonce, action and the same
 * field values to the DAO, together with the caller's Handler. No state is kept between calls, so
 * the methods can be called in any order.
 */
package com.telvovel.qutigerlink.controller;

import android.os.Handler;

import com.telvovel.qutigerlink.api.Paths;
import com.telvovel.qutigerlink.daoimpl.DeleteDeviceShareDaoImpl;
import com.telvovel.qutigerlink.daoimpl.FeedbackDaoImpl;
import com.telvovel.qutigerlink.daoimpl.GetDeviceShareDaoImpl;
import com.telvovel.qutigerlink.daoimpl.RegistDeviceDaoImpl;
import com.telvovel.qutigerlink.daoimpl.RegistDeviceShareDaoImpl;
import com.telvovel.qutigerlink.utils.EncryptUtil;

import java.util.HashMap;
import java.util.Map;

public class DaoController {
	
	/**
	 * Signs RegistDevice with auto_restart and auto_power_off fixed at "0". The same "0" literals
	 * are passed to the DAO, so the values passed match the signed ones.
	 */
	public static void postRegistDevice(String deviceid,String iot_server,String userId,String place,Handler handler) {
		// 时间戳
		String datetime = EncryptUtil.getDatetime();
		// 唯一随机数
		String signature_nonce = EncryptUtil.getSignatureNonce();

		// Every value put here is also passed by position to the DAO below, so a field changed in
		// one place needs the same change in the other.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("datetime", datetime);
		map.put("signature_nonce", signature_nonce);
		map.put("action", "RegistDevice");
		map.put("device_id",deviceid);
		map.put("auto_restart", "0");
		map.put("auto_power_off", "0");
		map.put("iot_server", iot_server);
		map.put("user_id", userId);
		map.put("place", place);
		// 签名
		String signature = EncryptUtil.getSignature(map);

		RegistDeviceDaoImpl registDeviceDaoImpl = new RegistDeviceDaoImpl();
		registDeviceDaoImpl.postRegistDevice(Paths.appUrl,
				signature, datetime, signature_nonce,
				"RegistDevice", deviceid, "0", "0", iot_server,userId,place,handler);
	}
	
	/**
	 * The first argument is signed under device_id and the second under user_id, and they go to
	 * the DAO in that same order.
	 */
	public static void registDeviceShare(String idOrUserId,String content,Handler handler) {
		// 时间戳
		String datetime = EncryptUtil.getDatetime();
		// 唯一随机数
		String signature_nonce = EncryptUtil.getSignatureNonce();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("datetime", datetime);
		map.put("signature_nonce", signature_nonce);
		map.put("action", "RegistDeviceShare");
		map.put("device_id",idOrUserId);
		map.put("user_id",content);
		// 签名
		String signature = EncryptUtil.getSignature(map);

		RegistDeviceShareDaoImpl  registDeviceShareDaoImpl = new RegistDeviceShareDaoImpl ();
		registDeviceShareDaoImpl.postRegistDeviceShare(Paths.appUrl,
				signature, datetime, signature_nonce,
				"RegistDeviceShare", idOrUserId, content,handler);
		
	}

	
	/**
	 * idType is used as the map key, so the caller chooses which field name is signed. For
	 * example, idType "user_id" signs the pair user_id=idOrUserId. The same idType is then passed
	 * on to the DAO.
	 */
	public static void getDeviceShare(String idType,String idOrUserId,Handler handler) {
		// 时间戳
		String datetime = EncryptUtil.getDatetime();
		// 唯一随机数
		String signature_nonce = EncryptUtil.getSignatureNonce();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("datetime", datetime);
		map.put("signature_nonce", signature_nonce);
		map.put("action", "GetDeviceShare");
		map.put(idType,idOrUserId);
		// 签名
		String signature = EncryptUtil.getSignature(map);
		
		GetDeviceShareDaoImpl  getDeviceShareDaoImpl = new GetDeviceShareDaoImpl  ();
		getDeviceShareDaoImpl.postGetDeviceShare(Paths.appUrl,
				signature, datetime, signature_nonce,
				"GetDeviceShare", idType,idOrUserId,handler);
		
	}
	
	/**
	 * Only the share entry's id is signed, along with the common timestamp, nonce and action
	 * fields.
	 */
	public static void deleteDeviceShare(String id,Handler handler) {
		// 时间戳
		String datetime = EncryptUtil.getDatetime();
		// 唯一随机数
		String signature_nonce = EncryptUtil.getSignatureNonce();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("datetime", datetime);
		map.put("signature_nonce", signature_nonce);
		map.put("action", "DeleteDeviceShare");
		map.put("id",id);
		// 签名
		String signature = EncryptUtil.getSignature(map);
		
		DeleteDeviceShareDaoImpl  deleteDeviceShareDaoImpl = new DeleteDeviceShareDaoImpl  ();
		deleteDeviceShareDaoImpl.postDeleteDeviceShare(Paths.appUrl,
				signature, datetime, signature_nonce,
				"DeleteDeviceShare",id, handler);
	
	}
	
	/**
	 * All four feedback fields, type included, are signed. A null argument goes into the map as
	 * is, because HashMap accepts null values.
	 */
	public static void feedback(String userId,String message,String contact,String type,Handler handler) {
		// 时间戳
		String datetime = EncryptUtil.getDatetime();
		// 唯一随机数
		String signature_nonce = EncryptUtil.getSignatureNonce();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("datetime", datetime);
		map.put("signature_nonce", signature_nonce);
		map.put("action", "Feedback");
		map.put("user_id",userId);
		map.put("message",message);
		map.put("contact",contact);
		map.put("type", type);
		// 签名
		String signature = EncryptUtil.getSignature(map);
		
		FeedbackDaoImpl feedbackDaoImpl = new FeedbackDaoImpl  ();
		feedbackDaoImpl.postFeedback(Paths.appUrl, signature, datetime, signature_nonce,
				 "Feedback", userId, message, contact, type, handler);
	
	}

}
