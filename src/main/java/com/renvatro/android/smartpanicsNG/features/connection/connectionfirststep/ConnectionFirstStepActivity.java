/*
 * Runs the first step of linking the app to a server: the user types a host and port, scans a QR
 * code, or, when the build's provider id resource is above zero, picks a country and then a
 * provider from lists fetched over the network. Retrofit callbacks fill the country spinner and
 * the shared providerList. The provider button sends that list as JSON to a picker, and
 * onActivityResult copies the chosen host and port into the input fields. The associate button
 * tests the normalized address through an RxJava observer kept in a CompositeDisposable, and on
 * success stores the server data and starts the next screen. The fields are saved to login
 * preferences on each stop and restored, when non-empty, on each start.
 */
package com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.login.AplicacionPais;
import com.renvatro.android.smartpanicsNG.domain.login.Country;
import com.renvatro.android.smartpanicsNG.domain.provider.Provider;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.LoginParams;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionFirstStepShowDataActivity;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionSecondStepActivity;
import com.renvatro.android.smartpanicsNG.features.connection.adapters.CountrySpinnerAdapter;
import com.renvatro.android.smartpanicsNG.features.connection.qr.QrScannerActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ProviderService;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RetrofitClient;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceManager;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConnectionFirstStepActivity extends RenvaTroActivity {
    private static final String TAG = "@-" + ConnectionFirstStepActivity.class.getSimpleName();
    private AppCompatEditText inputIp;
    private AppCompatEditText inputPuerto;
    private AppCompatSpinner spnCountry;
    private RelativeLayout layLoading;
    private ProviderService providerService;

    private TextView labelSelectCountry;
    private AppCompatButton btnProvider, btnAssociate, btnReadQR, btnNoProvider;
    /**
     * Request code for the provider picker. It differs from QRCODE_REQUEST (1) so that
     * onActivityResult can tell the two results apart.
     */
    private final int PROVIDER_REQUEST = 2;
    private LinearLayout llSelectProvider;
    private RelativeLayout rlButtonAssociate;

    /**
     * Holds the server-test observer so that onDestroy can dispose it and its callbacks stop once
     * the activity is gone.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private static final int QRCODE_REQUEST = 1;

    /**
     * Parsed from the id_provider string resource in onCreate. A value above zero turns on the
     * country and provider flow and sends a successful test to SplashActivity instead of the
     * second step.
     */
    int appId = 0;

    /**
     * Null before any provider lookup and while one is pending, and empty after the placeholder
     * country row is chosen. The provider button opens the picker only when this list is
     * non-empty.
     */
    private List<Provider> providerList = null;
    private final Provider selectProvider = null;
    private AppCompatRadioButton rbProvider;
    private AppCompatRadioButton rbQR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id_provider = this.getString(R.string.id_provider);
        // Integer.parseInt throws NumberFormatException unless the resource holds a plain integer,
        // so it must be digits such as "0", which hides the provider panel.
        appId = Integer.parseInt(id_provider);
        providerService = ServiceGenerator.getProviderService();
        // The layout must be set before findAndInitViews, because every findViewById there reads
        // from it.
        setContentView(R.layout.connection_first_step_activity);
        LoginSharedPreferenceManager.getInstance(this);
        Log.d(TAG, "onCreate");
        setBackgroundImage();
        findAndInitViews();
        checkUserPermissions();
    }

    @Override
    protected void findAndInitViews() {
        layLoading = findViewById(R.id.view_loading);
        inputIp = findViewById(R.id.inputIp);
        inputPuerto = findViewById(R.id.inputPuerto);
        btnAssociate = findViewById(R.id.buttonTest);
        btnReadQR = findViewById(R.id.buttonReadQR);
        btnNoProvider = findViewById(R.id.buttonNoProvider);
        // With appId zero or below, the provider panel is hidden and only manual entry and QR
        // remain; otherwise initSignatureWithIdProvider wires that panel and starts the country
        // request.
        if (appId > 0) {
            initSignatureWithIdProvider();
        } else {
            findViewById(R.id.ll_provider).setVisibility(View.GONE);
        }

        btnAssociate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ip = inputIp.getText().toString().replaceAll(" ", "");
                String port = inputPuerto.getText().toString().replaceAll("[^0-9]", "");
                // Saved before validation, so empty fields also overwrite the stored values.
                saveData(ip, port);
                Log.d(TAG, "Connecting to: " + ip + ":" + port);
                if (!ip.equals("") && !port.equals("")) {
                    // Any host without the substring "http" gets Constants.PROTOCOL_HTTP and "://"
                    // in front; a host containing "http" anywhere is passed on unchanged.
                    if (!ip.contains("http"))
                        ip = Constants.PROTOCOL_HTTP + "://" + ip;
                    testServer(ip, port);
                } else
                    Toast.makeText(ConnectionFirstStepActivity.this, R.string.check_fields, Toast.LENGTH_LONG).show();
            }
        });

        btnReadQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanner opens only when camera permission is already granted; otherwise only
                // a toast appears and no permission is requested here.
                if (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(ConnectionFirstStepActivity.this, Manifest.permission.CAMERA)) {
                    Intent i = new Intent(ConnectionFirstStepActivity.this, QrScannerActivity.class);
                    startActivityForResult(i, QRCODE_REQUEST);
                } else {
                    Toast.makeText(ConnectionFirstStepActivity.this, R.string.permission_denied_android, Toast.LENGTH_LONG).show();
                }
            }
        });

        btnNoProvider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl();
            }
        });
    }


    /**
     * A network failure hides the spinner and tells the user. The fields and the selection panel
     * keep their state.
     */
    Callback<List<Provider>> providerCallback = new Callback<List<Provider>>() {
        // With two or more providers the selection panel is shown; with exactly one the list is
        // stored but the panel's visibility is left as it was. A null or empty body, or an
        // unsuccessful response, clears both fields and hides the panel while keeping its space
        // (INVISIBLE).
        @Override
        public void onResponse(Call<List<Provider>> call, Response<List<Provider>> response) {
            showLoading(false);
            if (response.isSuccessful()) {
                providerList = response.body();
                if (providerList != null && !providerList.isEmpty()) {
                    if (providerList.size() != 1) {
                        llSelectProvider.setVisibility(View.VISIBLE);
                    }
                } else {
                    inputIp.setText("");
                    inputPuerto.setText("");
                    Toast.makeText(ConnectionFirstStepActivity.this, R.string.login_error, Toast.LENGTH_SHORT).show();
                    llSelectProvider.setVisibility(View.INVISIBLE);
                }
            } else {
                Toast.makeText(ConnectionFirstStepActivity.this, R.string.login_error, Toast.LENGTH_SHORT).show();
                inputIp.setText("");
                inputPuerto.setText("");
                llSelectProvider.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onFailure(Call<List<Provider>> call, Throwable t) {
            showLoading(false);
            Toast.makeText(ConnectionFirstStepActivity.this, R.string.login_error, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
     */
    public void showLoading(boolean show) {
        if (show) {
            layLoading.setVisibility(View.VISIBLE);
        } else {
            layLoading.setVisibility(View.GONE);
        }
    }

    /**
     * countryCallback hides this overlay again on every outcome.
     */
    private void getCountries() {
        showLoading(true);
        providerService.getCountriesByAppId(String.valueOf(appId)).enqueue(countryCallback);
    }

    /**
     * Runs only when appId is above zero, so spnCountry, btnProvider, labelSelectCountry and
     * llSelectProvider are set only in that mode. providerCallback and populateCountry use them,
     * and both are reached only through the country request started here.
     */
    private void initSignatureWithIdProvider() {
        labelSelectCountry = findViewById(R.id.tx_select_provider_label);
        spnCountry = findViewById(R.id.spnCountry);
        btnProvider = findViewById(R.id.btnProvider);
        rlButtonAssociate = findViewById(R.id.rl_buttonTest);
        llSelectProvider = findViewById(R.id.ll_select_provider);

        // The list travels to SelectProviderActivity as a Gson JSON string together with appId,
        // and the choice comes back under PROVIDER_REQUEST.
        btnProvider.setOnClickListener(view -> {
            if (providerList != null && !providerList.isEmpty()) {
                Intent intent = new Intent(this, SelectProviderActivity.class);
                Gson gson = new Gson();
                String jsonListProvider = gson.toJson(providerList);
                intent.putExtra(SelectProviderActivity.Companion.getEXTRA_ITEMS(), jsonListProvider);
                intent.putExtra(SelectProviderActivity.Companion.getEXTRA_PAIS(), appId);
                startActivityForResult(intent, PROVIDER_REQUEST);
            } else
                Toast.makeText(this, R.string.login_error, Toast.LENGTH_SHORT).show();

        });

        // Three labels are formatted in turn through one reused variable, with the app name
        // filling the format specifier of each string resource.
        TextView txSelectCountryLabel = findViewById(R.id.tx_select_provider_label);
        txSelectCountryLabel.setText(String.format(Locale.getDefault(), getString(R.string.provider_label), getString(R.string.app_name)));

        txSelectCountryLabel = findViewById(R.id.tx_select_provider_btn_label);
        txSelectCountryLabel.setText(String.format(Locale.getDefault(), getString(R.string.select_provider_btn_label), getString(R.string.app_name)));

        txSelectCountryLabel = findViewById(R.id.tx_select_btn);
        txSelectCountryLabel.setText(String.format(Locale.getDefault(), getString(R.string.validate_label), getString(R.string.app_name)));

        findViewById(R.id.contenedor).setVisibility(View.GONE);


        LinearLayoutCompat llProvider = findViewById(R.id.ll_provider);
        LinearLayoutCompat llQR = findViewById(R.id.ll_qr);
        rbProvider = findViewById(R.id.rb_provider);
        rbQR = findViewById(R.id.rb_qr);

        // Retrofit delivers the callback on the main thread, so it runs only after the rest of
        // this method has wired the radio buttons and set their state.
        getCountries();

        // The two radio buttons are not in a group, so each one unchecks the other by hand. The
        // chosen panel is drawn opaque and the other at half opacity.
        rbProvider.setOnClickListener(v -> {
            rbQR.setChecked(false);
            btnReadQR.setEnabled(true);
            btnProvider.setEnabled(true);
            btnAssociate.setEnabled(true);
            spnCountry.setEnabled(true);
            llQR.setAlpha(0.5f);
            llProvider.setAlpha(1);
        });

        rbQR.setOnClickListener(v -> {
            rbProvider.setChecked(false);
            btnProvider.setEnabled(true);
            btnAssociate.setEnabled(true);
            btnReadQR.setEnabled(true);
            spnCountry.setEnabled(true);
            llQR.setAlpha(1);
            llProvider.setAlpha(0.5f);
        });

        // The starting state matches a click on rbProvider: the provider panel is opaque and the
        // QR panel dimmed.
        rbQR.setChecked(false);
        btnReadQR.setEnabled(true);
        btnProvider.setEnabled(true);
        btnAssociate.setEnabled(true);
        spnCountry.setEnabled(true);
        llQR.setAlpha(0.5f);
        llProvider.setAlpha(1);
    }

    /**
     * Callers show the loading overlay first, and providerCallback hides it.
     */
    private void getProviders(String pais, String id_app) {
        // The previous country's providers go, so a failed request leaves none to offer.
        providerList = null;
        providerService.getProvidersByCountry(pais, id_app).enqueue(providerCallback);
    }

    /**
     * With one country, the spinner and its label are hidden and that country's providers load at
     * once. Otherwise a placeholder row is inserted at index 0, so the list from the response must
     * accept add, and providers load when a country is chosen.
     */
    private void populateCountry(Country country) {
        final List<AplicacionPais> countryList = country.getAplicacionPaises();
        if (validateIfThereIsOnlyOneCountry(countryList)) {
            spnCountry.setVisibility(View.GONE);
            labelSelectCountry.setVisibility(View.GONE);
            btnProvider.setEnabled(true);
            AplicacionPais aplicacionPais = countryList.get(0);
            showLoading(true);
            getProviders(String.valueOf(aplicacionPais.getIdPais()), String.valueOf(aplicacionPais.getIdApp()));
        } else {
            countryList.add(0, AplicacionPais.getFirstRow(getString(R.string.select_country)));
            final CountrySpinnerAdapter countrySpinnerAdapter = new CountrySpinnerAdapter(
                    ConnectionFirstStepActivity.this,
                    android.R.layout.simple_spinner_item, countryList);
            countrySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnCountry.setAdapter(countrySpinnerAdapter);
            spnCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    btnProvider.setText(R.string.select_provider_btn_text);
                    // Index 0 is the placeholder, so real countries start at 1; choosing position
                    // 2 fetches providers for countryList.get(2), the second real country. Android
                    // also reports the first selection after setAdapter, so the placeholder branch
                    // runs once at the start: it sets an immutable empty providerList and clears
                    // both fields.
                    if (position > 0) {
                        btnProvider.setEnabled(true);
                        AplicacionPais aplicacionPais = countryList.get(position);
                        showLoading(true);
                        getProviders(String.valueOf(aplicacionPais.getIdPais()), String.valueOf(aplicacionPais.getIdApp()));
                    } else {
                        providerList = Collections.emptyList();
                        inputIp.setText("");
                        inputPuerto.setText("");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }


    /**
     * Exactly one entry. An empty list takes the spinner branch and shows only the placeholder
     * row.
     */
    private boolean validateIfThereIsOnlyOneCountry(List<AplicacionPais> countryList) {
        return countryList.size() == 1;
    }

    /**
     * A successful response with a null body leaves the screen as it is and shows no message.
     * Unsuccessful responses and failures show login_error. The overlay is hidden on every path.
     */
    Callback<Country> countryCallback = new Callback<Country>() {
        @Override
        public void onResponse(Call<Country> call, Response<Country> response) {
            showLoading(false);
            if (response.isSuccessful()) {
                Country country = response.body();
                if (country != null) {
                    populateCountry(country);
                }
            } else {
                Toast.makeText(ConnectionFirstStepActivity.this, R.string.login_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Call<Country> call, Throwable t) {
            Toast.makeText(ConnectionFirstStepActivity.this, R.string.login_error, Toast.LENGTH_SHORT).show();
            showLoading(false);
        }
    };


    public void testServer(String ip, String port) {
        // creates and execute the use case
        showLoading(true);
        DisposableSingleObserver<String> observer = new DisposableSingleObserver<String>() {
            @Override
            public void onSuccess(String s) {
                showLoading(false);
                // update retrofit & servies
                RetrofitClient.restartRetrofit();
                ServiceGenerator.restartServices();
                RenvaTroApplication.getAppServerData().setIp(ip);
                // The port holds only digits here, so parseInt succeeds up to Integer.MAX_VALUE
                // and throws NumberFormatException for larger numbers.
                RenvaTroApplication.getAppServerData().setPort(Integer.parseInt(port));
                Intent intent = new Intent(ConnectionFirstStepActivity.this,
                        ConnectionSecondStepActivity.class);
                // In provider mode the language is marked as set and the flow goes to
                // SplashActivity; otherwise it goes to ConnectionSecondStepActivity. CLEAR_TOP
                // together with finish removes this screen from the back stack.
                if (appId > 0) {
                    FirstConfigSharedPreferenceRepository.setLanguageAppSetted (true);
                    intent = new Intent(ConnectionFirstStepActivity.this,
                            SplashActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                showLoading(false);
                Toast.makeText(ConnectionFirstStepActivity.this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
            }
        };

        TestServerUseCase.execute(ip + ":" + port, observer);
        // Added right after execute so that onDestroy disposes a pending test.
        mCompositeDisposable.add(observer);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After dispose, RxJava disposes anything later added to this CompositeDisposable
        // immediately.
        mCompositeDisposable.dispose();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Uses the same normalization as the associate button, so the stored values match what a
        // test would send.
        saveData(inputIp.getText().toString().replaceAll(" ", ""),
                inputPuerto.getText().toString().replaceAll("[^0-9]", ""));
    }


    private void saveData(final String ip, final String port) {
        LoginSharedPreferenceRepository.setIp(ip);
        LoginSharedPreferenceRepository.setPort(port);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restore the previously entered data
        String ip = LoginSharedPreferenceRepository.getIp();
        String port = LoginSharedPreferenceRepository.getPort();
        // A stored empty string leaves the field with whatever it already holds.
        if (!ip.isEmpty()) inputIp.setText(ip);
        if (!port.isEmpty()) inputPuerto.setText(port);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case QRCODE_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // The scanner returns its text under "code". Only when parseCode yields both a
                    // host and a port are all the parsed fields forwarded to
                    // ConnectionFirstStepShowDataActivity, tagged with from_activity; otherwise
                    // this screen stays as it is. data is read without a null check whenever the
                    // result is RESULT_OK.
                    String code = data.getStringExtra("code");
                    LoginParams loginParams = LoginParams.parseCode(code);
                    if (!loginParams.getIp().isEmpty() &&
                            !loginParams.getPort().isEmpty()) {
                        Intent intent = new Intent(this,
                                ConnectionFirstStepShowDataActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("protocol", loginParams.getProtocol());
                        intent.putExtra("ip", loginParams.getIp());
                        intent.putExtra("port", loginParams.getPort());
                        intent.putExtra("name", loginParams.getName());
                        intent.putExtra("phone", loginParams.getPhone());
                        intent.putExtra("accountId", loginParams.getAccountId());
                        intent.putExtra("grupoId", loginParams.getGroupId());
                        intent.putExtra("from_activity", "act_first_step");
                        RetrofitClient.restartRetrofit();
                        ServiceGenerator.restartServices();
                        startActivity(intent);
                        finish();
                    }
                }
                break;
            case PROVIDER_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the chosen provider as JSON. Gson returns null for a null
                    // string, so an absent extra changes nothing. Otherwise the provider's host
                    // and port fill the fields, its name fills the tx_choiseOpt label, and its
                    // dealer is stored for later steps.
                    final String json_provider = data
                            .getStringExtra(SelectProviderActivity.Companion.getEXTRA_PROVIDER());
                    Gson gson = new Gson();
                    final Provider selectProvider = gson.fromJson(json_provider,
                            Provider.class);
                    if (selectProvider != null) {
                        inputIp.setText(selectProvider.getIp());
                        inputPuerto.setText(String.valueOf(selectProvider.getPuerto()));

                        TextView txSelectCountryLabel = findViewById(R.id.tx_choiseOpt);
                        txSelectCountryLabel.setText(String.format(Locale.getDefault(), getString(R.string.validate_label), selectProvider.getNombre()));

                        btnAssociate.setEnabled(true);

                        FirstConfigSharedPreferenceRepository.setDealer(selectProvider.getDealer());

                    }
                }
                break;
        }
    }

    /**
     * Opens a web page in an external app, with the branch chosen by the app language code "es".
     * When no app can handle the link, the ActivityNotFoundException is only printed.
     */
    public void openUrl() {
        try {
            if (RenvaTroApplication.getAppContext().getLanguage().getCode().equals("es")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
                startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Back clears the application's server host to "" and its port to 0 before closing, so leaving
     * this screen drops any server set earlier.
     */
    @Override
    public void onBackPressed() {
        RenvaTroApplication.getAppServerData().setIp("");
        RenvaTroApplication.getAppServerData().setPort(0);
        finish();
    }
}
