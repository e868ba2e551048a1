/*
 * Gson maps the cue_ and tip_ keys onto fields that the getters return with no defaults. Text
 * getters return null for absent keys, and tipoNumero reads as 0.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

/**
 * An account row (cuentaByDealerAwcc, vehicle, m_cuentas_video_links); also passed as the INFO JSON
 * of the account information screen.
 */
public class InfoCuenta {
	/**
	 * The id is a String, and Gson reads a numeric cue_iid into it as text.
	 */
	@SerializedName("cue_iid")
	String id;
	@SerializedName("cue_cnombre")
	String nombre;
	@SerializedName("cue_ccalle")
	String calle;
	@SerializedName("tip_nTipo")
	int tipoNumero;
	@SerializedName("tip_cdescripcion")
	String tipo;
	@SerializedName("cue_clocalidad")
	String localidad;
	@SerializedName("cue_cprovincia")
	String provincia;
	@SerializedName("cue_ccodigopostal")
	String codigoPostal;

	public String getId() {
		return id;
	}

	public String getNombre() {
		return nombre;
	}

	public String getCalle() {
		return calle;
	}

	public int getTipoNumero() {
		return tipoNumero;
	}

	public String getTipo() {
		return tipo;
	}

	public String getLocalidad() {
		return localidad;
	}

	public String getProvincia() {
		return provincia;
	}

	public String getCodigoPostal() {
		return codigoPostal;
	}
}
