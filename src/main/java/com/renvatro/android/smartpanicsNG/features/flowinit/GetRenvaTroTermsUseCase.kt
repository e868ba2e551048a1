/*
 * Fetches the terms text on an IO thread and delivers it to the caller's observer on the Android
 * main thread. The request path is built from the app's current language code. If fetching or
 * parsing fails for any reason, it tries once more with the English path. The two fields carry the
 * response and the extracted TERMS value between steps inside the emitter.
 */
package com.renvatro.android.smartpanicsNG.features.flowinit

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.networking.http.HttpSyncGetRequest

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class GetRenvaTroTermsUseCase() {

    private lateinit var response: String
    private lateinit var result: String

    operator fun invoke(observer: DisposableSingleObserver<String>) {

        Single.create<String> {

            val lang =
                RenvaTroApplication.getAppContext().language.code

            // The placeholder is replaced by the language code, so each language reads its own
            // terms.json.
            val url = "https://vendor.example/applicense/¿?/terms.json".replace("¿?", lang)
            try {
                response = HttpSyncGetRequest(url, true).execute()
                result = JSONObject(response).get("TERMS").toString()
            } catch (ex: java.lang.Exception) {
                // Fall back to the English terms
                val url = "https://vendor.example/applicense/¿?/terms.json".replace("¿?", "en-us")
                // If this fallback also throws, the exception leaves the emitter, and
                // Single.create reports it to the observer through onError.
                response = HttpSyncGetRequest(url, true).execute()
                result = JSONObject(response).get("TERMS").toString()
            }
            it.onSuccess(result)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

}
