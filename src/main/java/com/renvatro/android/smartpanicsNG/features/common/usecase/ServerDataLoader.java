/*
 * Base of the row loaders. A subclass supplies the request for the device's imei, and load() runs
 * it on the io scheduler, stores the rows as JSON under the subclass key, calls onLoaded, and then
 * reports the subclass code on the main thread.
 */
package com.renvatro.android.smartpanicsNG.features.common.usecase;

import android.content.Context;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RowsResponse;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** Loads a row list of the server, keeps its JSON in the "server_data" preferences and reports by code. */
abstract class ServerDataLoader<T> {

    static final String PREFS = "server_data";

    private final int serviceCode;
    private final String key;

    ServerDataLoader(int serviceCode, String key) {
        this.serviceCode = serviceCode;
        this.key = key;
    }

    abstract Observable<RowsResponse<T>> request(String imei);

    void onLoaded(List<T> rows) {
    }

    void load(NetworkResponseListener listener) {
        // defer reads the imei and builds the request only on subscription, on the io thread; an
        // exception there reaches onError.
        Observable.defer(() -> request(RenvaTroApplication.getAppGlobalData().getImei()))
                .subscribeOn(Schedulers.io())
                .map(response -> {
                    List<T> rows = response.getRows();
                    // The rows are written as one JSON array string, e.g. two rows give
                    // "[{...},{...}]". apply() writes to disk asynchronously.
                    RenvaTroApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                            .edit().putString(key, new Gson().toJson(rows)).apply();
                    // Runs on the io thread, before the listener hears of success.
                    onLoaded(rows);
                    return rows;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rows -> {
                    if (listener != null) listener.onSuccess(serviceCode);
                }, e -> {
                    if (listener != null) listener.onError();
                });
    }
}
