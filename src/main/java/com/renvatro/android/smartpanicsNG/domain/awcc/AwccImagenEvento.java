package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

/**
 * One event image of an account (AWCC_ImagenesDeEventos row).
 */
public class AwccImagenEvento {
	@SerializedName("ime_ccarpeta")
	String carpeta;
	@SerializedName("ime_carchivo")
	String archivo;
	@SerializedName("ime_tfechahora")
	String fechaHora;

	/** Server folder under "video\". */
	public String getCarpeta() {
		return carpeta;
	}

	/** File name without ".jpg". */
	public String getArchivo() {
		return archivo;
	}

	public String getFechaHora() {
		return fechaHora == null ? "" : fechaHora;
	}
}
