/*
 * Hosts the account information screen, forwarding the ID_CUENTA and INFO extras to a new
 * InformacionCuentaFragment and showing the TITLE extra in upper case as the header.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.information;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

public class InformacionCuentaActivity extends RenvaTroActivity
{
    private final static String TAG = InformacionCuentaActivity.class.getSimpleName();
    public static String TITLE  = "TITLE";
    public static String ID_CUENTA = "ID_CUENTA";
    public static String INFO  = "INFO";
    String id_cuenta,info,activityTitle;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_infomedica2_activity);
        Log.d(TAG, "onCreate");
        Intent intent = getIntent();
        id_cuenta = intent.getStringExtra(ID_CUENTA);
        info = intent.getStringExtra(INFO);
        activityTitle = intent.getStringExtra(TITLE);
        // Needs activityTitle to be set first, since it is upper-cased there without a null check.
        findAndInitViews();
        setBackgroundImage();
        // Without this check a recreated activity would add a second fragment next to the one the
        // FragmentManager restores.
        if (savedInstanceState == null)
        {
        	InformacionCuentaFragment fragment = new InformacionCuentaFragment();
			Bundle args = new Bundle();
			// INFO holds InfoCuenta JSON.
			args.putString(InformacionCuentaFragment.ID_CUENTA, id_cuenta);
			// Forwarded unparsed; only the fragment turns it into an object.
			args.putString(InformacionCuentaFragment.INFO,info);
			fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    protected void findAndInitViews()
    {
        title = findViewById(R.id.text_title);
        title.setText(activityTitle.toUpperCase());
        title.setTextColor(Color.parseColor(getString(R.string.text_color)));
    }
}
