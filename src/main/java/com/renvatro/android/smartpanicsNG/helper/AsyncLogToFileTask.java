package com.renvatro.android.smartpanicsNG.helper;

/**
 * Held (unused) by RenvaTroMessagingService.
 */
public class AsyncLogToFileTask {
}
