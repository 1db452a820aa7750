/*
 * Forwards a request for one user's notices to GetPushMessageDao, with the caller's Handler
 * wrapped in a JsonReplyCallback.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.GetPushMessageDao;

import static com.telvovel.qutigerlink.constant.Constants.GET_PUSH_MESSAGE_REQUEST_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.GET_PUSH_MESSAGE_REQUEST_SUCCESS;

/**
 * Fetches a user's notices: GET_PUSH_MESSAGE_REQUEST_SUCCESS / _FAILURE.
 */
public class GetPushMessageDaoImpl {
    public void postGetPushMessage(String url, String signature, String datetime, String signatureNonce,
            String action, String userId, Handler handler) {
        // The callback pairs the caller's Handler with the push-message codes; userId and the
        // signing fields are passed unchanged.
        new GetPushMessageDao().postGetPushMessage(url, signature, datetime, signatureNonce, action, userId,
                new JsonReplyCallback(GET_PUSH_MESSAGE_REQUEST_SUCCESS, GET_PUSH_MESSAGE_REQUEST_FAILURE, handler));
    }
}
