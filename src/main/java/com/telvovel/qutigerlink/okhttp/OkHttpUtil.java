/*
 * Lazily builds one shared OkHttpClient with 10-second connect and read timeouts; the method is
 * synchronized, so concurrent first calls still create a single client.
 */
package com.telvovel.qutigerlink.okhttp;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * One HTTP client for every DAO.
 */
public class OkHttpUtil {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
            client.setConnectTimeout(10, TimeUnit.SECONDS);
            client.setReadTimeout(10, TimeUnit.SECONDS);
        }
        return client;
    }
}
