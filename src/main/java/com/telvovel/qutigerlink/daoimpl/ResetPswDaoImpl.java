/*
 * Sends a phone number (in the parameter named sms) and a new password through ResetPswDao and
 * hands the reply to JsonReplyCallback for the Handler.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.ResetPswDao;

import static com.telvovel.qutigerlink.constant.Constants.RESET_PSW_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.RESET_PSW_SUCCESS;

/**
 * Sets a new password for a phone account: RESET_PSW_SUCCESS / _FAILURE.
 */
public class ResetPswDaoImpl {
    public void resetPassword(String url, String signature, String datetime, String signatureNonce,
            String action, String sms, String password, Handler handler) {
        // Unlike the e-mail reset, no verification code is passed here.
        new ResetPswDao().resetPassword(url, signature, datetime, signatureNonce, action, sms, password,
                new JsonReplyCallback(RESET_PSW_SUCCESS, RESET_PSW_FAILURE, handler));
    }
}
