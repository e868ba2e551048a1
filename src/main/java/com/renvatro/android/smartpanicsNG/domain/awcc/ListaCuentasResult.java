/*
 * Gson-filled wrapper whose public rows list holds InfoCuenta entries, or null when absent.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.ArrayList;

public class ListaCuentasResult {
	public ArrayList<InfoCuenta> rows;

	public ArrayList<InfoCuenta> getRows() {
		return rows;
	}
}
