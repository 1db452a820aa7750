/*
 * Forwards an add-action request for a scene to AddSceneActionDao, with sceneId, deviceId and
 * state passed through unchanged.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.AddSceneActionDao;

import static com.telvovel.qutigerlink.constant.Constants.SCENE_ACTION_ADD_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.SCENE_ACTION_ADD_SUCCESS;

/**
 * Adds a device action to a scene: SCENE_ACTION_ADD_SUCCESS / _FAILURE.
 */
public class AddSceneActionDaoImpl {
    public void addSceneAction(String url, String signature, String datetime, String signatureNonce,
            String action, String sceneId, String deviceId, String state, Handler handler) {
        // The callback carries the caller's Handler together with the two result codes; which code
        // is delivered is decided inside JsonReplyCallback.
        new AddSceneActionDao().addSceneAction(url, signature, datetime, signatureNonce, action, sceneId,
                deviceId, state,
                new JsonReplyCallback(SCENE_ACTION_ADD_SUCCESS, SCENE_ACTION_ADD_FAILURE, handler));
    }
}
