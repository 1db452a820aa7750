/*
 * Turns one OkHttp reply into exactly one Handler message. Each DaoImpl builds one of these with
 * its own success and failure codes and passes it to its Dao, and OkHttp then calls either
 * onFailure or onResponse. The codes, arg1 and the handler are fixed at construction and never
 * change, so one instance serves one request.
 */
package com.telvovel.qutigerlink.daoimpl;

import android.os.Handler;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvovel.qutigerlink.utils.HandlerUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The callback each DaoImpl gives its Dao: a 2xx reply whose body is a JSON object goes to the
 * handler as success with the JSONObject; a network error, a non-2xx status or any other body goes
 * as failure. Both carry arg1 (the request code for ModifyDeviceDaoImpl, else 0).
 */
class JsonReplyCallback implements Callback {
    private final int success;
    private final int failure;
    private final int arg1;
    private final Handler handler;

    JsonReplyCallback(int success, int failure, Handler handler) {
        this(success, failure, 0, handler);
    }

    JsonReplyCallback(int success, int failure, int arg1, Handler handler) {
        this.success = success;
        this.failure = failure;
        this.arg1 = arg1;
        this.handler = handler;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        HandlerUtil.sendMessage(failure, arg1, null, handler);
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // A non-2xx status skips parsing and falls through to the failure send below.
        if (response.isSuccessful()) {
            try {
                HandlerUtil.sendMessage(success, arg1, new JSONObject(response.body().string()), handler);
                // Returning here keeps the failure message from being sent as well.
                return;
            } catch (JSONException e) {
                // A body that is not a JSON object, such as an array, plain text or an empty
                // string, lands here and then drops through to the failure send, so obj is null.
                e.printStackTrace();
            }
        }
        HandlerUtil.sendMessage(failure, arg1, null, handler);
    }
}
