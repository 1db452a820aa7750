/*
 * Sends a scene-update request through UpdateSceneDao and reports the result to a Handler. A 2xx
 * reply whose body parses as a JSON object is sent as SCENE_UPDATE_SUCCESS with that object. A
 * connection error, a non-2xx status or a body that is not a JSON object produces
 * SCENE_UPDATE_FAILURE with no payload. The flow matches the place-rename request, with scene
 * fields in place of the place name.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvovel.qutigerlink.dao.UpdateSceneDao;
import com.telvovel.qutigerlink.utils.HandlerUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import static com.telvovel.qutigerlink.constant.Constants.SCENE_UPDATE_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.SCENE_UPDATE_SUCCESS;

public class UpdateSceneDaoImpl {
    /**
     * These are fixed codes that the callback uses to tell the handler's receiver which outcome
     * occurred.
     */
    private final int requestSuccess = SCENE_UPDATE_SUCCESS;
    private final int requestFailure = SCENE_UPDATE_FAILURE;

    /**
     * The scene fields, from sceneId through icon, are passed to the DAO positionally, so their
     * order must match its parameters.
     */
    public void updateScene(String url, String signature, String datetime, String signatureNonce, String action,
                            String sceneId, String name, String startTime, String image, String icon,
                            final Handler handler) {
        new UpdateSceneDao().updateScene(
                url, signature, datetime, signatureNonce, action, sceneId, name, startTime, image, icon,
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        HandlerUtil.sendMessage(requestFailure, handler);

                    }

                    @Override
                    public void onResponse(Response response) throws IOException {

                        // Only codes 200-299 count as success; for example, a 404 goes to the
                        // failure branch.
                        if (response.isSuccessful()) {
                            // string() buffers the body into memory and closes the response body.
                            String string = response.body().string();
                            try {
                                // Parsing happens inside try so that a malformed body becomes a
                                // failure message and is not thrown out of the callback.
                                HandlerUtil.sendMessage(requestSuccess, new JSONObject(string), handler);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                HandlerUtil.sendMessage(requestFailure, handler);
                            }
                        } else {
                            // The body is released here because this branch does not read it.
                            response.body().close();
                            HandlerUtil.sendMessage(requestFailure, handler);
                        }
                    }
                });
    }
}
