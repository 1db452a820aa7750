/*
 * Forwards a device deletion request to DeleteDeviceDao, with the caller's Handler wrapped in a
 * JsonReplyCallback.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.DeleteDeviceDao;

import static com.telvovel.qutigerlink.constant.Constants.DELETE_DEVICE_REQUEST_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.DELETE_DEVICE_REQUEST_SUCCESS;

/**
 * Deletes a device: DELETE_DEVICE_REQUEST_SUCCESS / _FAILURE.
 */
public class DeleteDeviceDaoImpl {
    public void postDeleteDevice(String url, String signature, String datetime, String signatureNonce,
            String action, String deviceId, Handler handler) {
        // A fresh dao and callback are made per call; deviceId and the signing fields are passed
        // through unchanged.
        new DeleteDeviceDao().postDeleteDevice(url, signature, datetime, signatureNonce, action, deviceId,
                new JsonReplyCallback(DELETE_DEVICE_REQUEST_SUCCESS, DELETE_DEVICE_REQUEST_FAILURE, handler));
    }
}
