/*
 * Process-wide helper for BLE panic buttons; connect, scan and checkConnectionState need the
 * adapter that initialize sets. scan runs a ten-second LE scan and reports each device and the end
 * of the scan on the main thread. connect keeps one auto-reconnecting GATT client per address, and
 * all clients share gattCallback. After service discovery, that callback subscribes to each
 * characteristic that can notify and has a configuration descriptor, one descriptor write at a
 * time. Any notification then counts as a press. After a one-second debounce, a press opens the
 * home screen when the device address matches the stored action value.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

/** BLE panic button (V.ALRT kind): scan, connect, and raise the configured alarm when it notifies a press. */
public class BluetoothLeHelper {

    public interface ScanListener {
        void onDeviceFound(String address, String name);

        void onScanFinished();
    }

    private static final String TAG = "BluetoothLeHelper";
    /**
     * scanTimeout ends each scan after 10 s unless stopScan cancels it first.
     */
    private static final long SCAN_PERIOD_MS = 10000;
    /**
     * One window shared by all devices; lastPress is updated before the device is checked.
     */
    private static final long PRESS_DEBOUNCE_MS = 1000;
    /**
     * Client Characteristic Configuration descriptor of the Bluetooth standard; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the device send notifications.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static BluetoothLeHelper instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * At most one client per address; connect closes and replaces an earlier one.
     */
    private final Map<String, BluetoothGatt> gatts = new HashMap<>();
    /**
     * Android runs one GATT operation at a time, so these writes are chained: each
     * onDescriptorWrite starts the next.
     */
    private final Queue<BluetoothGattDescriptor> pendingDescriptors = new ArrayDeque<>();
    private BluetoothManager manager;
    private BluetoothAdapter adapter;
    private ScanCallback scanCallback;
    private ScanListener scanListener;
    private long lastPress;

    /**
     * Takes the listener before stopScan clears it, so the caller still gets onScanFinished;
     * onScanFailed uses it too.
     */
    private final Runnable scanTimeout = () -> {
        ScanListener listener = scanListener;
        stopScan();
        if (listener != null) listener.onScanFinished();
    };

    private BluetoothLeHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is kept; contexts passed later are ignored.
     */
    public static synchronized BluetoothLeHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothLeHelper(context);
        }
        return instance;
    }

    /** Takes the device's Bluetooth adapter; without one the other calls do nothing. */
    public void initialize() {
        manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : null;
    }

    public boolean checkConnectionState(String address) {
        // checkBluetoothAddress wants upper-case hex: aa:bb:cc:dd:ee:ff fails while
        // AA:BB:CC:DD:EE:FF passes.
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) return false;
        try {
            // Asks the system for the device's GATT state instead of looking in gatts; a missing
            // Bluetooth permission reads as not connected.
            return manager.getConnectionState(adapter.getRemoteDevice(address), BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            return false;
        }
    }

    /** Connects (and reconnects whenever in range) to the button; false when that cannot start. */
    public boolean connect(String address) {
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) return false;
        try {
            // Closing the previous client first leaves one live client per address after repeated
            // calls.
            BluetoothGatt old = gatts.remove(address);
            if (old != null) old.close();
            // autoConnect true: the system keeps waiting for the device and reconnects when it
            // comes back in range.
            BluetoothGatt gatt = adapter.getRemoteDevice(address).connectGatt(context, true, gattCallback);
            if (gatt == null) return false;
            gatts.put(address, gatt);
            return true;
        } catch (SecurityException e) {
            Log.w(TAG, "connect: " + e);
            return false;
        }
    }

    /** A short BLE scan; callbacks on the main thread. Without adapter or permission it finishes at once. */
    public void scan(ScanListener listener) {
        // A running scan is cancelled and its listener dropped without onScanFinished, so only the
        // newest listener gets results.
        stopScan();
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            // Posted rather than called directly, so onScanFinished always arrives later on the
            // main thread.
            main.post(listener::onScanFinished);
            return;
        }
        scanListener = listener;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String name = null;
                try {
                    // Reading the name may need a permission; without it the device is reported
                    // with a null name.
                    name = result.getDevice().getName();
                } catch (SecurityException ignored) {
                }
                String address = result.getDevice().getAddress();
                String finalName = name;
                main.post(() -> {
                    // scanListener is read when the post runs, so results queued before stopScan
                    // are dropped.
                    if (scanListener != null) scanListener.onDeviceFound(address, finalName);
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                main.post(scanTimeout);
            }
        };
        try {
            scanner.startScan(scanCallback);
            main.postDelayed(scanTimeout, SCAN_PERIOD_MS);
        } catch (SecurityException e) {
            scanCallback = null;
            scanListener = null;
            main.post(listener::onScanFinished);
        }
    }

    public void stopScan() {
        // A pending timeout is removed first so it cannot end a later scan.
        main.removeCallbacks(scanTimeout);
        if (scanCallback != null && adapter != null) {
            try {
                // The scanner throws IllegalStateException when Bluetooth is off; the scan then
                // counts as stopped.
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                if (scanner != null) scanner.stopScan(scanCallback);
            } catch (SecurityException | IllegalStateException ignored) {
            }
        }
        scanCallback = null;
        scanListener = null;
    }

    private void onButtonPressed(BluetoothGatt gatt) {
        // elapsedRealtime keeps counting through clock changes and sleep, so the window cannot be
        // skewed.
        long now = SystemClock.elapsedRealtime();
        // With a press accepted at 5000 ms, one at 5600 is dropped (600 < 1000) and one at 6100 is
        // accepted.
        if (now - lastPress < PRESS_DEBOUNCE_MS) return;
        lastPress = now;
        // The device's MAC address is compared with getBtButtonActionUuid, so for this kind of
        // button the stored value must be the address.
        if (!BtButtonSharedPreferenceRepository.isPanicButtonConfigured()
                || !gatt.getDevice().getAddress().equals(BtButtonSharedPreferenceRepository.getBtButtonActionUuid())) {
            return;
        }
        Intent home = new Intent(context, HomeActivity.class);
        home.putExtra(HomeActivity.EXTRA_FROM_BUTTON, true);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(home);
    }

    /**
     * Same lock as the block in onServicesDiscovered that fills the queue.
     */
    private synchronized void writeNextDescriptor(BluetoothGatt gatt) {
        BluetoothGattDescriptor descriptor = pendingDescriptors.poll();
        if (descriptor == null) return;
        try {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        } catch (SecurityException e) {
            pendingDescriptors.clear();
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only a new connection starts discovery, so each reconnection subscribes again.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                try {
                    gatt.discoverServices();
                } catch (SecurityException ignored) {
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) return;
            synchronized (BluetoothLeHelper.this) {
                // Leftovers from an earlier connection must not be written through this one.
                pendingDescriptors.clear();
                for (BluetoothGattService service : gatt.getServices()) {
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG);
                        // Characteristics that only indicate, or that lack the descriptor, are
                        // skipped.
                        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0 && config != null) {
                            try {
                                // This only enables delivery on the phone; the device starts
                                // sending once its descriptor is written.
                                gatt.setCharacteristicNotification(characteristic, true);
                                pendingDescriptors.add(config);
                            } catch (SecurityException ignored) {
                            }
                        }
                    }
                }
            }
            writeNextDescriptor(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The status is not checked, so a failed write still moves on to the next descriptor.
            writeNextDescriptor(gatt);
        }

        // Before Android 13 the two-argument form is called; from then on the three-argument one
        // is. Both count as a press without reading the value.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onButtonPressed(gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            onButtonPressed(gatt);
        }
    };
}
