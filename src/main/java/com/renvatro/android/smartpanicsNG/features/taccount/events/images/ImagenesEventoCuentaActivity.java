/*
 * Hosts the event image list for one account, passing the ID_CUENTA extra to the fragment's
 * arguments and showing the TITLE extra in upper case as the header.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.events.images;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

public class ImagenesEventoCuentaActivity extends RenvaTroActivity
{
    static final String TAG = ImagenesEventoCuentaActivity.class.getSimpleName();

    public static String ID_CUENTA = "ID_CUENTA";
    public static String TITLE = "TITLE";
    String id_cuenta,activityTitle;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_event_image_activity);
        Log.d(TAG, "onCreate");
        Intent intent = getIntent();
        id_cuenta = intent.getStringExtra(ID_CUENTA);
        activityTitle = intent.getStringExtra(TITLE);
        // Must run after the extras are read, because it calls toUpperCase on activityTitle; a
        // missing TITLE extra would throw here.
        findAndInitViews();
        setBackgroundImage();
        // On recreation the FragmentManager restores the earlier fragment with its arguments, so
        // adding one again would stack a second list in the container.
        if (savedInstanceState == null)
        {
        	ImagenEventoCuentaFragment fragment = new ImagenEventoCuentaFragment();
			Bundle args = new Bundle();
			args.putString(ImagenEventoCuentaFragment.ID_CUENTA, id_cuenta);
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

		findViewById(R.id.view_separador_title).setBackgroundColor(Color.parseColor(getString(R.string.text_color)));
    }
}
