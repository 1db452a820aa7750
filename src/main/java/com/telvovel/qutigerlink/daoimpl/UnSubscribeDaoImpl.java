/*
 * Sends an account-removal request for userId through UnSubscribeDao, and JsonReplyCallback
 * reports the outcome to the Handler.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.UnSubscribeDao;

import static com.telvovel.qutigerlink.constant.Constants.UNSUBSCRIBE_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.UNSUBSCRIBE_SUCCESS;

/**
 * Deletes an account: UNSUBSCRIBE_SUCCESS / _FAILURE.
 */
public class UnSubscribeDaoImpl {
    public void unSubscribe(String url, String signature, String datetime, String signatureNonce,
            String action, String userId, Handler handler) {
        // A failure message carries a null obj, so no server detail is available when it fails.
        new UnSubscribeDao().unSubscribe(url, signature, datetime, signatureNonce, action, userId,
                new JsonReplyCallback(UNSUBSCRIBE_SUCCESS, UNSUBSCRIBE_FAILURE, handler));
    }
}
