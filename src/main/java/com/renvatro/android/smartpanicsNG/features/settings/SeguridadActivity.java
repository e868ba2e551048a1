/*
 * Edits the PIN and the four situations that require it (application start, alarm start, alarm
 * restoration, configuration) and saves them when the user goes back. findAndInitViews fills the
 * checkboxes from the application's stored 0/1 flags and the field from the global PIN, and wires
 * the show-PIN toggle. onBackPressed turns the boxes back into 0/1 flags, writes event-log entries
 * when the PIN changed or, for a kept non-empty PIN, when a flag changed, then saves the PIN and
 * the flags through the application. logOptionsSelected reads the enabledList that onBackPressed
 * builds just before calling it.
 */
package com.renvatro.android.smartpanicsNG.features.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SeguridadActivity extends RenvaTroActivity {
    static final String TAG = SeguridadActivity.class.getSimpleName();
    AppCompatEditText inputPin;
    private AppCompatCheckBox checkShowPin;
    private AppCompatCheckBox checkAppStarts;
    private AppCompatCheckBox checkAlarmStarts;
    private AppCompatCheckBox checkAlarmRestoration;
    private AppCompatCheckBox checkConfiguration;

    /**
     * Labels of the checked options in fixed order, rebuilt on each back press and read by
     * logOptionsSelected.
     */
    private ArrayList<String> enabledList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_seguridad_activity);

        Log.d(TAG, "onCreate");
        setBackgroundImage();
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        RenvaTroApplication application = RenvaTroApplication.getAppContext();

        checkAppStarts = findViewById(R.id.checkApplicationStarts);
        // A stored 1 checks the box and any other value leaves it unchecked, matching the 1 or 0
        // that onBackPressed writes back.
        if (application.getPinApplicationStarts() == 1) {
            checkAppStarts.setChecked(true);
        } else
            checkAppStarts.setChecked(false);

        checkAlarmStarts = findViewById(R.id.checkAlarmStarts);
        if (application.getPinAlarmStarts() == 1) {
            checkAlarmStarts.setChecked(true);
        } else
            checkAlarmStarts.setChecked(false);

        checkAlarmRestoration = findViewById(R.id.checkAlarmRestoration);
        if (application.getPinAlarmRestoration() == 1) {
            checkAlarmRestoration.setChecked(true);
        } else
            checkAlarmRestoration.setChecked(false);

        checkAlarmStarts.setVisibility(View.VISIBLE);
        checkAlarmRestoration.setVisibility(View.VISIBLE);

        checkConfiguration = findViewById(R.id.checkConfiguration);
        if (application.getPinConfiguration() == 1) {
            checkConfiguration.setChecked(true);
        } else
            checkConfiguration.setChecked(false);

        inputPin = findViewById(R.id.inputPin);
        checkShowPin = findViewById(R.id.checkShowPin);

        // A null PIN is treated like an empty one: the field stays empty and the show-PIN box is
        // enabled.
        if (RenvaTroApplication.getAppGlobalData().getPin() != null) {
            inputPin.setText(RenvaTroApplication.getAppGlobalData().getPin());
            if (RenvaTroApplication.getAppGlobalData().getPin().equals("")) {
                checkShowPin.setEnabled(true);
            }
        } else {
            checkShowPin.setEnabled(true);
        }

        inputPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Tests the field rather than s and only ever enables the box, so clearing the
                // field re-enables it while typing never disables it.
                if (inputPin.getText().toString().equals(""))
                    checkShowPin.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        checkShowPin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked masks the PIN as dots; checked switches to
                // HideReturnsTransformationMethod, which shows the digits as plain text.
                if (!isChecked)
                    inputPin.setTransformationMethod(PasswordTransformationMethod.getInstance());
                else
                    inputPin.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });

        ((TextView)findViewById(R.id.textView5)).setTextColor(Color.parseColor(getString(R.string.text_color)));
        ((TextView)findViewById(R.id.lablePin)).setTextColor(Color.parseColor(getString(R.string.text_color)));
        inputPin.setTextColor(Color.parseColor(getString(R.string.text_color)));
        checkShowPin.setTextColor(Color.parseColor(getString(R.string.text_color)));
        checkAppStarts.setTextColor(Color.parseColor(getString(R.string.text_color)));
        checkAlarmStarts.setTextColor(Color.parseColor(getString(R.string.text_color)));
        checkAlarmRestoration.setTextColor(Color.parseColor(getString(R.string.text_color)));
        checkConfiguration.setTextColor(Color.parseColor(getString(R.string.text_color)));
        findViewById(R.id.view_separador_security).setBackgroundColor(Color.parseColor(getString(R.string.text_color)));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        String currentPin;
        int checkStart, checkAStarts, checkARestore, checkConfig;
        // Recreated here so logOptionsSelected lists only the boxes checked at this back press;
        // each checked box also yields flag 1 and each unchecked box 0.
        enabledList = new ArrayList<String>();
        if (checkAppStarts.isChecked()) {
            checkStart = 1;
            enabledList.add("app start");
        } else
            checkStart = 0;

        if (checkAlarmStarts.isChecked()) {
            checkAStarts = 1;
            enabledList.add("alarm start");
        } else
            checkAStarts = 0;

        if (checkAlarmRestoration.isChecked()) {
            checkARestore = 1;
            enabledList.add("alarm restore");
        } else
            checkARestore = 0;

        if (checkConfiguration.isChecked()) {
            checkConfig = 1;
            enabledList.add("config");
        } else
            checkConfig = 0;

        // A missing global PIN compares as empty, so an empty field with no stored PIN logs
        // nothing about the PIN.
        if (RenvaTroApplication.getAppGlobalData().getPin() != null)
            currentPin = RenvaTroApplication.getAppGlobalData().getPin();
        else
            currentPin = "";

        Date now = new Date();
        // Locale.US keeps the digits ASCII; the 14-character result splits into yyyyMMdd
        // (characters 0 to 7) and HHmmss (8 to 13), passed as the date and time arguments.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String strDate = sdfDate.format(now).toString();
        // A changed PIN logs a deletion when the field is empty, otherwise a set PIN followed by
        // the options; an unchanged non-empty PIN logs the options only when a flag differs from
        // its stored value; an unchanged empty PIN logs nothing. Example: stored and typed PIN
        // both 1234, configuration newly checked and the only box checked, logs PIN enabled for
        // config.
        if (!currentPin.equals(inputPin.getText().toString())) {
            if (inputPin.getText().toString().equals("")) {
                ReadWriteLog rwLog = new ReadWriteLog();
                rwLog.writeOnLog("User deleted PIN", strDate.substring(0, 8), strDate.substring(8, 14), "", "", "");
            } else {
                ReadWriteLog rwLog = new ReadWriteLog();
                rwLog.writeOnLog("User set PIN", strDate.substring(0, 8), strDate.substring(8, 14), "", "", "");
                logOptionsSelected();
            }
        }
        else {
            if(!currentPin.equals("")) {
                if (RenvaTroApplication.getAppContext().getPinApplicationStarts() != checkStart ||
                        RenvaTroApplication.getAppContext().getPinAlarmStarts() != checkAStarts ||
                        RenvaTroApplication.getAppContext().getPinAlarmRestoration() != checkARestore ||
                        RenvaTroApplication.getAppContext().getPinConfiguration() != checkConfig) {
                    logOptionsSelected();
                }
            }
        }

        // Saves the field text as the PIN, passing the timer, background, sound, power-button and
        // repeat-sound values as read from the global data.
        RenvaTroApplication.getAppContext().
                setAlarmConfiguration(inputPin.getText().toString(),
                        RenvaTroApplication.getAppGlobalData().getTimer(),
                        RenvaTroApplication.getAppGlobalData().getBackground(),
                        RenvaTroApplication.getAppGlobalData().getSound(),
                        RenvaTroApplication.getAppGlobalData().getSosOnPowerButton(),
                        RenvaTroApplication.getAppGlobalData().getRepeatSound());

        // Saved only after the comparison above, which needs the previously stored flags.
        RenvaTroApplication.getAppContext().setPinConfiguration(checkStart, checkAStarts, checkARestore, checkConfig);
    }

    /**
     * Builds a comma-separated sentence from enabledList, so it must run after onBackPressed has
     * filled the list. Example: app start and config checked give PIN enabled for app start,
     * config; nothing checked gives PIN no option enabled.
     */
    private void logOptionsSelected() {
        String options = "";
        if (enabledList.size() > 0) {
            options = "PIN enabled for ";
            for (int cont = 0; cont < enabledList.size(); cont++) {
                if (cont > 0) {
                    options += ", ";
                }
                options += enabledList.get(cont);
            }
        } else {
            options = "PIN no option enabled";
        }
        Date now = new Date();
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String strDate = sdfDate.format(now).toString();

        ReadWriteLog rwLog = new ReadWriteLog();
        rwLog.writeOnLog(options, strDate.substring(0, 8), strDate.substring(8, 14), "", "", "");
    }
}
