/*
 * Walks the user through a three-page pager and, on the second page, scans for a panic button with
 * the Flic 2 and legacy Flic libraries at the same time, then checks the found button against the
 * server before saving it as configured. onCreate starts both button services and builds the
 * views; selecting page 1 requests Bluetooth permissions on API 31 and later, and scanNewButton
 * runs only once they are granted. Whichever library discovers a button first stops the other's
 * scan, and its completion callback asks ButtonActionService for the button stored for this
 * device, falling back to the button's own association when the device has none. On a match the
 * button's uuid, name and, when known, action and server id go into
 * BtButtonSharedPreferenceRepository and SelectActionBtActivity opens; on a mismatch or a server
 * error that library's buttons are forgotten and the activity closes. The estado and pressOneTime
 * views are looked up in scanNewButton, so the scan callbacks depend on it having run.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.adapters.ConfigurationPagerAdapter;
import com.renvatro.android.smartpanicsNG.features.btbutton.fragments.PairingFragment;
import com.renvatro.android.smartpanicsNG.features.btbutton.fragments.PrePairingFragment;
import com.renvatro.android.smartpanicsNG.features.btbutton.fragments.TermsConfigFragment;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.ButtonActionImpl;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.ButtonActionService;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.Flic2ButtonService;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.service.ServiceFinishedListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import io.flic.flic2libandroid.Flic2Button;
import io.flic.flic2libandroid.Flic2Manager;
import io.flic.flic2libandroid.Flic2ScanCallback;
import io.flic.poiclib.FlicButton;
import io.flic.poiclib.FlicManager;
import io.flic.poiclib.FlicScanWizard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is in charge of handling the association with the button:
 * it starts the Flic button services and runs the scan, pairing
 * and action assignment for the button.
 */
public class ConfigurationActivity extends RenvaTroActivity {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult; a
     * result arriving with any other code finishes the activity instead of scanning.
     */
    private static final int CASE_SUCCESS_PERMISSIONS = 2;
    static final String TAG = ConfigurationActivity.class.getSimpleName();
    /**
     * Computed once when the class is initialized, so every log entry written from this class
     * reuses the same value; each call passes its first 8 characters and characters 8 to 13 as
     * separate fields, which needs a string of at least 14 characters.
     */
    static String date = ToolBox.getLogDateString();
    /**
     * Pager holding the terms, pre-pairing and pairing pages; touches on it are consumed, so only
     * Next and the back key change the page.
     */
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Next moves the pager forward by one page and is hidden on the pairing page.
     */
    private AppCompatButton buttonNext;
    /**
     * Cancel is disabled when a scan starts and enabled again once either library reports a
     * discovered button.
     */
    private AppCompatButton buttonCancel;
    /**
     * Status text and hint shown during pairing; unlike the two buttons, these are looked up in
     * scanNewButton, not in findAndInitViews.
     */
    private TextView estado, pressOneTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Reapplies the stored language before the layout is inflated, so the strings loaded below
        // come out in that language.
        RenvaTroApplication.getAppContext().setLanguage(RenvaTroApplication.getAppContext().getLanguage());

        // From API 26 a background app may not start a plain service, so both services are started
        // as foreground services there; the platform then expects each of them to call
        // startForeground shortly after.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(getApplicationContext(), FlicButtonService.class));
            startForegroundService(new Intent(getApplicationContext(), Flic2ButtonService.class));
        }
        else {
            // Both services are started before the scan, since it is not yet known which library
            // will find the button.
            startService(new Intent(getApplicationContext(), FlicButtonService.class));
            startService(new Intent(getApplicationContext(), Flic2ButtonService.class));
        }

        // The layout must be set before findAndInitViews, which looks up the pager and the buttons
        // in it.
        setContentView(R.layout.config_bt_activity);
        setBackgroundImage();
        findAndInitViews();
    }

    /**
     * Called when the pager reaches page 1. On API 31 and later both runtime Bluetooth permissions
     * are needed; if either is denied, both are requested and the scan waits for
     * onRequestPermissionsResult. On older versions, or when both are already granted, the scan
     * starts at once.
     */
    private void requestBluetoothPermissions(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                "android.permission.BLUETOOTH_CONNECT",
                                "android.permission.BLUETOOTH_SCAN"
                                }, CASE_SUCCESS_PERMISSIONS);

                // Returning here keeps the scan from starting before the user has answered the
                // permission dialog.
                return;
            }
        }
        scanNewButton();
    }

    /**
     * CASE_SUCCESS_PERMISSIONS starts the scan when every requested permission was granted, and
     * any other code finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CASE_SUCCESS_PERMISSIONS: {
                // Starting from length > 0 makes an empty result, as when the dialog is dismissed,
                // count as denied.
                boolean granted = grantResults.length > 0;
                // Each result is ANDed in, so one denial is enough: for [GRANTED, DENIED] granted
                // goes true, true, false and no scan starts, while the activity stays open on the
                // pre-pairing page.
                for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
                if (granted) scanNewButton();
                break;
            }
            default:
                finish();
        }
    }


    /**
     * Starts the Flic 2 scan and the legacy scan wizard side by side and sends each found button
     * through the same two-step server check. Both callback sets write to estado, pressOneTime and
     * buttonCancel, and buttonCancel is only set in findAndInitViews, so this method must run
     * after it.
     */
    public void scanNewButton(){

        // The Flic 2 callbacks end either in the server check, when onComplete reports success, or
        // in a status message that leaves the screen open.
        Flic2Manager.getInstance().startScan(new Flic2ScanCallback() {
            // A button the Flic 2 manager already knows only produces a toast and stops the legacy
            // scan; it is not taken through the server check.
            @Override
            public void onDiscoveredAlreadyPairedButton(Flic2Button btn) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.bt_btn_already_connected), Toast.LENGTH_SHORT).show();
                FlicManager.getManager().stopScan();
            }

            // A new Flic 2 button stops the legacy scan, hides the hint, makes Cancel usable again
            // and shows the synchronising text until onComplete arrives.
            @Override
            public void onDiscovered(String bdAddr) {
                FlicManager.getManager().stopScan();
                if (pressOneTime.getVisibility() == View.VISIBLE)
                    pressOneTime.setVisibility(View.GONE);

                buttonCancel.setEnabled(true);
                // Marking the button as not configured means a Cancel or back press during pairing
                // also tells both services to stop.
                BtButtonSharedPreferenceRepository.setPanicButtonConfigured(false);
                estado.setText("Sincronizando...");
            }

            @Override
            public void onConnected() {
            }

            // Only RESULT_SUCCESS leads to the server check; subCode is not read.
            @Override
            public void onComplete(int scanResult, int subCode, final Flic2Button btn2Temp) {
                if (scanResult == Flic2ScanCallback.RESULT_SUCCESS) {

                    // The first request asks for the button the server has on record for this
                    // device, passing the server address from RenvaTroApplication and the value
                    // from ToolBox.getDeviceImei; the reply is read as a JSON object with a total
                    // count and a rows array.
                    ButtonActionService btn2Service = new ButtonActionImpl();
                    btn2Service.getActionByImei(new ServiceFinishedListener() {
                        @Override
                        public void finished(Object result) {
                            try {
                                // The listener delivers an Object; anything other than a String
                                // throws ClassCastException, and bad JSON throws JSONException,
                                // both ending in the outer catch.
                                JSONObject resp = new JSONObject((String)result);

                                // A positive total means the device already has a button on
                                // record, so only the first row is compared with the button just
                                // paired.
                                if( resp.getInt("total") > 0) { // Si hay botones registrados...

                                    // Only row 0 is read; a row that is not a JSONObject throws
                                    // ClassCastException, which the outer catch handles.
                                    JSONObject btnInfo = (JSONObject)resp.getJSONArray("rows").get(0);

                                    String srb_button_uuid = btnInfo.getString("srb_button_uuid");
                                    // Example: a row uuid equal to the new button's uuid means the
                                    // same button was paired again, so its stored action and
                                    // server id are restored; any other uuid means a different
                                    // button is already registered for this device.
                                    if( srb_button_uuid.equals(btn2Temp.getUuid()) ) {
                                        String srb_action = btnInfo.getString("srb_action");
                                        // The numeric Id is stored as a string, so 42 is saved as
                                        // "42".
                                        String Id = String.valueOf(btnInfo.getInt("Id"));
                                        BtButtonSharedPreferenceRepository.setPanicButtonConfigured(true);
                                        BtButtonSharedPreferenceRepository.setBtButtonActionUuid(btn2Temp.getUuid());
                                        BtButtonSharedPreferenceRepository.setBtButtonName(btn2Temp.getName());
                                        BtButtonSharedPreferenceRepository.setBtButtonAction(srb_action);
                                        BtButtonSharedPreferenceRepository.setBtButtonServerId(Id);

                                        estado.setText(getResources().getString(R.string.bt_btn_success_scan));

                                        // Flic2ButtonService was already started in onCreate; this
                                        // sends it another start request after the button details
                                        // have been saved.
                                        startService(new Intent(ConfigurationActivity.this, Flic2ButtonService.class));

                                        startActivity(new Intent(ConfigurationActivity.this, SelectActionBtActivity.class));

                                        // Closing here leaves SelectActionBtActivity on top.
                                        finish();
                                    }
                                    else { // Error al asociar al servidor
                                        // Forgetting the Flic 2 buttons also clears every stored
                                        // button preference, undoing the pairing the library just
                                        // completed.
                                        cleanSyncErrorButtonsFlic2();
                                        Toast.makeText(ConfigurationActivity.this,
                                                "Ya tiene otro boton registrado anteriormente. Por favor, contacte al administrador.",
                                                Toast.LENGTH_SHORT)
                                                .show();
                                        finish();
                                    }
                                }
                                else {

                                    // With no button on record for this device, the second request
                                    // looks the button up by its uuid to see whether another
                                    // device owns it.
                                    btn2Service.getButtonAssociation(new ServiceFinishedListener() {
                                        @Override
                                        public void finished(Object result) {

                                            // Stays false unless the lookup shows the button is
                                            // unowned or owned by this device.
                                            boolean sameDevice = false;
                                            JSONObject resp = null;
                                            try {
                                                resp = new JSONObject((String)result);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Toast.makeText(ConfigurationActivity.this,
                                                        "No se pudo obtener información del botón a emparejar. Reintente.",
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                                finish();
                                            }

                                            try {
                                                if (resp != null) {
                                                    // Example: total 0 means no owner, so the button is
                                                    // accepted; total 1 with a non-empty srb_spimei
                                                    // accepts it only if it equals this device's value;
                                                    // a negative total matches neither branch and the
                                                    // button is rejected.
                                                    if( resp.getInt("total") == 0 )
                                                        sameDevice = true;
                                                    else if ( resp.getInt("total") > 0 ) {
                                                        JSONObject btnInfo = (JSONObject) resp.getJSONArray("rows").get(0);
                                                        String srb_spimei = btnInfo.getString("srb_spimei");
                                                        // An existing row with an empty srb_spimei leaves
                                                        // sameDevice false, so the button is rejected.
                                                        if (srb_spimei != null && !srb_spimei.equals("")){
                                                            String phoneImei = ToolBox.getDeviceImei(ConfigurationActivity.this);
                                                            sameDevice = srb_spimei.equals(phoneImei);
                                                        }
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Toast.makeText(ConfigurationActivity.this,
                                                        "No se pudo obtener información del botón a emparejar. Reintente.",
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                                finish();
                                            }

                                            // This path sets only the flag, uuid and name; unlike
                                            // the first-lookup match, the action and server id
                                            // setters are not called here.
                                            if( sameDevice ) {

                                                BtButtonSharedPreferenceRepository.setPanicButtonConfigured(true);
                                                BtButtonSharedPreferenceRepository.setBtButtonActionUuid(btn2Temp.getUuid());
                                                BtButtonSharedPreferenceRepository.setBtButtonName(btn2Temp.getName());

                                                estado.setText(getResources().getString(R.string.bt_btn_success_scan));

                                                startService(new Intent(ConfigurationActivity.this, Flic2ButtonService.class));

                                                startActivity(new Intent(ConfigurationActivity.this, SelectActionBtActivity.class));
                                            }
                                            else { // Error al asociar al servidor
                                                // Rejecting a button owned elsewhere makes the Flic
                                                // 2 manager forget it and blanks the stored
                                                // configuration.
                                                cleanSyncErrorButtonsFlic2();
                                                Toast.makeText(ConfigurationActivity.this,
                                                        "El botón ya se encuentra emparejado a otro dispositivo.",
                                                        Toast.LENGTH_LONG).show();
                                            }

                                            // Both outcomes close the activity; on acceptance
                                            // SelectActionBtActivity has already been started.
                                            finish();
                                        }

                                        // A failed association request is handled like a
                                        // rejection: buttons forgotten, toast shown, activity
                                        // closed.
                                        @Override
                                        public void error() {
                                            cleanSyncErrorButtonsFlic2();
                                            Toast.makeText(ConfigurationActivity.this,
                                                    "No se pudo obtener información del botón a emparejar. Reintente.",
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                            finish();
                                        }
                                    },
                                    RenvaTroApplication.getAppServerData().getIp(),
                                    RenvaTroApplication.getAppServerData().getPort(),
                                    btn2Temp.getUuid(),
                                    ""
                                    );
                                }

                            } catch (Exception e) {
                                // Any failure while reading the first response ends here,
                                // including a missing key or a first row that is not a JSONObject.
                                // The Flic 2 buttons are forgotten and the activity closes.
                                Toast.makeText(ConfigurationActivity.this,
                                        "No se pudo obtener informacion de su dispositivo. Por favor, reintente.",
                                        Toast.LENGTH_SHORT).show();
                                cleanSyncErrorButtonsFlic2();
                                finish();
                            }
                        }

                        // A failed first request ends the same way as an unreadable reply: toast,
                        // Flic 2 buttons forgotten, activity closed.
                        @Override
                        public void error() {
                            Toast.makeText(ConfigurationActivity.this,
                                    "No se pudo obtener informacion de su dispositivo. Por favor, reintente.",
                                    Toast.LENGTH_SHORT).show();
                            cleanSyncErrorButtonsFlic2();
                            finish();
                        }
                    },
                    RenvaTroApplication.getAppServerData().getIp(),
                    RenvaTroApplication.getAppServerData().getPort(),
                    ToolBox.getDeviceImei(ConfigurationActivity.this),
                    ""
                    );
                } else {
                    // Hubo error al parear
                    if (pressOneTime.getVisibility() == View.VISIBLE)
                        pressOneTime.setVisibility(View.GONE);
                    // On a failed scan result nothing is forgotten and the activity stays open
                    // showing the failure text.
                    estado.setText("Sync Failed");
                }
            }
        });

        // Logged after the Flic 2 scan has been started; the last three log fields are left empty.
        new ReadWriteLog().writeOnLog("FLIC scanNewButton", date.substring(0, 8), date.substring(8, 14),
                "", "", "");
        // Cancel stays disabled until a discovery callback from either library enables it again.
        buttonCancel.setEnabled(false);
        // The status and hint views are assigned here; every scan callback in this method reads
        // them.
        estado = findViewById(R.id.textPairing);

        pressOneTime = findViewById(R.id.textViewPresioneUnaVez);


        // The legacy wizard runs alongside the Flic 2 scan; each library's discovery callback
        // stops the other library's scan.
        FlicManager.getManager().getScanWizard().start(new FlicScanWizard.Callback() {

            // A button in private mode shows the bt_btn_press_seven_seconds text instead of
            // bt_btn_found; both cases continue the same way.
            @Override
            public void onDiscovered(FlicScanWizard flicScanWizard, String buttonAddress, int rssi, boolean isPrivateMode, int advertisementPacketMismatch) {
                // Holds whichever message the private-mode check picks.
                String text = "";
                new ReadWriteLog().writeOnLog("FLIC on Discovered", date.substring(0, 8), date.substring(8, 14),
                        "", "", "");
                // El botón ha sido descubierto
                Flic2Manager.getInstance().stopScan();

                if (isPrivateMode) {
                    new ReadWriteLog().writeOnLog("FLIC priv mode", date.substring(0, 8), date.substring(8, 14),
                            "", "", "");
                    text = getResources().getString(R.string.bt_btn_press_seven_seconds);


                } else {
                    new ReadWriteLog().writeOnLog("FLIC not priv mde", date.substring(0, 8), date.substring(8, 14),
                            "", "", "");
                    text = getResources().getString(R.string.bt_btn_found);
                }

                if (pressOneTime.getVisibility() == View.VISIBLE)
                    pressOneTime.setVisibility(View.GONE);

                // As on the Flic 2 path, Cancel becomes usable again once a button is found.
                buttonCancel.setEnabled(true);
                // As on the Flic 2 path, the button counts as not configured until the server
                // check succeeds, so leaving now stops the services.
                BtButtonSharedPreferenceRepository.setPanicButtonConfigured(false);
                estado.setText(text);
            }

            // Reports the BLE connection to the user and keeps the configured flag false; no
            // server call is made yet.
            @Override
            public void onBLEConnected(FlicScanWizard flicScanWizard, String bdAddr) {
                new ReadWriteLog().writeOnLog("FLIC on ble connected", date.substring(0, 8), date.substring(8, 14),
                        "", "", "");
                BtButtonSharedPreferenceRepository.setPanicButtonConfigured(false);

                if (pressOneTime.getVisibility() == View.VISIBLE)
                    pressOneTime.setVisibility(View.GONE);
                estado.setText(getResources().getString(R.string.bt_btn_connected));
            }

            // Mirrors the Flic 2 onComplete success path, using the legacy button's getButtonUuid,
            // FlicButtonService and cleanSyncErrorButtons in place of their Flic 2 counterparts.
            @Override
            public void onCompleted(FlicScanWizard flicScanWizard, final FlicButton btnTemp) {
                new ReadWriteLog().writeOnLog("FLIC oncompleted", date.substring(0, 8), date.substring(8, 14),
                        "", "", "");
                // Button is now ready to use
                if (pressOneTime.getVisibility() == View.VISIBLE)
                    pressOneTime.setVisibility(View.GONE);
                // Same two-step lookup as the Flic 2 path: first by this device, then, when the
                // device has nothing on record, by the button's uuid.
                ButtonActionService btnService = new ButtonActionImpl();
                btnService.getActionByImei(new ServiceFinishedListener() {
                                               @Override
                                               public void finished(Object result) {
                                                   try {
                                                       // A non-String result or malformed JSON throws here
                                                       // and ends in the outer catch, which forgets the
                                                       // legacy buttons.
                                                       JSONObject resp = new JSONObject((String)result);

                                                       // A positive total means the device's first
                                                       // registered row decides, by uuid comparison,
                                                       // between restoring that button and rejecting the
                                                       // new one.
                                                       if( resp.getInt("total") > 0) { // Si hay botones registrados...

                                                           JSONObject btnInfo = (JSONObject)resp.getJSONArray("rows").get(0);


                                                           String srb_button_uuid = btnInfo.getString("srb_button_uuid");
                                                           // A matching uuid restores the stored action and
                                                           // server id for the legacy button that was paired
                                                           // again.
                                                           if( srb_button_uuid.equals(btnTemp.getButtonUuid()) ) {
                                                               String srb_action = btnInfo.getString("srb_action");
                                                               String Id = String.valueOf(btnInfo.getInt("Id"));
                                                               BtButtonSharedPreferenceRepository.setPanicButtonConfigured(true);
                                                               BtButtonSharedPreferenceRepository.setBtButtonActionUuid(btnTemp.getButtonUuid());
                                                               BtButtonSharedPreferenceRepository.setBtButtonName(btnTemp.getName());
                                                               BtButtonSharedPreferenceRepository.setBtButtonAction(srb_action);
                                                               BtButtonSharedPreferenceRepository.setBtButtonServerId(Id);

                                                               estado.setText(getResources().getString(R.string.bt_btn_success_scan));

                                                               // Sends FlicButtonService, not Flic2ButtonService,
                                                               // another start request, since this button came from
                                                               // the legacy library.
                                                               startService(new Intent(ConfigurationActivity.this, FlicButtonService.class));

                                                               startActivity(new Intent(ConfigurationActivity.this, SelectActionBtActivity.class));

                                                               finish();
                                                           }
                                                           else { // Error al asociar al servidor
                                                               // A mismatch disconnects and forgets all legacy
                                                               // buttons and clears the stored button preferences
                                                               // before closing.
                                                               cleanSyncErrorButtons();
                                                               Toast.makeText(ConfigurationActivity.this,
                                                                       "Ya tiene otro boton registrado anteriormente. Por favor, contacte al administrador.",
                                                                       Toast.LENGTH_SHORT)
                                                                       .show();
                                                               finish();
                                                           }
                                                       }
                                                       else {

                                                           // The association lookup is keyed by the legacy
                                                           // button's uuid.
                                                           btnService.getButtonAssociation(new ServiceFinishedListener() {
                                                                                               @Override
                                                                                               public void finished(Object result) {

                                                                                                   boolean sameDevice = false;
                                                                                                   JSONObject resp = null;
                                                                                                   try {
                                                                                                       resp = new JSONObject((String)result);
                                                                                                   } catch (JSONException e) {
                                                                                                       e.printStackTrace();
                                                                                                       Toast.makeText(ConfigurationActivity.this,
                                                                                                               "No se pudo obtener información del botón a emparejar. Reintente.",
                                                                                                               Toast.LENGTH_SHORT)
                                                                                                               .show();
                                                                                                       finish();
                                                                                                   }

                                                                                                   try {
                                                                                                       if (resp != null) {
                                                                                                           // Same ownership rule as the Flic 2 path: total 0
                                                                                                           // accepts, a matching non-empty srb_spimei accepts,
                                                                                                           // anything else rejects.
                                                                                                           if( resp.getInt("total") == 0 )
                                                                                                               sameDevice = true;
                                                                                                           else if ( resp.getInt("total") > 0 ) {
                                                                                                               JSONObject btnInfo = (JSONObject) resp.getJSONArray("rows").get(0);
                                                                                                               String srb_spimei = btnInfo.getString("srb_spimei");
                                                                                                               if (srb_spimei != null && !srb_spimei.equals("")){
                                                                                                                   String phoneImei = ToolBox.getDeviceImei(ConfigurationActivity.this);
                                                                                                                   sameDevice = srb_spimei.equals(phoneImei);
                                                                                                               }
                                                                                                           }
                                                                                                       }
                                                                                                   } catch (JSONException e) {
                                                                                                       e.printStackTrace();
                                                                                                       Toast.makeText(ConfigurationActivity.this,
                                                                                                               "No se pudo obtener información del botón a emparejar. Reintente.",
                                                                                                               Toast.LENGTH_SHORT)
                                                                                                               .show();
                                                                                                       finish();
                                                                                                   }

                                                                                                   if( sameDevice ) {

                                                                                                       // Accepted without setting the action and server id,
                                                                                                       // as on the Flic 2 path.
                                                                                                       BtButtonSharedPreferenceRepository.setPanicButtonConfigured(true);
                                                                                                       BtButtonSharedPreferenceRepository.setBtButtonActionUuid(btnTemp.getButtonUuid());
                                                                                                       BtButtonSharedPreferenceRepository.setBtButtonName(btnTemp.getName());

                                                                                                       estado.setText(getResources().getString(R.string.bt_btn_success_scan));

                                                                                                       startService(new Intent(ConfigurationActivity.this, FlicButtonService.class));

                                                                                                       startActivity(new Intent(ConfigurationActivity.this, SelectActionBtActivity.class));
                                                                                                   }
                                                                                                   else { // Error al asociar al servidor
                                                                                                       // Rejected: the legacy library forgets its buttons
                                                                                                       // and the stored configuration is blanked.
                                                                                                       cleanSyncErrorButtons();
                                                                                                       Toast.makeText(ConfigurationActivity.this,
                                                                                                               "El botón ya se encuentra emparejado a otro dispositivo.",
                                                                                                               Toast.LENGTH_LONG).show();
                                                                                                   }

                                                                                                   // Closes in both the accepted and the rejected case.
                                                                                                   finish();
                                                                                               }

                                                                                               @Override
                                                                                               public void error() {
                                                                                                   cleanSyncErrorButtons();
                                                                                                   Toast.makeText(ConfigurationActivity.this,
                                                                                                           "No se pudo obtener información del botón a emparejar. Reintente.",
                                                                                                           Toast.LENGTH_SHORT)
                                                                                                           .show();
                                                                                                   finish();
                                                                                               }
                                                                                           },
                                                                   RenvaTroApplication.getAppServerData().getIp(),
                                                                   RenvaTroApplication.getAppServerData().getPort(),
                                                                   btnTemp.getButtonUuid(),
                                                                   ""
                                                           );
                                                       }



                                                   } catch (Exception e) {
                                                       // Failures while reading the first response land
                                                       // here. The legacy buttons are forgotten and the
                                                       // activity closes.
                                                       Toast.makeText(ConfigurationActivity.this,
                                                               "No se pudo obtener informacion de su dispositivo. Por favor, reintente.",
                                                               Toast.LENGTH_SHORT).show();
                                                       cleanSyncErrorButtons();
                                                       finish();
                                                   }
                                               }

                                               // A failed first request forgets the legacy buttons
                                               // and closes.
                                               @Override
                                               public void error() {
                                                   Toast.makeText(ConfigurationActivity.this,
                                                           "No se pudo obtener informacion de su dispositivo. Por favor, reintente.",
                                                           Toast.LENGTH_SHORT).show();
                                                   cleanSyncErrorButtons();
                                                   finish();
                                               }
                                           },
                        RenvaTroApplication.getAppServerData().getIp(),
                        RenvaTroApplication.getAppServerData().getPort(),
                        ToolBox.getDeviceImei(ConfigurationActivity.this),
                        ""
                );
            }

            @Override
            public void onFailed(FlicScanWizard flicScanWizard, int result) {
                // La conexion del boton ha fallado
            }
        });
    }

    /** A scan still running when the screen goes away stops with it. */
    @Override
    protected void onDestroy() {
        Flic2Manager.getInstance().stopScan();
        FlicManager.getManager().stopScan();
        super.onDestroy();
    }

    /**
     * @param errorCode This is the code for the error that occurred in the pairing.
     * @return String with the error description.
     */
    private String getErrorDetail(int errorCode) {
        String detail;
        // Maps codes 0 to 9 to fixed names; any other value, such as 12, yields "UNKKOWN ERROR
        // CODE 12".
        switch (errorCode) {
            case 0:
                detail = "ALREADY_SCANNING";
                break;
            case 1:
                detail = "BLUETOOTH_OFF";
                break;
            case 2:
                detail = "NO_BUTTONS_FOUND_DURING_SCAN";
                break;
            case 3:
                detail = "ONLY_PRIVATE_BUTTONS_FOUND";
                break;
            case 4:
                detail = "BUTTON_CONNECTION_TIMEOUT";
                break;
            case 5:
                detail = "BUTTON_VERIFY_TIMEOUT";
                break;
            case 6:
                detail = "INTERNET_FAILURE";
                break;
            case 7:
                detail = "INVALID_BUTTON_RESPONSE";
                break;
            case 8:
                detail = "BLUETOOTH_ERROR";
                break;
            case 9:
                detail = "CANCELLED";
                break;
            default:
                detail = "UNKKOWN ERROR CODE " + errorCode;
        }
        return detail;
    }

    @Override
    protected void findAndInitViews() {
        // The buttons are looked up first because the click listeners below are attached to them,
        // and scanNewButton later disables Cancel.
        buttonNext = findViewById(R.id.buttonSettingsNext);
        buttonCancel = findViewById(R.id.buttonSettingsCancel);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next is hidden on the last page; setCurrentItem fires onPageSelected, which
                // updates the buttons for the new page.
                mPager.setCurrentItem((mPager.getCurrentItem()) + 1);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Services are stopped only while no button is configured. A configured button
                // keeps them running after the activity closes.
                if (!BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
                    // Stopping is requested by delivering each service a start intent carrying
                    // Constants.STOP_FOREGROUND_ACTION rather than by calling stopService.
                    Intent flic2ServiceIntent = new Intent(ConfigurationActivity.this, Flic2ButtonService.class);
                    Intent flicServiceIntent = new Intent(ConfigurationActivity.this, FlicButtonService.class);
                    flicServiceIntent.setAction(Constants.STOP_FOREGROUND_ACTION);
                    flic2ServiceIntent.setAction(Constants.STOP_FOREGROUND_ACTION);
                    startService(flicServiceIntent);
                    startService(flic2ServiceIntent);
                }
                // The activity closes whether or not the services were told to stop.
                ConfigurationActivity.this.finish();
            }
        });
        // The list order fixes the page indices that setButtons and onBackPressed rely on: 0
        // terms, 1 pre-pairing, 2 pairing.
        List<Fragment> fragments = getFragments();
        mPager = findViewById(R.id.configPager);
        mPagerAdapter = new ConfigurationPagerAdapter(getSupportFragmentManager(), fragments);
        mPager.setAdapter(mPagerAdapter);
        // Each page change runs setButtons, which is what starts the permission check and the scan
        // on page 1 and clears buttons on page 2.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setButtons();
            }
        });
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                 // consume touches so that swiping does not change the page
                return true;
            }
        });
    }

    /**
     * Page 1 starts the permission check and scan every time it is selected, including when back
     * returns there from page 2. Page 2 hides Next and forgets every button known to both
     * libraries, clearing the stored preferences.
     */
    private void setButtons() {
        switch (mPager.getCurrentItem()) {
            case 1:
                buttonNext.setVisibility(View.VISIBLE);
                buttonNext.setEnabled(true);
                buttonNext.setText("Siguiente");
                buttonCancel.setText("Cancelar");
                requestBluetoothPermissions();
                break;
            case 2:
                buttonNext.setVisibility(View.GONE);
                buttonNext.setEnabled(false);
                // When a library knows no buttons, its cleanup loop does nothing and the stored
                // preferences are left untouched.
                cleanSyncErrorButtonsFlic2();
                cleanSyncErrorButtons();
                break;
            case 3:
                break;
            // Page 0 and any index not listed above restore Next and the default labels.
            default:
                buttonNext.setVisibility(View.VISIBLE);
                buttonNext.setEnabled(true);
                buttonNext.setText("Siguiente");
                buttonCancel.setText("Cancelar");
        }
    }

    /**
     * This returns the fragment that will be
     * set in the viewPager.
     *
     * @return list with the fragments in the configuration.
     */
    private List<Fragment> getFragments() {
        // The order here fixes the page indices used by setButtons and onBackPressed.
        List<Fragment> fList = new ArrayList<Fragment>();
        fList.add(TermsConfigFragment.newInstance());
        fList.add(PrePairingFragment.newInstance());
        fList.add(PairingFragment.newInstance());
        return fList;
    }

    /**
     * This handles to finish the activity with some actions
     * like finish the search service.
     */
    @Override
    public void onBackPressed() {
        // Back on the first page leaves the activity; on any later page it steps back one page,
        // which runs setButtons for that page.
        if (mPager.getCurrentItem() == 0) {
            // As with Cancel, the services are told to stop only when no button is configured.
            if (!BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
                Intent flicServiceIntent = new Intent(this, FlicButtonService.class);
                flicServiceIntent.setAction(Constants.STOP_FOREGROUND_ACTION);
                startService(flicServiceIntent);

                Intent flic2ServiceIntent = new Intent(ConfigurationActivity.this, Flic2ButtonService.class);
                flic2ServiceIntent.setAction(Constants.STOP_FOREGROUND_ACTION);
                startService(flic2ServiceIntent);
            }
            super.onBackPressed();
        } else
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
    }

    /**
     * This method is helpful to clear all the paired button
     * when a paring fail occurs.
     */
    private void cleanSyncErrorButtonsFlic2() {
        // Repeats until the manager reports no buttons. The stored button preferences are cleared
        // once per button, even when forgetButton throws. The caller decides whether the activity
        // closes.
        while (Flic2Manager.getInstance().getButtons().size() > 0) {
            // Iterates the list returned at this moment; after the pass the while condition asks
            // the manager again.
            for (Flic2Button btn : Flic2Manager.getInstance().getButtons()) {
                try {
                    Flic2Manager.getInstance().forgetButton(btn);
                    loading.dismiss();
                } catch (Exception ex) {
                    new ReadWriteLog().writeOnLog("FLIC error clean forget " + ex.getMessage(), date.substring(0, 8), date.substring(8, 14),
                            "", "", "");
                    loading.dismiss();
                }
                // The preferences are reset inside the loop, so they change only when the manager
                // listed at least one button; with no buttons the stored configuration stays as it
                // was.
                BtButtonSharedPreferenceRepository.setBtButtonAction("");
                BtButtonSharedPreferenceRepository.setPanicButtonConfigured(false);
                BtButtonSharedPreferenceRepository.setBtButtonActionUuid("");
                BtButtonSharedPreferenceRepository.setBtButtonName("");
                BtButtonSharedPreferenceRepository.setBtButtonServerId("");
            }
        }
    }

    /**
     * This is used for disconecting the buttons
     * that have been vinculated because of an error
     * received in the paring process.
     */
    private void cleanSyncErrorButtons() {
        // Logs the start of the cleanup with the class-wide date value.
        new ReadWriteLog().writeOnLog("FLIC start clean", date.substring(0, 8), date.substring(8, 14),
                "", "", "");
        try {
            // Failures of disconnectAll, before and after the forget loop, are only logged and do
            // not stop the cleanup.
            FlicManager.getManager().disconnectAll();
        } catch (Exception ex) {
            new ReadWriteLog().writeOnLog("FLIC error clean disconnectall " + ex.getMessage(), date.substring(0, 8), date.substring(8, 14),
                    "", "", "");
        }
        // Same loop as in cleanSyncErrorButtonsFlic2, applied to the legacy known buttons.
        while (FlicManager.getManager().getKnownButtons().size() > 0) { // Loop through all the now derecognized buttons
            // Each pass forgets the legacy buttons listed now; the while loop re-reads
            // getKnownButtons until it returns an empty list.
            for (FlicButton btn : FlicManager.getManager().getKnownButtons()) {
                try {
                    FlicManager.getManager().forgetButton(btn);
                    loading.dismiss();
                } catch (Exception ex) {
                    new ReadWriteLog().writeOnLog("FLIC error clean forget " + ex.getMessage(), date.substring(0, 8), date.substring(8, 14),
                            "", "", "");
                    loading.dismiss();
                }
                // As in the Flic 2 cleanup, preferences are cleared only when at least one legacy
                // button was known.
                BtButtonSharedPreferenceRepository.setBtButtonAction("");
                BtButtonSharedPreferenceRepository.setPanicButtonConfigured(false);
                BtButtonSharedPreferenceRepository.setBtButtonActionUuid("");
                BtButtonSharedPreferenceRepository.setBtButtonName("");
                BtButtonSharedPreferenceRepository.setBtButtonServerId("");
            }
        }
        try {
            // A second disconnectAll runs after the buttons are forgotten; like the first, a
            // failure is logged and ignored.
            FlicManager.getManager().disconnectAll();
        } catch (Exception ex) {
            new ReadWriteLog().writeOnLog("FLIC error clean disconnectall " + ex.getMessage(), date.substring(0, 8), date.substring(8, 14),
                    "", "", "");
        }
    }

}
