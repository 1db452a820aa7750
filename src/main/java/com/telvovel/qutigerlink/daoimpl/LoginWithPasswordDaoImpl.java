/*
 * Sends a phone-and-password login through LoginWithPasswordDao and lets JsonReplyCallback turn
 * the reply into a Handler message.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.LoginWithPasswordDao;

import static com.telvovel.qutigerlink.constant.Constants.LOGIN_WITH_PSW_REQUEST_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.LOGIN_WITH_PSW_REQUEST_SUCCESS;

/**
 * Logs in with phone and password: LOGIN_WITH_PSW_REQUEST_SUCCESS / _FAILURE.
 */
public class LoginWithPasswordDaoImpl {
    public void loginWithPassword(String url, String signature, String datetime, String signatureNonce,
            String action, String sms, String password, Handler handler) {
        // The phone number travels in the parameter named sms and is passed on unchanged, with no
        // country code added here.
        new LoginWithPasswordDao().loginWithPassword(url, signature, datetime, signatureNonce, action, sms,
                password,
                new JsonReplyCallback(LOGIN_WITH_PSW_REQUEST_SUCCESS, LOGIN_WITH_PSW_REQUEST_FAILURE, handler));
    }
}
