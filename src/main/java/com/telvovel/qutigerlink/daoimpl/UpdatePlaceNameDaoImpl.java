/*
 * Sends a place-rename request through UpdatePlaceNameDao and turns its OkHttp callback into
 * handler messages. A 2xx reply whose body parses as a JSON object is sent as
 * PLACE_UPDATE_NAME_SUCCESS with that object. A network error, a non-2xx status or an unparsable
 * body is sent as PLACE_UPDATE_NAME_FAILURE with no payload. The caller learns the outcome only
 * through the Handler it passes in.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvovel.qutigerlink.dao.UpdatePlaceNameDao;
import com.telvovel.qutigerlink.utils.HandlerUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import static com.telvovel.qutigerlink.constant.Constants.PLACE_UPDATE_NAME_FAILURE;
import static com.telvovel.qutigerlink.constant.Constants.PLACE_UPDATE_NAME_SUCCESS;

public class UpdatePlaceNameDaoImpl {
    /**
     * The anonymous callback below reads these codes from the enclosing instance.
     */
    private final int requestSuccess = PLACE_UPDATE_NAME_SUCCESS;
    private final int requestFailure = PLACE_UPDATE_NAME_FAILURE;

    /**
     * All string arguments go to the DAO unchanged and in this order.
     */
    public void updatePlaceName(String url, String signature, String datetime, String signatureNonce, String action,
                                String id, String place,
                                final Handler handler) {
        new UpdatePlaceNameDao().updatePlaceName(
                url,
                signature, datetime, signatureNonce, action, id, place,
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        HandlerUtil.sendMessage(requestFailure, handler);

                    }

                    @Override
                    public void onResponse(Response response) throws IOException {

                        // isSuccessful holds only for status 200-299, so a 500 takes the else
                        // branch.
                        if (response.isSuccessful()) {
                            // string() reads the whole body and closes it, so this branch needs no
                            // separate close.
                            String string = response.body().string();
                            try {
                                // JSONObject needs a top-level object, so a JSON array or plain
                                // text throws JSONException.
                                HandlerUtil.sendMessage(requestSuccess, new JSONObject(string), handler);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                HandlerUtil.sendMessage(requestFailure, handler);
                            }
                        } else {
                            // The body is closed unread so that OkHttp can release the connection.
                            response.body().close();
                            HandlerUtil.sendMessage(requestFailure, handler);
                        }
                    }
                });
    }
}
