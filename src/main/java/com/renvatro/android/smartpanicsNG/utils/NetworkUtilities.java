package com.renvatro.android.smartpanicsNG.utils;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

public class NetworkUtilities {

	/** The app server as "{ip with scheme}:{port}". */
	public static String getBaseUrl() {
		return RenvaTroApplication.getAppServerData().getIp() + ":" + RenvaTroApplication.getAppServerData().getPort();
	}
}
