/*
 * Sends the full registration form, including thirdPartyType and thirdPartyId, through
 * RegisterDao's postRegiste and routes the reply to the Handler through JsonReplyCallback.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.RegisterDao;

import static com.telvovel.qutigerlink.constant.Constants.REGISTER_REQUEST_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.REGISTER_REQUEST_SUCCESS;

/**
 * Registers an account by phone: REGISTER_REQUEST_SUCCESS / _FAILURE.
 */
public class RegisterDaoImpl {
    public void postRegister(String url, String signature, String datetime, String signatureNonce,
            String action, String name, String nickName, String gender, String birthday, String phone,
            String password, String icon, String registrationId, String thirdPartyType, String thirdPartyId,
            Handler handler) {
        // The arguments keep their exact order into postRegiste; since they are almost all
        // Strings, a swapped pair in this long list would still compile.
        new RegisterDao().postRegiste(url, signature, datetime, signatureNonce, action, name, nickName,
                gender, birthday, phone, password, icon, registrationId, thirdPartyType, thirdPartyId,
                new JsonReplyCallback(REGISTER_REQUEST_SUCCESS, REGISTER_REQUEST_FAILURE, handler));
    }
}
