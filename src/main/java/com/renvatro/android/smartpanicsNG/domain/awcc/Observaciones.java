/*
 * Immutable observation entry: the constructor stores date, user and text as given, with no
 * parsing or null handling.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

/**
 * One observation line of an event.
 */
public class Observaciones {
	private final String fecha;
	private final String usuario;
	private final String texto;

	public Observaciones(String fecha, String usuario, String texto) {
		this.fecha = fecha;
		this.usuario = usuario;
		this.texto = texto;
	}

	public String getFecha() {
		return fecha;
	}

	public String getUsuario() {
		return usuario;
	}

	public String getTexto() {
		return texto;
	}
}
