/*
 * Shows the messages of one chat room and lets the user send new ones through a bound ChatService.
 * onCreate reads the room, user name and enable flag from the intent and builds the message grid
 * over the shared Globals.Messages list. onStart then binds the service, passing the room id, and
 * registers a receiver that refreshes the grid or disables input when the chat ends. onStop undoes
 * both steps. Pressing back clears the shared list.
 */
package com.renvatro.android.smartpanicsNG.features.chat

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity
import com.renvatro.android.smartpanicsNG.features.chat.adapters.MessageAdapter
import com.renvatro.android.smartpanicsNG.features.chat.helpers.Globals
import com.renvatro.android.smartpanicsNG.service.impl.ChatService

class ChatActivity : RenvaTroActivity() {
    private  val TAG = ChatActivity::class.java.simpleName
    var adapter: MessageAdapter? = null
    var editText: EditText? = null
    private lateinit var linearLayoutManager: LinearLayoutManager
    var btnSend: ImageButton? = null
    var chatService: ChatService? = null
    /**
     * True only from onServiceConnected until onServiceDisconnected or onStop; onStop checks it
     * before unbinding.
     */
    var mBound = false
    var myReceiver: MyReceiver? = null
    var nameUser=""
    var idRoom=""
    var spid=""

    /**
     * Holds the views it was given when it was built, so it must be created after onCreate has
     * assigned them.
     */
    class MyReceiver(
        var adapter: MessageAdapter?,
        var editText: EditText?,
        var btnSend: ImageButton?
    ) : BroadcastReceiver() {
        //Manejar el evento
        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action) {
                "notifyAdapter" -> {
                    adapter?.notifyDataSetChanged()
                }
                "com.renvatro.android.smartpanicsNG.features.chat.ENDCHAT" -> {
                    enableRoom(false)
                }
            }
        }

        /**
         * Disables both the text field and the send button, so once the chat has ended nothing can
         * be typed or sent.
         */
        fun enableRoom(isEnable: Boolean) {
            editText?.isFocusable = isEnable
            editText?.isEnabled = isEnable
            btnSend?.isEnabled  = isEnable
        }
    }

    override fun onStart() {
        super.onStart()
        // Bind to ChatService
        val chatServiceIntet = Intent(this, ChatService::class.java)
        chatServiceIntet.putExtra("idRoom", idRoom)
        bindService(chatServiceIntet, mConnection, Context.BIND_AUTO_CREATE)
        // A new receiver is created on each start to pair with the unregister in onStop; because
        // onCreate has already run, it captures the real views.
        myReceiver = MyReceiver(adapter, editText, btnSend)
        val filter = IntentFilter()
        filter.addAction("newMessage")
        filter.addAction("notifyAdapter")
        filter.addAction("com.renvatro.android.smartpanicsNG.features.chat.ENDCHAT")
        registerReceiver(myReceiver, filter)
    }

    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder) {
            // We've bound to ChatService, cast the IBinder and get the ChatService instance
            val binder = service as ChatService.LocalBinder
            chatService = binder.getService(idRoom)
            mBound = true
            // Runs only after binding succeeds, so chatService is set before the !! dereference.
            chatService!!.GetMessageHistory(idRoom)
        }

        override fun onServiceDisconnected(className: ComponentName?) {
            mBound = false
        }
    }

    override fun onStop() {
        super.onStop()
        // onStart always registers the receiver, so every stop unregisters it.
        unregisterChatService()
        // Unbind from the service
        if (mBound) {
            unbindService(mConnection)
            mBound = false
        }
    }

    fun unregisterChatService() {
        unregisterReceiver(myReceiver)
    }


    override fun onCreate( savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")

        // A missing extra becomes the text "null", because toString is applied to a nullable
        // value.
        idRoom = intent.getStringExtra("idRoom").toString()
        nameUser= intent.getStringExtra("nameUser").toString()
        val idEnable = intent.getStringExtra("idEnable").toString()
        // Input is enabled only when the extra is exactly "1"; any other value, or a missing
        // extra, leaves the room read-only.
        val isEnable= idEnable == "1"
        spid=RenvaTroApplication.getAppGlobalData().userIdInboxMessage

        setContentView(R.layout.activity_chat)

        findViewById<TextView>(R.id.textViewUserNameRespond).text=nameUser
        val lv = findViewById<GridView>(R.id.gvMessages)
        // Keeps the grid scrolled to the newest message whenever the data changes.
        lv.transcriptMode = GridView.TRANSCRIPT_MODE_ALWAYS_SCROLL
        adapter = MessageAdapter(this, Globals.Messages, spid)
        lv.adapter = adapter

        editText = findViewById(R.id.editMessage)

        btnSend = findViewById(R.id.btnSend)
        btnSend?.isEnabled = isEnable

        btnSend?.setOnClickListener {
            // A message is sent only when the text is non-empty and the service is bound. The
            // field is cleared in every case, so text typed before binding is lost.
            if (editText?.text.toString().length > 0) {
                if (chatService != null) {
                    chatService!!.Send(idRoom, editText?.text.toString() , idRoom)
                }
            }
            editText?.setText("")
        }
        // Calls the activity's own enableRoom, which sets only the text field.
        enableRoom(isEnable)
        findAndInitViews()
    }

    /**
     * Unlike MyReceiver.enableRoom, this leaves the send button alone; its state is set in onCreate.
     */
    fun enableRoom(isEnable: Boolean) {
        editText?.isFocusable = isEnable
        editText?.isEnabled = isEnable
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar's up arrow behaves like back, so it also clears the shared messages.
        if (id == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun findAndInitViews() {
        linearLayoutManager = LinearLayoutManager(this)
    }

    override fun onBackPressed() {
        // Empties the shared list so that the next room opened does not start out showing this
        // room's messages.
        Globals.Messages.clear()
        super.onBackPressed()

    }

    override fun onResume() {
        super.onResume()
        setBackgroundImage()
    }

}
