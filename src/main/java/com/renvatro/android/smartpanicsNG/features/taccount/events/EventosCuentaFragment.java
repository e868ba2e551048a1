/*
 * Fetches an account's events, filters and orders them, and lists them with a header row before
 * each calendar day. The arguments give the account id and whether the full history is wanted.
 * getData runs when the view is created and again on retry; it parses the rows array with Gson and
 * passes the result through groupByDay into lista, which backs the EventsAdapter. Headers sit in
 * the same list as real events, so the click handler skips header rows and opens the observations
 * of the others.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.events;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Evento;
import com.renvatro.android.smartpanicsNG.features.taccount.events.observations.ObservacionesEventoCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.tvehicles.events.EventsAdapter;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;
import com.renvatro.android.smartpanicsNG.utils.Util;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists an account's events grouped by day, newest first. Without REPORTE_HISTORICO only the
 * last 24 hours are shown. Tapping an event opens its observations.
 */
public class EventosCuentaFragment extends Fragment {

    public static final String ID_CUENTA = "ID_CUENTA";
    public static final String REPORTE_HISTORICO = "REPORTE_HISTORICO";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, the window kept when the history flag is off.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private String idCuenta;
    /**
     * When false, groupByDay keeps only events from the last DAY_MILLIS.
     */
    private boolean historico;
    /**
     * Holds day headers and events together; each index matches a list row, which the click
     * handler relies on.
     */
    private final List<Evento> lista = new ArrayList<>();
    private ListView listView;
    private TextView textEmpty;
    private View buttonRetry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments idCuenta stays null and historico stays false.
        if (getArguments() != null) {
            idCuenta = getArguments().getString(ID_CUENTA);
            historico = getArguments().getBoolean(REPORTE_HISTORICO, false);
        }
        // The shared layout's title is hidden here.
        view.findViewById(R.id.text_title).setVisibility(View.GONE);
        textEmpty = view.findViewById(R.id.text_empty);
        textEmpty.setTextColor(Color.parseColor(getString(R.string.text_color)));
        buttonRetry = view.findViewById(R.id.button_retry);
        buttonRetry.setOnClickListener(v -> getData());
        listView = view.findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Evento evento = lista.get(position);
                // Header rows carry no observations, so taps on them are ignored.
                if (evento.isHeader()) return;
                Intent intent = new Intent(getActivity(), ObservacionesEventoCuentaActivity.class);
                // The event's raw observation text is passed under the key OBSERV.
                intent.putExtra("OBSERV", evento.getObservaciones());
                startActivity(intent);
            }
        });
        getData();
    }

    private void getData() {
        buttonRetry.setVisibility(View.GONE);
        textEmpty.setVisibility(View.GONE);
        String url = NetworkUtilities.getBaseUrl() + "/rest/search/eventosCuenta?cue_iid=" + Uri.encode(idCuenta)
                + Util.getTimeStampParam(false);
        new HttpGetRequest(url, RenvaTroApplication.getAppConfigData().getAwccUserToken(), new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                // The response can arrive after the fragment is detached; without an activity
                // there is no context for the adapter, so the result is dropped.
                if (getActivity() == null) return;
                // Cleared before parsing so a failure shows an empty list instead of the previous
                // events.
                lista.clear();
                try {
                    if (!success) throw new Exception(response);
                    // The rows array is turned back into a string so Gson can map it to a typed
                    // list of Evento.
                    String rows = new JSONObject(response).getJSONArray("rows").toString();
                    List<Evento> eventos = new Gson().fromJson(rows, new TypeToken<List<Evento>>() {}.getType());
                    lista.addAll(groupByDay(eventos));
                    // A list emptied by filtering counts too: if every event is older than 24
                    // hours and history is off, the no-info text is shown.
                    if (lista.isEmpty()) {
                        textEmpty.setText(R.string.no_info_to_show);
                        textEmpty.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    textEmpty.setText(R.string.connection_error_android);
                    textEmpty.setVisibility(View.VISIBLE);
                    buttonRetry.setVisibility(View.VISIBLE);
                }
                // Set even after an error, so stale rows are replaced by the empty list.
                listView.setAdapter(new EventsAdapter(getActivity(), lista));
            }

            @Override
            public void onProgressUpdated(int progress) {}
        }).execute();
    }

    /** Newest first, a day header before each day's events; undated events are left out. */
    private List<Evento> groupByDay(List<Evento> eventos) {
        // Undated events are dropped here because both the sort and the day key below need a date.
        List<Evento> dated = new ArrayList<>();
        // The cutoff is taken once per call; with the clock at 10:00, events from 10:00 the
        // previous day onward are kept.
        long since = System.currentTimeMillis() - DAY_MILLIS;
        for (Evento evento : eventos) {
            Date date = evento.getFechaHora();
            if (date != null && (historico || date.getTime() >= since)) dated.add(evento);
        }
        // Sorts by date descending, newest first.
        Collections.sort(dated, (a, b) -> b.getFechaHora().compareTo(a.getFechaHora()));
        // The day key compares calendar days in the default time zone; for example, 23:50 and
        // 00:10 the next day give different keys and so two headers.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        List<Evento> result = new ArrayList<>();
        String lastDay = null;
        for (Evento evento : dated) {
            String day = dayFormat.format(evento.getFechaHora());
            // After the sort, events of the same day are adjacent, so each day gets exactly one
            // header.
            if (!day.equals(lastDay)) {
                // The header takes the date of the day's first event in the sorted order, which is
                // its newest.
                result.add(Evento.newHeader(evento.getFechaHora()));
                lastDay = day;
            }
            result.add(evento);
        }
        return result;
    }
}
