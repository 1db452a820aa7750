/*
 * Forwards a request to delete one scene action, identified by id, to DeleteSceneActionDao.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.DeleteSceneActionDao;

import static com.telvovel.qutigerlink.constant.Constants.SCENE_ACTION_DELETE_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.SCENE_ACTION_DELETE_SUCCESS;

/**
 * Deletes a scene action: SCENE_ACTION_DELETE_SUCCESS / _FAILURE.
 */
public class DeleteSceneActionDaoImpl {
    public void deleteSceneAction(String url, String signature, String datetime, String signatureNonce,
            String action, String id, Handler handler) {
        // A new JsonReplyCallback pairs the caller's Handler with the scene-action deletion codes
        // for the reply.
        new DeleteSceneActionDao().deleteSceneAction(url, signature, datetime, signatureNonce, action, id,
                new JsonReplyCallback(SCENE_ACTION_DELETE_SUCCESS, SCENE_ACTION_DELETE_FAILURE, handler));
    }
}
