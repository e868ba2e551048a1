/*
 * Lists the accounts of one kind so the user can pick one for a service request. onCreate reads
 * the typeAcount extra and builds a search URL on the configured server for fixed accounts, mobile
 * vehicles or video links. It then appends a timestamp parameter. getData fetches that URL with
 * the user's token and fills the list from the parsed rows. On failure it shows a retry layout,
 * and the retry button repeats the same URL.
 */
package com.renvatro.android.smartpanicsNG.features.requestservice

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.domain.awcc.InfoCuenta
import com.renvatro.android.smartpanicsNG.domain.awcc.ListaCuentasResult
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener
import com.renvatro.android.smartpanicsNG.utils.Util

class RequesServiceSelectActivity : RenvaTroActivity() {

    private val TAG = RequesServiceSelectActivity::class.java.simpleName
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var recyclerview: RecyclerView
    /**
     * Replaced on each successful load and handed to the adapter that shows it.
     */
    private var tempList = ArrayList<InfoCuenta>()
    private var reintentarLayout: RelativeLayout? = null
    private var reintentarButton: AppCompatButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.request_service_select)
        val tv_config: TextView = findViewById(R.id.textViewConfig)
        tv_config.setTextColor(Color.parseColor(getString(R.string.text_color)))

        val typeAcount = intent.getStringExtra("typeAcount")
        val port: String = RenvaTroApplication.getAppServerData().port.toString()
        val ip: String? = RenvaTroApplication.getAppServerData().ip
        // If typeAcount matches none of the three kinds, the request goes to this bare host plus
        // the timestamp parameter.
        var fullUrl = "$ip:$port"

        // Comparison ignores case. A null extra matches none of the branches, because equals on a
        // null receiver is true only against null.
        if (typeAcount.equals("fixes", true)) {
            tv_config.text = getString(R.string.request_service_label_text) + " - " + getString(R.string.awcc_technical_service_accounts_fixes_label_txt)
            // Filter and sort are JSON arrays placed directly in the query string, not URL-encoded
            // here.
            fullUrl = "$fullUrl/rest/search/cuentaByDealerAwcc?filter=[{\"property\":\"cue_nllaveul\",\"value\":\"1\"},{\"property\":\"_tip_nTipo:NOT\",\"value\":\"1,2,3,5\"}]&sort=[{\"property\":\"cue_cnombre\",\"direction\":\"ASC\"}]"
        }

        if (typeAcount.equals("mobiles", true)) {
            tv_config.text = getString(R.string.request_service_label_text) + " - " + getString(R.string.awcc_technical_service_accounts_mobiles_label_txt)
            fullUrl = "$fullUrl/Rest/search/vehicle?filter=[{\"property\":\"tip_nTipo:NOTININT\",\"value\":\"3\"}]"
        }

        if (typeAcount.equals("video", true)) {
            tv_config.text = getString(R.string.request_service_label_text) + " - " + getString(R.string.multi_video)
            fullUrl = "$fullUrl/rest/search/m_cuentas_video_links?page=1&start=0&limit=1000"
        }
        fullUrl += Util.getTimeStampParam(false)

        // getData runs before findAndInitViews, so on this first call reintentarLayout is still
        // null and hiding it does nothing.
        getData(fullUrl)
        findAndInitViews()
        // The lambda captures the final fullUrl, so a retry repeats the same request with the same
        // timestamp parameter.
        reintentarButton?.setOnClickListener { getData(fullUrl) }
        setBackgroundImage()
    }

    override fun findAndInitViews() {
        linearLayoutManager = LinearLayoutManager(this)
        recyclerview = findViewById(R.id.rv_items_list)
        recyclerview.setLayoutManager(linearLayoutManager)
        reintentarLayout = findViewById(R.id.layoutReintentarDispositivos)
        reintentarButton = findViewById(R.id.buttonReintentarDispositivos)

    }

    private fun getData(url: String) {
        // Hides the retry layout at the start of each attempt, so it only reappears if this
        // attempt fails.
        reintentarLayout?.visibility = View.GONE
        val token: String = RenvaTroApplication.getAppContext().awccUserToken
        val httpRequest =
            HttpGetRequest(url, token, object : HttpRequestListener {
                override fun onProgressUpdated(progress: Int) {}
                override fun onRequestFinished(result: Boolean, aResponse: String) {
                    Log.d(TAG, "result is: $result\nresponse is: $aResponse")

                    if (result) {
                        try {
                            val response =
                                Gson().fromJson(
                                    aResponse,
                                    ListaCuentasResult::class.java
                                )
                            // rows!! throws if the response has no rows. The catch below then
                            // shows the retry layout, as it does for JSON that Gson cannot parse.
                            tempList = response.rows!!
                            // The list is looked up by id again rather than through the
                            // recyclerview field. The adapter gets applicationContext, which is
                            // why it starts activities as a new task.
                            findViewById<RecyclerView>(R.id.rv_items_list).adapter =
                                ItemAdapterServiceSelect(tempList, applicationContext)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            reintentarLayout?.visibility = View.VISIBLE
                        }
                    } else {
                        reintentarLayout?.visibility = View.VISIBLE
                    }
                }
            })
        // Writes the requested URL to the app's log file before the request is sent.
        ReadWriteLog().writeOnLog("$TAG - Accounts URL: $url")
        httpRequest.execute()
    }

    override fun onResume() {
        super.onResume()
        // Applies the background again on every resume, in addition to the call in onCreate.
        setBackgroundImage()
    }
}
