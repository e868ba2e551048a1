/*
 * Holds one OkHttp client with fixed connect, read and write timeouts, built on first use. The
 * getter is synchronized, so concurrent first calls build only one client.
 */
package com.renvatro.android.smartpanicsNG.networking;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BaseOkHttpClient {

    private static OkHttpClient client;

    /** The shared client of the app's own requests. */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
