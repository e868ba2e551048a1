package com.renvatro.android.smartpanicsNG.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.util.Date;

/** On PROVIDERS_CHANGED: when GPS is switched on or off, sends a "GPS STATUS" packet through the given queue. */
public class LocationProviderIntentReceiver extends BroadcastReceiver {

    public static final String EVENT_GPS_STATUS = "GPS STATUS";
    public static final String CODE_GPS_ON = "GPSON";
    public static final String CODE_GPS_OFF = "GPSOF";

    // Shared by every receiver, so that each GPS change is sent once.
    private static Boolean lastGpsEnabled;

    private long queueId;

    /** A receiver of its own for each caller: the host keeps registrations by receiver object. */
    public static LocationProviderIntentReceiver getInstance(long queueId) {
        LocationProviderIntentReceiver receiver = new LocationProviderIntentReceiver();
        receiver.queueId = queueId;
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) return;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return;
        boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (lastGpsEnabled != null && lastGpsEnabled == enabled) return;
        lastGpsEnabled = enabled;
        EventPacket packet = new EventPacket(null, new Date().getTime(), EVENT_GPS_STATUS,
                RenvaTroApplication.getAppContext().getPacketid(), 0, enabled ? CODE_GPS_ON : CODE_GPS_OFF,
                ToolBox.getDeviceImei(context), "0", "0", "0", enabled ? "ON" : "OFF",
                Math.round(ToolBox.getBatteryLevel(context)), 0, "", "", "", "", "", "");
        SendPacketService.getInstance().sendPacket(packet, queueId);
    }
}
