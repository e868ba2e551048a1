/*
 * Lets the user type an address, fetches matches from the server's address search and returns the
 * tapped match's geometry to the caller. Each search fills two lists in the same loop: results
 * holds each raw JSON row, and the adapter shows that row's formatted_address, so a list position
 * indexes both. A failed request or an unparsable body shows a connection error instead of the
 * no-results text.
 */
package com.renvatro.android.smartpanicsNG.features.common.searchaddress;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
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
 * Address search: the typed address is looked up on the server; the chosen result is returned
 * as RESULT_OK with extra GEOMETRY (the result's geometry JSON).
 */
public class SearchAddressActivity extends RenvaTroActivity {

    /**
     * Extra key of the result Intent; its value is the geometry object serialized with
     * JSONObject.toString().
     */
    public static final String GEOMETRY = "GEOMETRY";

    /**
     * Raw rows of the last search, in display order. They are cleared at the start of each reply,
     * so positions match the adapter built from that same reply.
     */
    private final List<JSONObject> results = new ArrayList<>();
    private EditText editAddress;
    private ListView listView;
    private TextView textEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address);
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        editAddress = findViewById(R.id.edit_address);
        textEmpty = findViewById(R.id.text_empty);
        listView = findViewById(R.id.list);
        findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editAddress.getText().toString().trim();
                // Blank or whitespace-only input is ignored, so no request is sent.
                if (!text.isEmpty()) search(text);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject geometry = results.get(position).optJSONObject("geometry");
                // A row without a geometry object leaves the screen open and sets no result.
                if (geometry == null) return;
                Intent data = new Intent();
                data.putExtra(GEOMETRY, geometry.toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void search(String text) {
        loading.show();
        // The query is percent-encoded, e.g. "Main St 5" becomes "Main%20St%205".
        String url = NetworkUtilities.getBaseUrl() + "/rest/search/address?q=" + Uri.encode(text);
        new HttpGetRequest(url, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String body) {
                loading.hide();
                results.clear();
                List<String[]> rows = new ArrayList<>();
                if (success) {
                    try {
                        JSONArray array = new JSONObject(body).getJSONArray("rows");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject row = array.getJSONObject(i);
                            results.add(row);
                            rows.add(new String[]{row.optString("formatted_address"), ""});
                        }
                    } catch (JSONException e) {
                        // A body without a "rows" array, or a row that is not an object, marks the
                        // search as failed, so the error text is chosen below. Rows read before
                        // the failure stay listed.
                        success = false;
                    }
                }
                listView.setAdapter(new HomeRowAdapter(SearchAddressActivity.this, rows, 0));
                // The text is set even when it stays hidden; it shows only when no results were
                // kept.
                textEmpty.setText(success ? R.string.no_info_to_show : R.string.connection_error_android);
                textEmpty.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onProgressUpdated(int progress) {
            }
        }, TokenType.HEADER).execute();
    }
}
