/*
 * Forwards an e-mail registration to EmailRegisterDao, passing the profile fields, password, code,
 * registrationId and region through unchanged.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.EmailRegisterDao;

import static com.telvovel.qutigerlink.constant.Constants.REGISTER_EMAIL_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.REGISTER_EMAIL_SUCCESS;

/**
 * Registers an account by e-mail: REGISTER_EMAIL_SUCCESS / _FAILURE.
 */
public class EmailRegisterDaoImpl {
    public void postRegister(String url, String signature, String datetime, String signatureNonce,
            String action, String name, String nickName, String gender, String birthday, String email,
            String password, String icon, String registrationId, String code, String region,
            Handler handler) {
        // The dao method is postRegiste and takes the same arguments in the same order. The reply
        // goes to a new JsonReplyCallback holding the registration codes and the caller's Handler.
        new EmailRegisterDao().postRegiste(url, signature, datetime, signatureNonce, action, name, nickName,
                gender, birthday, email, password, icon, registrationId, code, region,
                new JsonReplyCallback(REGISTER_EMAIL_SUCCESS, REGISTER_EMAIL_FAILURE, handler));
    }
}
