/*
 * Forwards a request to delete one device share, identified by id, to DeleteDeviceShareDao.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.DeleteDeviceShareDao;

import static com.telvovel.qutigerlink.constant.Constants.DELETE_DEVICE_SHARE_REQUEST_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.DELETE_DEVICE_SHARE_REQUEST_SUCCESS;

/**
 * Deletes a device share: DELETE_DEVICE_SHARE_REQUEST_SUCCESS / _FAILURE.
 */
public class DeleteDeviceShareDaoImpl {
    public void postDeleteDeviceShare(String url, String signature, String datetime, String signatureNonce,
            String action, String id, Handler handler) {
        // The reply is routed to a new JsonReplyCallback that holds the share-deletion codes and
        // the caller's Handler.
        new DeleteDeviceShareDao().postDeleteDeviceShare(url, signature, datetime, signatureNonce, action, id,
                new JsonReplyCallback(DELETE_DEVICE_SHARE_REQUEST_SUCCESS, DELETE_DEVICE_SHARE_REQUEST_FAILURE, handler));
    }
}
