/*
 * Shows the service agreement and a second terms text, then records whether the user accepts or
 * declines. onCreate finds and styles the views, attaches click handlers, creates the login use
 * case and calls getTerms. getTerms sends a login request built from the stored server name and
 * phone, and its response supplies the agreement text. On success, getRenvaTroTerms loads the
 * second text and reveals the terms block. Accepting writes first-config flags and opens the PIN
 * login or home screen, while declining clears app data and returns to the splash screen.
 * onDestroy disposes the login use case and any terms observer.
 */
package com.renvatro.android.smartpanicsNG.features.flowinit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.MyBaseActivity;
import com.renvatro.android.smartpanicsNG.features.common.login.LoginUseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.pin.LoginActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class TermsActivity extends MyBaseActivity {

    static final String TAG = TermsActivity.class.getSimpleName();

    /**
     * Holds the second terms text delivered by GetRenvaTroTermsUseCase, separate from mTxtTerms,
     * which holds the agreement from the login response.
     */
    private TextView RenvaTroTerms;
    private TextView mTxtTerms;
    private AppCompatButton mBtnDecline;
    private AppCompatButton mBtnNext;
    private AppCompatButton mBtnRetry;
    private LinearLayout mLayBtns;
    private ScrollView mLayTerms;
    private RelativeLayout mLayRetry;
    private LoginUseCase mLoginUseCase;
    /**
     * Kept as a field so onDestroy can dispose a pending terms request; it stays null until
     * getRenvaTroTerms has run at least once.
     */
    private DisposableSingleObserver<String> termsObserver;
    private View separador1, separador2;
    private CheckBox checkboxPP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_terms);
        setBackgroundImage();

        findAndInitViews();
        attachEvents();

        // Must be created before getTerms, which executes it, and before onDestroy, which disposes
        // it without a null check.
        mLoginUseCase = new LoginUseCase(Schedulers.io(), AndroidSchedulers.mainThread());

        getTerms();
    }

    protected void findAndInitViews() {
        RenvaTroTerms = findViewById(R.id.RenvaTroTerms);
        mTxtTerms = findViewById(R.id.terms);
        mBtnDecline = findViewById(R.id.act_terms_btn_decline);
        mBtnNext = findViewById(R.id.act_terms_btn_accept);
        mBtnRetry = findViewById(R.id.btn_retry);
        mLayRetry = findViewById(R.id.view_retry);
        mLayTerms = findViewById(R.id.act_terms_view_terms);
        mLayBtns = findViewById(R.id.act_terms_lay_btns);
        separador1 = findViewById(R.id.view_separador1);
        separador2 = findViewById(R.id.view_separador2);
        checkboxPP = findViewById(R.id.checkbox_pp);
        // Accept and decline appear only while terms have not yet been set; once accepted, the
        // screen shows the texts read-only with no way to accept or decline again.
        if (FirstConfigSharedPreferenceRepository.isTermsAppNotSetted()) {
            mBtnNext.setVisibility(View.VISIBLE);
            mBtnDecline.setVisibility(View.VISIBLE);
        } else {
            mBtnNext.setVisibility(View.GONE);
            mBtnDecline.setVisibility(View.GONE);
        }

        TextView title = findViewById(R.id.textView5);
        title.setTextColor(Color.parseColor(this.getString(R.string.text_color)));
        mTxtTerms.setTextColor(Color.parseColor(this.getString(R.string.text_color)));
        RenvaTroTerms.setTextColor(Color.parseColor(this.getString(R.string.text_color)));
    }

    private void attachEvents() {
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks terms, first configuration and language as done in one step, so later
                // launches treat the initial setup flow as finished.
                FirstConfigSharedPreferenceRepository.setTermsAppNotSetted(false);
                FirstConfigSharedPreferenceRepository.setFirstConfigAppFinished(true);
                FirstConfigSharedPreferenceRepository.setLanguageAppSetted(true);
                //acceptedLicenseVersion
                if (!RenvaTroApplication.getAppConfigData().getLicenseVersion().isEmpty()) {
                    FirstConfigSharedPreferenceRepository.setLicenseVersionAccepted(RenvaTroApplication.getAppConfigData().getLicenseVersion());
                }

                new ReadWriteLog().writeOnLog("AGREEMENT ACCEPTED");

                // The PIN screen opens only when a non-empty PIN is stored and
                // getPinApplicationStarts returns exactly 1. For example, PIN "1234" with a value
                // of 0 still goes straight to HomeActivity.
                if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("") && RenvaTroApplication.getAppContext().getPinApplicationStarts() == 1) {
                    Intent intent = new Intent(TermsActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(TermsActivity.this, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                // finish() does not end this method, so these calls still run after the next
                // activity is started.
                RenvaTroApplication.getAppContext().checkStartGeoLocationReportService();
                RenvaTroApplication.getAppContext().checkSosOnPowerButton();
                RenvaTroApplication.getAppContext().setLasttimeTermsChecked(System.currentTimeMillis());
            }
        });
        mBtnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ReadWriteLog().writeOnLog("AGREEMENT DECLINED");
                // App data is cleared before the splash screen starts, so the splash screen sees
                // the wiped state.
                RenvaTroApplication.getAppContext().clearData();

                Intent i = new Intent(TermsActivity.this, SplashActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry repeats the whole chain, so the login request is sent again before the
                // second terms text is requested.
                getTerms();
            }
        });
    }

    /**
     * The terms, buttons, separators and checkbox are shown or hidden together, so a partly loaded
     * screen never shows the accept controls.
     */
    private void showTerms(boolean value) {
        if (value) {
            mLayTerms.setVisibility(View.VISIBLE);
            mLayBtns.setVisibility(View.VISIBLE);
            separador1.setVisibility(View.VISIBLE);
            separador2.setVisibility(View.VISIBLE);
            checkboxPP.setVisibility(View.VISIBLE);
        } else {
            mLayTerms.setVisibility(View.GONE);
            mLayBtns.setVisibility(View.GONE);
            separador1.setVisibility(View.GONE);
            separador2.setVisibility(View.GONE);
            checkboxPP.setVisibility(View.GONE);
        }
    }

    private void showRetry(boolean value) {
        if (value) {
            mLayRetry.setVisibility(View.VISIBLE);
        } else {
            mLayRetry.setVisibility(View.GONE);
        }
    }

    protected void getTerms() {
        DisposableObserver<LoginResponse> loginObserver;
        // With no server IP the method does nothing: no loading indicator, no retry view and no
        // request.
        if (RenvaTroApplication.getAppServerData().getIp() != null) {
            showRetry(false);
            showLoading();
            loginObserver = new DisposableObserver<LoginResponse>() {
                @Override
                public void onNext(LoginResponse loginResponse) {
                    hideLoading();
                    // A response without a SmartPanic entry only produces a log line and a toast.
                    // The terms block stays hidden, and the retry view stays hidden because it was
                    // cleared before the request.
                    if (loginResponse.getSmartPanic() == null) {
                        new ReadWriteLog().writeOnLog(getResources().getString(R.string.no_account));
                        Toast.makeText(TermsActivity.this, getResources().getString(R.string.no_account), Toast.LENGTH_LONG).show();
                    } else {
                        // The agreement comes from the config section of the login response, and
                        // the second text is requested only after it has been set.
                        mTxtTerms.setText(loginResponse.getConfig().getAGREEMENT());
                        getRenvaTroTerms();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    hideLoading();
                    showRetry(true);
                    Toast.makeText(TermsActivity.this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onComplete() {
                }
            };
            // The body is rebuilt on every call from the current server data, so a retry uses any
            // updated name or phone.
            mLoginUseCase.setLoginBody(new LoginBody(RenvaTroApplication.getAppServerData().getName(), RenvaTroApplication.getAppServerData().getPhone()));
            mLoginUseCase.execute(loginObserver);
        }
    }

    private void getRenvaTroTerms() {
        GetRenvaTroTermsUseCase termsUseCase = new GetRenvaTroTermsUseCase();
        // The field is reassigned on each call, so onDestroy disposes only the most recent terms
        // observer.
        termsUseCase.invoke(termsObserver = new DisposableSingleObserver<String>() {
            @Override
            public void onSuccess(String renvaTroTerms) {
                // A null text is ignored, so the terms block stays hidden and no retry is offered.
                if (renvaTroTerms != null) {
                    RenvaTroTerms.setText(renvaTroTerms);
                    showTerms(true);

                    // The accept button's enabled state follows the checkbox only after the
                    // checkbox is clicked; until then it keeps whatever state the layout gives it.
                    checkboxPP.setOnClickListener(v -> mBtnNext.setEnabled(checkboxPP.isChecked()));
                }
            }

            @Override
            public void onError(Throwable e) {
                // No hideLoading is needed here because onNext already hid the loading indicator
                // before this request started.
                showRetry(true);
                Toast.makeText(TermsActivity.this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        mLoginUseCase.dispose();
        if (termsObserver != null) termsObserver.dispose();
        super.onDestroy();
    }
}
