/*
 * Sends an email, its code and a new password through ResetPswEmailDao; JsonReplyCallback posts
 * the parsed reply or a failure to the Handler.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.ResetPswEmailDao;

import static com.telvovel.qutigerlink.constant.Constants.RESET_PSW_WITH_EMAIL_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.RESET_PSW_WITH_EMAIL_SUCCESS;

/**
 * Sets a new password for an e-mail account: RESET_PSW_WITH_EMAIL_SUCCESS / _FAILURE.
 */
public class ResetPswEmailDaoImpl {
    public void resetPassword(String url, String signature, String datetime, String signatureNonce,
            String action, String email, String code, String password, Handler handler) {
        // The order email, code, password reaches the Dao unchanged; swapping code and password
        // would still compile, so keep the two signatures in step.
        new ResetPswEmailDao().resetPassword(url, signature, datetime, signatureNonce, action, email, code,
                password,
                new JsonReplyCallback(RESET_PSW_WITH_EMAIL_SUCCESS, RESET_PSW_WITH_EMAIL_FAILURE, handler));
    }
}
