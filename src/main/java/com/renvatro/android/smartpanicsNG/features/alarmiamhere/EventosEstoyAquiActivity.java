package com.renvatro.android.smartpanicsNG.features.alarmiamhere;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeRowAdapter;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The "here I am" events of the user's group: who, when and where. A tapped event with a position
 * opens it in a map app. Opening the screen marks them as seen.
 */
public class EventosEstoyAquiActivity extends RenvaTroActivity {

    private final List<JSONObject> events = new ArrayList<>();
    private ListView listView;
    private TextView textEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_list);
        findAndInitViews();
        RenvaTroApplication.getAppContext().setHereNotificationUnread(false);
        loadEvents();
    }

    @Override
    protected void findAndInitViews() {
        ((TextView) findViewById(R.id.text_title)).setText(R.string.here_i_am);
        textEmpty = findViewById(R.id.text_empty);
        listView = findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject event = events.get(position);
                String lat = event.optString("latitud");
                String lon = event.optString("longitud");
                if (lat.isEmpty() || lon.isEmpty()) return;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon)));
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });
    }

    private void loadEvents() {
        loading.show();
        String url = NetworkUtilities.getBaseUrl() + "/rest/search/eventosEstoyAqui?imei="
                + Uri.encode(RenvaTroApplication.getAppGlobalData().getImei());
        new HttpGetRequest(url, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String body) {
                loading.hide();
                events.clear();
                List<String[]> rows = new ArrayList<>();
                if (success) {
                    try {
                        JSONArray array = new JSONObject(body).getJSONArray("rows");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject event = array.getJSONObject(i);
                            events.add(event);
                            rows.add(new String[]{event.optString("nombre"),
                                    event.optString("fechaHora") + "  " + event.optString("direccion")});
                        }
                    } catch (JSONException e) {
                        success = false;
                    }
                }
                listView.setAdapter(new HomeRowAdapter(EventosEstoyAquiActivity.this, rows, R.drawable.ic_estoy_aqui));
                textEmpty.setText(success ? R.string.no_info_to_show : R.string.connection_error_android);
                textEmpty.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onProgressUpdated(int progress) {
            }
        }, TokenType.HEADER).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackgroundImage();
    }
}
