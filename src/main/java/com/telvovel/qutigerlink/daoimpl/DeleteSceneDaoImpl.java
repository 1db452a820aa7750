/*
 * Forwards a scene deletion by sceneId to DeleteSceneDao, with the caller's Handler wrapped in a
 * JsonReplyCallback.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.DeleteSceneDao;

import static com.telvovel.qutigerlink.constant.Constants.SCENE_DELETE_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.SCENE_DELETE_SUCCESS;

/**
 * Deletes a scene: SCENE_DELETE_SUCCESS / _FAILURE.
 */
public class DeleteSceneDaoImpl {
    public void deleteScene(String url, String signature, String datetime, String signatureNonce,
            String action, String sceneId, Handler handler) {
        // A fresh dao and callback are made per call, with the arguments in the same order.
        new DeleteSceneDao().deleteScene(url, signature, datetime, signatureNonce, action, sceneId,
                new JsonReplyCallback(SCENE_DELETE_SUCCESS, SCENE_DELETE_FAILURE, handler));
    }
}
