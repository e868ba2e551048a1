/*
 * Fetches the user's vehicles from the REST vehicle search, then shows the ones whose state passes
 * the filter. states is built from a string array, and the filter button sends states and the
 * selected indexes as JSON to FiltroEstadoMovilesCuentaActivity; its OK result replaces selected.
 * moviles holds everything fetched, while shown holds the filtered rows in display order, so a
 * tapped position opens VehicleDetailActivity with the matching vehicle. loaded holds back
 * filtering until the first successful fetch.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.domain.awcc.MovilFiltroEstado;
import com.renvatro.android.smartpanicsNG.features.taccount.TextRowAdapter;
import com.renvatro.android.smartpanicsNG.features.tvehicles.detail.VehicleDetailActivity;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;
import com.renvatro.android.smartpanicsNG.utils.Util;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Vehicles tab: lists the user's vehicles (pet trackers too), filtered by the states picked in the state filter;
 * a tapped vehicle opens its detail.
 */
public class MovilesFragment extends Fragment {

    /**
     * Request code for the filter screen; only its OK result is read.
     */
    private static final int REQUEST_FILTER = 2001;

    /**
     * Every vehicle from the last response; showList filters it into shown.
     */
    private final List<Movil> moviles = new ArrayList<>();
    /**
     * Vehicles in the same order as the adapter rows; the click listener indexes it by position.
     */
    private final List<Movil> shown = new ArrayList<>();
    private final List<MovilFiltroEstado> states = new ArrayList<>();
    /**
     * Positions into states, not state ids; showList maps them to ids through getId.
     */
    private List<Integer> selected = new ArrayList<>();
    private ListView listView;
    private TextView textEmpty;
    private View buttonRetry;
    /**
     * Set on the first successful fetch. A filter result that arrives earlier is stored without
     * drawing, and the fetch draws the list when data arrives.
     */
    private boolean loaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String[] names = getResources().getStringArray(R.array.vehicle_state_names);
        states.clear();
        // Each state is built from its array position and its name.
        for (int i = 0; i < names.length; i++) states.add(new MovilFiltroEstado(i, names[i]));

        TextView title = view.findViewById(R.id.text_title);
        title.setText(R.string.my_vehicles);
        title.setTextColor(Color.parseColor(getString(R.string.text_color)));
        Button filter = view.findViewById(R.id.button_action);
        filter.setText(R.string.vehicle_states);
        filter.setVisibility(View.VISIBLE);
        filter.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), FiltroEstadoMovilesCuentaActivity.class);
            intent.putExtra(FiltroEstadoMovilesCuentaActivity.STATES, new Gson().toJson(states));
            intent.putExtra(FiltroEstadoMovilesCuentaActivity.SELECTED_FILTERS, new Gson().toJson(selected));
            startActivityForResult(intent, REQUEST_FILTER);
        });
        textEmpty = view.findViewById(R.id.text_empty);
        textEmpty.setTextColor(Color.parseColor(getString(R.string.text_color)));
        buttonRetry = view.findViewById(R.id.button_retry);
        buttonRetry.setOnClickListener(v -> getData());
        listView = view.findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), VehicleDetailActivity.class);
                // Reads from shown rather than moviles, so a filtered list opens the vehicle that
                // was tapped.
                intent.putExtra(VehicleDetailActivity.MOVIL, shown.get(position));
                startActivity(intent);
            }
        });
        getData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILTER && resultCode == Activity.RESULT_OK && data != null) {
            // The result is parsed as a JSON integer list. A missing extra parses to null and
            // falls back to no selection, which shows every vehicle.
            List<Integer> result = new Gson().fromJson(data.getStringExtra(FiltroEstadoMovilesCuentaActivity.SELECTED_FILTERS),
                    new TypeToken<List<Integer>>() {}.getType());
            selected = result == null ? new ArrayList<>() : result;
            if (loaded) showList();
        }
    }

    private void getData() {
        buttonRetry.setVisibility(View.GONE);
        textEmpty.setVisibility(View.GONE);
        // The URL gets Util's timestamp parameter, and the request carries the config's user
        // token.
        String url = NetworkUtilities.getBaseUrl() + "/Rest/search/vehicle" + Util.getTimeStampParam(true);
        new HttpGetRequest(url, RenvaTroApplication.getAppConfigData().getAwccUserToken(), new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                // A reply that arrives after the fragment is gone is dropped without touching
                // views.
                if (getActivity() == null) return;
                moviles.clear();
                try {
                    // A failed request takes the same path as bad JSON: into the catch, which
                    // shows the error and retry.
                    if (!success) throw new Exception(response);
                    // Only the rows array of the JSON body is handed to Gson.
                    String rows = new JSONObject(response).getJSONArray("rows").toString();
                    List<Movil> result = new Gson().fromJson(rows, new TypeToken<List<Movil>>() {}.getType());
                    moviles.addAll(result);
                    loaded = true;
                    showList();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure shown is emptied along with the list, so no old row can be
                    // tapped.
                    shown.clear();
                    listView.setAdapter(new TextRowAdapter(getActivity(), new ArrayList<>()));
                    textEmpty.setText(R.string.connection_error_android);
                    textEmpty.setVisibility(View.VISIBLE);
                    buttonRetry.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressUpdated(int progress) {}
        }).execute();
    }

    /** Shows the vehicles whose state is among the selected ones (all when none is selected). */
    private void showList() {
        // Example: with selected [0, 5] and 3 states, only the id of states.get(0) is kept;
        // out-of-range indexes are skipped.
        Set<Integer> estados = new HashSet<>();
        for (Integer index : selected) {
            if (index >= 0 && index < states.size()) estados.add(states.get(index).getId());
        }
        shown.clear();
        List<String> rows = new ArrayList<>();
        for (Movil movil : moviles) {
            // An empty set means no filter, so every vehicle is shown.
            if (!estados.isEmpty() && !estados.contains(movil.getEstado())) continue;
            shown.add(movil);
            // Each row shows the name, plus the patente on a second line when it is non-empty.
            rows.add(movil.getPatente().isEmpty() ? movil.getNombre() : movil.getNombre() + "\n" + movil.getPatente());
        }
        listView.setAdapter(new TextRowAdapter(getActivity(), rows));
        textEmpty.setText(R.string.no_info_to_show);
        textEmpty.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
