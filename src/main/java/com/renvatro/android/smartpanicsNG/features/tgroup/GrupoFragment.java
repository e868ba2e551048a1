/*
 * Shows the device's geofences by name and opens CrearGeocercaActivity, either for a new circle or
 * to edit a tapped geofence. The rows come from GetGeofencesUseCase's loaded geofences.
 * onViewCreated first shows whatever is already loaded, then reload asks the use case to fetch,
 * and the result comes back through onSuccess or onError on this NetworkResponseListener. An OK
 * result from the editor triggers another reload. The geocercas field mirrors the adapter rows, so
 * a tapped position maps to the matching geofence.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup;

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

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Geocerca;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetGeofencesUseCase;
import com.renvatro.android.smartpanicsNG.features.common.usecase.NetworkResponseListener;
import com.renvatro.android.smartpanicsNG.features.taccount.TextRowAdapter;
import com.renvatro.android.smartpanicsNG.features.tgroup.geofence.CrearGeocercaActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Group tab: lists the device's geofences; "new" and a tapped geofence open the geofence editor,
 * and a saved change reloads the list.
 */
public class GrupoFragment extends Fragment implements NetworkResponseListener {

    /**
     * Request code shared by the create and edit launches; onActivityResult reloads only for this
     * code.
     */
    private static final int REQUEST_GEOFENCE = 3001;

    /**
     * Copy of the loaded geofences in row order. showList refills it, and the click listener
     * indexes it by position.
     */
    private final List<Geocerca> geocercas = new ArrayList<>();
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
        TextView title = view.findViewById(R.id.text_title);
        title.setText(R.string.my_group);
        title.setTextColor(Color.parseColor(getString(R.string.text_color)));
        Button buttonNew = view.findViewById(R.id.button_action);
        buttonNew.setText(R.string.new_geofence);
        buttonNew.setVisibility(View.VISIBLE);
        buttonNew.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), CrearGeocercaActivity.class);
            // New geofences always start as circles.
            intent.putExtra(CrearGeocercaActivity.TYPE, Geocerca.TYPE_CIRCLE);
            String imei = RenvaTroApplication.getAppGlobalData().getImei();
            // A null imei is sent as an empty string, so the editor always receives this extra.
            intent.putExtra(CrearGeocercaActivity.IMEI, imei == null ? "" : imei);
            startActivityForResult(intent, REQUEST_GEOFENCE);
        });
        textEmpty = view.findViewById(R.id.text_empty);
        textEmpty.setTextColor(Color.parseColor(getString(R.string.text_color)));
        buttonRetry = view.findViewById(R.id.button_retry);
        buttonRetry.setOnClickListener(v -> reload());
        listView = view.findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivityForResult(editIntent(geocercas.get(position)), REQUEST_GEOFENCE);
            }
        });
        // showList runs first so geofences the use case already holds appear while reload fetches.
        showList();
        reload();
    }

    /**
     * Copies the geofence's name, type, id, geotype and enabled flag into the editor's extras.
     * Polygons add their path under the literal key "PATH"; any other type adds the radius and the
     * centre latitude and longitude.
     */
    private Intent editIntent(Geocerca geocerca) {
        Intent intent = new Intent(getActivity(), CrearGeocercaActivity.class);
        intent.putExtra(CrearGeocercaActivity.NOMBRE, geocerca.getNombre());
        intent.putExtra(CrearGeocercaActivity.TYPE, geocerca.getTipo());
        intent.putExtra(CrearGeocercaActivity.ID, geocerca.getId());
        intent.putExtra(CrearGeocercaActivity.GEOTYPE, geocerca.getGeoType());
        intent.putExtra(CrearGeocercaActivity.ENABLED, geocerca.getEnabled());
        String imei = RenvaTroApplication.getAppGlobalData().getImei();
        intent.putExtra(CrearGeocercaActivity.IMEI, imei == null ? "" : imei);
        // Calling equals on the constant sends a null tipo to the circle branch instead of
        // throwing.
        if (Geocerca.TYPE_POLYGON.equals(geocerca.getTipo())) {
            intent.putExtra("PATH", geocerca.getPath());
        } else {
            intent.putExtra(CrearGeocercaActivity.RADIO, geocerca.getRadio());
            intent.putExtra(CrearGeocercaActivity.LATITUD, geocerca.getLatitud());
            intent.putExtra(CrearGeocercaActivity.LONGITUD, geocerca.getLongitud());
        }
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or other results leave the list as it is.
        if (requestCode == REQUEST_GEOFENCE && resultCode == Activity.RESULT_OK) reload();
    }

    private void reload() {
        // Retry stays hidden while a request is pending; onError shows it again.
        buttonRetry.setVisibility(View.GONE);
        new GetGeofencesUseCase().getGeofences(this);
    }

    @Override
    public void onSuccess(int serviceCode) {
        // The callback can arrive after the fragment has detached; with no activity the views are
        // left alone.
        if (getActivity() == null) return;
        showList();
    }

    @Override
    public void onError() {
        if (getActivity() == null) return;
        // The empty text doubles as the error message, and the list keeps its last rows.
        textEmpty.setText(R.string.connection_error_android);
        textEmpty.setVisibility(View.VISIBLE);
        buttonRetry.setVisibility(View.VISIBLE);
    }

    private void showList() {
        // Rebuilt from the use case each time, so geocercas and the rows keep the same length and
        // order.
        geocercas.clear();
        geocercas.addAll(GetGeofencesUseCase.getLoadedGeofences());
        List<String> rows = new ArrayList<>();
        for (Geocerca geocerca : geocercas) rows.add(geocerca.getNombre());
        listView.setAdapter(new TextRowAdapter(getActivity(), rows));
        // The text is switched back from the error message to the empty-state one, and shown only
        // when nothing is loaded.
        textEmpty.setText(R.string.no_info_to_show);
        textEmpty.setVisibility(geocercas.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
