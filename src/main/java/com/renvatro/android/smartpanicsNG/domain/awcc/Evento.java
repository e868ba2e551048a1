/*
 * Gson fills rows from the reply; getRows returns null when the key is absent.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.List;

/**
 * Reply of /rest/search/getEventosMiEntorno: {"rows":[DetalleEvento...]}.
 */
public class Evento {
	List<DetalleEvento> rows;

	public List<DetalleEvento> getRows() {
		return rows;
	}
}
