/*
 * Two static helpers: lastLocation picks the freshest cached position, and send builds an
 * EventPacket around that Location or null and hands it to the SendPacketService singleton on a
 * new queue. With a null location, coordinates, accuracy and speed go out as zeros and the final
 * field is "I" instead of "V".
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.Date;

/**
 * Sends an alarm or alert packet to the alarm handler, with the device's last known position
 * when there is one.
 */
public class AlarmPacket {

    /** The freshest last known position of any provider, or null (also without permission). */
    public static Location lastLocation(Context context) {
        // Either fine or coarse permission is enough. The method returns null only when both are
        // missing, since getLastKnownLocation throws a SecurityException without them.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        Location best = null;
        // getProviders(true) lists only enabled providers; among their cached fixes the latest
        // timestamp wins, so a GPS fix from 10:00 loses to a network fix from 10:05.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /** Queues the packet; the listener hears how the sending went. */
    public static void send(Context context, SendPacketServiceListener listener, String event, String code, String status, Location location) {
        SendPacketService service = SendPacketService.getInstance();
        // Each call creates its own queue for this one packet, with the timestamp parameter added
        // to the handler path.
        long queueId = service.createQueue(new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true)));
        String lat = location != null ? String.valueOf(location.getLatitude()) : "0";
        String lon = location != null ? String.valueOf(location.getLongitude()) : "0";
        // Accuracy in metres is rounded to a whole number, so 12.6 becomes "13".
        String accuracy = location != null ? String.valueOf(Math.round(location.getAccuracy())) : "0";
        // getSpeed is in metres per second; multiplying by 3.6 gives km/h, so 5 m/s becomes 18.
        int speed = location != null ? Math.round(location.getSpeed() * 3.6f) : 0;
        EventPacket packet = new EventPacket(listener,
                new Date().getTime(),
                event,
                RenvaTroApplication.getAppContext().getPacketid(),
                0,
                code,
                ToolBox.getDeviceImei(context),
                lat, lon, accuracy,
                status,
                Math.round(ToolBox.getBatteryLevel(context)),
                speed,
                "", "", "", "", "",
                location != null ? "V" : "I");
        service.sendPacket(packet, queueId);
    }
}
