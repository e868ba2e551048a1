/*
 * Runs a bound Android service that keeps one hub connection for chat. It sends messages to a room
 * and collects incoming and past messages into the shared Globals.Messages list. onCreate builds
 * and connects the hub, and binding through LocalBinder.getService then posts the room's opening
 * message. Send and GetMessageHistory do their network work on AsyncTask threads, and each change
 * to the list is followed by a "notifyAdapter" broadcast. Toasts are posted to the main looper
 * because many callers run off the UI thread, and a CANCEL_BROADCAST intent or onDestroy tears the
 * connection down.
 */
package com.renvatro.android.smartpanicsNG.service.impl

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.google.gson.Gson
import com.selderen.dotnetcoresignalrclientjava.HubConnection
import com.selderen.dotnetcoresignalrclientjava.HubConnectionListener
import com.selderen.dotnetcoresignalrclientjava.HubEventListener
import com.selderen.dotnetcoresignalrclientjava.HubMessage
import com.selderen.dotnetcoresignalrclientjava.WebSocketHubConnectionP2
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.domain.Chat
import com.renvatro.android.smartpanicsNG.domain.ListaChatResult
import com.renvatro.android.smartpanicsNG.features.chat.helpers.Globals
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog
import com.renvatro.android.smartpanicsNG.helper.NotificationHelper
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ChatService : Service(), HubConnectionListener, HubEventListener {
    val END_CHAT: String = "com.renvatro.android.smartpanicsNG.action.SmartPanicsSosIntent"

    private val TAG = ChatService::class.java.simpleName

    private val mBinder = LocalBinder()

    private lateinit var connection: HubConnection

    /**
     * Built in onCreate as "OAuth_Token=" plus the user token, and passed both to the hub
     * connection and as an argument of every invoke.
     */
    private var authHeader = ""
    /**
     * Empty when the global inbox id is null; showNotification compares each sender with it.
     */
    private var spid = ""
    private var handler: Handler? = null
    /**
     * Set only by getData, so the join filter in onMessage works with an empty room until
     * GetMessageHistory has run.
     */
    private var idRoom: String = ""
    private var eventSendName: String = "SendMessage"
    private var eventReceiveName: String = "ReceiveMessage"
    /**
     * port and ip are read when the service object is constructed, before onCreate runs.
     */
    val port: String = RenvaTroApplication.appServerData.port.toString()
    val ip: String = RenvaTroApplication.appServerData.ip
    /**
     * With port 8080 the hub address is the ip followed by ":8080/sgChat/ChatHub" once conection
     * appends hubName.
     */
    private val serverUrl = "$ip:$port/sgChat/"
    private val hubName = "ChatHub"
    private var cancelReceiver: BroadcastReceiver? = null

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate")
        authHeader =
            "OAuth_Token=" + RenvaTroApplication.appConfigData.awccUserToken
        spid = RenvaTroApplication.appGlobalData.userIdInboxMessage ?: ""

        handler = Handler(Looper.getMainLooper())
        // The connection must exist before any binding, because getService invokes on it at once
        // and onDestroy expects it to be initialized.
        conection()

        cancelReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A cancel broadcast stops the service; its onDestroy then removes the listeners,
                // disconnects the hub and unregisters this receiver.
                stopSelf()
            }
        }
        val filter = IntentFilter()
        filter.addAction(CANCEL_BROADCAST)
        registerReceiver(cancelReceiver, filter)
    }

    /**
     * Replaces the connection field with a fresh object, registers this service for connection
     * state and for eventReceiveName events, then connects; Send calls it again after closing the
     * old connection.
     */
    private fun conection() {
        connection = WebSocketHubConnectionP2(serverUrl + hubName, authHeader)
        connection.addListener(this)
        connection.subscribeToEvent(eventReceiveName, this)
        connection.connect()
    }

    /**
     * Each start command passes an empty Chat titled "Chat" through showNotification, so the same
     * sender check applies to it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        showNotification("Chat", Chat())
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registrations made in conection, then unregisters the receiver from onCreate.
        connection.removeListener(this)
        connection.unSubscribeFromEvent(eventReceiveName, this)
        connection.disconnect()
        unregisterReceiver(cancelReceiver)
    }


    override fun onUnbind(intent: Intent): Boolean {
        return super.onUnbind(intent)
    }

    inner class LocalBinder : Binder() {
        /**
         * Clients pass the room id here, and the opening message is sent to that room on the
         * calling thread before the service is returned.
         */
        fun getService(idRoom: String): ChatService {
            StartHubConnection(idRoom)
            return this@ChatService
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    /**
     * Sends the chat_initial_message string from spid to the room with true as the last argument,
     * where Send passes false; an exception only shows a toast and the service stays bound.
     */
    private fun StartHubConnection(IdRoom: String) {
        try {
            connection.invoke(
                eventSendName,
                spid,
                getString(R.string.chat_initial_message),
                IdRoom,
                authHeader,
                true
            );
        } catch (ex: java.lang.Exception) {
            toastThread(this, getString(R.string.chat_user_undefined_error_message), Toast.LENGTH_SHORT)
        }
    }

    /**
     * Returns at once, because the invoke runs on an AsyncTask thread; a failure is reported only
     * through a toast.
     */
    fun Send(roomName: String?, message: String?, idRoom: String) {
        object : AsyncTask<Void?, Void?, Void?>() {
            override fun doInBackground(vararg params: Void?): Void? {
                try {
                    connection.invoke(
                        eventSendName,
                        spid,
                        message,
                        idRoom,
                        authHeader, false
                    )
                } catch (ex: Exception) {
                    // On failure the old connection is closed, a new one built and the room joined
                    // again; the message that failed is not sent again.
                    toastThread(this@ChatService, ex.message, Toast.LENGTH_SHORT)
                    connection.removeListener(this@ChatService)
                    connection.unSubscribeFromEvent(eventReceiveName, this@ChatService)
                    connection.disconnect()
                    conection()
                    StartHubConnection(idRoom)
                }
                return null
            }
        }.execute()
    }

    /**
     * Same background pattern as Send; getData then starts its own HttpGetRequest, and its result
     * arrives through the listener.
     */
    fun GetMessageHistory(idRoom: String) {
        object : AsyncTask<Void?, Void?, Void?>() {
            override fun doInBackground(vararg params: Void?): Void? {
                getData(idRoom)
                return null
            }
        }.execute()
    }

    /**
     * Stores the room id for the filter in onMessage and asks the REST search endpoint for that
     * chat's messages. The rows it returns replace Globals.Messages.
     */
    private fun getData(IdRoom: String) {
        idRoom = IdRoom
        val port = RenvaTroApplication.appServerData.port.toString()
        val ip = RenvaTroApplication.appServerData.ip
        val url = "$ip:$port/rest/search/getChatMessages?chatid=$IdRoom"

        var list: ArrayList<Chat> = ArrayList<Chat>()

        // This token is read from appContext, while authHeader uses appConfigData.
        val tokenVal = RenvaTroApplication.appContext.awccUserToken
        val request = HttpGetRequest(url, tokenVal,
            object : HttpRequestListener {

                override fun onProgressUpdated(currentProgress: Int) {

                }

                override fun onRequestFinished(
                    result: Boolean,
                    response: String
                ) {

                    Log.d(
                        TAG,
                        "result is: $result\nresponse is: $response"
                    )
                    // A failed request only shows a toast and leaves both the list and the screen
                    // as they were.
                    if (result) {
                        try {
                            // The list is cleared before parsing. A parse error or null rows
                            // leaves it empty; the screen is told and the error shown.
                            Globals.Messages.clear()

                            val gson = Gson()

                            // The !! makes null rows throw, so the catch handles them the same way
                            // as a parse error.
                            list = gson.fromJson(
                                response,
                                ListaChatResult::class.java
                            ).rows!!

                            Globals.Messages.addAll(list);

                            sendBroadcast(
                                Intent()
                                    .setAction("notifyAdapter")
                            )
                        } catch (ex: java.lang.Exception) {
                            ex.printStackTrace()
                            sendBroadcast(Intent().setAction("notifyAdapter"))
                            toastThread(this@ChatService, getString(R.string.chat_rooms_unavailable_error_message), Toast.LENGTH_SHORT)
                        }
                    } else {
                        toastThread(
                            this@ChatService,
                            getString(R.string.chat_rooms_unavailable_error_message),
                            Toast.LENGTH_SHORT
                        )
                    }
                }
            })
        val logger = ReadWriteLog()
        // The request URL is written to the log before the request starts.
        logger.writeOnLog("$TAG - Accounts URL: $url")

        request.execute()
    }

    private fun ExitWithMessage(s: String?) {
        // Handler() with no looper uses the calling thread's looper, so stopSelf runs 3000 ms
        // later on that thread.
        Handler().postDelayed({ stopSelf() }, 3000)
    }

    override fun onConnected() {
        toastThread(this, getString(R.string.chat_opens_title), Toast.LENGTH_SHORT)
    }

    /**
     * Only eventReceiveName messages count; argument 0 is read as the sender and argument 1 as the
     * text, both with double quotes stripped. Text containing "se unió a " plus the current idRoom
     * is dropped, ignoring case. While idRoom is still empty, any text containing "se unió a " is
     * dropped.
     */
    override fun onMessage(message: HubMessage?) {
        if (message != null) {
            if (message.target == eventReceiveName) {
                if (!(message.arguments[1].toString()
                        .replace("\"", "")
                        .contains("se unió a $idRoom", ignoreCase = true))
                ) {
                    val Messages: MutableList<Chat> = java.util.ArrayList()
                    val chat = Chat()
                    val currentTime = Calendar.getInstance().time
                    // Two timestamps are stored. chs_createDate uses the Date.toString form.
                    // cms_dateCreated uses the M/dd/yyyy h:mm:ss a pattern: the month is unpadded,
                    // the day has two digits, and the time is on a 12-hour clock with an AM or PM
                    // marker.
                    chat.chs_createDate =
                        currentTime.toString()
                    chat.cms_message = message.arguments[1].toString()
                        .replace("\"", "")
                    chat.cms_fromObjectId = message.arguments[0].toString()
                        .replace("\"", "")
                    val sdf = SimpleDateFormat("M/dd/yyyy h:mm:ss a")
                    val currentDateandTime: String = sdf.format(Date())
                    chat.cms_dateCreated = currentDateandTime
                    Messages.add(chat)
                    // Incoming messages are appended to the list, not swapped in as getData does,
                    // and the screen is told through the same broadcast.
                    Globals.Messages.addAll(Messages)
                    sendBroadcast(Intent().setAction("notifyAdapter"))

                    // That exact text is still added to the list but raises no notification; other
                    // texts go on to showNotification's sender check.
                    if (chat.cms_message != "El chat fue cerrado por el operador")
                        showNotification("SmartPanic", chat)
                }
            }
        }
    }

    override fun onEventMessage(message: HubMessage?) {

    }

    override fun onDisconnected() {
        toastThread(
            this,
            getString(R.string.chat_messages_unavailable_error_message),
            Toast.LENGTH_SHORT
        )
    }

    override fun onError(exception: Exception?) {
        toastThread(this, exception?.message, Toast.LENGTH_SHORT)
    }

    /**
     * A Toast needs a thread with a Looper, so it is posted to the main looper; this lets
     * AsyncTask threads and hub callbacks call this method.
     */
    fun toastThread(context: Context, text: String?, duration: Int) {
        val handler = Handler(Looper.getMainLooper())
        handler.post(Runnable { Toast.makeText(context, text, duration).show() })
    }

    private fun showNotification(title: String, chat: Chat) {
        if (chat.cms_fromObjectId == spid) {
            // El mensaje es propio no se muestra
        } else {
            // El mensaje no es mio
            val notificationId = 325
            // The fixed id 325 means a newer message replaces the previous notification.
            // stopForeground(false) then takes the service out of the foreground and leaves that
            // notification shown.
            startForeground(
                notificationId,
                NotificationHelper(applicationContext)
                    .getChatNotificationChannel(title, chat.cms_message)
                    .build()
            )
            stopForeground(false)
        }
    }

    companion object {

        @JvmField
        var CANCEL_BROADCAST: String = "com.renvatro.android.smartpanicsNG.service.impl.CancelChatBackgroundService"
    }
}
