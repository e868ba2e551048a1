/*
 * A started foreground service that listens for the system battery-low and battery-okay broadcasts
 * and, once per low-battery episode, posts an alarm packet with the battery level and a geofence
 * flag. onStartCommand registers both receivers and shows the foreground notification. If
 * fine-location permission is granted, it also subscribes to GPS updates that keep the latest fix
 * in location. The low receiver creates a send queue, computes geoFlag from that fix and sends the
 * packet, and isBatteryLowEventSent blocks repeats until the okay broadcast clears it. onDestroy
 * unregisters the receivers, stops location updates and cancels the notification.
 */
package com.renvatro.android.smartpanicsNG.service.impl

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity
import com.renvatro.android.smartpanicsNG.location.MapsUtils
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService
import com.renvatro.android.smartpanicsNG.utils.Constants
import com.renvatro.android.smartpanicsNG.utils.ToolBox
import com.renvatro.android.smartpanicsNG.utils.Util

import java.util.Date

class BatteryService : Service(),LocationListener {

    var notificationManager: NotificationManager? = null

    private var mQueueId: Long? = null
    private var mPacketId: Int = 0
    /**
     * Starts at -1 because initPackage increments before use, so the first packet carries sequence
     * 0. It keeps counting across episodes for the life of the service.
     */
    private var paketSeq = -1
    /**
     * A latch set by the low receiver and cleared only by batteryOkayReceiver. Repeated
     * battery-low broadcasts in between return early and send nothing.
     */
    private var isBatteryLowEventSent = false
    /**
     * This initial value is what gets sent when the geofence has too few points to be tested.
     */
    private var geoFlag = "V"
    private var location:Location? = null
    private val batteryLowReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (isBatteryLowEventSent) {
                return
            }

            // A new queue is created for each low-battery event, and its id is where
            // sendBatteryLowPacket posts.
            mQueueId = SendPacketService.getInstance()
                    .createQueue(JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true)))
            mPacketId = RenvaTroApplication.getAppContext().getPacketid()

            val batteryLevel:Int = ToolBox.getBatteryLevel(this@BatteryService).toInt()
            // This runs before the send so that initPackage picks up a geoFlag computed from the
            // latest fix.
            checkGeoFlag()
            Log.d("BATTERY SERVICE", "battery low event sent")
            // The latch is set even when sendBatteryLowPacket returns early because of reader
            // config, so that episode sends no packet.
            isBatteryLowEventSent = true
            sendBatteryLowPacket(context, batteryLevel)
        }
    }

    private val batteryOkayReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("BATTERY SERVICE", "battery restaured")
            isBatteryLowEventSent = false
        }
    }
    private fun checkGeoFlag() {
        // More than two coordinates are required. With two or fewer, geoFlag keeps its previous
        // value. If no GPS fix has arrived yet, 0.0, 0.0 and 0.0f are passed in its place.
        if(RenvaTroApplication.getAppGlobalData().geocercaDealer.geocercaCoords.size > 2){
            geoFlag = MapsUtils.isValidLocation(location?.latitude?:0.0,location?.longitude?:0.0,location?.accuracy?:0.0f)
        }
    }

    private fun sendBatteryLowPacket(context: Context, batteryLevel:Int) {
        // Nothing is sent when the reader IP is null or the port converts to 0.
        if(RenvaTroApplication.getAppConfigData().readerIp == null || RenvaTroApplication.getAppConfigData().readerPort.toInt() == 0) return
        // A null queue id falls back to 0.
        SendPacketService.getInstance().sendPacket(
            initPackage(context, batteryLevel), mQueueId ?: 0
        )
    }

    private fun initPackage(context: Context, battery: Int): EventPacket {
        paketSeq++
        return EventPacket(
            null, Date().time, Constants.BATTERY_LOW_ALERT, mPacketId, paketSeq,
            RenvaTroApplication.getAppContext().lowBatteryAlarmCode, ToolBox.getDeviceImei(context), "0", "0",
            "0", "", battery, 0, "", "", "", "", "",geoFlag
        )
    }

    private fun makeNotification() {
        // Tapping the notification opens SplashActivity.
        val inside = Intent(this, SplashActivity::class.java)
        val contentIntent = PendingIntent.getActivity(
            this, 0, inside, PendingIntent.FLAG_IMMUTABLE
        )

        // The channel id must match the one registered in createNotificationChannel, which
        // onStartCommand calls first.
        val builder = NotificationCompat.Builder(this, "channelId")
            .setSmallIcon(R.drawable.icon_tracking_notification)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.low_battery))
            .setContentIntent(contentIntent)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        val notification = builder.build()
        NotificationManagerCompat.from(this)
            .notify(4, notification)
        // The same id 4 is used for notify, startForeground and the cancel in onDestroy.
        startForeground(4, notification)
    }


    private fun createNotificationChannel() {
        // Crear el NotificationChannel solo en api 26+ porque
        // la clase NotificationChannel es una clase nueva y no
        // está disponible en la librería de soporte
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = resources.getString(R.string.default_notification_channel_id)
            val importance = NotificationManager.IMPORTANCE_DEFAULT

            val channel= NotificationChannel("channelId", name, importance)

            // Below API 26 this assignment never happens, so notificationManager stays null and
            // the cancel in onDestroy is skipped.
            notificationManager =
              getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager!!.createNotificationChannel(channel)
        }
    }
    override fun onBind(intent: Intent?): IBinder? {
        TODO("Not yet implemented")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("BATTERY SERVICE", "ON")
        registerReceiver(batteryLowReceiver, IntentFilter(Intent.ACTION_BATTERY_LOW))
        registerReceiver(batteryOkayReceiver, IntentFilter(Intent.ACTION_BATTERY_OKAY))
        createNotificationChannel()
        makeNotification()
        // The fix that checkGeoFlag tests against the dealer's area comes from these updates.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            (getSystemService(Context.LOCATION_SERVICE) as LocationManager)
                .requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this)
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        Log.d("BATTERY SERVICE", "OFF")
        unregisterReceiver(batteryLowReceiver)
        unregisterReceiver(batteryOkayReceiver)
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        notificationManager?.cancel(4)
        super.onDestroy()
    }

    override fun onLocationChanged(location: Location?) {
        // This only stores the newest fix, which stays null until the first GPS update arrives. It
        // is read the next time the low receiver calls checkGeoFlag.
        this.location = location
        Log.d("OnMyWayTracking", "Ubicacion obtenida: ${location?.latitude} - ${location?.longitude} - ${location?.accuracy}")

    }
}
