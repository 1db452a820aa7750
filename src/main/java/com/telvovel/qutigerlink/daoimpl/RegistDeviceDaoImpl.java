/*
 * Registers a device for a user by passing deviceId, autoRestart, autoPowerOff, iotServer, userId
 * and place to RegistDeviceDao, with the reply handed to the Handler through JsonReplyCallback.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.RegistDeviceDao;

import static com.telvovel.qutigerlink.constant.Constants.REGIST_DEVICE_REQUEST_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.REGIST_DEVICE_REQUEST_SUCCESS;

/**
 * Registers a device: REGIST_DEVICE_REQUEST_SUCCESS / _FAILURE.
 */
public class RegistDeviceDaoImpl {
    public void postRegistDevice(String url, String signature, String datetime, String signatureNonce,
            String action, String deviceId, String autoRestart, String autoPowerOff, String iotServer,
            String userId, String place, Handler handler) {
        // All settings go as strings and unchanged, in the order RegistDeviceDao expects; the
        // compiler cannot catch two swapped strings.
        new RegistDeviceDao().postRegistDevice(url, signature, datetime, signatureNonce, action, deviceId,
                autoRestart, autoPowerOff, iotServer, userId, place,
                new JsonReplyCallback(REGIST_DEVICE_REQUEST_SUCCESS, REGIST_DEVICE_REQUEST_FAILURE, handler));
    }
}
