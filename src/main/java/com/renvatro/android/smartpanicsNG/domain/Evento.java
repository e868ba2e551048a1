/*
 * Gson fills ordinary rows through the SerializedName keys, while header rows exist only through
 * newHeader and carry a day but no server fields. Most text getters default to "", so list code
 * can bind either kind.
 */
package com.renvatro.android.smartpanicsNG.domain;

import com.google.gson.annotations.SerializedName;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.Date;

/**
 * An account event row, or a day header (built with {@link #newHeader(Date)}) in an event list.
 */
public class Evento {
	@SerializedName("rec_tfechahora")
	String fechaHora;
	@SerializedName("cod_cdescripcion")
	String descripcion;
	@SerializedName("cod_icolor")
	int color;
	@SerializedName("rec_czona")
	String zona;
	@SerializedName("zon_cdescripcion")
	String zonaAlt;
	@SerializedName("ope_cnombre")
	String cnombre;
	@SerializedName("usu_cnombre")
	String usuarioNombre;
	@SerializedName("rec_cobservaciones")
	String observaciones;

	/**
	 * Gson skips transient fields, so every parsed row is a non-header.
	 */
	transient boolean header;
	transient Date headerDate;

	public static Evento newHeader(Date day) {
		Evento evento = new Evento();
		evento.header = true;
		evento.headerDate = day;
		return evento;
	}

	public boolean isHeader() {
		return header;
	}

	public Date getFechaHora() {
		// Headers return their stored day; other rows parse the server timestamp text again on
		// each call.
		return header ? headerDate : Util.parseIsoDate(fechaHora);
	}

	/** RGB colour of the event code, 0..0xFFFFFF. */
	public int getBackgroundColor() {
		// The mask drops the top byte, so 0xFF123456 becomes 0x123456 and even a negative stored
		// int yields a value in range.
		return color & 0xFFFFFF;
	}

	public String getDescripcion() {
		return descripcion == null ? "" : descripcion;
	}

	public String getZona() {
		return zona == null ? "" : zona;
	}

	public String getZonaAlt() {
		return zonaAlt;
	}

	public String getCnombreOrUsuarioNombre() {
		// A blank or whitespace-only operator name falls back to the user name, then to "".
		return cnombre != null && !cnombre.trim().isEmpty() ? cnombre : (usuarioNombre == null ? "" : usuarioNombre);
	}

	public String getObservaciones() {
		return observaciones == null ? "" : observaciones;
	}
}
