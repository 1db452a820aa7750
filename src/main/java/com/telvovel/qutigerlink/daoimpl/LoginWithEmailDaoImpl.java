/*
 * Sends the email and password together with the signature fields through LoginWithEmailDao; the
 * reply reaches the Handler only as a message built by JsonReplyCallback.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.LoginWithEmailDao;

import static com.telvovel.qutigerlink.constant.Constants.LOGIN_WITH_EMAIL_REQUEST_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.LOGIN_WITH_EMAIL_REQUEST_SUCCESS;

/**
 * Logs in with e-mail and password: LOGIN_WITH_EMAIL_REQUEST_SUCCESS / _FAILURE.
 */
public class LoginWithEmailDaoImpl {
    public void loginWithEmail(String url, String signature, String datetime, String signatureNonce,
            String action, String email, String password, Handler handler) {
        // No check of email or password is done here, so any validation, such as
        // AccountJudgeUtil's, has to happen before this call.
        new LoginWithEmailDao().loginWithEmail(url, signature, datetime, signatureNonce, action, email,
                password,
                new JsonReplyCallback(LOGIN_WITH_EMAIL_REQUEST_SUCCESS, LOGIN_WITH_EMAIL_REQUEST_FAILURE, handler));
    }
}
