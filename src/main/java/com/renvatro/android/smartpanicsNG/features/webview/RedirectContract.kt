package com.renvatro.android.smartpanicsNG.features.webview

import android.content.Context

interface RedirectContract {
    /** Keeps the URL to open and returns this redirect. */
    fun process(url: String): RedirectContract

    /** True when the app opened the URL itself, so the WebView must not load it. */
    fun open(context: Context): Boolean
}
