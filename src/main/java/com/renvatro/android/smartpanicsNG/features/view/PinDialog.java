/*
 * Dialog that checks a typed PIN against the PIN held in the app's global data. Cancel only
 * dismisses. OK compares the two strings exactly. On a match it dismisses first and then hands the
 * entered string to the listener. On a mismatch it clears the field and shows a toast, and the
 * dialog stays open for another try.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

/**
 * Asks for the user's PIN. The listener is called only when the PIN entered matches the stored
 * one; a wrong PIN is refused with a message and the dialog stays open.
 */
public class PinDialog extends Dialog {

    private final DialogListener listener;

    public PinDialog(Context context, DialogListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pin);
        final EditText editPin = findViewById(R.id.edit_pin);
        findViewById(R.id.button_pin_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.button_pin_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = RenvaTroApplication.getAppGlobalData().getPin();
                String entered = editPin.getText().toString();
                // A null stored PIN matches nothing, so while no PIN is set every entry is
                // refused, even an empty one.
                if (pin != null && pin.equals(entered)) {
                    dismiss();
                    // The listener may be null; a correct PIN still closes the dialog.
                    if (listener != null) {
                        listener.onFinished(entered);
                    }
                } else {
                    editPin.setText("");
                    Toast.makeText(getContext(), R.string.wrong_pin, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
