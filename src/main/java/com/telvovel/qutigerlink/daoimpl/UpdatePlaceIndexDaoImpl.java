/*
 * Sends a place id and its new orderIndex through UpdatePlaceIndexDao and routes the reply to the
 * Handler through JsonReplyCallback.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.UpdatePlaceIndexDao;

import static com.telvovel.qutigerlink.constant.Constants.PLACE_UPDATE_INDEX_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.PLACE_UPDATE_INDEX_SUCCESS;

/**
 * Moves a place in the list order: PLACE_UPDATE_INDEX_SUCCESS / _FAILURE.
 */
public class UpdatePlaceIndexDaoImpl {
    public void updatePlaceIndex(String url, String signature, String datetime, String signatureNonce,
            String action, String id, String orderIndex, Handler handler) {
        // orderIndex travels as a String here, while PlaceEntity keeps order_index as an int, so
        // callers convert it before the call.
        new UpdatePlaceIndexDao().updatePlaceIndex(url, signature, datetime, signatureNonce, action, id,
                orderIndex,
                new JsonReplyCallback(PLACE_UPDATE_INDEX_SUCCESS, PLACE_UPDATE_INDEX_FAILURE, handler));
    }
}
