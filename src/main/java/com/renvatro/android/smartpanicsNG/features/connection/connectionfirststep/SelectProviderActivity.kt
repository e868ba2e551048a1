/*
 * Lets the user pick a provider from a JSON list passed in the intent and returns the choice to
 * the calling activity. onCreate decodes the list, builds the adapter with the app id and a
 * selection callback, and then attaches it in findAndInitViews. A provider with no address or port
 * only shows an error snackbar. Any other provider is sent back with RESULT_OK, and the activity
 * finishes.
 */
package com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.domain.provider.Provider
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity

class SelectProviderActivity : RenvaTroActivity() {
    private lateinit var recyclerview: RecyclerView
    private lateinit var imageProviderAdapter: ImageProviderAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.connection_select_provider_activity)
        val items = intent.extras?.getString(EXTRA_ITEMS)
        // appId!! throws only when the intent has no extras at all. A missing EXTRA_PAIS key alone
        // yields 0.
        val appId = intent.extras?.getInt(EXTRA_PAIS)

        // The anonymous TypeToken keeps the generic List<Provider> type at runtime, so Gson builds
        // Provider objects rather than plain maps.
        val type = object : TypeToken<List<Provider>>(){}.type
        val providers= Gson().fromJson<List<Provider>>(items, type)
        imageProviderAdapter = ImageProviderAdapter(
            this,
            providers,
            appId!!,
            object : ImageProviderInterface {
                override fun onSelect(provider: Provider) {
                    // A null or blank ip, or a port of 0, marks the provider as unavailable, so
                    // the choice is refused and the screen stays open.
                    if(provider.ip==null || provider.ip.isNullOrBlank() || provider.puerto==0){
                        val snackbar = Snackbar.make(
                            recyclerview,
                            "El prestador seleccionado aún no tiene disponible este servicio. Por favor ponerse en contacto con soporte@proveedor.example",
                            Snackbar.LENGTH_LONG

                            )
                        snackbar.duration=Snackbar.LENGTH_LONG
                        // The snackbar's own text view is changed so that the long message can
                        // wrap to 20 lines instead of being cut off, and so that it shows an error
                        // icon at its start.
                        val textView = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
                        textView.maxLines = 20
                        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.ic_error_command,
                            0,
                            0,
                            0
                        )

                        snackbar.show()
                        return
                    }
                    // The choice goes back as JSON, the same form the list came in, under
                    // EXTRA_PROVIDER.
                    val providerString = Gson().toJson(provider)
                    val intent = Intent()
                    intent.putExtra(EXTRA_PROVIDER, providerString)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        )
        // This must run after the adapter is built, because it attaches imageProviderAdapter and
        // sets recyclerview, which the snackbar needs.
        findAndInitViews()
    }

    override fun findAndInitViews() {
        linearLayoutManager = LinearLayoutManager(this)
        recyclerview = findViewById(R.id.recyclerview)
        recyclerview.layoutManager = linearLayoutManager
        recyclerview.adapter=imageProviderAdapter
    }
    /**
     * These are the intent keys: callers supply EXTRA_ITEMS as JSON and EXTRA_PAIS as an int, and
     * they read EXTRA_PROVIDER from the result.
     */
    companion object{
        val  EXTRA_ITEMS="extra_items"
        val EXTRA_PROVIDER="extra_provider"
        val EXTRA_PAIS="extra_pais"
    }
}
