/*
 * Sends a one-field device update through ModifyDeviceDao. requestCode is not sent to the server
 * but kept in the callback, so the handler can tell which field's edit a reply belongs to.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.ModifyDeviceDao;

import static com.telvovel.qutigerlink.constant.Constants.MODIFY_DEVICE_REQUEST_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.MODIFY_DEVICE_REQUEST_SUCCESS;

/**
 * Updates one device field: MODIFY_DEVICE_REQUEST_SUCCESS / _FAILURE, with requestCode (200-204,
 * the field edited) in arg1 of both.
 */
public class ModifyDeviceDaoImpl {
    public void postModifyDevice(String url, String signature, String datetime, String signatureNonce,
            String action, int requestCode, String deviceId, String fieldName, String value, Handler handler) {
        // The four-argument constructor puts requestCode into arg1 on success and failure alike,
        // which lets several edits share the same two message codes.
        new ModifyDeviceDao().postModifyDevice(url, signature, datetime, signatureNonce, action, deviceId,
                fieldName, value,
                new JsonReplyCallback(MODIFY_DEVICE_REQUEST_SUCCESS, MODIFY_DEVICE_REQUEST_FAILURE, requestCode, handler));
    }
}
