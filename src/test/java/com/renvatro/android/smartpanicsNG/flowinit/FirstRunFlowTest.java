/*
 * Robolectric tests of the first-run path against the shared TestSupport server: splash routing by
 * stored flags, language choice, typing or scanning a server, picking a provider by country, login
 * by name and phone, terms acceptance and the start PIN. next and nextClass read the next started
 * screen without consuming it, after dropping intents with no component, so a later follow can
 * still build that screen. loggedIn writes the stored state of a connected and logged-in user
 * whose terms are not yet accepted, from which the splash goes to the terms. Tests that make the
 * server fail an endpoint restore it in a finally block so that later tests still reach a working
 * server.
 */
package com.renvatro.android.smartpanicsNG.flowinit;

import static com.renvatro.android.smartpanicsNG.TestSupport.follow;
import static com.renvatro.android.smartpanicsNG.TestSupport.server;
import static com.renvatro.android.smartpanicsNG.TestSupport.visibleText;
import static com.renvatro.android.smartpanicsNG.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.TestSupport;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Language;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.LoginParams;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionFirstStepShowDataActivity;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionSecondStepActivity;
import com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep.ConnectionFirstStepActivity;
import com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep.SelectProviderActivity;
import com.renvatro.android.smartpanicsNG.features.connection.qr.QrScannerActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.TermsActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.pin.LoginActivity;
import com.renvatro.android.smartpanicsNG.features.settings.ConfigLanguageActivity;
import com.renvatro.android.smartpanicsNG.features.settings.SettingsActivity;
import com.renvatro.android.smartpanicsNG.home.HomeRun;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RetrofitClient;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class FirstRunFlowTest {

    /** The stand-in is trusted before the app builds its client; Retrofit calls back on the main thread as on a device. */
    @Before
    public void asOnADevice() {
        // Starts the shared server before anything builds a client against its port.
        server();
        String vm = System.getProperty("java.vm.name");
        // Retrofit chooses its platform from java.vm.name when it is first used. Reporting Dalvik
        // just for the first Builder fixes that choice for the run, and the real name is put back
        // at once for all other code.
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
        // Gives work the app enqueues a test WorkManager to run in.
        WorkManagerTestInitHelper.initializeTestWorkManager(RenvaTroApplication.getAppContext());
    }

    /** The next screen started, past the system's permission requests. */
    static Intent next(Activity a) {
        Intent i;
        // Only intents with no component are consumed. The first one with a component stays queued
        // and is returned, or null if the queue empties.
        while ((i = Shadows.shadowOf(a).peekNextStartedActivity()) != null && i.getComponent() == null) {
            Shadows.shadowOf(a).getNextStartedActivity();
        }
        return i;
    }

    static String nextClass(Activity a) {
        Intent i = next(a);
        // Null when no screen with a component was started.
        return i == null ? null : i.getComponent().getClassName();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static Activity splash() {
        // Built with the launcher intent and taken through setup, so the splash's routing runs as
        // soon as it is created.
        return Robolectric.buildActivity(SplashActivity.class, TestSupport.launcherIntent()).setup().get();
    }

    /**
     * Sets the saved server connection, the language flag, Spanish and the user's name and phone
     * without going through the screens.
     */
    static void loggedIn() {
        TestSupport.connectToServer();
        FirstConfigSharedPreferenceRepository.setLanguageAppSetted(true);
        RenvaTroApplication.getAppContext().setLanguage(new Language("Spanish", "es"));
        RenvaTroApplication.getAppServerData().setName("Ana Perez");
        RenvaTroApplication.getAppServerData().setPhone("1155550000");
    }

    @Test
    public void launcherAsksTheLanguageThenTheServer() {
        // follow builds the screen the splash started, here the language picker.
        Activity language = follow(splash());
        assertTrue(language instanceof ConfigLanguageActivity);
        assertTrue(visibleText(language).contains(language.getString(R.string.next)));
        language.findViewById(R.id.checkSpanish).performClick();
        language.findViewById(R.id.buttonNext).performClick();
        // Choosing Spanish and Next stores the language code "es".
        assertEquals("es", RenvaTroApplication.getAppContext().getLanguageSharedPref());
        // The language screen returns to the splash, which now goes on to the first connection
        // step.
        Activity again = follow(language);
        assertTrue(again instanceof SplashActivity);
        assertTrue(follow(again) instanceof ConnectionFirstStepActivity);
    }

    /** English chosen at the first start: the screens that follow are in English; Español chosen in Settings brings Spanish back. */
    @Test
    public void languageChosenAtFirstStartAndInSettingsChangesTheText() {
        Activity language = follow(splash());
        language.findViewById(R.id.checkInglish).performClick();
        language.findViewById(R.id.buttonNext).performClick();
        // Two follows: from the language screen to the splash, then to the first connection step,
        // which must now be in English.
        String first = visibleText(follow(follow(language)));
        // The screen text is the assertion message, so a failure shows what was on screen.
        assertTrue(first, first.contains("Read QR code") && first.contains("I have no provider") && !first.contains("Leer"));
        assertTrue(visibleText(HomeRun.open()).contains("My accounts"));
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(visibleText(settings).contains("LANGUAGE"));
        // The language row in Settings opens the picker.
        settings.findViewById(R.id.viewLenguaje).performClick();
        Activity picker = follow(settings);
        String offered = visibleText(picker);
        // Only English and Spanish are offered.
        assertTrue(offered, offered.contains("English") && offered.contains("Español") && !offered.contains("Français"));
        picker.findViewById(R.id.checkSpanish).performClick();
        picker.findViewById(R.id.buttonNext).performClick();
        // After Spanish is picked, the next screen shows the home text in Spanish only.
        String home = visibleText(follow(picker));
        assertTrue(home, home.contains("Mis cuentas") && !home.contains("My accounts"));
    }

    @Test
    public void splashRoutesByTheFlags() {
        Activity s = splash();
        assertEquals(ConfigLanguageActivity.class.getName(), nextClass(s));
        // With no language stored, the splash opens the language screen marked with
        // CALLED_FROM_FLOW_CONFIG as part of the first-run flow.
        assertTrue(next(s).getBooleanExtra(ConfigLanguageActivity.CALLED_FROM_FLOW_CONFIG, false));
        FirstConfigSharedPreferenceRepository.setLanguageAppSetted(true);
        assertEquals(ConnectionFirstStepActivity.class.getName(), nextClass(splash()));
        // Once a server is stored but no login exists, the splash goes to the login step.
        TestSupport.connectToServer();
        assertEquals(ConnectionSecondStepActivity.class.getName(), nextClass(splash()));
        loggedIn();
        assertEquals(TermsActivity.class.getName(), nextClass(splash()));
        // Accepted terms send the splash home.
        FirstConfigSharedPreferenceRepository.setTermsAppNotSetted(false);
        assertEquals(HomeActivity.class.getName(), nextClass(splash()));
        // An alarm configuration with a PIN alone still leads home.
        RenvaTroApplication.getAppContext().setAlarmConfiguration("1234", 10000, 0, 0, 0, 0);
        assertEquals(HomeActivity.class.getName(), nextClass(splash()));
        // Only after setPinConfiguration(1, 0, 0, 0) does the splash ask for the PIN through
        // LoginActivity.
        RenvaTroApplication.getAppContext().setPinConfiguration(1, 0, 0, 0);
        assertEquals(LoginActivity.class.getName(), nextClass(splash()));
    }

    @Test
    public void typedServerIsTestedAndLeadsToTheLogin() {
        Activity first = Robolectric.buildActivity(ConnectionFirstStepActivity.class).setup().get();
        // The provider section stays hidden in this build.
        assertFalse(first.findViewById(R.id.ll_provider).isShown());
        type(first, R.id.inputIp, " 127.0.0. 1");
        type(first, R.id.inputPuerto, server().port() + " ");
        first.findViewById(R.id.buttonTest).performClick();
        // The server check is asynchronous, so the test waits for the next screen to be started.
        waitUntil(() -> next(first) != null);
        assertEquals(ConnectionSecondStepActivity.class.getName(), nextClass(first));
        assertEquals("http://127.0.0.1", RenvaTroApplication.getAppServerData().getIp());
        assertEquals(server().port(), RenvaTroApplication.getAppServerData().getPort());
    }

    @Test
    public void badOrEmptyServerEntriesAreRefused() {
        Activity first = Robolectric.buildActivity(ConnectionFirstStepActivity.class).setup().get();
        type(first, R.id.inputIp, "127.0.0.1");
        // A port that is not a number is refused at once with the check_fields toast.
        type(first, R.id.inputPuerto, "port");
        first.findViewById(R.id.buttonTest).performClick();
        assertEquals(first.getString(R.string.check_fields), ShadowToast.getTextOfLatestToast());
        // Port 1 is numeric but nothing answers there, so the check fails with login_error, starts
        // no screen and leaves the server IP unset.
        type(first, R.id.inputPuerto, "1");
        first.findViewById(R.id.buttonTest).performClick();
        waitUntil(() -> first.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next(first));
        assertNull(RenvaTroApplication.getAppServerData().getIp());
    }

    @Test
    public void scannedCodeShowsItsDataAndConnects() throws Exception {
        // With the camera permission already granted, the scanner opens without a permission
        // request.
        Shadows.shadowOf(RenvaTroApplication.getAppContext()).grantPermissions(Manifest.permission.CAMERA);
        FirstConfigSharedPreferenceRepository.setLanguageAppSetted(true);
        Activity first = follow(splash());
        first.findViewById(R.id.buttonReadQR).performClick();
        // The intent that opened the scanner is kept so the scanner's result can be delivered back
        // against it.
        Intent toScanner = next(first);
        Activity scanner = follow(first);
        assertTrue(scanner instanceof QrScannerActivity);
        // The host's camera gives no frames: its decoded QR code is handed to the scanner's callback.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        // The callback is a private field of BarcodeView, read by reflection.
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(((DecoratedBarcodeView) scanner.findViewById(R.id.qrScanner)).getBarcodeView()))
                .barcodeResult(new BarcodeResult(new Result("{\"protocol\":\"http\",\"ip\":\"127.0.0.1\",\"port\":\"" + server().port()
                + "\",\"name\":\"Ana Perez\",\"phone\":\"1155550000\",\"accountId\":\"7\",\"groupId\":\"3\"}", null, null, BarcodeFormat.QR_CODE), null));
        // A valid code makes the scanner finish with its result.
        assertTrue(scanner.isFinishing());
        // Hands the scanner's result code and data to the first step as its activity result.
        Shadows.shadowOf(first).receiveResult(toScanner, Shadows.shadowOf(scanner).getResultCode(), Shadows.shadowOf(scanner).getResultIntent());
        // Drops componentless intents so follow builds the data screen.
        next(first);
        Activity data = follow(first);
        assertTrue(data instanceof ConnectionFirstStepShowDataActivity);
        assertTrue(visibleText(data).contains("Ana Perez"));
        // Next on the data screen connects with the scanned server, and the login step opens with
        // the code's phone filled in.
        data.findViewById(R.id.buttonQrNext).performClick();
        waitUntil(() -> next(data) != null);
        Activity second = follow(data);
        assertTrue(second instanceof ConnectionSecondStepActivity);
        assertEquals("1155550000", ((EditText) second.findViewById(R.id.inputPhone)).getText().toString());
        assertEquals("http://127.0.0.1", RenvaTroApplication.getAppServerData().getIp());
    }

    /** The same screen in a build whose id_provider is 5, the stand-in's app. */
    public static class ProviderBuild extends ConnectionFirstStepActivity {
        /**
         * The wrapping Resources, built on first use and then reused.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            // super may return null before the context is attached; base is then returned and
            // wrapping is tried again on the next call.
            if (resources == null && base != null) {
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Only id_provider is replaced; every other string comes from the real
                        // resources.
                        return id == R.string.id_provider ? "5" : super.getString(id);
                    }
                };
            }
            return resources != null ? resources : base;
        }
    }

    @Test
    public void providerIsPickedByCountry() {
        Activity first = Robolectric.buildActivity(ProviderBuild.class).setup().get();
        Spinner countries = first.findViewById(R.id.spnCountry);
        waitUntil(() -> countries.getAdapter() != null);
        // The country spinner offers three entries.
        assertEquals(3, countries.getAdapter().getCount());
        assertTrue(visibleText(first).contains("Seleccione el país de su prestador de RenvaTro"));
        // Choosing a country loads its providers, and the loading view is hidden when the request
        // ends.
        countries.setSelection(1);
        ShadowLooper.idleMainLooper();
        waitUntil(() -> first.findViewById(R.id.view_loading).getVisibility() == View.GONE);
        first.findViewById(R.id.btnProvider).performClick();
        Intent toPicker = next(first);
        Activity picker = follow(first);
        RecyclerView list = picker.findViewById(R.id.recyclerview);
        // Tapping the image of the second provider row picks that provider.
        list.getChildAt(1).findViewById(R.id.image).performClick();
        // Delivers the picker's result to the first step as RESULT_OK.
        Shadows.shadowOf(first).receiveResult(toPicker, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        assertEquals("http://127.0.0.1", ((EditText) first.findViewById(R.id.inputIp)).getText().toString());
        assertEquals(String.valueOf(server().port()), ((EditText) first.findViewById(R.id.inputPuerto)).getText().toString());
        assertTrue(visibleText(first).contains("Validar Alarmas del Sur"));
        // The picked provider fills in its IP, port and name, and its dealer "DEALER2" is stored.
        assertEquals("DEALER2", FirstConfigSharedPreferenceRepository.getDealer());
        first.findViewById(R.id.buttonTest).performClick();
        waitUntil(() -> next(first) != null);
        // Connecting through a provider returns to the splash and marks the language as set.
        assertEquals(SplashActivity.class.getName(), nextClass(first));
        assertTrue(FirstConfigSharedPreferenceRepository.isLanguageAppSetted());

        // Makes the providers endpoint fail while a second country is chosen.
        server().fail("/applicense/providers/");
        try {
            countries.setSelection(2);
            ShadowLooper.idleMainLooper();
            waitUntil(() -> first.findViewById(R.id.view_loading).getVisibility() == View.GONE);
        } finally {
            server().heal();
        }
        while (Shadows.shadowOf(first).getNextStartedActivity() != null) ;
        // The started-activity queue is emptied first, so next only sees what this click starts.
        // With no providers loaded, the button shows login_error and starts nothing.
        first.findViewById(R.id.btnProvider).performClick();
        assertNull(next(first));
        assertEquals(first.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());

        // A picker opened directly with one provider whose port is 0.
        Intent unready = new Intent(first, SelectProviderActivity.class)
                .putExtra("extra_items", "[{\"id\":9,\"nombre\":\"Nuevo\",\"ip\":\"http://127.0.0.1\",\"puerto\":0}]")
                .putExtra("extra_pais", 5);
        Activity picker2 = Robolectric.buildActivity(SelectProviderActivity.class, unready).setup().get();
        ((RecyclerView) picker2.findViewById(R.id.recyclerview)).getChildAt(0).findViewById(R.id.image).performClick();
        // Tapping that provider shows a support contact message, and the picker stays open.
        ShadowLooper.idleMainLooper();
        assertTrue(visibleText(picker2).contains("soporte@proveedor.example"));
        assertFalse(picker2.isFinishing());
    }

    @Test
    public void qrCodeParsing() {
        // Spaces around the whole code and around a field's value are trimmed, and a field missing
        // from the code reads as an empty string.
        LoginParams p = LoginParams.parseCode(" {\"ip\":\" host \",\"port\":\"8080\",\"name\":\"N\"} ");
        assertEquals("host", p.getIp());
        assertEquals("8080", p.getPort());
        assertEquals("", p.getPhone());
        // Text that is not a code and null input both give empty fields instead of null.
        assertEquals("", LoginParams.parseCode("not a code").getIp());
        assertEquals("", LoginParams.parseCode(null).getPort());
    }

    @Test
    public void loginWithNameAndPhoneLeadsToTheTerms() {
        TestSupport.connectToServer();
        Activity second = Robolectric.buildActivity(ConnectionSecondStepActivity.class).setup().get();
        // A name and phone with no account get the no_account toast.
        type(second, R.id.inputName, "Someone Else");
        type(second, R.id.inputPhone, "1");
        second.findViewById(R.id.buttonLogin).performClick();
        waitUntil(() -> second.getString(R.string.no_account).equals(ShadowToast.getTextOfLatestToast()));
        type(second, R.id.inputName, "Ana Perez");
        type(second, R.id.inputPhone, "1155550000");
        second.findViewById(R.id.buttonLogin).performClick();
        waitUntil(() -> next(second) != null);
        // A known user goes to the terms, with the name saved and smart panic id 17 from the login
        // response.
        assertEquals(TermsActivity.class.getName(), nextClass(second));
        assertEquals("Ana Perez", RenvaTroApplication.getAppServerData().getName());
        assertEquals(17, RenvaTroApplication.getmAppLoginResponse().getSmartPanic().getId());
    }

    @Test
    public void termsAreReadAndAccepted() {
        loggedIn();
        Activity terms = follow(splash());
        View accept = terms.findViewById(R.id.act_terms_btn_accept);
        // The terms load asynchronously, and the accept button is shown once they are loaded.
        waitUntil(() -> accept.isShown());
        String text = visibleText(terms);
        assertTrue(text.contains("Condiciones de uso del servicio de monitoreo"));
        assertTrue(text.contains("Terminos y condiciones del servicio"));
        // Accept stays disabled until the checkbox is ticked.
        assertFalse(accept.isEnabled());
        terms.findViewById(R.id.checkbox_pp).performClick();
        assertTrue(accept.isEnabled());
        accept.performClick();
        assertEquals(HomeActivity.class.getName(), nextClass(terms));
        assertFalse(FirstConfigSharedPreferenceRepository.isTermsAppNotSetted());
        // Accepting clears the terms-pending flag and marks the first configuration as finished.
        assertTrue(FirstConfigSharedPreferenceRepository.isFirstConfigAppFinished());
    }

    @Test
    public void termsLeadToThePinOrAreDeclinedOrRetried() {
        loggedIn();
        // With a PIN configured, accepting the terms leads to the PIN screen instead of home.
        RenvaTroApplication.getAppContext().setAlarmConfiguration("1234", 10000, 0, 0, 0, 0);
        RenvaTroApplication.getAppContext().setPinConfiguration(1, 0, 0, 0);
        Activity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        waitUntil(() -> terms.findViewById(R.id.checkbox_pp).isShown());
        terms.findViewById(R.id.checkbox_pp).performClick();
        terms.findViewById(R.id.act_terms_btn_accept).performClick();
        assertEquals(LoginActivity.class.getName(), nextClass(terms));

        // Declining returns to the splash and clears the saved server IP and the PIN.
        FirstConfigSharedPreferenceRepository.setTermsAppNotSetted(true);
        Activity declined = Robolectric.buildActivity(TermsActivity.class).setup().get();
        declined.findViewById(R.id.act_terms_btn_decline).performClick();
        assertEquals(SplashActivity.class.getName(), nextClass(declined));
        assertNull(RenvaTroApplication.getAppServerData().getIp());
        assertEquals("", RenvaTroApplication.getAppGlobalData().getPin());

        loggedIn();
        // The clients are rebuilt so the bad port 1 is actually used for the terms request.
        RenvaTroApplication.getAppServerData().setPort(1);
        RetrofitClient.restartRetrofit();
        ServiceGenerator.restartServices();
        Activity failed = Robolectric.buildActivity(TermsActivity.class).setup().get();
        // A failed load shows the retry view and the login_error toast.
        waitUntil(() -> failed.findViewById(R.id.view_retry).isShown());
        assertEquals(failed.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
        // With the good port restored and the clients rebuilt again, retry loads the terms and
        // hides the retry view.
        RenvaTroApplication.getAppServerData().setPort(server().port());
        RetrofitClient.restartRetrofit();
        ServiceGenerator.restartServices();
        failed.findViewById(R.id.btn_retry).performClick();
        waitUntil(() -> failed.findViewById(R.id.checkbox_pp).isShown());
        assertFalse(failed.findViewById(R.id.view_retry).isShown());

        // Only the terms file fails this time, so the retry view appears while the server itself
        // answers.
        server().fail("terms.json");
        Activity noTerms;
        try {
            noTerms = Robolectric.buildActivity(TermsActivity.class).setup().get();
            waitUntil(() -> noTerms.findViewById(R.id.view_retry).isShown());
        } finally {
            server().heal();
        }
        // After the server is restored, retry loads the terms.
        noTerms.findViewById(R.id.btn_retry).performClick();
        waitUntil(() -> noTerms.findViewById(R.id.checkbox_pp).isShown());
    }

    @Test
    public void pinAtStartIsChecked() {
        RenvaTroApplication.getAppContext().setAlarmConfiguration("1234", 10000, 0, 0, 0, 0);
        Activity pin = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A wrong PIN gets the wrong_pin toast and starts nothing; the stored PIN "1234" opens
        // home.
        type(pin, R.id.edit_pin, "9999");
        pin.findViewById(R.id.button_pin_ok).performClick();
        assertEquals(pin.getString(R.string.wrong_pin), ShadowToast.getTextOfLatestToast());
        assertNull(next(pin));
        type(pin, R.id.edit_pin, "1234");
        pin.findViewById(R.id.button_pin_ok).performClick();
        assertEquals(HomeActivity.class.getName(), nextClass(pin));
    }
}
