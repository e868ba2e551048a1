/*
 * Wraps a given WebView, turns on JavaScript, DOM storage, database, file and content access, and
 * installs a client that sends navigation and certificate errors back through this class. Each URL
 * the page navigates to goes through checkUrl. checkUrl asks RedirectFactory for a handler matched
 * by URL pattern, and the handler's open result decides whether the WebView skips loading that URL
 * itself. A certificate error always cancels the load and shows a dialog naming the kind of error.
 */
package com.renvatro.android.smartpanicsNG.features.webview

import android.net.http.SslError
import android.os.Build
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AlertDialog

import com.renvatro.android.smartpanicsNG.R

class WebViewBase(val mWebView: WebView) {

    init {
        mWebView.webViewClient = WebViewClient()
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.allowContentAccess = true
        mWebView.settings.databaseEnabled = true
        mWebView.settings.domStorageEnabled = true
        mWebView.settings.allowFileAccess = true
        mWebView.settings.allowContentAccess = true
        mWebView.webViewClient = MyAppWebViewClient()
        mWebView.webChromeClient = WebChromeClient()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
    }

    fun loadUrl(url:String){
        mWebView.loadUrl(url)
    }

    private fun checkUrl(url: String): Boolean {
        // This chains three steps: pick a handler by URL pattern, let it process the URL, then
        // open the result with the WebView's context. The Boolean goes straight back to the
        // WebView, where true means the WebView does not load the URL itself.
        return RedirectFactory.getRedirect(url).process(url).open(mWebView.context)
    }

    inner class MyAppWebViewClient : WebViewClient() {

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {

            val builder = AlertDialog.Builder(mWebView.context)
            var message = mWebView.context.getString(R.string.ssl_error)

            // The message starts as the generic SSL-error text, and only the four listed kinds
            // swap in their own text. Any other primaryError keeps the generic message.
            when (error.primaryError) {
                SslError.SSL_EXPIRED -> message = mWebView.context.getString(R.string.ssl_expired) // 			SSL Expired
                SslError.SSL_IDMISMATCH -> message = mWebView.context.getString(R.string.ssl_id_mismatch) //		SSL Host name mismatch
                SslError.SSL_UNTRUSTED -> message = mWebView.context.getString(R.string.ssl_untrusted) //		SSL certificate not trusted
                SslError.SSL_NOTYETVALID -> message = mWebView.context.getString(R.string.ssl_not_yet_valid) // 			SSL Not yet valid
            }
            // The load is cancelled before the dialog is built, so the user cannot choose to
            // proceed. The dialog only informs, and its single button just closes it.
            handler.cancel()

            builder.setTitle(mWebView.context.getString(R.string.ssl_error))
            builder.setMessage(message)
            builder.setNegativeButton(mWebView.context.getString(R.string.cancel), null)
            val dialog = builder.create()
            dialog.show()
        }

        /**
         * The platform calls this String overload on versions before API 24 and the
         * WebResourceRequest overload from API 24 on. Both feed checkUrl the same way.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return checkUrl(url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return checkUrl(request.url.toString())
        }
    }
}
