/*
 * Robolectric tests of how observation text is split into entries, and of how EventsAdapter
 * renders a day header and an event row built from server JSON.
 */
package com.renvatro.android.smartpanicsNG.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Evento;
import com.renvatro.android.smartpanicsNG.domain.awcc.Observaciones;
import com.renvatro.android.smartpanicsNG.features.taccount.events.observations.ParceObservations;
import com.renvatro.android.smartpanicsNG.features.tvehicles.events.EventsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void observationsAreReadOnePerLine() {
        // The input mixes a pipe-separated date|user|text line ending in CRLF, a blank line and a
        // padded text-only line. The blank line is dropped and the text is trimmed, giving two
        // entries.
        List<Observaciones> list = ParceObservations.pasarFormatoLista("17/12 10:00|Operador|Se llamo\r\n\n  Solo texto  \n");
        assertEquals(2, list.size());
        assertEquals("Operador", list.get(0).getUsuario());
        assertEquals("Se llamo", list.get(0).getTexto());
        assertEquals("Solo texto", list.get(1).getTexto());
        // Null input gives an empty list, not null.
        assertTrue(ParceObservations.pasarFormatoLista(null).isEmpty());
    }

    @Test
    public void eventRowsShowDayHeadersOpaqueColourAndTheAlternateZone() {
        // The zone code is blank, and colour 16711680 is 0xFF0000, which carries no alpha.
        Evento event = new Gson().fromJson("{\"rec_tfechahora\":\"2026-03-05T08:09:10\",\"cod_cdescripcion\":\"SMARTPANICS: Panico\","
                + "\"cod_icolor\":16711680,\"rec_czona\":\" \",\"zon_cdescripcion\":\"Living\"}", Evento.class);
        EventsAdapter adapter = new EventsAdapter(RenvaTroApplication.getAppContext(), Arrays.asList(Evento.newHeader(event.getFechaHora()), event));
        FrameLayout parent = new FrameLayout(RenvaTroApplication.getAppContext());
        // Header rows are not selectable.
        assertFalse(adapter.isEnabled(0));
        assertEquals("05/03/2026", ((TextView) adapter.getView(0, null, parent).findViewById(R.id.labelGroup)).getText().toString());
        View row = adapter.getView(1, null, parent);
        // The "SMARTPANICS: " prefix of the description is not shown.
        assertEquals("Panico", ((TextView) row.findViewById(R.id.labelName)).getText().toString());
        assertEquals("08:09:10", ((TextView) row.findViewById(R.id.labelDateTime)).getText().toString());
        // Because the zone code is blank, the row shows the zone description instead.
        assertEquals("Living", ((TextView) row.findViewById(R.id.labelZona)).getText().toString());
        // The adapter adds full alpha to the stored RGB, turning 0xFF0000 into opaque 0xFFFF0000.
        assertEquals(0xFFFF0000, ((ColorDrawable) row.findViewById(R.id.layoutTitle).getBackground()).getColor());
    }
}
