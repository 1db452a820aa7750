/*
 * Forwards an add-scene request, including its name, start time, image and icon, to AddSceneDao.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.telvovel.qutigerlink.dao.AddSceneDao;

import static com.telvovel.qutigerlink.constant.Constants.SCENE_ADD_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.SCENE_ADD_SUCCESS;

/**
 * Adds a scene: SCENE_ADD_SUCCESS / _FAILURE.
 */
public class AddSceneDaoImpl {
    public void addScene(String url, String signature, String datetime, String signatureNonce, String action,
            String userId, String sceneId, String name, String startTime, String image, String icon,
            Handler handler) {
        // Every argument keeps its position. The reply goes to a new JsonReplyCallback holding the
        // scene codes and the caller's Handler.
        new AddSceneDao().addScene(url, signature, datetime, signatureNonce, action, userId, sceneId, name,
                startTime, image, icon, new JsonReplyCallback(SCENE_ADD_SUCCESS, SCENE_ADD_FAILURE, handler));
    }
}
