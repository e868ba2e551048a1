/*
 * Hosts two tabs, open chats and previous chats, in a ViewPager2 and controls the lifetime of
 * ChatService. The service is started when the activity is created, and a cancel broadcast is sent
 * when it is destroyed. Views and titles must be looked up before init, because init uses the
 * lateinit pager and tab layout. A new intent arriving at an existing instance posts a chat-closed
 * notification.
 */
package com.renvatro.android.smartpanicsNG.features.chat

import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity
import com.renvatro.android.smartpanicsNG.helper.NotificationHelper
import com.renvatro.android.smartpanicsNG.service.impl.ChatService

import java.util.Date

class ChatMenuActivity : RenvaTroActivity() {

    private val TAG = ChatMenuActivity::class.java.simpleName
    private lateinit var tabs: TabLayout
    private lateinit var viewPager2: ViewPager2
    private var titles: Array<String> = arrayOf()
    private lateinit var linearLayoutManager: LinearLayoutManager

    override fun onCreate( savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")

        setContentView(R.layout.activity_chat_menu)
        startChatBackgroundService()
        // Must run before init, which reads viewPager2, tabs and titles.
        findAndInitViews()
        init()
    }

    private fun init() {
        supportActionBar?.elevation = 0f
        viewPager2.adapter = ChatPagerAdapter(this)
        // Tab titles are indexed by position, so titles needs one entry per page of
        // ChatPagerAdapter; both have two.
        TabLayoutMediator(tabs, viewPager2) { tab, position -> tab.text = titles[position] }.attach()
    }

    override fun findAndInitViews() {
        titles = arrayOf(getString(R.string.chat_opens_title), getString(R.string.chat_closes_title))
        linearLayoutManager = LinearLayoutManager(this)
        viewPager2 = findViewById(R.id.viewpager)
        tabs = findViewById(R.id.tabs)
    }

    override fun onResume() {
        super.onResume()
        setBackgroundImage()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d(TAG, "onNewIntent - starting")
        // Posted for every new intent, whatever that intent contains.
        showNotificationInADialog("Chat Cerrado", "El chat fue cerrado por el operador")
    }

    private fun showNotificationInADialog(title: String, message: String) {
        val notificationHelper: NotificationHelper = NotificationHelper(this)
        val eventNotificationChannel: NotificationCompat.Builder = notificationHelper.getEventNotificationChannel(title,message)
        eventNotificationChannel.setSmallIcon(R.drawable.ic_chat)
            .setAutoCancel(true)

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // The id is the last five digits of the current time in milliseconds. A time string ending
        // in "04321" gives id 4321, so ids fall between 0 and 99999, and a repeated id replaces
        // the earlier notification.
        val now = Date()
        val id = now.time.toString()
        val longId= id.substring(id.length-5)
        val notificationChatId=longId.toInt()
        notificationManager.notify(notificationChatId, eventNotificationChannel.build())
    }

    override fun onDestroy() {
        super.onDestroy()
        stopChatBackgroundService()
    }

    fun stopChatBackgroundService() {
        // The activity stops the service only indirectly: it sends this broadcast, and acting on
        // it is left to the service.
        sendBroadcast(Intent(ChatService.CANCEL_BROADCAST))
    }

    fun startChatBackgroundService() {
        val serviceIntent = Intent(applicationContext, ChatService::class.java)
         // From Android O on, the platform requires services started this way to enter the
         // foreground promptly.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent)
        } else {
            startService(serviceIntent)
        }
    }
}
