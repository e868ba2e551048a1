package com.renvatro.android.smartpanicsNG.features.webview

class RedirectFactory {
    companion object {
        fun getRedirect(url: String): RedirectContract {
            // Branches are tested in order, the tel: scheme first and then by substring anywhere
            // in the URL, so the first match wins and anything unmatched falls through to
            // NoneRedirect.
            return when {
                url.startsWith("tel:") -> {
                    TelephoneRedirect()
                }
                url.contains("wa.me") -> {
                    WhatsAppRedirect()
                }
                url.contains("api.whatsapp.com") -> {
                    WhatsAppRedirect()
                }
                url.contains("share://") -> {
                    ShareRedirect()
                }
                url.contains("skype") -> {
                    SkypeRedirect()
                }
                else -> {
                    NoneRedirect()
                }
            }
        }
    }

}
