/*
 * Forwards a signed login request to LoginDao with the profile fields and a fieldName/fieldValue
 * pair; a JsonReplyCallback turns the reply into a Handler message.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.LoginDao;

import static com.telvovel.qutigerlink.constant.Constants.LOGIN_REQUEST_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.LOGIN_REQUEST_SUCCESS;

/**
 * Logs in by the named key (sms or a third-party id): LOGIN_REQUEST_SUCCESS / _FAILURE.
 */
public class LoginDaoImpl {
    public void postLogin(String url, String signature, String datetime, String signatureNonce, String action,
            String name, String nickName, String gender, String birthday, String phone, String icon,
            String registrationId, String fieldName, String fieldValue, Handler handler) {
        // Every argument is passed on unchanged and in the same order, so this signature must keep
        // matching LoginDao's long list of strings.
        new LoginDao().postLogin(url, signature, datetime, signatureNonce, action, name, nickName, gender,
                birthday, phone, icon, registrationId, fieldName, fieldValue,
                new JsonReplyCallback(LOGIN_REQUEST_SUCCESS, LOGIN_REQUEST_FAILURE, handler));
    }
}
