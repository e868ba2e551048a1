package com.renvatro.android.smartpanicsNG.features.videorecord;

/**
 * Reports a camera check toggled in VideoGroupManagerAdapter, or a check refused.
 */
public interface VideoManagerInterface {
    void onCheckedChange(int index, boolean selected);

    void onError(int index, int code);
}
