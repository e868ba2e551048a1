/*
 * Shows the server base URL from NetworkUtilities and, when the test button is tapped, sends a GET
 * to its /rest/ping path and reports whether the request succeeded. findAndInitViews fills the
 * server label and wires the button to runTest. runTest shows the inherited loading indicator and
 * clears the old result, and the request listener hides the indicator and writes the outcome once
 * the request ends.
 */
package com.renvatro.android.smartpanicsNG.features.settings.test;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;

/**
 * Connection test: shows the server the app uses and checks on request that it answers.
 */
public class SettingsTestActivity extends RenvaTroActivity {

    private TextView textResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_test);
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        ((TextView) findViewById(R.id.text_server)).setText(NetworkUtilities.getBaseUrl());
        textResult = findViewById(R.id.text_test_result);
        findViewById(R.id.button_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runTest();
            }
        });
    }

    private void runTest() {
        loading.show();
        // Cleared before sending so the result of an earlier tap is not left on screen while the
        // new request runs.
        textResult.setText("");
        new HttpGetRequest(NetworkUtilities.getBaseUrl() + "/rest/ping", new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String body) {
                loading.hide();
                // Only the success flag picks the message; the response body is ignored, so any
                // successful answer from the ping path counts as a working connection.
                textResult.setText(success ? R.string.test_connection_ok : R.string.connection_error_android);
            }

            @Override
            public void onProgressUpdated(int progress) {
            }
        }).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background image is set again on every resume, not only on creation.
        setBackgroundImage();
    }
}
