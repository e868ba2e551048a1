package com.renvatro.android.smartpanicsNG.utils;

public class Constants {

	// Alarm types (extras "alarm" / "alarm_to_send")
	public static final String SOS = "SOS";
	public static final String FIRE = "FIRE";
	public static final String ASSISTANCE = "ASSISTANCE";
	public static final String SOS_TIMER = "SOS_TIMER";

	// Actions a Bluetooth button can be set to (stored action, server srb_action)
	public static final String BTN_NAME_SOS = "BTN_SOS";
	public static final String BTN_NAME_FIRE = "BTN_FIRE";
	public static final String BTN_NAME_ASSISTANCE = "BTN_ASSISTANCE";

	// Bluetooth button kinds (config modoFuncBtnBluetooth; 0 = none)
	public static final int BT_FLIC = 1;
	public static final int BT_VALRT = 2;

	// Event names of EventPacket
	public static final String TERMS_DECLINED = "TERMS DECLINED";
	public static final String BATTERY_LOW_ALERT = "BATTERY LOW";

	public static final String STOP_FOREGROUND_ACTION = "com.renvatro.android.smartpanicsNG.action.STOP_FOREGROUND";

	public static final String PROTOCOL_HTTP = "http";
}
