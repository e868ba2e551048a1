package com.renvatro.android.smartpanicsNG.domain.login;

/**
 * A country in which the app is offered; toString gives the name shown in the country spinner.
 */
public class AplicacionPais {
	private int idPais;
	private int idApp;
	private String nombre;

	/** The placeholder first row of the country spinner (ids -1). */
	public static AplicacionPais getFirstRow(String label) {
		AplicacionPais row = new AplicacionPais();
		row.idPais = -1;
		row.idApp = -1;
		row.nombre = label;
		return row;
	}

	public int getIdPais() {
		return idPais;
	}

	public int getIdApp() {
		return idApp;
	}

	public String getNombre() {
		return nombre;
	}

	@Override
	public String toString() {
		return nombre == null ? "" : nombre;
	}
}
