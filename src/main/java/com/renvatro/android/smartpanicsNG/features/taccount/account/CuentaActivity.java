/*
 * Shows a fixed menu of five modules for one account and routes a tapped module to its screen.
 * onCreate copies the account id, title and JSON info from the launching intent, then builds the
 * module list and hands it to AwccModuleAdapter, which reports taps back through onModuleSelected.
 * Four modules open their activity directly with the id and title. The device-detail module first
 * fetches the account's device record from the server and opens DetalleSmartPanicCuentaActivity
 * only if at least one row comes back.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.account;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccModule;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.DetalleSmartPanicCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.ReporteHistoricoCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.events.EventosCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.events.images.ImagenesEventoCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.information.InformacionCuentaActivity;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;
import com.renvatro.android.smartpanicsNG.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One account: lists its modules and opens the account screen of the tapped one.
 */
public class CuentaActivity extends RenvaTroActivity implements AwccModuleAdapter.OnModuleSelectedListener {

    /**
     * Intent extra keys read in onCreate; the same ID_CUENTA and TITLE key strings are used when
     * passing the account on to module screens.
     */
    public static final String ID_CUENTA = "ID_CUENTA";
    public static final String TITLE = "TITLE";
    public static final String INFO = "INFO";
    /**
     * Copied from the launching intent in onCreate; info is the account's JSON and is forwarded
     * only to the information module.
     */
    String idCuenta, activityTitle, info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cuenta_activity);
        idCuenta = getIntent().getStringExtra(ID_CUENTA);
        activityTitle = getIntent().getStringExtra(TITLE);
        info = getIntent().getStringExtra(INFO);
        // The extras must be read before findAndInitViews, which sets the title from
        // activityTitle.
        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        TextView title = findViewById(R.id.text_title);
        title.setText(activityTitle);
        title.setTextColor(Color.parseColor(getString(R.string.text_color)));
        findViewById(R.id.view_separador_title).setBackgroundColor(Color.parseColor(getString(R.string.text_color)));

        // The order of these additions is the row order on screen.
        List<AwccModule> modules = new ArrayList<>();
        modules.add(new AwccModule(AwccModule.INFORMACION));
        modules.add(new AwccModule(AwccModule.EVENTOS));
        modules.add(new AwccModule(AwccModule.IMAGENES_EVENTOS));
        modules.add(new AwccModule(AwccModule.REPORTE_HISTORICO));
        modules.add(new AwccModule(AwccModule.DETALLE_SMARTPANIC));
        RecyclerView list = findViewById(R.id.list_modules);
        list.setLayoutManager(new LinearLayoutManager(this));
        // This activity is passed as the listener, so taps come back to onModuleSelected.
        list.setAdapter(new AwccModuleAdapter(this, modules, this));
    }

    @Override
    public void onModuleSelected(AwccModule module) {
        Intent intent;
        switch (module.getType()) {
            case AwccModule.INFORMACION:
                intent = new Intent(this, InformacionCuentaActivity.class);
                // Only the information screen receives the account JSON; every other screen gets
                // just the id and title added below.
                intent.putExtra(InformacionCuentaActivity.INFO, info);
                break;
            case AwccModule.EVENTOS:
                intent = new Intent(this, EventosCuentaActivity.class);
                break;
            case AwccModule.IMAGENES_EVENTOS:
                intent = new Intent(this, ImagenesEventoCuentaActivity.class);
                break;
            case AwccModule.REPORTE_HISTORICO:
                intent = new Intent(this, ReporteHistoricoCuentaActivity.class);
                break;
            case AwccModule.DETALLE_SMARTPANIC:
                // Returns instead of breaking because the detail intent is built later, inside the
                // asynchronous request callback.
                openSmartPanicDetail();
                return;
            default:
                // An unknown module type does nothing, which also keeps the unassigned intent from
                // being used below.
                return;
        }
        // Shared extras for the four screens opened directly.
        intent.putExtra(ID_CUENTA, idCuenta);
        intent.putExtra(TITLE, activityTitle);
        startActivity(intent);
    }

    /** Fetches the account's device settings and shows them. */
    private void openSmartPanicDetail() {
        loading.show();
        // The account id goes URL-encoded into the cue_iid query parameter.
        String url = NetworkUtilities.getBaseUrl() + "/rest/search/smartpanicByCuenta?cue_iid=" + Uri.encode(idCuenta)
                + Util.getTimeStampParam(false);
        new HttpGetRequest(url, RenvaTroApplication.getAppConfigData().getAwccUserToken(), new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                // If the activity is closing, the result is dropped and no screen is started.
                if (isFinishing()) return;
                loading.hide();
                if (!success) {
                    Toast.makeText(CuentaActivity.this, R.string.connection_error_android, Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // The response must be a JSON object with a rows array; anything else throws
                    // and is reported by the catch below as a connection error.
                    JSONArray rows = new JSONObject(response).getJSONArray("rows");
                    if (rows.length() == 0) {
                        Toast.makeText(CuentaActivity.this, R.string.no_info_to_show, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(CuentaActivity.this, DetalleSmartPanicCuentaActivity.class);
                    // Only the first row is used; with two rows, for example, the second is
                    // ignored.
                    intent.putExtra(DetalleSmartPanicCuentaActivity.INFO, rows.getJSONObject(0).toString());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CuentaActivity.this, R.string.connection_error_android, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onProgressUpdated(int progress) {}
        }).execute();
    }
}
