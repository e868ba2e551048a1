package com.renvatro.android.smartpanicsNG.features.common.usecase;

public interface NetworkResponseListener {

    /** On the main thread; serviceCode 1 = modules, 2 = mail sender, 3 = geofences. */
    void onSuccess(int serviceCode);

    void onError();
}
