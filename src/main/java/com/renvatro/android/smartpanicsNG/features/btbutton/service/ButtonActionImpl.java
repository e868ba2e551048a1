/*
 * Looks up smartbutton records on the server by a single property: getActionByImei filters on
 * srb_spimei and getButtonAssociation on srb_button_uuid, and both go through search. search
 * builds a one-element JSON filter and sends a GET with the stored user token. It hands the raw
 * response body to listener.finished, or calls listener.error when the filter cannot be built or
 * the request fails.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.service;

import android.net.Uri;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.service.ServiceFinishedListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ButtonActionImpl implements ButtonActionService {

    @Override
    public void getActionByImei(ServiceFinishedListener listener, String ip, int port, String imei, String extra) {
        search(listener, ip, port, "srb_spimei", imei);
    }

    @Override
    public void getButtonAssociation(ServiceFinishedListener listener, String ip, int port, String buttonUuid, String extra) {
        search(listener, ip, port, "srb_button_uuid", buttonUuid);
    }

    private void search(ServiceFinishedListener listener, String ip, int port, String property, String value) {
        String filter;
        try {
            // Value "X" on srb_button_uuid gives [{"property":"srb_button_uuid","value":"X"}]; a
            // null value drops the value key from the object.
            filter = new JSONArray().put(new JSONObject().put("property", property).put("value", value)).toString();
        } catch (JSONException e) {
            listener.error();
            return;
        }
        String url = ip + ":" + port + "/rest/search/smartbuttons?filter=" + Uri.encode(filter);
        new HttpGetRequest(url, RenvaTroApplication.getAppConfigData().getAwccUserToken(), new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String body) {
                if (success) {
                    listener.finished(body);
                } else {
                    listener.error();
                }
            }

            @Override
            public void onProgressUpdated(int progress) {
            }
        }).execute();
    }
}
