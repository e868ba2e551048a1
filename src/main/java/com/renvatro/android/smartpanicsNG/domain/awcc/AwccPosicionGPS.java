/*
 * Holds one GPS position record filled by Gson, which maps the JSON keys named in the annotations
 * onto these fields. Most values are kept as the raw strings received, and the account id is an
 * int. Two helpers turn the GPS time and the last-alarm time into Date objects with different
 * patterns, returning null when parsing fails. Each helper builds its own SimpleDateFormat with
 * Locale.US, so no formatter is shared between calls and parsing uses the device's default time
 * zone.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AwccPosicionGPS {
	
	@SerializedName("gps_iid")
	String id;
	@SerializedName("gps_rLatitud")
	String latitud;
	@SerializedName("gps_rLongitud")
	String longitud;
	@SerializedName("gps_iRumbo")
	String rumbo;
	@SerializedName("gps_rAccuracy")
	String accuracy;
	@SerializedName("gps_isofechahora")
	String fechaHoraGPS;
	@SerializedName("gps_isorawfechahora")
	String rawFechaHoraGPS;
	@SerializedName("sta_dFechaUltimaAlerta")
	String fechaHoraUltimaAlarma;
	@SerializedName("gps_iVelocidad")
	String velocidad;
	@SerializedName("gps_cDireccion")
	String direccion;
	/**
	 * Stays 0 when the JSON lacks this key.
	 */
	@SerializedName("gps_idCuenta")
	int gpsIdCuenta;

	/**
	 * Pattern with milliseconds, used for the GPS timestamp.
	 */
	private final static String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS";
	/**
	 * Pattern without milliseconds, used for the last-alarm timestamp.
	 */
	public final static String dateFormat2 = "yyyy-MM-dd'T'HH:mm:ss";

	public String getId() {
		return id;
	}

	public String getLatitud() {
		return latitud;
	}

	public String getLongitud() {
		return longitud;
	}

	public String getRumbo() {
		return rumbo;
	}

	public String getAccuracy() {
		return accuracy;
	}
	
	public String getFechaHoraGPS() {
		return fechaHoraGPS;
	}

	public String getRawFechaHoraGPS() {
		return rawFechaHoraGPS;
	}
	
	public Date getDateFechaHoraGPS() {
		Date fecha;
        
        // A new formatter per call, since SimpleDateFormat keeps mutable state while parsing.
        SimpleDateFormat formato = new SimpleDateFormat(dateFormat, Locale.US);
        
        try {
            // Text that does not match the millisecond pattern, such as a value without the ".SSS"
            // part, throws ParseException and leads to null.
            fecha = formato.parse(fechaHoraGPS);
        } catch (ParseException ex) {
            fecha = null;
        }
		
		return fecha;
	}

	public String getFechaHoraUltimaAlarma() {
		return fechaHoraUltimaAlarma;
	}
	
	public Date getDateFechaHoraUltimaAlarma() {
		Date fecha;
        
        SimpleDateFormat formato = new SimpleDateFormat(dateFormat2, Locale.US);
        
        try {
        	// Null or empty text gives null without trying to parse it.
        	if(fechaHoraUltimaAlarma!=null && !fechaHoraUltimaAlarma.equals("")) {
        		// DateFormat.parse reads only a leading match, so "2023-01-12T10:20:30.500" parses
        		// as 10:20:30 and the trailing ".500" is ignored.
        		fecha = formato.parse(fechaHoraUltimaAlarma);
        	} else {
        		fecha = null;
        	}
            
        } catch (ParseException ex) {
            fecha = null;
        }
		
		return fecha;
	}

	public String getVelocidad() {
		return velocidad;
	}
	
	public String getDireccion() {
		return direccion;
	}

	public int getGpsIdCuenta() {
		return gpsIdCuenta;
	}
}
