/*
 * Forwards a place deletion by id to DeletePlaceDao, with the caller's Handler wrapped in a
 * JsonReplyCallback.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.DeletePlaceDao;

import static com.telvovel.qutigerlink.constant.Constants.PLACE_DELETE_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.PLACE_DELETE_SUCCESS;

/**
 * Deletes a place: PLACE_DELETE_SUCCESS / _FAILURE.
 */
public class DeletePlaceDaoImpl {
    public void deletePlace(String url, String signature, String datetime, String signatureNonce,
            String action, String id, Handler handler) {
        // Nothing is checked or changed here; every argument goes through in the same order.
        new DeletePlaceDao().deletePlace(url, signature, datetime, signatureNonce, action, id,
                new JsonReplyCallback(PLACE_DELETE_SUCCESS, PLACE_DELETE_FAILURE, handler));
    }
}
