/*
 * Forwards a phone registration check to CheckPhoneExistDao, with the caller's Handler wrapped in
 * a JsonReplyCallback.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.CheckPhoneExistDao;

import static com.telvovel.qutigerlink.constant.Constants.CHECK_PHONE_EXIST_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.CHECK_PHONE_EXIST_SUCCESS;

/**
 * Asks whether a phone ("cc-phone") is registered: CHECK_PHONE_EXIST_SUCCESS / _FAILURE.
 */
public class CheckPhoneExistDaoImpl {
    public void checkPhoneExist(String url, String signature, String datetime, String signatureNonce,
            String action, String sms, Handler handler) {
        // sms carries the combined phone value and is passed unchanged; this wrapper does no
        // formatting.
        new CheckPhoneExistDao().checkPhoneExist(url, signature, datetime, signatureNonce, action, sms,
                new JsonReplyCallback(CHECK_PHONE_EXIST_SUCCESS, CHECK_PHONE_EXIST_FAILURE, handler));
    }
}
