/*
 * Tracking settings screen. It shows the provider's tracking state, distance and time from
 * TrackingSharedPreferenceRepository, and a checkbox that writes the hide mode back as soon as it
 * is toggled.
 */
package com.renvatro.android.smartpanicsNG.features.settings;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;

/**
 * Tracking settings: the tracking state set by the provider, its distance and period, and the
 * hide mode the user can switch.
 */
public class SeguimientoActivity extends RenvaTroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seguimiento);
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        // Value 2 shows the available-on text, 1 the available-off text, and any other value the
        // unavailable text.
        int enabled = TrackingSharedPreferenceRepository.getTrackingEnabled();
        ((TextView) findViewById(R.id.text_tracking_state)).setText(
                enabled == 2 ? R.string.available_on : enabled == 1 ? R.string.available_off : R.string.unavailable);
        ((TextView) findViewById(R.id.text_tracking_distance)).setText(
                getString(R.string.tracking_distance, TrackingSharedPreferenceRepository.getTrackingDistance()));
        ((TextView) findViewById(R.id.text_tracking_time)).setText(
                getString(R.string.tracking_time, TrackingSharedPreferenceRepository.getTrackingTime()));
        CheckBox hideMode = findViewById(R.id.check_hide_mode);
        // The stored value is set before the listener is attached, so loading the screen does not
        // trigger a write back.
        hideMode.setChecked(TrackingSharedPreferenceRepository.getTrackingHideMode());
        hideMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TrackingSharedPreferenceRepository.setTrackingHideMode(isChecked);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackgroundImage();
    }
}
