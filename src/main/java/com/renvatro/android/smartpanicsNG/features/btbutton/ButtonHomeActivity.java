package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.Flic2ButtonService;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import io.flic.flic2libandroid.Flic2Button;
import io.flic.flic2libandroid.Flic2Manager;
import io.flic.poiclib.FlicButton;
import io.flic.poiclib.FlicManager;

/**
 * Shows the configured panic button and lets the user forget it.
 */
public class ButtonHomeActivity extends RenvaTroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_button_home_activity);
        setBackgroundImage();
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        TextView textName = findViewById(R.id.textButtonName);
        TextView textAction = findViewById(R.id.textButtonAction);
        textName.setText(BtButtonSharedPreferenceRepository.getBtButtonName());
        textAction.setText(actionLabel(BtButtonSharedPreferenceRepository.getBtButtonAction()));
        AppCompatButton buttonForget = findViewById(R.id.buttonForget);
        buttonForget.setOnClickListener(v -> forgetButton());
    }

    private String actionLabel(String action) {
        if (Constants.BTN_NAME_SOS.equals(action)) return getString(R.string.panic);
        if (Constants.BTN_NAME_FIRE.equals(action)) return getString(R.string.fire);
        if (Constants.BTN_NAME_ASSISTANCE.equals(action)) return getString(R.string.assistance);
        return getString(R.string.sc_bt_action_none);
    }

    private void forgetButton() {
        Flic2Manager flic2Manager = Flic2Manager.initAndGetInstance(getApplicationContext(), new Handler(Looper.getMainLooper()));
        for (Flic2Button button : flic2Manager.getButtons()) flic2Manager.forgetButton(button);
        FlicManager.init(getApplicationContext());
        for (FlicButton button : FlicManager.getManager().getKnownButtons()) FlicManager.getManager().forgetButton(button);

        BtButtonSharedPreferenceRepository.setPanicButtonConfigured(false);
        BtButtonSharedPreferenceRepository.setBtButtonActionUuid("");
        BtButtonSharedPreferenceRepository.setBtButtonName("");
        BtButtonSharedPreferenceRepository.setBtButtonAction("");
        BtButtonSharedPreferenceRepository.setBtButtonServerId("");

        startService(new Intent(this, FlicButtonService.class).setAction(Constants.STOP_FOREGROUND_ACTION));
        startService(new Intent(this, Flic2ButtonService.class).setAction(Constants.STOP_FOREGROUND_ACTION));
        finish();
    }
}
