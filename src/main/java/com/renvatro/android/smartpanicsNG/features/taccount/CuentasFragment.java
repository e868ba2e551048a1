/*
 * Loads the user's accounts from the server, sorted by name, and lists their names; tapping a row
 * opens CuentaActivity for that account. onViewCreated wires the title, empty-state text, retry
 * button and list, then calls getData, which the retry button also runs. The fetched accounts are
 * kept in cuentas, and the rows given to TextRowAdapter are built from it in the same order, so a
 * tapped position indexes the matching account. A failed or unparseable response shows the
 * connection error and the retry button, while an empty result shows the no-info text.
 */
package com.renvatro.android.smartpanicsNG.features.taccount;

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
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.InfoCuenta;
import com.renvatro.android.smartpanicsNG.domain.awcc.ListaCuentasResult;
import com.renvatro.android.smartpanicsNG.features.taccount.account.CuentaActivity;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Accounts tab: lists the user's accounts; a tapped account opens its modules.
 */
public class CuentasFragment extends Fragment {

    /**
     * Refilled by each getData response; the click handler relies on its positions lining up with
     * the adapter rows built from it.
     */
    private final List<InfoCuenta> cuentas = new ArrayList<>();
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
        title.setText(R.string.accounts);
        title.setTextColor(Color.parseColor(getString(R.string.text_color)));
        textEmpty = view.findViewById(R.id.text_empty);
        textEmpty.setTextColor(Color.parseColor(getString(R.string.text_color)));
        buttonRetry = view.findViewById(R.id.button_retry);
        // Retry reruns the whole fetch, which first hides the button and the message again.
        buttonRetry.setOnClickListener(v -> getData());
        listView = view.findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InfoCuenta cuenta = cuentas.get(position);
                Intent intent = new Intent(getActivity(), CuentaActivity.class);
                intent.putExtra(CuentaActivity.ID_CUENTA, cuenta.getId());
                // A null name is sent as "" so CuentaActivity never receives a null title.
                intent.putExtra(CuentaActivity.TITLE, cuenta.getNombre() == null ? "" : cuenta.getNombre());
                // The whole account is passed as JSON; CuentaActivity forwards it only to the
                // information screen.
                intent.putExtra(CuentaActivity.INFO, new Gson().toJson(cuenta));
                startActivity(intent);
            }
        });
        getData();
    }

    private void getData() {
        // Earlier error or empty states are hidden before each fetch, so only the new outcome is
        // shown.
        buttonRetry.setVisibility(View.GONE);
        textEmpty.setVisibility(View.GONE);
        // The sort parameter is a URL-encoded JSON array asking for ascending order on
        // cue_cnombre.
        String url = NetworkUtilities.getBaseUrl() + "/rest/search/cuentaByDealerAwcc?sort="
                + Uri.encode("[{\"property\":\"cue_cnombre\",\"direction\":\"ASC\"}]") + Util.getTimeStampParam(false);
        new HttpGetRequest(url, RenvaTroApplication.getAppConfigData().getAwccUserToken(), new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                // The response can arrive after the fragment is detached; without an activity
                // there is no context for the adapter, so the result is dropped.
                if (getActivity() == null) return;
                // Cleared before parsing so a failure leaves an empty list rather than the
                // previous accounts.
                cuentas.clear();
                try {
                    // A non-success response is turned into an exception so it takes the same
                    // error path as a parse failure.
                    if (!success) throw new Exception(response);
                    ListaCuentasResult result = new Gson().fromJson(response, ListaCuentasResult.class);
                    // A result with null rows is treated as having no accounts.
                    if (result.getRows() != null) cuentas.addAll(result.getRows());
                } catch (Exception e) {
                    e.printStackTrace();
                    textEmpty.setText(R.string.connection_error_android);
                    textEmpty.setVisibility(View.VISIBLE);
                    buttonRetry.setVisibility(View.VISIBLE);
                }
                List<String> rows = new ArrayList<>();
                for (InfoCuenta cuenta : cuentas) rows.add(cuenta.getNombre() == null ? "" : cuenta.getNombre());
                // The adapter is set even after a failure, so the list is emptied instead of
                // keeping old rows.
                listView.setAdapter(new TextRowAdapter(getActivity(), rows));
                // A visible retry button marks that the error path ran, so the no-info text
                // appears only for a successful response with zero accounts; after a failure the
                // connection error stays.
                if (cuentas.isEmpty() && buttonRetry.getVisibility() != View.VISIBLE) {
                    textEmpty.setText(R.string.no_info_to_show);
                    textEmpty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressUpdated(int progress) {}
        }).execute();
    }
}
