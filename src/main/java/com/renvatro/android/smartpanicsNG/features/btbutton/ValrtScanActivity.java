/*
 * onCreate sets up the Bluetooth LE helper and either scans at once or first asks for the
 * Bluetooth permissions; onRequestPermissionsResult starts the scan only when every result is
 * granted. Each device found is added to three lists together (addresses, names and the adapter's
 * rows), so one list position points at the same device in all of them. A tap stops the scan,
 * saves that device in the button preferences, connects to it and opens SelectActionBtActivity.
 * onDestroy stops any scan that is still running.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.utils.BluetoothLeHelper;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for a BLE panic button; picking one stores it as the configured button and opens the
 * action choice.
 */
public class ValrtScanActivity extends RenvaTroActivity {
    /**
     * Request code checked in onRequestPermissionsResult, so results of other permission requests
     * are ignored.
     */
    private static final int REQUEST_BLUETOOTH = 3;

    private TextView textStatus;
    private ArrayAdapter<String> adapter;
    /**
     * Kept in the same order as names and the adapter's rows; select reads both lists by the
     * tapped row's position.
     */
    private final List<String> addresses = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private BluetoothLeHelper bluetoothLeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_valrt_scan_activity);
        setBackgroundImage();
        findAndInitViews();
        bluetoothLeHelper = BluetoothLeHelper.getInstance(this);
        bluetoothLeHelper.initialize();
        // From Android 12 (API 31), scan and connect are runtime permissions: if either is denied,
        // both are requested and the scan waits for the answer. Older versions scan straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && (ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_DENIED)) {
            ActivityCompat.requestPermissions(this, new String[]{
                    "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"}, REQUEST_BLUETOOTH);
        } else {
            scan();
        }
    }

    @Override
    protected void findAndInitViews() {
        textStatus = findViewById(R.id.textScanStatus);
        ListView listDevices = findViewById(R.id.listDevices);
        // Starts with an empty, growable list so onDeviceFound can append rows as devices appear.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listDevices.setAdapter(adapter);
        // The row position is also the index into addresses and names.
        listDevices.setOnItemClickListener((parent, view, position, id) -> select(position));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_BLUETOOTH) return;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                textStatus.setText(R.string.permission_denied_android);
                return;
            }
        }
        scan();
    }

    private void scan() {
        textStatus.setText(R.string.bt_btn_pairing);
        bluetoothLeHelper.scan(new BluetoothLeHelper.ScanListener() {
            @Override
            public void onDeviceFound(String address, String name) {
                // A scan can report the same device more than once; the address check keeps one
                // row per device.
                if (addresses.contains(address)) return;
                addresses.add(address);
                // A device that reports no name is listed under its address, so its row shows the
                // address on both lines.
                names.add(name != null ? name : address);
                adapter.add(names.get(names.size() - 1) + "\n" + address);
            }

            @Override
            public void onScanFinished() {
                // Runs when the scan ends: with no devices it shows the nothing-found text,
                // otherwise it asks the user to pick one.
                textStatus.setText(addresses.isEmpty() ? R.string.sc_bt_nothing_found : R.string.sc_bt_pick_device);
            }
        });
    }

    private void select(int position) {
        // The scan is stopped before the chosen device is stored and connected.
        bluetoothLeHelper.stopScan();
        String address = addresses.get(position);
        BtButtonSharedPreferenceRepository.setPanicButtonConfigured(true);
        // The device address is stored as the button's action UUID.
        BtButtonSharedPreferenceRepository.setBtButtonActionUuid(address);
        BtButtonSharedPreferenceRepository.setBtButtonName(names.get(position));
        // The server id is set to an empty string for the newly chosen button.
        BtButtonSharedPreferenceRepository.setBtButtonServerId("");
        bluetoothLeHelper.connect(address);
        startActivity(new Intent(this, SelectActionBtActivity.class));
        // Finishing removes the scan screen, so Back from the action choice does not return to it.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Covers leaving the screen without picking a device, when a scan may still be running.
        bluetoothLeHelper.stopScan();
        super.onDestroy();
    }
}
