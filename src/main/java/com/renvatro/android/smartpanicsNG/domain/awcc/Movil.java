/*
 * Vehicle row that Gson fills through the SerializedName keys; it is Serializable so it can be
 * passed whole between components. Each text field goes through text(), while the two timestamps
 * are parsed on every call by Util.parseIsoDate and photo is returned raw. tipo and estado are
 * ints, so absent keys read as 0.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.io.Serializable;
import java.util.Date;

/**
 * A vehicle ("móvil") row of /Rest/search/vehicle. Text getters never return null.
 */
public class Movil implements Serializable {
	@SerializedName("cue_iid")
	String cuentaId;
	@SerializedName("cue_cnombre")
	String nombre;
	/**
	 * Speed and heading are kept as the strings the server sent, with no numeric parsing.
	 */
	@SerializedName("gps_iVelocidad")
	String velocidad;
	@SerializedName("gps_iRumbo")
	String rumbo;
	@SerializedName("gps_isofechahora")
	String fechaHoraGPS;
	@SerializedName("sta_dFechaUltimaAlerta")
	String fechaHoraUltimaAlarma;
	@SerializedName("tip_nTipo")
	int tipo;
	@SerializedName("mov_iestado")
	int estado;
	@SerializedName("mov_cbateria")
	String bateria;
	@SerializedName("mov_codometro")
	String odometro;
	@SerializedName("mov_ctipo")
	String vehicleType;
	@SerializedName("mov_cmarca")
	String vehicleBrand;
	@SerializedName("mov_cmodelo")
	String modelName;
	@SerializedName("mov_canio")
	String year;
	@SerializedName("mov_cpatente")
	String patente;
	@SerializedName("mov_ccolor")
	String colour;
	@SerializedName("mov_cfoto")
	String photo;

	/**
	 * Shared null guard for every String getter except getPhoto.
	 */
	private static String text(String s) {
		return s == null ? "" : s;
	}

	public String getCuentaId() {
		return text(cuentaId);
	}

	public String getNombre() {
		return text(nombre);
	}

	public String getVelocidad() {
		return text(velocidad);
	}

	public String getRumbo() {
		return text(rumbo);
	}

	public Date getFechaHoraGPS() {
		// The date is parsed again on each call rather than stored.
		return Util.parseIsoDate(fechaHoraGPS);
	}

	public Date getFechaHoraUltimaAlarma() {
		return Util.parseIsoDate(fechaHoraUltimaAlarma);
	}

	/** Account type; 3 is a pet tracker. */
	public int getTipo() {
		return tipo;
	}

	public int getEstado() {
		return estado;
	}

	public String getBateria() {
		return text(bateria);
	}

	public String getOdometro() {
		return text(odometro);
	}

	public String getVehicleType() {
		return text(vehicleType);
	}

	public String getVehicleBrand() {
		return text(vehicleBrand);
	}

	public String getModelName() {
		return text(modelName);
	}

	public String getYear() {
		return text(year);
	}

	public String getPatente() {
		return text(patente);
	}

	public String getColour() {
		return text(colour);
	}

	/** Gallery file name of the vehicle photo, or null. */
	public String getPhoto() {
		return photo;
	}
}
