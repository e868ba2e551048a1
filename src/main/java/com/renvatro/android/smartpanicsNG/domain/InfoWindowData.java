/*
 * Immutable: the constructor stores the five lines as given, nulls included, and each getter
 * returns its line unchanged.
 */
package com.renvatro.android.smartpanicsNG.domain;

/**
 * The text lines of a map info window, in display order.
 */
public class InfoWindowData {
	private final String line1;
	private final String line2;
	private final String line3;
	private final String line4;
	private final String line5;

	public InfoWindowData(String line1, String line2, String line3, String line4, String line5) {
		this.line1 = line1;
		this.line2 = line2;
		this.line3 = line3;
		this.line4 = line4;
		this.line5 = line5;
	}

	public String getLine1() {
		return line1;
	}

	public String getLine2() {
		return line2;
	}

	public String getLine3() {
		return line3;
	}

	public String getLine4() {
		return line4;
	}

	public String getLine5() {
		return line5;
	}
}
