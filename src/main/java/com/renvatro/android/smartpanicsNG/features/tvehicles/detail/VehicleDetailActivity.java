/*
 * Reads the Movil from the MOVIL extra and builds a two-page pager linked to tabs. Page 0 is
 * VehicleDetailFragment and page 1 is VehicleDetailMapFragment, and both get the same vehicle. A
 * button opens CrearGeocercaActivity for a new circular geofence on the vehicle's account.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.Geocerca;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.tgroup.geofence.CrearGeocercaActivity;

/**
 * One vehicle: a detail tab, a track-history map tab and a new-geofence action for its account
 * (a pet tracker's geofence is linked to the pet). Extra MOVIL holds the vehicle.
 */
public class VehicleDetailActivity extends RenvaTroActivity {

    public static final String MOVIL = "MOVIL";
    private static final int REQUEST_GEOFENCE = 1;
    /**
     * Set in onCreate before findAndInitViews, which needs it for the title, the button and both
     * pages.
     */
    Movil movil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_detail_activity);
        // Must run before findAndInitViews, which dereferences movil.
        movil = (Movil) getIntent().getSerializableExtra(MOVIL);
        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        TextView title = findViewById(R.id.text_title);
        title.setText(movil.getNombre());
        title.setTextColor(Color.parseColor(getString(R.string.text_color)));
        findViewById(R.id.button_new_geofence).setOnClickListener(v -> {
            Intent intent = new Intent(this, CrearGeocercaActivity.class);
            intent.putExtra(CrearGeocercaActivity.TYPE, Geocerca.TYPE_CIRCLE);
            // The account id is held as a string and parsed to an int for the editor.
            intent.putExtra(CrearGeocercaActivity.CUENTA_ID, Integer.parseInt(movil.getCuentaId()));
            // IS_PET is true only when the vehicle's tipo equals 3.
            intent.putExtra(CrearGeocercaActivity.IS_PET, movil.getTipo() == 3);
            startActivityForResult(intent, REQUEST_GEOFENCE);
        });

        ViewPager pager = findViewById(R.id.pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed; the other
        // page stays started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gives the map page; getCount limits positions to 0 and
                // 1.
                return position == 0 ? VehicleDetailFragment.newInstance(movil) : VehicleDetailMapFragment.newInstance(movil);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.information : R.string.vehicle_track);
            }
        });
        TabLayout tabs = findViewById(R.id.tabs);
        // setupWithViewPager builds one tab per page, using getPageTitle for the labels.
        tabs.setupWithViewPager(pager);
    }
}
