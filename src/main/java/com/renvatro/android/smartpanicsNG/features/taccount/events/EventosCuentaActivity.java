/*
 * Hosts EventosCuentaFragment below a title, passing it the account id with the history flag off
 * so only the last 24 hours of events are listed. The fragment is added only on first creation.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.events;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

/**
 * Hosts EventosCuentaFragment with the account's recent events.
 */
public class EventosCuentaActivity extends RenvaTroActivity {

    /**
     * Intent extra keys; the values are the same strings CuentaActivity uses, so its extras are
     * found here.
     */
    public static final String ID_CUENTA = "ID_CUENTA";
    public static final String TITLE = "TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_historicalreport_activity);
        findAndInitViews();
        setBackgroundImage();
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a second copy.
        if (savedInstanceState == null) {
            EventosCuentaFragment fragment = new EventosCuentaFragment();
            Bundle args = new Bundle();
            args.putString(EventosCuentaFragment.ID_CUENTA, getIntent().getStringExtra(ID_CUENTA));
            // false makes the fragment keep only events from the last 24 hours.
            args.putBoolean(EventosCuentaFragment.REPORTE_HISTORICO, false);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    protected void findAndInitViews() {
        TextView title = findViewById(R.id.text_title);
        String text = getIntent().getStringExtra(TITLE);
        // Without a title the events string is shown; a passed title is upper-cased in the default
        // locale, so "Casa Centro" becomes "CASA CENTRO".
        title.setText(text == null ? getString(R.string.events) : text.toUpperCase());
        title.setTextColor(Color.parseColor(getString(R.string.text_color)));
        findViewById(R.id.view_separador_title).setBackgroundColor(Color.parseColor(getString(R.string.text_color)));
    }
}
