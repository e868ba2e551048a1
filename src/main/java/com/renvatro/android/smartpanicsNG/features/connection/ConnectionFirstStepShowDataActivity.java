/*
 * Shows the connection data passed in the Intent extras and, on Next, checks the server at the
 * given address before adopting it. connect() saves ip and port to the login preferences, builds
 * the URL and runs TestServerUseCase. Only on success are the address stored in the app's server
 * data, the Retrofit client and services restarted, and the name and phone passed on to
 * ConnectionSecondStepActivity. Back returns to ConnectionFirstStepActivity.
 */
package com.renvatro.android.smartpanicsNG.features.connection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep.ConnectionFirstStepActivity;
import com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep.TestServerUseCase;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RetrofitClient;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceManager;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import io.reactivex.observers.DisposableSingleObserver;

public class ConnectionFirstStepShowDataActivity extends RenvaTroActivity {
    /**
     * Cleaned values read once in onCreate; they are never null, because extra() turns missing
     * extras into empty strings.
     */
    private String protocol, ip, port, name, phone;
    private View layLoading;
    private DisposableSingleObserver<String> observer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connection_first_step_show_data_activity);
        // The returned instance is discarded; the call is made before connect() uses
        // LoginSharedPreferenceRepository.
        LoginSharedPreferenceManager.getInstance(this);
        Intent intent = getIntent();
        protocol = extra(intent, "protocol");
        ip = extra(intent, "ip").replaceAll(" ", "");
        // Every non-digit is removed, e.g. ":80 80" becomes "8080", so the parseInt in onSuccess
        // sees only digits.
        port = extra(intent, "port").replaceAll("[^0-9]", "");
        name = extra(intent, "name");
        phone = extra(intent, "phone");
        setBackgroundImage();
        findAndInitViews();
    }

    private static String extra(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        return value != null ? value : "";
    }

    @Override
    protected void findAndInitViews() {
        layLoading = findViewById(R.id.view_loading);
        ((TextView) findViewById(R.id.textQrProtocol)).setText(protocol);
        ((TextView) findViewById(R.id.textQrIp)).setText(ip);
        ((TextView) findViewById(R.id.textQrPort)).setText(port);
        ((TextView) findViewById(R.id.textQrName)).setText(name);
        ((TextView) findViewById(R.id.textQrPhone)).setText(phone);
        ((TextView) findViewById(R.id.textQrAccountId)).setText(extra(getIntent(), "accountId"));
        ((TextView) findViewById(R.id.textQrGrupoId)).setText(extra(getIntent(), "grupoId"));
        AppCompatButton buttonNext = findViewById(R.id.buttonQrNext);
        buttonNext.setOnClickListener(v -> connect());
    }

    private void connect() {
        // An empty ip or port, including one emptied by the cleaning in onCreate, stops here
        // before anything is saved.
        if (ip.isEmpty() || port.isEmpty()) {
            Toast.makeText(this, R.string.check_fields, Toast.LENGTH_LONG).show();
            return;
        }
        // Saved before the test and kept even if the test fails; the ip is stored without the
        // scheme added below.
        LoginSharedPreferenceRepository.setIp(ip);
        LoginSharedPreferenceRepository.setPort(port);
        final String url = ip.contains("http") ? ip
                : (protocol.isEmpty() ? Constants.PROTOCOL_HTTP : protocol) + "://" + ip;
        layLoading.setVisibility(View.VISIBLE);
        observer = new DisposableSingleObserver<String>() {
            @Override
            public void onSuccess(String s) {
                layLoading.setVisibility(View.GONE);
                // The server data gets the full URL with its scheme. The Retrofit client and
                // services are restarted only after both values are set.
                RenvaTroApplication.getAppServerData().setIp(url);
                RenvaTroApplication.getAppServerData().setPort(Integer.parseInt(port));
                RetrofitClient.restartRetrofit();
                ServiceGenerator.restartServices();
                Intent intent = new Intent(ConnectionFirstStepShowDataActivity.this, ConnectionSecondStepActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("phone", phone);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                layLoading.setVisibility(View.GONE);
                Toast.makeText(ConnectionFirstStepShowDataActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
            }
        };
        TestServerUseCase.execute(url + ":" + port, observer);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ConnectionFirstStepActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // observer is null if connect() never got past its checks.
        if (observer != null) observer.dispose();
    }
}
