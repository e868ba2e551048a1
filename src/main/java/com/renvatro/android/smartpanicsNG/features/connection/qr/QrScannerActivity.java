package com.renvatro.android.smartpanicsNG.features.connection.qr;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

public class QrScannerActivity extends RenvaTroActivity {
    private EditText inputCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_scanner_activity);
        setBackgroundImage();
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        inputCode = findViewById(R.id.inputQrCode);
        AppCompatButton buttonOk = findViewById(R.id.buttonQrOk);
        buttonOk.setOnClickListener(v -> {
            String code = inputCode.getText().toString().trim();
            if (code.isEmpty()) return;
            Intent data = new Intent();
            data.putExtra("code", code);
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
