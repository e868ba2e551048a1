/*
 * Device helpers: a fixed-format timestamp, a device identifier that stays stable, and the battery
 * charge in percent.
 */
package com.renvatro.android.smartpanicsNG.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class ToolBox {

	private static final String PREFS = "DEVICE";
	private static final String KEY_DEVICE_ID = "DEVICE_ID";

	/** Now as yyyyMMddHHmmss (date = [0,8), time = [8,14)). */
	public static String getLogDateString() {
		// Locale.US keeps the digits ASCII whatever the device language.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	/** The device id sent as "imei": ANDROID_ID, or a UUID made once and stored. */
	@SuppressLint("HardwareIds")
	public static String getDeviceImei(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null or empty ANDROID_ID falls back to an identifier kept in the "DEVICE" preference
		// file.
		if (id != null && !id.isEmpty()) return id;

		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		id = prefs.getString(KEY_DEVICE_ID, null);
		// The UUID is created only once, and later calls return the stored value, so the id is the
		// same on every run.
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_DEVICE_ID, id).apply();
		}
		return id;
	}

	/** Battery charge in percent (0-100). */
	public static float getBatteryLevel(Context context) {
		// With a null receiver the call returns the last sticky battery broadcast without
		// registering anything.
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery != null) {
			int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// Converts to percent: level 45 on scale 50 gives 90.
			if (level >= 0 && scale > 0) return level * 100f / scale;
		}
		BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
		int capacity = manager != null ? manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) : 0;
		// The fallback capacity is clamped to 0..100, so a negative value from an unsupported
		// property reads as 0.
		return Math.max(0, Math.min(100, capacity));
	}
}
