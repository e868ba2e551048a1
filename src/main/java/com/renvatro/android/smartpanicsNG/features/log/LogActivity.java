/*
 * Shows the whole local log text from ReadWriteLog, or the no-data string when the log is empty.
 */
package com.renvatro.android.smartpanicsNG.features.log;

import android.os.Bundle;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

/**
 * The app's local event log.
 */
public class LogActivity extends RenvaTroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        // The log is read once, from onCreate, so entries written while this screen is open appear
        // only after it is recreated. A missing file and a read error both return "" and show the
        // placeholder.
        String log = ReadWriteLog.readLog();
        ((TextView) findViewById(R.id.text_log)).setText(log.isEmpty() ? getString(R.string.no_info_to_show) : log);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackgroundImage();
    }
}
