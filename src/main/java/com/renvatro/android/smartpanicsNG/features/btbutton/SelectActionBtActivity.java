package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.networking.http.HttpPostStringRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpPutStringRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks the alarm that the paired button sends, and registers the button row on the server
 * (POST when it has no server id yet, PUT of the same row otherwise).
 */
public class SelectActionBtActivity extends RenvaTroActivity {
    private static final String CONTENT_TYPE = "application/json;charset=UTF-8";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_select_action_activity);
        setBackgroundImage();
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        AppCompatButton buttonSos = findViewById(R.id.buttonActionSos);
        AppCompatButton buttonFire = findViewById(R.id.buttonActionFire);
        AppCompatButton buttonAssistance = findViewById(R.id.buttonActionAssistance);
        buttonSos.setOnClickListener(v -> selectAction(Constants.BTN_NAME_SOS));
        buttonFire.setOnClickListener(v -> selectAction(Constants.BTN_NAME_FIRE));
        buttonAssistance.setOnClickListener(v -> selectAction(Constants.BTN_NAME_ASSISTANCE));
    }

    private void selectAction(String action) {
        BtButtonSharedPreferenceRepository.setBtButtonAction(action);
        String body;
        try {
            body = new JSONObject()
                    .put("srb_button_uuid", BtButtonSharedPreferenceRepository.getBtButtonActionUuid())
                    .put("srb_action", action)
                    .put("srb_spimei", ToolBox.getDeviceImei(this))
                    .toString();
        } catch (JSONException e) {
            Toast.makeText(this, R.string.sc_bt_register_error, Toast.LENGTH_LONG).show();
            return;
        }
        String url = RenvaTroApplication.getAppServerData().getIp() + ":"
                + RenvaTroApplication.getAppServerData().getPort() + "/rest/smartbuttons/";
        String serverId = BtButtonSharedPreferenceRepository.getBtButtonServerId();
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        loading.show();
        HttpRequestListener listener = new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                loading.hide();
                try {
                    JSONObject json = new JSONObject(response);
                    if (success && json.optBoolean("success")) {
                        if (json.has("Id"))
                            BtButtonSharedPreferenceRepository.setBtButtonServerId(String.valueOf(json.getInt("Id")));
                        Toast.makeText(SelectActionBtActivity.this, R.string.sc_bt_action_saved, Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                } catch (JSONException ignored) {
                }
                Toast.makeText(SelectActionBtActivity.this, R.string.sc_bt_register_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProgressUpdated(int progress) {
            }
        };
        if (serverId == null || serverId.isEmpty())
            new HttpPostStringRequest(url, CONTENT_TYPE, body, token, listener).execute();
        else
            new HttpPutStringRequest(url + serverId, CONTENT_TYPE, body, token, listener).execute();
    }
}
