package com.renvatro.android.smartpanicsNG.service;

public interface ServiceFinishedListener {

    /** On the main thread; result is the answer's JSON text. */
    void finished(Object result);

    void error();
}
