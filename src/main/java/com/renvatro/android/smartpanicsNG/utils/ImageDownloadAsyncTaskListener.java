/*
 * Callback with one no-argument method for signalling a finished image download.
 */
package com.renvatro.android.smartpanicsNG.utils;

public interface ImageDownloadAsyncTaskListener {
	void onDownloadImageFinished();
}
