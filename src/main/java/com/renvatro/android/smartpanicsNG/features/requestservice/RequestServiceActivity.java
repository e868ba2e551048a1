/*
 * Service request start screen. Each of three buttons opens RequesServiceSelectActivity with the
 * account type "fixes", "mobiles" or "video" in the "typeAcount" extra.
 */
package com.renvatro.android.smartpanicsNG.features.requestservice;

import android.content.Intent;
import android.os.Bundle;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

/**
 * Lets the user choose which kind of account the service request is for.
 */
public class RequestServiceActivity extends RenvaTroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_service_activity);
        setBackgroundImage();
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        // The three buttons differ only in the type string they pass on.
        findViewById(R.id.buttonServiceFixes).setOnClickListener(v -> open("fixes"));
        findViewById(R.id.buttonServiceMobiles).setOnClickListener(v -> open("mobiles"));
        findViewById(R.id.buttonServiceVideo).setOnClickListener(v -> open("video"));
    }

    /**
     * The key spelling "typeAcount" must be matched exactly by the reader. A different key would
     * make getStringExtra return null.
     */
    private void open(String typeAcount) {
        Intent intent = new Intent(this, RequesServiceSelectActivity.class);
        intent.putExtra("typeAcount", typeAcount);
        startActivity(intent);
    }
}
