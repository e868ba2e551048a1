/*
 * Wraps a public rows list of Chat entries, which stays null until assigned.
 */
package com.renvatro.android.smartpanicsNG.domain;

import java.util.ArrayList;

public class ListaChatResult {
	public ArrayList<Chat> rows;

	public ArrayList<Chat> getRows() {
		return rows;
	}
}
