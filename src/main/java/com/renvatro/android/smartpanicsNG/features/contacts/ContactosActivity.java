/*
 * Builds a two-row list, account name then provider e-mail, from the app configuration and handles
 * taps on it, reusing the home list layout and row adapter.
 */
package com.renvatro.android.smartpanicsNG.features.contacts;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.ConfigData;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeRowAdapter;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * How to reach the monitoring provider: the account and the provider's e-mail, which a tap
 * opens in a mail app.
 */
public class ContactosActivity extends RenvaTroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_list);
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        ((TextView) findViewById(R.id.text_title)).setText(R.string.my_contacts);
        ConfigData config = RenvaTroApplication.getAppConfigData();
        // A null e-mail becomes an empty string so the tap check below can test isEmpty and no
        // "mailto:null" link is built.
        final String email = config.getEmail() != null ? config.getEmail() : "";
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{getString(R.string.account), config.getAccountName()});
        // Row order matters: the click listener treats position 1 as the e-mail row, so inserting
        // a row before it would make taps open mail from the wrong row.
        rows.add(new String[]{getString(R.string.email), email});
        ListView list = findViewById(R.id.list);
        list.setAdapter(new HomeRowAdapter(this, rows, R.drawable.icon_contactos));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != 1 || email.isEmpty()) return;
                // Without a mail app that handles mailto, the exception is swallowed and the tap
                // simply does nothing.
                try {
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background is applied on each resume rather than once in onCreate.
        setBackgroundImage();
    }
}
