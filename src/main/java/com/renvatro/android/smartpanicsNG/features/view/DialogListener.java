/*
 * Receives the outcome of a dialog; PinDialog passes the entered PIN as result.
 */
package com.renvatro.android.smartpanicsNG.features.view;

public interface DialogListener {
    void onFinished(Object result);
}
