/*
 * Holds a single public string constant shared with other classes.
 */
package com.renvatro.android.smartpanicsNG.utils;

public class AppParams {
	public static final String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTIFICATION";
}
