/*
 * Forwards a feedback message, with its contact and type, to FeedbackDao, and wraps the caller's
 * Handler in a JsonReplyCallback.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.FeedbackDao;

import static com.telvovel.qutigerlink.constant.Constants.FEEDBACK_REQUEST_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.FEEDBACK_REQUEST_SUCCESS;

/**
 * Sends feedback: FEEDBACK_REQUEST_SUCCESS / _FAILURE.
 */
public class FeedbackDaoImpl {
    public void postFeedback(String url, String signature, String datetime, String signatureNonce,
            String action, String userId, String message, String contact, String type, Handler handler) {
        // Every argument goes through unchanged in order; a new dao and callback are made for each
        // submission.
        new FeedbackDao().postFeedback(url, signature, datetime, signatureNonce, action, userId, message,
                contact, type,
                new JsonReplyCallback(FEEDBACK_REQUEST_SUCCESS, FEEDBACK_REQUEST_FAILURE, handler));
    }
}
