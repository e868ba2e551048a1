/*
 * Hosts the historical event report for one account. The account id and screen title come from
 * intent extras. The title is shown upper-cased in the text_color colour. An
 * EventosCuentaFragment, flagged as a historical report, is added into the container only on first
 * creation.
 */
package com.renvatro.android.smartpanicsNG.features.taccount;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.events.EventosCuentaFragment;

public class ReporteHistoricoCuentaActivity extends RenvaTroActivity {

    static final String TAG = ReporteHistoricoCuentaActivity.class.getSimpleName();
    /**
     * Intent extra keys; callers supply the account id and the title under these names.
     */
    public static String ID_CUENTA = "ID_CUENTA";
    public static String TITLE = "TITLE";
    String id_cuenta, activityTitle;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_historicalreport_activity);
        Log.d(TAG, "onCreate");

        id_cuenta = getIntent().getStringExtra(ID_CUENTA);
        activityTitle = getIntent().getStringExtra(TITLE);

        findAndInitViews();
        setBackgroundImage();

        // When the activity is recreated, the FragmentManager restores the earlier fragment
        // itself. Adding another here would stack a duplicate list in the container.
        if (savedInstanceState == null) {
            EventosCuentaFragment fragment = new EventosCuentaFragment();
            Bundle args = new Bundle();
            args.putString(EventosCuentaFragment.ID_CUENTA, id_cuenta);
            args.putBoolean(EventosCuentaFragment.REPORTE_HISTORICO, true);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    protected void findAndInitViews() {

        title = findViewById(R.id.text_title);
        // toUpperCase() uses the default locale, and it needs the TITLE extra to be present.
        title.setText(activityTitle.toUpperCase());
        title.setTextColor(Color.parseColor(getString(R.string.text_color)));
        findViewById(R.id.view_separador_title).setBackgroundColor(Color.parseColor(getString(R.string.text_color)));
    }
}
