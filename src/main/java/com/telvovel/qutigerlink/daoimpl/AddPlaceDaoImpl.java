/*
 * Forwards an add-place request to AddPlaceDao, passing every field through unchanged and pairing
 * the caller's Handler with the success and failure codes in a new JsonReplyCallback.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.AddPlaceDao;

import static com.telvovel.qutigerlink.constant.Constants.PLACE_ADD_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.PLACE_ADD_SUCCESS;

/**
 * Adds a place: PLACE_ADD_SUCCESS / _FAILURE.
 */
public class AddPlaceDaoImpl {
    public void addPlace(String url, String signature, String datetime, String signatureNonce, String action,
            String userId, String place, String orderIndex, Handler handler) {
        // A new dao and callback are made per call, so requests share nothing.
        new AddPlaceDao().addPlace(url, signature, datetime, signatureNonce, action, userId, place,
                orderIndex, new JsonReplyCallback(PLACE_ADD_SUCCESS, PLACE_ADD_FAILURE, handler));
    }
}
