/*
 * Passes a deviceId and the target userId, with the signature fields, to RegistDeviceShareDao and
 * posts the outcome to the Handler through JsonReplyCallback.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.RegistDeviceShareDao;

import static com.telvovel.qutigerlink.constant.Constants.REGIST_DEVICE_SHARE_REQUEST_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.REGIST_DEVICE_SHARE_REQUEST_SUCCESS;

/**
 * Shares a device with a user: REGIST_DEVICE_SHARE_REQUEST_SUCCESS / _FAILURE.
 */
public class RegistDeviceShareDaoImpl {
    public void postRegistDeviceShare(String url, String signature, String datetime, String signatureNonce,
            String action, String deviceId, String userId, Handler handler) {
        // On success the JSON body is in obj; on a network error, a non-2xx status or an
        // unparsable body obj is null, so handlers check the message code before reading obj.
        new RegistDeviceShareDao().postRegistDeviceShare(url, signature, datetime, signatureNonce, action,
                deviceId, userId,
                new JsonReplyCallback(REGIST_DEVICE_SHARE_REQUEST_SUCCESS, REGIST_DEVICE_SHARE_REQUEST_FAILURE, handler));
    }
}
