/*
 * Forwards a device-share lookup to GetDeviceShareDao, filtered by the key named in fieldName.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.GetDeviceShareDao;

import static com.telvovel.qutigerlink.constant.Constants.GET_DEVICE_SHARE_REQUEST_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.GET_DEVICE_SHARE_REQUEST_SUCCESS;

/**
 * Fetches device shares by "device_id" or "user_id": GET_DEVICE_SHARE_REQUEST_SUCCESS / _FAILURE.
 */
public class GetDeviceShareDaoImpl {
    public void postGetDeviceShare(String url, String signature, String datetime, String signatureNonce,
            String action, String fieldName, String value, Handler handler) {
        // fieldName picks the filter key and value gives the id to match; both are passed
        // unchanged, and the reply goes to a new JsonReplyCallback.
        new GetDeviceShareDao().postGetDeviceShare(url, signature, datetime, signatureNonce, action,
                fieldName, value,
                new JsonReplyCallback(GET_DEVICE_SHARE_REQUEST_SUCCESS, GET_DEVICE_SHARE_REQUEST_FAILURE, handler));
    }
}
