/*
 * Lists the chats that have one status code for the current user, fetched from the server on every
 * resume. The status is given to the constructor and copied into the fragment arguments, and
 * onCreateView reads it back from there. The list starts out with an empty adapter. When the HTTP
 * GET succeeds, the parsed rows replace tempList and a new adapter is installed.
 */
package com.renvatro.android.smartpanicsNG.features.chat

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.domain.Chat
import com.renvatro.android.smartpanicsNG.domain.ListaChatResult
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener

import java.util.ArrayList

class ChatListFragment(valor:Int) : Fragment() {
    /**
     * The framework re-creates fragments through this no-argument constructor.
     */
    constructor() : this(0)
    private lateinit var _view: View
    private val TAG = ChatListFragment::class.java.simpleName
    private lateinit var recyclerview: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager
    private var valorStatus=0
    private var tempList =   ArrayList<Chat>()

    init {
        valorStatus=valor
        // The arguments bundle survives fragment re-creation; the plain field does not.
        arguments = Bundle().apply { putInt("valorStatus", valor) }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")
        // The value in the arguments overrides whatever the init block stored in the field.
        valorStatus = requireArguments().getInt("valorStatus")

        _view = inflater.inflate(R.layout.fragment_chat_list, container, false)

        findAndInitViews()

        return _view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }


    fun findAndInitViews() {
        linearLayoutManager = LinearLayoutManager(context)
        recyclerview = _view.findViewById(R.id.rv_chats_list)
        // Uses an empty list at first so the view is valid before any server data arrives.
        recyclerview.adapter = ItemAdapterChat(tempList,requireContext())
        recyclerview.layoutManager = LinearLayoutManager(requireContext());
    }

    private fun getData() {
        val spid= RenvaTroApplication.getAppGlobalData().userIdInboxMessage
        val port = RenvaTroApplication.getAppServerData().port.toString()
        val ip = RenvaTroApplication.getAppServerData().ip
        // For example, with ip X and port 8080 the final URL is
        // "X:8080/rest/search/getSmartpanicChats?spid=<spid>&status=2". No scheme is added here.
        val url = "$ip:$port"

        val searchService = "$url/rest/search/getSmartpanicChats"
        val firstParam ="?spid=$spid"
        var concatUrl = "$searchService$firstParam"

        concatUrl = "$concatUrl&status=$valorStatus"

        val serverToken = RenvaTroApplication.getAppContext().awccUserToken

        val httpGetRequest = HttpGetRequest(concatUrl, serverToken, object : HttpRequestListener {
            override fun onProgressUpdated(progress: Int) {

            }

            override fun onRequestFinished(result: Boolean, response: String) {
                Log.d(TAG, "result is: $result\nresponse is: $response")
                if (result) {
                    try {
                        // A parse failure, or a failure of requireView after the view is gone, is
                        // caught and printed, so the list keeps showing its earlier data.
                        tempList = Gson().fromJson(response , ListaChatResult::class.java ).rows
                        val chatList: RecyclerView =  requireView().findViewById(R.id.rv_chats_list)
                        // A fresh adapter is built over the new list instead of updating the old
                        // one.
                        chatList.adapter =  getContext()?.let { ItemAdapterChat(tempList, it) }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })

        ReadWriteLog().writeOnLog("$TAG - Accounts URL: $concatUrl")

        httpGetRequest.execute()
    }

    override fun onResume() {
        super.onResume()
        // Fetching on every resume refreshes the list after returning from a chat.
        getData()
    }
}
