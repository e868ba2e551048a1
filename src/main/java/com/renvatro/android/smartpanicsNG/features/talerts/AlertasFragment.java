/*
 * Builds the alerts list from the app config's alarm entries, keeping only entries with a
 * non-empty code, and shows the empty text when none remain. One title is worked out once and
 * shared by the header and the click handler. Tapping a row packs that alarm's text, image URL,
 * code, color and resource, plus the title, into extras and starts AlertaComposeActivity.
 */
package com.renvatro.android.smartpanicsNG.features.talerts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.home.fragments.alarms.AlarmaModel;
import com.renvatro.android.smartpanicsNG.features.home.fragments.alarms.AlarmaModelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Alerts tab: the provider's one-time alerts (buttons with a code); a tapped alert opens its
 * compose screen.
 */
public class AlertasFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_list, container, false);
        // The configured button name wins, and an empty name falls back to the localized alerts
        // string. The variable is final so the click listener below can pass the same title on.
        final String title = RenvaTroApplication.getAppConfigData().getBtnExtrasNombre().isEmpty()
                ? getString(R.string.alerts) : RenvaTroApplication.getAppConfigData().getBtnExtrasNombre();
        ((TextView) view.findViewById(R.id.text_title)).setText(title);
        // Only alarms with a code count as alerts. This filtered list is both the adapter's data
        // and the lookup in the click handler, so a row's position always points at the same
        // model.
        final List<AlarmaModel> alertas = new ArrayList<>();
        for (AlarmaModel model : RenvaTroApplication.getAppConfigData().getAlarmas()) {
            if (!model.getCode().isEmpty()) alertas.add(model);
        }
        // The empty text shows only when the filter kept nothing.
        view.findViewById(R.id.text_empty).setVisibility(alertas.isEmpty() ? View.VISIBLE : View.GONE);
        ListView list = view.findViewById(R.id.list);
        list.setAdapter(new AlarmaModelAdapter(getContext(), alertas));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                AlarmaModel model = alertas.get(position);
                Intent intent = new Intent(getActivity(), AlertaComposeActivity.class);
                intent.putExtra(AlertaComposeActivity.EXTRA_NAME, model.getText());
                intent.putExtra(AlertaComposeActivity.EXTRA_ICON, model.getImageUrl());
                // The icon type is the fixed value 200 for every alert; it is not read from the
                // model.
                intent.putExtra(AlertaComposeActivity.EXTRA_TYPE_ICON, 200);
                intent.putExtra(AlertaComposeActivity.EXTRA_ALERT_CODE, model.getCode());
                intent.putExtra(AlertaComposeActivity.EXTRA_COLOR, model.getColor());
                intent.putExtra(AlertaComposeActivity.EXTRA_TITLE, title);
                intent.putExtra(AlertaComposeActivity.EXTRA_ICON_RESOURCE, model.getResource());
                startActivity(intent);
            }
        });
        return view;
    }
}
