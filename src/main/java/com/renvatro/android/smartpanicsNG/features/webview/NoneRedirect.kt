package com.renvatro.android.smartpanicsNG.features.webview

import android.content.Context

/** Any other URL: the WebView loads it itself. */
class NoneRedirect : RedirectContract {
    override fun process(url: String): RedirectContract = this

    override fun open(context: Context): Boolean = false
}
