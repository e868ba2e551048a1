/*
 * Plain holder for a pet-geofence link: its own id, the geofence id, the account id and a name,
 * each read and written through a plain getter and setter.
 */
package com.renvatro.android.smartpanicsNG.domain;

/**
 * Links a geofence to a pet account (/rest/mascotageocerca).
 */
public class GeocercaPet {
	private int id;
	private int geoFenseId;
	private int cuentaId;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGeoFenseId() {
		return geoFenseId;
	}

	public void setGeoFenseId(int geoFenseId) {
		this.geoFenseId = geoFenseId;
	}

	public int getCuentaId() {
		return cuentaId;
	}

	public void setCuentaId(int cuentaId) {
		this.cuentaId = cuentaId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
