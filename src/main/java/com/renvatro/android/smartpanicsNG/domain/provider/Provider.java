package com.renvatro.android.smartpanicsNG.domain.provider;

/**
 * A monitoring provider of a country: its server (ip with scheme, puerto) and dealer code.
 */
public class Provider {
	private int id;
	private String ip;
	private int puerto;
	private String nombre;
	private String dealer;

	public int getId() {
		return id;
	}

	public String getIp() {
		return ip;
	}

	public int getPuerto() {
		return puerto;
	}

	public String getNombre() {
		return nombre;
	}

	public String getDealer() {
		return dealer;
	}
}
