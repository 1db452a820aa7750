/*
 * Forwards an e-mail registration check to CheckEmailExistDao, with the caller's Handler wrapped
 * in a JsonReplyCallback.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.CheckEmailExistDao;

import static com.telvovel.qutigerlink.constant.Constants.CHECK_EMAIL_EXIST_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.CHECK_EMAIL_EXIST_SUCCESS;

/**
 * Asks whether an e-mail address is registered: CHECK_EMAIL_EXIST_SUCCESS / _FAILURE.
 */
public class CheckEmailExistDaoImpl {
    public void checkEmailExist(String url, String signature, String datetime, String signatureNonce,
            String action, String email, Handler handler) {
        // The signing fields url, signature, datetime, signatureNonce and action are sent exactly
        // as given; no check is made here.
        new CheckEmailExistDao().checkEmailExist(url, signature, datetime, signatureNonce, action, email,
                new JsonReplyCallback(CHECK_EMAIL_EXIST_SUCCESS, CHECK_EMAIL_EXIST_FAILURE, handler));
    }
}
