package com.renvatro.android.smartpanicsNG.features.webview

import android.content.Context
import android.content.Intent
import android.net.Uri

/** "share://text" opens the system share sheet with the text after the prefix. */
class ShareRedirect : RedirectContract {
    private var text = ""

    override fun process(url: String): RedirectContract {
        text = Uri.decode(url.substringAfter("share://"))
        return this
    }

    override fun open(context: Context): Boolean {
        val send = Intent(Intent.ACTION_SEND)
        send.type = "text/plain"
        send.putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(send, null))
        return true
    }
}
