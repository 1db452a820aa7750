/*
 * Forwards a signed scene-action query for one sceneId to GetSceneActionDao and routes the reply
 * to the caller's Handler through a JsonReplyCallback, so the caller only ever sees a Handler
 * message.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.GetSceneActionDao;

import static com.telvovel.qutigerlink.constant.Constants.SCENE_ACTION_GET_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.SCENE_ACTION_GET_SUCCESS;

/**
 * Fetches a scene's actions: SCENE_ACTION_GET_SUCCESS / _FAILURE.
 */
public class GetSceneActionDaoImpl {
    public void getSceneAction(String url, String signature, String datetime, String signatureNonce,
            String action, String sceneId, Handler handler) {
        // A new Dao and a new callback are made on every call; arg1 stays 0 in both messages.
        new GetSceneActionDao().getSceneAction(url, signature, datetime, signatureNonce, action, sceneId,
                new JsonReplyCallback(SCENE_ACTION_GET_SUCCESS, SCENE_ACTION_GET_FAILURE, handler));
    }
}
