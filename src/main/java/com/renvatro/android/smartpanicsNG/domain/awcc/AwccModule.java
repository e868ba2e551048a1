/*
 * Maps a fixed module type code to its localized label; the type is set at construction and never
 * changes.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import android.content.Context;

import com.renvatro.android.smartpanicsNG.R;

/**
 * An entry of an account's module list; the type says which account screen it opens.
 */
public class AwccModule {
	/**
	 * The type codes run from 1 to 5. Any other value still constructs, but getText then returns
	 * "".
	 */
	public static final int INFORMACION = 1;
	public static final int EVENTOS = 2;
	public static final int IMAGENES_EVENTOS = 3;
	public static final int REPORTE_HISTORICO = 4;
	public static final int DETALLE_SMARTPANIC = 5;

	private final int type;

	public AwccModule(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Looks up the string resource through the given context on each call; for example, type 2
	 * yields the events label.
	 */
	public String getText(Context context) {
		switch (type) {
			case INFORMACION:
				return context.getString(R.string.awcc_module_information);
			case EVENTOS:
				return context.getString(R.string.awcc_module_events);
			case IMAGENES_EVENTOS:
				return context.getString(R.string.awcc_module_event_images);
			case REPORTE_HISTORICO:
				return context.getString(R.string.awcc_module_historical_report);
			case DETALLE_SMARTPANIC:
				return context.getString(R.string.awcc_module_smartpanic_detail);
			default:
				return "";
		}
	}
}
