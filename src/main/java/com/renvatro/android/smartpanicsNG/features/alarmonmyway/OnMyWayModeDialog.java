package com.renvatro.android.smartpanicsNG.features.alarmonmyway;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.view.DialogListener;
import com.renvatro.android.smartpanicsNG.service.impl.OnMyWayService;

/**
 * Starts the "on my way" timed alarm: the user picks the minutes until the alarm fires and
 * whether the way is tracked, and OnMyWayService counts down.
 */
public class OnMyWayModeDialog extends Dialog {

    private final DialogListener listener;

    public OnMyWayModeDialog(Context context, DialogListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_on_my_way_mode);
        String name = RenvaTroApplication.getAppConfigData().getBtnHomeEnCaminoNombre();
        ((TextView) findViewById(R.id.text_on_my_way_title)).setText(name.isEmpty() ? getContext().getString(R.string.on_the_go) : name);
        final NumberPicker picker = findViewById(R.id.picker_minutes);
        picker.setMinValue(1);
        picker.setMaxValue(120);
        picker.setValue(OnMyWayService.DEFAULT_MINUTES);
        final CheckBox tracking = findViewById(R.id.check_tracking);
        findViewById(R.id.button_on_my_way_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.button_on_my_way_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), OnMyWayService.class);
                intent.putExtra(OnMyWayService.EXTRA_MINUTES, picker.getValue());
                intent.putExtra(OnMyWayService.EXTRA_TRACKING_DESTINATION, tracking.isChecked());
                getContext().startService(intent);
                if (listener != null) {
                    listener.onFinished(picker.getValue());
                }
                dismiss();
            }
        });
    }
}
