/*
 * Forwards a request for one user's places to GetPlaceDao, with the caller's Handler wrapped in a
 * JsonReplyCallback.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.GetPlaceDao;

import static com.telvovel.qutigerlink.constant.Constants.PLACE_GET_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.PLACE_GET_SUCCESS;

/**
 * Fetches a user's places: PLACE_GET_SUCCESS / _FAILURE.
 */
public class GetPlaceDaoImpl {
    public void getPlace(String url, String signature, String datetime, String signatureNonce, String action,
            String userId, Handler handler) {
        // A fresh dao and callback are made per call, and userId is sent as given.
        new GetPlaceDao().getPlace(url, signature, datetime, signatureNonce, action, userId,
                new JsonReplyCallback(PLACE_GET_SUCCESS, PLACE_GET_FAILURE, handler));
    }
}
