/*
 * Full-screen camera scanner that reads one QR code and returns its text to the calling activity,
 * tying the camera to the activity's resume and pause.
 */
package com.renvatro.android.smartpanicsNG.features.connection.qr;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

import java.util.Collections;

public class QrScannerActivity extends RenvaTroActivity {
    private DecoratedBarcodeView scanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_scanner_activity);
        setBackgroundImage();
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        scanner = findViewById(R.id.qrScanner);
        // Only QR codes are decoded, so other barcode types in view are ignored.
        scanner.setDecoderFactory(new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.QR_CODE)));
        // decodeSingle delivers one result; its text goes back under the extra "code" with
        // RESULT_OK, while leaving by Back sets no result, so the caller gets RESULT_CANCELED.
        scanner.decodeSingle(result -> {
            Intent data = new Intent();
            data.putExtra("code", result.getText());
            setResult(RESULT_OK, data);
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanner.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanner.pause();
    }
}
