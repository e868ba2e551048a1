package com.renvatro.android.smartpanicsNG.networking.http;

public interface HttpRequestListener {

    /** Called on the main thread; body is "" when there is none. */
    void onRequestFinished(boolean success, String body);

    void onProgressUpdated(int progress);
}
