package com.renvatro.android.smartpanicsNG.domain.awcc;

/**
 * A vehicle state offered in the state filter; id matches {@link Movil#getEstado()}.
 */
public class MovilFiltroEstado {
	int id;
	String nombre;

	public MovilFiltroEstado(int id, String nombre) {
		this.id = id;
		this.nombre = nombre;
	}

	public int getId() {
		return id;
	}

	public String getNombre() {
		return nombre;
	}
}
