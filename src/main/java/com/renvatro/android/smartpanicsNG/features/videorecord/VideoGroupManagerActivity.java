/*
 * Hosts the video group editor: it styles the title, and on first creation it passes the launching
 * intent's extras to a new VideoGroupManagerFragment placed in the container.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

public class VideoGroupManagerActivity extends RenvaTroActivity {
    final static String TAG = VideoGroupManagerActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_group_manager_activity);
        Log.d(TAG, "onCreate");
        findAndInitViews();
        setBackgroundImage();

        // This runs only on first creation; after a configuration change the fragment manager
        // restores the earlier fragment, and adding another would stack a second one.
        if (savedInstanceState == null) {
            VideoGroupManagerFragment fragment = new VideoGroupManagerFragment();
            Bundle args  = new Bundle();
            args.putString("com.renvatro.android.smartpanicsNG.videolist",
                    getIntent().getStringExtra("com.renvatro.android.smartpanicsNG.videolist"));
            // A missing new-group flag defaults to true, so the fragment starts a new group.
            args.putBoolean(VideoGroupManagerFragment.KEY_NEW_GROUP,
                    getIntent().getBooleanExtra(VideoGroupManagerFragment.KEY_NEW_GROUP, true));
            // The group and position extras are copied only when present, so the fragment's own
            // defaults apply otherwise; a missing position reads as -1 there.
            if (getIntent().hasExtra(VideoGroupManagerFragment.KEY_VIDEOGROUP))
            args.putString(VideoGroupManagerFragment.KEY_VIDEOGROUP,
                    getIntent().getStringExtra(VideoGroupManagerFragment.KEY_VIDEOGROUP));
            if (getIntent().hasExtra(VideoGroupManagerFragment.KEY_VG_POSITION))
                args.putInt(VideoGroupManagerFragment.KEY_VG_POSITION,
                        getIntent().getIntExtra(VideoGroupManagerFragment.KEY_VG_POSITION, -1));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    protected void findAndInitViews() {
        TextView titleText = findViewById(R.id.text_title);
        // The title colour is parsed from a string resource, so that resource must hold a colour
        // Color.parseColor accepts, or this throws.
        titleText.setTextColor(Color.parseColor(getString(R.string.text_color)));
    }
}
