/*
 * Gson maps the three cue_ keys onto phone, account name and situation; each getter returns null
 * when the reply lacked that key.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of /rest/cuenta/{id}.
 */
public class DetalleCuenta {
	@SerializedName("cue_ctelefono")
	String telefono;
	@SerializedName("cue_ccuenta")
	String accountName;
	@SerializedName("cue_csituacion")
	String situacion;

	public String getTelefono() {
		return telefono;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getSituacion() {
		return situacion;
	}
}
