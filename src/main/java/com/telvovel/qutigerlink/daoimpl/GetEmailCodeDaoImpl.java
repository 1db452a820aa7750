/*
 * Forwards a request for a mailed verification code to GetEmailCodeDao, with the caller's Handler
 * wrapped in a JsonReplyCallback.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.GetEmailCodeDao;

import static com.telvovel.qutigerlink.constant.Constants.GET_EMAIL_EXIST_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.GET_EMAIL_EXIST_SUCCESS;

/**
 * Asks the server to mail a verification code: GET_EMAIL_EXIST_SUCCESS / _FAILURE.
 */
public class GetEmailCodeDaoImpl {
    public void getEmailCode(String url, String signature, String datetime, String signatureNonce,
            String action, String email, String chinese, Handler handler) {
        // email and chinese are passed through unchanged, after the signing fields in the same
        // order.
        new GetEmailCodeDao().getEmailCode(url, signature, datetime, signatureNonce, action, email, chinese,
                new JsonReplyCallback(GET_EMAIL_EXIST_SUCCESS, GET_EMAIL_EXIST_FAILURE, handler));
    }
}
