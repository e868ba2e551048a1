/*
 * Logs in with a name and phone, prefilled from the first step's extras. On a known account it
 * stores them with the login response and opens TermsActivity. The login runs through LoginUseCase
 * on the io scheduler with replies on the main thread. A null smartPanic in the reply keeps the
 * user here with a no-account message, and a failure shows the login error. Back returns to
 * ConnectionFirstStepActivity.
 */
package com.renvatro.android.smartpanicsNG.features.connection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.login.LoginUseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep.ConnectionFirstStepActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.TermsActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class ConnectionSecondStepActivity extends RenvaTroActivity {
    private AppCompatEditText inputName;
    private AppCompatEditText inputPhone;
    private View layLoading;
    /**
     * One instance for the activity's whole life, reused by every login attempt and disposed in
     * onDestroy.
     */
    private final LoginUseCase loginUseCase = new LoginUseCase(Schedulers.io(), AndroidSchedulers.mainThread());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connection_second_step_activity);
        setBackgroundImage();
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        layLoading = findViewById(R.id.view_loading);
        inputName = findViewById(R.id.inputName);
        inputPhone = findViewById(R.id.inputPhone);
        String name = getIntent().getStringExtra("name");
        String phone = getIntent().getStringExtra("phone");
        // A missing extra leaves its field as the layout has it.
        if (name != null) inputName.setText(name);
        if (phone != null) inputPhone.setText(phone);
        AppCompatButton buttonLogin = findViewById(R.id.buttonLogin);
        buttonLogin.setOnClickListener(v -> login());
    }

    private void login() {
        final String name = inputName.getText().toString().trim();
        final String phone = inputPhone.getText().toString().trim();
        // Both trimmed fields are required; nothing is sent otherwise.
        if (name.isEmpty() || phone.isEmpty()) {
            Toast.makeText(this, R.string.sc_fill_name_phone, Toast.LENGTH_LONG).show();
            return;
        }
        layLoading.setVisibility(View.VISIBLE);
        loginUseCase.setLoginBody(new LoginBody(name, phone));
        loginUseCase.execute(new DisposableObserver<LoginResponse>() {
            @Override
            public void onNext(LoginResponse loginResponse) {
                // Loading is hidden first so that every reply clears it, including a reply with no
                // account.
                layLoading.setVisibility(View.GONE);
                // A null smartPanic ends here: nothing is stored and the screen stays open for
                // another try.
                if (loginResponse.getSmartPanic() == null) {
                    Toast.makeText(ConnectionSecondStepActivity.this, R.string.no_account, Toast.LENGTH_LONG).show();
                    return;
                }
                // The trimmed name and phone typed here are stored, not the extras received.
                RenvaTroApplication.getAppServerData().setName(name);
                RenvaTroApplication.getAppServerData().setPhone(phone);
                RenvaTroApplication.getAppContext().setLoginResponse(loginResponse, true);
                Intent intent = new Intent(ConnectionSecondStepActivity.this, TermsActivity.class);
                // finish() takes this screen off the back stack once Terms opens.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                layLoading.setVisibility(View.GONE);
                Toast.makeText(ConnectionSecondStepActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
            }

            // All handling is in onNext and onError; completion needs no action.
            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always restarts the first step with CLEAR_TOP and closes this screen, dropping what
        // was typed.
        startActivity(new Intent(this, ConnectionFirstStepActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Disposed before super.onDestroy(), so the pending login ends with the activity.
        loginUseCase.dispose();
        super.onDestroy();
    }
}
