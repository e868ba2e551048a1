/*
 * Builds the settings menu, where each row of the layout opens another screen, and shows or hides
 * rows from values in the application's config data, the login response and shared preferences.
 * onCreate inflates the layout and calls findAndInitViews. That method binds the views, sets the
 * click listeners, hides rows that the config data turns off, shows the version label and tints
 * labels and separators with the text_color resource. onResume then reloads the background, the
 * tracking row and the labels each time the screen comes to the front. loadStrings relies on
 * findAndInitViews having run first, which holds because onCreate always runs before onResume.
 */
package com.renvatro.android.smartpanicsNG.features.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.ButtonHomeActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.ConfigurationActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.ValrtScanActivity;
import com.renvatro.android.smartpanicsNG.features.connection.ServerActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.TermsActivity;
import com.renvatro.android.smartpanicsNG.features.log.LogActivity;
import com.renvatro.android.smartpanicsNG.features.settings.myalarms.SettingsMyAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.settings.test.SettingsTestActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.configuregrouppref.GroupConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;

public class SettingsActivity extends RenvaTroActivity {

    private static final String TAG = "SettingsActivity";

    /**
     * Row labels, bound in findAndInitViews, then given upper-cased text in loadStrings and tinted
     * with text_color.
     */
    TextView textViewLanguage;
    TextView textViewTest;
    TextView textViewLog;
    TextView textViewConnection;
    TextView textViewAlarm;
    TextView textViewSecurity;
    TextView textViewTracking;
    TextView textViewSuggestClient;
    TextView textViewConfig;
    TextView textViewTerms;
    TextView textViewPanicBtn;

    /**
     * Kept as fields because loadStrings, run on every resume, sets their visibility after
     * findAndInitViews has bound them.
     */
    RelativeLayout viewTest;
    View viewAlarms;
    View viewConexion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up in findAndInitViews, since each lookup result
        // is used without a null check.
        setContentView(R.layout.config_activity);
        findAndInitViews();
    }

    /**
     * Sets every label to its string resource in upper case; for example, a string "Log" shows as
     * "LOG", with the case change using the device's default locale. Called from onResume, so the
     * labels are read again from resources whenever the screen returns to the front.
     */
    private void loadStrings(){
        textViewLanguage.setText(getString(R.string.language).toUpperCase());
        textViewTest.setText(getString(R.string.test).toUpperCase());
        textViewLog.setText(getString(R.string.log).toUpperCase());
        textViewConnection.setText(getString(R.string.connection).toUpperCase());
        textViewAlarm.setText(getString(R.string.my_alarms).toUpperCase());
        textViewSecurity.setText(getString(R.string.security).toUpperCase());
        textViewTracking.setText(getString(R.string.tracking).toUpperCase());
        textViewSuggestClient.setText(getString(R.string.suggest_client_android).toUpperCase());
        textViewConfig.setText(getString(R.string.settings).toUpperCase());
        textViewTerms.setText(getString(R.string.license_agreement).toUpperCase());
        textViewPanicBtn.setText(getString(R.string.bt_btn).toUpperCase());

        // Opciones que requieren ser permitidas por el usuario administrador de la compañia para
        // mostrarse.
        viewTest.setVisibility(View.VISIBLE);
        // Both flags come from the login response config and pass through getVisibility, where 0
        // hides the row and any other value shows it. A login response with a config object must
        // therefore exist whenever the screen resumes.
        viewConexion.setVisibility(getVisibility(RenvaTroApplication.getmAppLoginResponse().getConfig().getBtnConfigConexion()));
        viewAlarms.setVisibility(getVisibility(RenvaTroApplication.getmAppLoginResponse().getConfig().getBtnConfigMisAlarmas()));
    }

    @Override
    protected void findAndInitViews() {

        this.textViewLanguage = findViewById(R.id.textViewLanguage);
        this.textViewTest = findViewById(R.id.textViewTest);
        this.textViewLog = findViewById(R.id.textViewLog);
        this.textViewConnection = findViewById(R.id.textViewConnection);
        this.textViewAlarm = findViewById(R.id.textViewAlarms);
        this.textViewSecurity = findViewById(R.id.textViewSecurity);
        this.textViewTracking = findViewById(R.id.textViewTracking);
        this.textViewSuggestClient = findViewById(R.id.textViewSuggestClient);
        this.textViewConfig = findViewById(R.id.textViewConfig);
        this.textViewTerms = findViewById(R.id.textViewTerms);
        this.textViewPanicBtn = findViewById(R.id.textViewPanicBtn);

        // Colocar txt de la versión
        PackageInfo packageInfo = null;
        try {
            // Reads this app's own package info; flag 0 asks for no extra fields, only basics such
            // as versionName.
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // The label is the version name with a fixed suffix; for example, versionName "2.4.1"
            // gives "2.4.1-501".
            String version = packageInfo.versionName + "-501";
            TextView textVersion = findViewById(R.id.textVersionNumber);
            textVersion.setText(version);

            /**Personalizacion --> Color de letra**/
            textVersion.setTextColor(Color.parseColor(getString(R.string.text_color)));

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version label keeps its layout text and the rest of
            // the setup still runs, since the exception is only printed.
            e.printStackTrace();
        }

        //------ Config Language

        RelativeLayout viewLanguage = findViewById(R.id.viewLenguaje);

        // Each row listener opens its target screen on top of this one, so returning from it runs
        // onResume here again.
        viewLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, ConfigLanguageActivity.class));
            }
        });

        // A language mode of 0 removes the row from the layout entirely (GONE, not INVISIBLE); any
        // other value leaves it showing.
        if(RenvaTroApplication.getAppConfigData().getModoBtnIdioma()==0){
            viewLanguage.setVisibility(View.GONE);
        }

        //------ Config Alarms

        viewAlarms = findViewById(R.id.viewAlarms);
        // Only the listener is set here; the visibility of this row and of viewConexion is decided
        // in loadStrings on each resume.
        viewAlarms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, SettingsMyAlarmsActivity.class));
            }
        });

        //------ Config CHECK TEST

        viewTest = findViewById(R.id.viewTest);

        viewTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, SettingsTestActivity.class));
            }
        });

        //------ Config LOG

        RelativeLayout viewLog = findViewById(R.id.viewLog);

        viewLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, LogActivity.class));
            }
        });

        //------ Config SERVER ACTIVITY

        viewConexion = findViewById(R.id.viewConexion);

        viewConexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, ServerActivity.class));
            }
        });

        //------ Seguridad
        RelativeLayout viewSecurity = findViewById(R.id.viewSeguridad);

        viewSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, SeguridadActivity.class));
            }
        });

        //------ Sugerir cliente
        RelativeLayout viewSuggestClient = findViewById(R.id.viewSuggestClient);

        viewSuggestClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, SuggestClientActivity.class));
            }
        });

        // Same rule as the language row: a suggest mode of 0 hides it.
        if(RenvaTroApplication.getAppConfigData().getModoBtnSugerir()==0){
            viewSuggestClient.setVisibility(View.GONE);
        }

        //------ Términos y condiciones
        RelativeLayout viewTerms = findViewById(R.id.viewTerms);

        viewTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, TermsActivity.class));
            }
        });

        //------ Configurar botón
        RelativeLayout viewPanicBtn = findViewById(R.id.viewPanicBtn);

        viewPanicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An already configured button goes straight to its home screen. Otherwise the
                // Bluetooth mode picks the setup flow: BT_FLIC opens ConfigurationActivity and
                // BT_VALRT opens ValrtScanActivity. For any other mode value the click does
                // nothing.
                if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
                    startActivity(new Intent(SettingsActivity.this, ButtonHomeActivity.class));
                } else {
                    if(RenvaTroApplication.getAppConfigData().getModoFuncBtnBluetooth() == Constants.BT_FLIC) {
                        startActivity(new Intent(SettingsActivity.this, ConfigurationActivity.class));
                    } else if(RenvaTroApplication.getAppConfigData().getModoFuncBtnBluetooth() == Constants.BT_VALRT) {
                        startActivity(new Intent(SettingsActivity.this, ValrtScanActivity.class));
                    }
                }
            }
        });

        // Mode 0 hides the row, so it can only be clicked when the mode is non-zero.
        if(RenvaTroApplication.getAppConfigData().getModoFuncBtnBluetooth()==0){
            viewPanicBtn.setVisibility(View.GONE);
        }

        //------ Mostrar vista
        viewTerms.setVisibility(View.VISIBLE);

        // Decides the tracking row once here; onResume repeats the check so the row follows later
        // changes to the preferences.
        checkTrackingConfiguration();

        /**Personalizacion --> Color de letra**/
        this.textViewConfig.setTextColor(Color.parseColor(getString(R.string.text_color)));
        // text_color must be a colour string that Color.parseColor accepts, such as "#RRGGBB" or
        // "#AARRGGBB". Otherwise parseColor throws IllegalArgumentException and screen setup stops
        // at that call.
        this.textViewLanguage.setTextColor(Color.parseColor(getString(R.string.text_color)));
        this.textViewTest.setTextColor(Color.parseColor(getString(R.string.text_color)));
        this.textViewLog.setTextColor(Color.parseColor(getString(R.string.text_color)));
        this.textViewConnection.setTextColor(Color.parseColor(getString(R.string.text_color)));
        this.textViewAlarm.setTextColor(Color.parseColor(getString(R.string.text_color)));
        this.textViewPanicBtn.setTextColor(Color.parseColor(getString(R.string.text_color)));
        this.textViewSecurity.setTextColor(Color.parseColor(getString(R.string.text_color)));
        this.textViewTracking.setTextColor(Color.parseColor(getString(R.string.text_color)));
        this.textViewSuggestClient.setTextColor(Color.parseColor(getString(R.string.text_color)));
        this.textViewTerms.setTextColor(Color.parseColor(getString(R.string.text_color)));
        TextView txtInicio = findViewById(R.id.textName);
        txtInicio.setTextColor(Color.parseColor(getString(R.string.text_color)));

        // Each row's separator line gets the same colour as its background, so text and dividers
        // match.
        View view_1 = findViewById(R.id.view_separador_lista_language);
        view_1.setBackgroundColor(Color.parseColor(getString(R.string.text_color)));
        View view_2 = findViewById(R.id.view_separador_lista_test);
        view_2.setBackgroundColor(Color.parseColor(getString(R.string.text_color)));
        View view_3 = findViewById(R.id.view_separador_lista_log);
        view_3.setBackgroundColor(Color.parseColor(getString(R.string.text_color)));
        View view_4 = findViewById(R.id.view_separador_lista_conexion);
        view_4.setBackgroundColor(Color.parseColor(getString(R.string.text_color)));
        View view_5 = findViewById(R.id.view_separador_lista_alarms);
        view_5.setBackgroundColor(Color.parseColor(getString(R.string.text_color)));
        View view_6 = findViewById(R.id.view_separador_lista_panic_btn);
        view_6.setBackgroundColor(Color.parseColor(getString(R.string.text_color)));
        View view_7 = findViewById(R.id.view_separador_lista_seguridad);
        view_7.setBackgroundColor(Color.parseColor(getString(R.string.text_color)));
        View view_8 = findViewById(R.id.view_separador_lista_seguimiento);
        view_8.setBackgroundColor(Color.parseColor(getString(R.string.text_color)));
        View view_9 = findViewById(R.id.view_separador_lista_suggest_client);
        view_9.setBackgroundColor(Color.parseColor(getString(R.string.text_color)));
        View view_10 = findViewById(R.id.view_separador_lista_terms);
        view_10.setBackgroundColor(Color.parseColor(getString(R.string.text_color)));

    }

    /**
     * Shows the tracking row only when all three conditions hold: a server IP is set, tracking is
     * above 0 and group configuration equals 1. For example, tracking 1 with group config 0 hides
     * it. The click listener is attached only in the showing branch, and once attached it stays on
     * the view even if a later check hides the row.
     */
    private void checkTrackingConfiguration() {
        //------ Config SEGUIMIENTO
        RelativeLayout viewTracking = findViewById(R.id.viewSeguimiento);

        if (RenvaTroApplication.getAppServerData().getIp() != null &&
                TrackingSharedPreferenceRepository.getTrackingEnabled() > 0 &&
                GroupConfigSharedPreferenceRepository.getConfigureGroupEnabled() == 1 ) {

            viewTracking.setVisibility(View.VISIBLE);
            viewTracking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(SettingsActivity.this, SeguimientoActivity.class));
                }
            });

        } else {

            viewTracking.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and after returning from any screen opened here, so the background,
        // the tracking row and the labels are recomputed each time.
        super.onResume();
        setBackgroundImage();
        checkTrackingConfiguration();
        loadStrings();
    }

    /**
     * Maps a config flag to a View visibility: 0 gives GONE and any other value, including
     * negatives, gives VISIBLE; for example, 2 gives VISIBLE.
     */
    private int getVisibility(int value){
        int visibility;
        switch (value){
            case 0:
                visibility = View.GONE;
                break;
            default:
                visibility = View.VISIBLE;
        }
        return visibility;
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen by finishing the activity.
        finish();
    }
}
