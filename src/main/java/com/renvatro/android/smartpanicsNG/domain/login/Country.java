/*
 * Holds a reply's country list and replaces a missing list with an empty one on first access.
 */
package com.renvatro.android.smartpanicsNG.domain.login;

import java.util.ArrayList;
import java.util.List;

public class Country {
	private List<AplicacionPais> aplicacionPaises;

	public List<AplicacionPais> getAplicacionPaises() {
		if (aplicacionPaises == null) aplicacionPaises = new ArrayList<>();
		return aplicacionPaises;
	}
}
