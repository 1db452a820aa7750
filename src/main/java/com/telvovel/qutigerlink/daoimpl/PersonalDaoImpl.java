/*
 * Sends a profile update of one fieldName/value pair for userId through PersonalDao;
 * JsonReplyCallback posts the parsed reply or a failure to the Handler.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.PersonalDao;

import static com.telvovel.qutigerlink.constant.Constants.PERSONAL_REQUEST_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.PERSONAL_REQUEST_SUCCESS;

/**
 * Updates one profile field: PERSONAL_REQUEST_SUCCESS / _FAILURE.
 */
public class PersonalDaoImpl {
    public void postPersonal(String url, String signature, String datetime, String signatureNonce,
            String action, String userId, String fieldName, String value, Handler handler) {
        // Unlike ModifyDeviceDaoImpl, no request code is kept, so arg1 is always 0 in both
        // messages.
        new PersonalDao().postPersonal(url, signature, datetime, signatureNonce, action, userId, fieldName,
                value, new JsonReplyCallback(PERSONAL_REQUEST_SUCCESS, PERSONAL_REQUEST_FAILURE, handler));
    }
}
