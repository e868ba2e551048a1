/*
 * Holds one event detail record filled by Gson from the JSON keys named in the annotations, with
 * every field kept as a string and exposed through getters and setters. A private helper turns a
 * string holding epoch milliseconds followed by a signed zone offset into a Date. It shifts that
 * value by the zone's raw offset.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.TimeZone;

public class DetalleEvento {
	@SerializedName("rec_calarma")
	String recAlarma;
	@SerializedName("cod_cdescripcion")
	String codDescripcion;
	@SerializedName("rec_tfechahora")
	String recFechaHora;
	@SerializedName("gps_rLatitud")
	String gpsLatitud;
	@SerializedName("gps_rLongitud")
	String gpsLongitud;
	@SerializedName("gps_cDireccion")
	String gpsDireccion;
	
	public String getRecAlarma() {
		return recAlarma;
	}
	public void setRecAlarma(String recAlarma) {
		this.recAlarma = recAlarma;
	}
	public String getCodDescripcion() {
		return codDescripcion;
	}
	public void setCodDescripcion(String codDescripcion) {
		this.codDescripcion = codDescripcion;
	}
	public String getRecFechaHora() {
		return recFechaHora;
	}
	public void setRecFechaHora(String recFechaHora) {
		this.recFechaHora = recFechaHora;
	}
	public String getGpsLatitud() {
		return gpsLatitud;
	}
	public void setGpsLatitud(String gpsLatitud) {
		this.gpsLatitud = gpsLatitud;
	}
	public String getGpsLongitud() {
		return gpsLongitud;
	}
	public void setGpsLongitud(String gpsLongitud) {
		this.gpsLongitud = gpsLongitud;
	}
	public String getGpsDireccion() {
		return gpsDireccion;
	}
	public void setGpsDireccion(String gpsDireccion) {
		this.gpsDireccion = gpsDireccion;
	}
	
	/**
	 * Skips the first six characters, reads the number up to the sign, and adds the raw offset of
	 * the zone built from the text after the sign.
	 */
	private Date convertStringToDate(String fechaString) {
		String fecha="";
		String zona="";
		
		// A minus sign anywhere selects the negative branch; otherwise the text must contain a
		// plus sign, or indexing [1] throws ArrayIndexOutOfBoundsException.
		if (fechaString.indexOf('-')!=-1) {
			fecha = fechaString.split("-")[0].substring(6);
			// Only the text between the first and second minus sign becomes the zone suffix.
			zona = "GMT-" + fechaString.split("-")[1];
		}else {
			fecha = fechaString.split("\\+")[0].substring(6);
			zona = "GMT+" + fechaString.split("\\+")[1];
		}
		
		try {
			// Example: "xxxxxx1000-0300" gives fecha "1000" and zona "GMT-0300", so the result is
			// 1000 minus 10800000 ms. An unrecognised zone ID falls back to GMT, which has an
			// offset of 0.
			Date fechaDate = new Date ((Long.parseLong(fecha)) + (TimeZone.getTimeZone(zona).getRawOffset()));
			return(fechaDate);
		}catch (NumberFormatException nfe) {	
			return null;
		}
			
	}	
}
