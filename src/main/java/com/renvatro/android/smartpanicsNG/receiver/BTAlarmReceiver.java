/*
 * Each alarm tick gets the BLE helper and initializes it before using it, so the connection check
 * and connect run on a freshly set up adapter. The receiver only acts when a panic button is
 * configured. It reconnects only when the stored address reports no connection, so ticks while the
 * button is connected do nothing.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvatro.android.smartpanicsNG.features.btbutton.utils.BluetoothLeHelper;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;

/** Every 15 minutes: re-initialises Bluetooth and reconnects the configured BLE button when it is not connected. */
public class BTAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothLeHelper helper = BluetoothLeHelper.getInstance(context);
        helper.initialize();
        if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
            String address = BtButtonSharedPreferenceRepository.getBtButtonActionUuid();
            // The value read from getBtButtonActionUuid is used as the device address for both the
            // check and the connect.
            if (!helper.checkConnectionState(address)) {
                helper.connect(address);
            }
        }
    }
}
