/*
 * Gson-filled wrapper whose rows hold AwccImagenEvento entries, or null when absent.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.List;

public class ImagenesEventoResult {
	List<AwccImagenEvento> rows;

	public List<AwccImagenEvento> getRows() {
		return rows;
	}
}
