/*
 * Pings a server over HTTP off the main thread and hands the body or the failure to the caller's
 * observer on the main thread.
 */
package com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep;

import com.renvatro.android.smartpanicsNG.networking.BaseOkHttpClient;

import java.io.IOException;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Checks that a server answers at url ("scheme://host:port"). */
public class TestServerUseCase {

    public static void execute(String url, DisposableSingleObserver<String> observer) {
        Single.fromCallable(() -> {
            Request request = new Request.Builder().url(url + "/rest/ping").get().build();
            try (Response response = BaseOkHttpClient.getClient().newCall(request).execute()) {
                // A non-2xx status, like a network error, reaches the observer's onError; a
                // missing body gives an empty string.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                ResponseBody body = response.body();
                return body != null ? body.string() : "";
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
