/*
 * Splits raw observation text into Observaciones entries, skipping blank lines and trimming each
 * field.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.events.observations;

import com.renvatro.android.smartpanicsNG.domain.awcc.Observaciones;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads an event's observation text: one observation per line, "date|user|text". A line
 * without "|" is text only.
 */
public class ParceObservations {

    public static List<Observaciones> pasarFormatoLista(String observaciones) {
        List<Observaciones> lista = new ArrayList<>();
        // Null input gives an empty list.
        if (observaciones == null) return lista;
        // Both "\n" and "\r\n" line endings are accepted.
        for (String line : observaciones.split("\r?\n")) {
            if (line.trim().isEmpty()) continue;
            // The limit of 3 keeps any further "|" inside the text, so "10:00|op1|call|ok" gives
            // date "10:00", user "op1" and text "call|ok"; a line with only one "|" yields two
            // parts and is kept whole as text.
            String[] parts = line.split("\\|", 3);
            if (parts.length == 3) {
                lista.add(new Observaciones(parts[0].trim(), parts[1].trim(), parts[2].trim()));
            } else {
                lista.add(new Observaciones("", "", line.trim()));
            }
        }
        return lista;
    }
}
