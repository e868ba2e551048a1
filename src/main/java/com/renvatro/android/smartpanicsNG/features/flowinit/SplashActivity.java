/*
 * Routing screen with no layout: on each start it checks setup state in a fixed order, starts
 * exactly one next activity and finishes itself, so it never stays in the back stack.
 */
package com.renvatro.android.smartpanicsNG.features.flowinit;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionSecondStepActivity;
import com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep.ConnectionFirstStepActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.pin.LoginActivity;
import com.renvatro.android.smartpanicsNG.features.settings.ConfigLanguageActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;

/**
 * The app's entry: opens the first step of the setup that is still missing (language, server,
 * login, terms), else the PIN screen when the PIN is asked at start, else the home screen.
 */
public class SplashActivity extends AppCompatActivity {

    public static final String FROM_IDIOMA_ACTIVITY = "com.renvatro.android.smartpanicsNG.FROM_IDIOMA_ACTIVITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Coming back from the language screen with from=FROM_IDIOMA_ACTIVITY marks the language
        // as set before the checks, so the first branch is skipped and routing moves on.
        if (FROM_IDIOMA_ACTIVITY.equals(getIntent().getStringExtra("from"))) {
            FirstConfigSharedPreferenceRepository.setLanguageAppSetted(true);
        }
        Intent intent;
        String pin = RenvaTroApplication.getAppGlobalData().getPin();
        // Each branch is reached only when all earlier ones failed; for example with the language
        // set, a stored IP and an empty server name, the second connection step opens even if the
        // terms were never accepted.
        if (!FirstConfigSharedPreferenceRepository.isLanguageAppSetted()) {
            intent = new Intent(this, ConfigLanguageActivity.class);
            intent.putExtra(ConfigLanguageActivity.CALLED_FROM_FLOW_CONFIG, true);
        } else if (RenvaTroApplication.getAppServerData().getIp() == null) {
            intent = new Intent(this, ConnectionFirstStepActivity.class);
        } else if (RenvaTroApplication.getAppServerData().getName().isEmpty()) {
            intent = new Intent(this, ConnectionSecondStepActivity.class);
        } else if (FirstConfigSharedPreferenceRepository.isTermsAppNotSetted()) {
            intent = new Intent(this, TermsActivity.class);
        } else if (pin != null && !pin.isEmpty() && RenvaTroApplication.getAppContext().getPinApplicationStarts() == 1) {
            intent = new Intent(this, LoginActivity.class);
        } else {
            intent = new Intent(this, HomeActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing keeps Back from landing on this empty routing screen.
        finish();
    }
}
