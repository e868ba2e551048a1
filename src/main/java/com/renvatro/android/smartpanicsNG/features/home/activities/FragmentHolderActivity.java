/*
 * Opens one home function full screen: the int extra EXTRA_ACTIVITY_ID picks a title and a
 * fragment, which is added once to the container, and the background is reapplied on each resume.
 */
package com.renvatro.android.smartpanicsNG.features.home.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.MainMenuOption;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertasFragment;
import com.renvatro.android.smartpanicsNG.features.taccount.CuentasFragment;
import com.renvatro.android.smartpanicsNG.features.tgroup.GrupoFragment;
import com.renvatro.android.smartpanicsNG.features.tvehicles.MovilesFragment;
import com.renvatro.android.smartpanicsNG.features.videorecord.CamarasFragment;

/**
 * Shows one home function on its own screen, chosen by EXTRA_ACTIVITY_ID. The commands (5, as
 * the home screen sends it, or the menu id 11) are sent from an account, so they open the
 * account list.
 */
public class FragmentHolderActivity extends RenvaTroActivity {

    public static final String EXTRA_ACTIVITY_ID = "EXTRA_ACTIVITY_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder);
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        // A missing extra reads as -1, which falls to the default case.
        int id = getIntent().getIntExtra(EXTRA_ACTIVITY_ID, -1);
        TextView title = findViewById(R.id.text_title);
        Fragment fragment;
        switch (id) {
            // Both ids share the commands title and open the account list.
            case MainMenuOption.CONTACTOS_INDEX:
            case MainMenuOption.MIS_COMANDOS_INDEX:
                title.setText(R.string.my_command);
                fragment = new CuentasFragment();
                break;
            case MainMenuOption.MIS_CUENTAS_INDEX:
                title.setText(R.string.accounts);
                fragment = new CuentasFragment();
                break;
            case MainMenuOption.MIS_MOVILES_INDEX:
                title.setText(R.string.my_vehicles);
                fragment = new MovilesFragment();
                break;
            case MainMenuOption.MI_GRUPO_INDEX:
                title.setText(R.string.my_group);
                fragment = new GrupoFragment();
                break;
            case MainMenuOption.MIS_VIDEOS_INDEX:
                title.setText(R.string.videos_android);
                fragment = new CamarasFragment();
                break;
            case MainMenuOption.MIS_ALERTAS_INDEX:
                title.setText(R.string.alerts);
                fragment = new AlertasFragment();
                break;
            default:
                // An unknown id closes the screen at once with nothing shown; the return skips the
                // fragment code, where fragment would be unassigned.
                finish();
                return;
        }
        // After recreation such as rotation the fragment manager restores the old fragment into
        // the container, so adding again would stack a second copy; the new instance built above
        // is then just dropped.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a background changed elsewhere shows on return.
        setBackgroundImage();
    }
}
