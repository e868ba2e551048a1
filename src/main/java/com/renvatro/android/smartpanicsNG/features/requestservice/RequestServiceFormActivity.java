/*
 * Service request form. onCreate keeps the idCuenta extra, and send() checks the description and
 * id, then posts a JSON body to the server's /rest/requestservice/ endpoint with the user token.
 * The request counts as sent only when the HTTP call succeeds and the reply's JSON has "success":
 * true. On success the screen closes.
 */
package com.renvatro.android.smartpanicsNG.features.requestservice;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.networking.http.HttpPostStringRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a service request with a description for the account given in the idCuenta extra.
 */
public class RequestServiceFormActivity extends RenvaTroActivity {
    private AppCompatEditText inputDescription;
    /**
     * Kept as Object so the extra's value goes into the JSON body with whatever type the caller
     * put, whether a number or a string.
     */
    private Object idCuenta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_service_form_activity);
        // With no extras at all, idCuenta stays null, and send() then refuses to post.
        idCuenta = getIntent().getExtras() != null ? getIntent().getExtras().get("idCuenta") : null;
        setBackgroundImage();
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        inputDescription = findViewById(R.id.inputDescription);
        AppCompatButton buttonSend = findViewById(R.id.buttonSendRequest);
        buttonSend.setOnClickListener(v -> send());
    }

    private void send() {
        String description = inputDescription.getText().toString().trim();
        // A description of only spaces is trimmed to empty and rejected. A missing account id
        // shows the same fill-in message.
        if (description.isEmpty() || idCuenta == null) {
            Toast.makeText(this, R.string.sc_request_fill_description, Toast.LENGTH_LONG).show();
            return;
        }
        String body;
        try {
            // The body is {"idCuenta": <id>, "descripcion": <text>}. A JSONException here shows
            // the send error and stops before any request is made.
            body = new JSONObject().put("idCuenta", idCuenta).put("descripcion", description).toString();
        } catch (JSONException e) {
            Toast.makeText(this, R.string.sc_request_send_error, Toast.LENGTH_LONG).show();
            return;
        }
        String url = RenvaTroApplication.getAppServerData().getIp() + ":"
                + RenvaTroApplication.getAppServerData().getPort() + "/rest/requestservice/";
        loading.show();
        new HttpPostStringRequest(url, "application/json;charset=UTF-8", body,
                RenvaTroApplication.getAppConfigData().getAwccUserToken(), new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                loading.hide();
                // The loading indicator is hidden before the check, so it closes on both outcomes.
                if (success && succeeded(response)) {
                    Toast.makeText(RequestServiceFormActivity.this, R.string.sc_request_sent, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(RequestServiceFormActivity.this, R.string.sc_request_send_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onProgressUpdated(int progress) {
            }
        }).execute();
    }

    /**
     * Returns true only when the reply parses as JSON with success set to true. A missing field
     * gives false through optBoolean, and an unparsable or null reply is caught and gives false.
     */
    private static boolean succeeded(String response) {
        try {
            return new JSONObject(response).optBoolean("success");
        } catch (JSONException e) {
            return false;
        }
    }
}
