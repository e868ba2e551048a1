/*
 * Read-only screen that shows the stored server address: it inflates its layout, sets the shared
 * background, then copies the stored IP and port into two text views.
 */
package com.renvatro.android.smartpanicsNG.features.connection;

import android.os.Bundle;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

public class ServerActivity extends RenvaTroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_activity);
        setBackgroundImage();
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        TextView textIp = findViewById(R.id.textServerIp);
        TextView textPort = findViewById(R.id.textServerPort);
        String ip = RenvaTroApplication.getAppServerData().getIp();
        // A null IP, as before any server is set, shows as blank rather than as the text "null".
        textIp.setText(ip != null ? ip : "");
        textPort.setText(String.valueOf(RenvaTroApplication.getAppServerData().getPort()));
    }
}
