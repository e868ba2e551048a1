package com.renvatro.android.smartpanicsNG.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

	private static final String[] DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss"};

	/** Cache-buster query parameter: "?ts=millis" when first, else "&ts=millis". */
	public static String getTimeStampParam(boolean first) {
		return (first ? "?" : "&") + "ts=" + System.currentTimeMillis();
	}

	/** Parses a server date ("yyyy-MM-dd'T'HH:mm:ss[.SSS]" or "yyyy-MM-dd HH:mm:ss") in the device zone; null if empty or unreadable. */
	public static Date parseIsoDate(String text) {
		if (text == null || text.isEmpty()) return null;
		for (String format : DATE_FORMATS) {
			try {
				SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
				parser.setLenient(false);
				return parser.parse(text);
			} catch (ParseException ignored) {
			}
		}
		return null;
	}
}
