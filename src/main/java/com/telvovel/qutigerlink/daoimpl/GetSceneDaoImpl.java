/*
 * Passes the signed request fields and a userId to GetSceneDao and hands the reply to a
 * JsonReplyCallback, which posts the parsed JSON or a failure to the given Handler.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.GetSceneDao;

import static com.telvovel.qutigerlink.constant.Constants.SCENE_GET_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.SCENE_GET_SUCCESS;

/**
 * Fetches a user's scenes: SCENE_GET_SUCCESS / _FAILURE.
 */
public class GetSceneDaoImpl {
    public void getScene(String url, String signature, String datetime, String signatureNonce, String action,
            String userId, Handler handler) {
        // Nothing is returned here; the outcome reaches the caller only as a Handler message.
        new GetSceneDao().getScene(url, signature, datetime, signatureNonce, action, userId,
                new JsonReplyCallback(SCENE_GET_SUCCESS, SCENE_GET_FAILURE, handler));
    }
}
