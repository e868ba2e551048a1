/*
 * Shows the settings of one SmartPanic device, received as a JSON string in the INFO extra.
 * onCreate parses that string into a SmartPanic, then fills the views from it in findAndInitViews
 * and applies the background last. Numeric flags from the device are turned into localized labels,
 * and headings and the separator take the colour held in the text_color string resource.
 */
package com.renvatro.android.smartpanicsNG.features.taccount;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DetalleSmartPanicCuentaActivity extends RenvaTroActivity {

    static final String TAG = DetalleSmartPanicCuentaActivity.class.getSimpleName();
    /**
     * Intent extra key; its value must be the device's JSON text, because onCreate passes it
     * straight to JSONObject.
     */
    public static String INFO = "INFO";
    SmartPanic smartPanic;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_smartpanic_detail_activity);
        Log.d(TAG, "onCreate");

        // If parsing throws JSONException the activity finishes and returns, so findAndInitViews
        // never reads a half-filled smartPanic.
        try {
            smartPanic = new SmartPanic();
            smartPanic.parseJson(new JSONObject(getIntent().getStringExtra(INFO)));
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
            return;
        }

        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {

        title = findViewById(R.id.text_title);
        title.setText(smartPanic.getNombre());

        TextView textViewTelefono = findViewById(R.id.textViewTelefono);
        textViewTelefono.setText(smartPanic.getTelefono());

        TextView textViewImei = findViewById(R.id.textViewImei);
        textViewImei.setText(smartPanic.getImei());

        TextView textViewName = findViewById(R.id.textViewName);
        textViewName.setText(smartPanic.getNombre());

        TextView textViewAwccUser = findViewById(R.id.textViewAwccUser);
        textViewAwccUser.setText(smartPanic.getAwccUser());

        TextView textViewSegDisponible = findViewById(R.id.textViewSegDisponible);
        int trackingEnabled = smartPanic.getTrackingEnabled();
        // Tracking state: 0 shows unavailable, 1 available but off, 2 available and on. There is
        // no default branch, so any other value leaves the layout's own text.
        switch (trackingEnabled) {
            case 0:
                textViewSegDisponible.setText(getString(R.string.unavailable));
                break;
            case 1:
                textViewSegDisponible.setText(getString(R.string.available_off));
                break;
            case 2:
                textViewSegDisponible.setText(getString(R.string.available_on));
                break;
        }

        TextView textViewSegDistancia = findViewById(R.id.textViewSegDistancia);
        // Locale.US keeps the digits ASCII whatever the device locale is; a distance of 150 gives
        // "150m".
        textViewSegDistancia.setText(String.format(Locale.US, "%dm", smartPanic.getTrackingDistance()));

        TextView textViewSegTiempo = findViewById(R.id.textViewSegTiempo);
        // The apostrophe marks the unit, so a tracking time of 5 gives "5'".
        textViewSegTiempo.setText(String.format(Locale.US, "%d'", smartPanic.getTrackingTime()));

        TextView textViewGrupoDisponible = findViewById(R.id.textViewGrupoDisponible);
        // Only 0 means no; any other group flag, such as 2, shows yes.
        textViewGrupoDisponible.setText(getString(smartPanic.getGroupEnabled() == 0 ? R.string.no : R.string.yes));

        TextView textViewGrupoCantidad = findViewById(R.id.textViewGrupoCantidad);
        textViewGrupoCantidad.setText(String.valueOf(smartPanic.getGroupMax()));

        TextView textViewPanic = findViewById(R.id.textViewPanic);
        // Each home-button flag follows one rule: 0 is hidden and any other value is visible.
        textViewPanic.setText(smartPanic.getBtnHomePanico() == 0 ? getString(R.string.hidden) : getString(R.string.visible));

        TextView textViewAssistance = findViewById(R.id.textViewAssistance);
        textViewAssistance.setText(smartPanic.getBtnHomeAsistencia() == 0 ? getString(R.string.hidden) : getString(R.string.visible));

        TextView textViewFire = findViewById(R.id.textViewFire);
        textViewFire.setText(smartPanic.getBtnHomeFuego() == 0 ? getString(R.string.hidden) : getString(R.string.visible));

        TextView textViewOnMyWay = findViewById(R.id.textViewOnMyWay);
        textViewOnMyWay.setText(smartPanic.getBtnHomeEnCamino() == 0 ? getString(R.string.hidden) : getString(R.string.visible));

        // Color.parseColor throws IllegalArgumentException if the text_color resource is not a
        // valid colour string.
        title.setTextColor(Color.parseColor(getString(R.string.text_color)));
        ((TextView) findViewById(R.id.tracking)).setTextColor(Color.parseColor(getString(R.string.text_color)));
        ((TextView) findViewById(R.id.groups)).setTextColor(Color.parseColor(getString(R.string.text_color)));
        ((TextView) findViewById(R.id.main_screen)).setTextColor(Color.parseColor(getString(R.string.text_color)));
        findViewById(R.id.view_separador).setBackgroundColor(Color.parseColor(getString(R.string.text_color)));
    }

}
