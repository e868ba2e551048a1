/*
 * Wrapper whose rows list holds AwccPosicionGPS entries, or null until filled.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.List;

public class ResultPosicionGPS {
	List<AwccPosicionGPS> rows;

	public List<AwccPosicionGPS> getRows() {
		return rows;
	}
}
