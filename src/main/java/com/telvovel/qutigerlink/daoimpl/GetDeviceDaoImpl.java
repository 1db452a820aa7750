/*
 * Forwards a request for one user's devices to GetDeviceDao, with the caller's Handler wrapped in
 * a JsonReplyCallback.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.GetDeviceDao;

import static com.telvovel.qutigerlink.constant.Constants.GET_DEVICE_REQUEST_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.GET_DEVICE_REQUEST_SUCCESS;

/**
 * Fetches a user's devices: GET_DEVICE_REQUEST_SUCCESS / _FAILURE.
 */
public class GetDeviceDaoImpl {
    public void postGetDevice(String url, String signature, String datetime, String signatureNonce,
            String action, String userId, Handler handler) {
        // Only userId and the signing fields are sent; the callback holds the device-list codes.
        new GetDeviceDao().postGetDevice(url, signature, datetime, signatureNonce, action, userId,
                new JsonReplyCallback(GET_DEVICE_REQUEST_SUCCESS, GET_DEVICE_REQUEST_FAILURE, handler));
    }
}
