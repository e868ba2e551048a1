/*
 * PIN entry screen. Pressing OK compares the typed text with the PIN stored in GlobalData. A match
 * opens HomeActivity and closes this screen. A mismatch clears the field and shows a toast.
 */
package com.renvatro.android.smartpanicsNG.features.pin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

/**
 * Asks for the PIN before the app opens; the right PIN leads to the home screen, a wrong one is
 * refused.
 */
public class LoginActivity extends RenvaTroActivity {

    private EditText editPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_login);
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        editPin = findViewById(R.id.edit_pin);
        findViewById(R.id.button_pin_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = RenvaTroApplication.getAppGlobalData().getPin();
                // The comparison is exact, with no trimming. If no PIN is stored, the null check
                // makes every input fail.
                if (pin != null && pin.equals(editPin.getText().toString())) {
                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                    // CLEAR_TOP removes any activities above an existing HomeActivity in the task.
                    // finish() then takes this screen off the back stack, so Back does not return
                    // to the PIN prompt.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    // The field is cleared on a wrong PIN so the next attempt starts empty.
                    editPin.setText("");
                    Toast.makeText(LoginActivity.this, R.string.wrong_pin, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackgroundImage();
    }
}
