/*
 * Alarm settings screen. findAndInitViews fills the fields from GlobalData, with the timer
 * converted from milliseconds to seconds. save() parses and checks the seconds, then passes the
 * PIN, the timer in milliseconds and four 0/1 flags to setAlarmConfiguration. It then calls
 * checkSosOnPowerButton, shows a toast and closes.
 */
package com.renvatro.android.smartpanicsNG.features.settings.myalarms;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.GlobalData;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

/**
 * The user's alarm settings: the countdown before an alarm is sent (seconds), the alarm sound,
 * its repetition, the background alarm and the SOS by power button.
 */
public class SettingsMyAlarmsActivity extends RenvaTroActivity {

    private EditText editTimer;
    private CheckBox checkSound;
    private CheckBox checkRepeatSound;
    private CheckBox checkBackground;
    private CheckBox checkPowerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_my_alarms);
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        GlobalData data = RenvaTroApplication.getAppGlobalData();
        editTimer = findViewById(R.id.edit_timer);
        checkSound = findViewById(R.id.check_sound);
        checkRepeatSound = findViewById(R.id.check_repeat_sound);
        checkBackground = findViewById(R.id.check_background);
        checkPowerButton = findViewById(R.id.check_power_button);
        // The timer is stored in milliseconds and shown in whole seconds. 5000 shows "5", and 5500
        // also shows "5" because integer division drops the remainder.
        editTimer.setText(String.valueOf(data.getTimer() / 1000));
        // Each flag is an int, and only exactly 1 counts as checked.
        checkSound.setChecked(data.getSound() == 1);
        checkRepeatSound.setChecked(data.getRepeatSound() == 1);
        checkBackground.setChecked(data.getBackground() == 1);
        checkPowerButton.setChecked(data.getSosOnPowerButton() == 1);
        findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        int seconds;
        // Text that is not an integer becomes -1, so it is rejected by the same check as a
        // negative number. "10" passes, while "", "abc" and "-3" show the toast.
        try {
            seconds = Integer.parseInt(editTimer.getText().toString().trim());
        } catch (NumberFormatException e) {
            seconds = -1;
        }
        if (seconds < 0) {
            Toast.makeText(this, R.string.complete_all_fields, Toast.LENGTH_LONG).show();
            return;
        }
        // The argument order is PIN, milliseconds, background, sound, power button, then repeat
        // sound. This differs from the checkbox order above, so keep it when editing. For example,
        // "10" is saved as 10000.
        RenvaTroApplication.getAppContext().setAlarmConfiguration(RenvaTroApplication.getAppGlobalData().getPin(),
                seconds * 1000,
                checkBackground.isChecked() ? 1 : 0,
                checkSound.isChecked() ? 1 : 0,
                checkPowerButton.isChecked() ? 1 : 0,
                checkRepeatSound.isChecked() ? 1 : 0);
        // Runs after the save, so it comes after the new settings have been passed on.
        RenvaTroApplication.getAppContext().checkSosOnPowerButton();
        Toast.makeText(this, R.string.settings_saved, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackgroundImage();
    }
}
