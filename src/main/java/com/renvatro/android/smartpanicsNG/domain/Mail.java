/*
 * Immutable mail request whose recipient, body and subject getJson writes under the keys
 * destinatario, asunto and mensaje.
 */
package com.renvatro.android.smartpanicsNG.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class Mail {
	private final String destinatario;
	private final String mensaje;
	private final String asunto;

	public Mail(String destinatario, String mensaje, String asunto) {
		this.destinatario = destinatario;
		this.mensaje = mensaje;
		this.asunto = asunto;
	}

	/**
	 * Builds a new JSONObject on each call.
	 */
	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("destinatario", destinatario);
		json.put("asunto", asunto);
		json.put("mensaje", mensaje);
		return json;
	}
}
