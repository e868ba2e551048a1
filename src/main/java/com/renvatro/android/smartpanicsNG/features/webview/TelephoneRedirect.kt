/*
 * Opens the dialer for the URL stored by process, using ACTION_DIAL, which does not place the
 * call. When no app can handle it, open returns false so the WebView loads the URL.
 */
package com.renvatro.android.smartpanicsNG.features.webview

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

class TelephoneRedirect : RedirectContract {
    private var url = ""

    override fun process(url: String): RedirectContract {
        this.url = url
        return this
    }

    override fun open(context: Context): Boolean {
        return try {
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
