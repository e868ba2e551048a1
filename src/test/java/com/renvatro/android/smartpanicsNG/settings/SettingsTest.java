/*
 * Robolectric tests that drive the settings screens against the local test server and check what
 * each screen shows, stores and starts. Each test first calls loggedIn, which connects to the
 * server, marks the first-run language and terms steps, and installs a login response read from
 * stubs/server/data.json with chosen config keys overwritten. Screens are built fully with open
 * and driven through view ids. Results are checked through the class name of the next started
 * activity (opened), a row's own visibility (shown), visible text, the activity log, or values
 * read back from the application singletons. setUp has to run first, because it sets up the server
 * and a test WorkManager for the application context.
 */
package com.renvatro.android.smartpanicsNG.settings;

import static com.renvatro.android.smartpanicsNG.TestSupport.server;
import static com.renvatro.android.smartpanicsNG.TestSupport.visibleText;
import static com.renvatro.android.smartpanicsNG.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.TestSupport;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.connection.ServerActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.TermsActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.log.LogActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.settings.ConfigLanguageActivity;
import com.renvatro.android.smartpanicsNG.features.settings.SeguimientoActivity;
import com.renvatro.android.smartpanicsNG.features.settings.SeguridadActivity;
import com.renvatro.android.smartpanicsNG.features.settings.SettingsActivity;
import com.renvatro.android.smartpanicsNG.features.settings.SuggestClientActivity;
import com.renvatro.android.smartpanicsNG.features.settings.myalarms.SettingsMyAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.settings.test.SettingsTestActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;

import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        server();
        // The WorkManager test helper replaces the real WorkManager for the application context,
        // so screens that schedule work find an initialized instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(RenvaTroApplication.getAppContext());
    }

    /** A user logged in on the stand-in, its login's config changed by the given JSON. */
    static void loggedIn(String configChanges) throws Exception {
        // The name and phone set next on the server data appear in the suggested-client mail test.
        TestSupport.connectToServer();
        RenvaTroApplication.getAppServerData().setName("Ana Perez");
        RenvaTroApplication.getAppServerData().setPhone("1155550000");
        FirstConfigSharedPreferenceRepository.setLanguageAppSetted(true);
        FirstConfigSharedPreferenceRepository.setTermsAppNotSetted(false);
        // The stub file is read again on every call, so changes from an earlier call do not pile
        // up. For example, the second call in rowsFollowTheConfiguration starts from the file's
        // values again, not from the first call's zeros.
        JsonObject login = JsonParser.parseReader(new FileReader("stubs/server/data.json")).getAsJsonObject().getAsJsonObject("login");
        JsonObject changes = JsonParser.parseString(configChanges).getAsJsonObject();
        // Each top-level key of configChanges replaces or adds the same key inside login.config,
        // with no deep merge, so "{}" leaves the config exactly as in the file.
        for (String key : changes.keySet()) login.getAsJsonObject("config").add(key, changes.get(key));
        // The patched JSON is bound to LoginResponse with Gson and installed with false as the
        // second argument. theProvidersTrackingChangeIsTaken passes true instead.
        RenvaTroApplication.getAppContext().setLoginResponse(new Gson().fromJson(login, LoginResponse.class), false);
    }

    static String opened(Activity a) {
        // getNextStartedActivity takes the oldest queued intent off the shadow's list, so repeated
        // calls see successive starts. If nothing was started it returns null, and getComponent
        // throws, failing the test.
        return Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static <T extends Activity> T open(Class<T> type) {
        // setup() runs the whole create, start, resume and visible sequence, so views are laid out
        // before the test touches them.
        return Robolectric.buildActivity(type).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String textOf(View v) {
        // TextView subclasses such as Button and EditText return their own text without visiting
        // further. Any other ViewGroup concatenates its children's text depth-first with no
        // separator, so a menu row with an icon and a label yields just the label.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder out = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(textOf(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    static boolean shown(Activity a, int id) {
        // Only the view's own visibility counts, not its parents', unlike isShown. A row inside a
        // hidden container would still report true.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void drawerOpensSettingsBehindThePinAndItsRows() throws Exception {
        loggedIn("{}");
        // The stored PIN is 1234, and with this PIN setup choosing the settings entry raises the
        // PIN dialog answered below with the same digits.
        RenvaTroApplication.getAppContext().setAlarmConfiguration("1234", 10000, 0, 0, 0, 0);
        RenvaTroApplication.getAppContext().setPinConfiguration(0, 0, 0, 1);
        HomeActivity home = open(HomeActivity.class);
        RecyclerView menu = home.findViewById(R.id.menuList);
        String label = home.getString(R.string.settings).toUpperCase();
        // Each menu entry is created and bound through the adapter by hand, so all items are
        // visited even if the RecyclerView has not laid them out. Only entries whose text contains
        // the upper-cased settings label get their root clicked.
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = menu.getAdapter().createViewHolder(menu, menu.getAdapter().getItemViewType(i));
            menu.getAdapter().bindViewHolder(holder, i);
            if (textOf(holder.itemView).contains(label)) holder.itemView.findViewById(R.id.root).performClick();
        }
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.edit_pin)).setText("1234");
        pin.findViewById(R.id.button_pin_ok).performClick();
        // Runs the tasks posted after OK, so the settings screen has been started before follow
        // reads it.
        ShadowLooper.idleMainLooper();
        Activity settings = TestSupport.follow(home);
        assertTrue(settings instanceof SettingsActivity);
        assertTrue(visibleText(settings).contains("1.0-501"));
        // rows and screens are parallel arrays: clicking rows[i] must start screens[i]. A new row
        // needs an entry at the same index in both.
        int[] rows = {R.id.viewLenguaje, R.id.viewTest, R.id.viewLog, R.id.viewConexion, R.id.viewAlarms, R.id.viewSeguridad,
                R.id.viewSeguimiento, R.id.viewSuggestClient, R.id.viewTerms};
        Class<?>[] screens = {ConfigLanguageActivity.class, SettingsTestActivity.class, LogActivity.class, ServerActivity.class,
                SettingsMyAlarmsActivity.class, SeguridadActivity.class, SeguimientoActivity.class, SuggestClientActivity.class,
                TermsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // opened pops each click's intent, so every pass checks only the start caused by its
            // own row.
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), opened(settings));
        }
    }

    @Test
    public void rowsFollowTheConfiguration() throws Exception {
        // Sets the five config keys to 0; the five rows checked next must then be hidden.
        loggedIn("{\"modoBtnIdioma\":0,\"modoBtnSugerir\":0,\"modoFuncBtnBluetooth\":0,\"btnConfigConexion\":0,\"btnConfigMisAlarmas\":0}");
        Activity hidden = open(SettingsActivity.class);
        for (int id : new int[]{R.id.viewLenguaje, R.id.viewSuggestClient, R.id.viewPanicBtn, R.id.viewConexion, R.id.viewAlarms}) {
            assertFalse(shown(hidden, id));
        }
        // Rows not tied to these keys stay visible.
        assertTrue(shown(hidden, R.id.viewTest) && shown(hidden, R.id.viewSeguridad) && shown(hidden, R.id.viewTerms));
        assertTrue(shown(hidden, R.id.viewSeguimiento));
        // Because the file is re-read, the three keys not named here revert to their file values.
        // With the connection and alarms keys at 1, all five rows must show.
        loggedIn("{\"btnConfigConexion\":1,\"btnConfigMisAlarmas\":1}");
        // After setConfigureGroupEnabled(0) the tracking row, visible in the first screen, must be
        // hidden.
        com.renvatro.android.smartpanicsNG.sharedpreferences.configuregrouppref.GroupConfigSharedPreferenceRepository.setConfigureGroupEnabled(0);
        Activity shownAll = open(SettingsActivity.class);
        for (int id : new int[]{R.id.viewLenguaje, R.id.viewSuggestClient, R.id.viewPanicBtn, R.id.viewConexion, R.id.viewAlarms}) {
            assertTrue(shown(shownAll, id));
        }
        assertFalse(shown(shownAll, R.id.viewSeguimiento));
    }

    @Test
    public void languageIsPreselectedAndSaved() throws Exception {
        loggedIn("{}");
        // With English preset, the screen must open with the English option checked and a save
        // button.
        RenvaTroApplication.getAppContext().setLanguage(new com.renvatro.android.smartpanicsNG.domain.Language("English", "en-us"));
        Activity language = open(ConfigLanguageActivity.class);
        assertTrue(((CompoundButton) language.findViewById(R.id.checkInglish)).isChecked());
        assertTrue(visibleText(language).contains(language.getString(R.string.save)));
        language.findViewById(R.id.checkSpanish).performClick();
        // Picking Spanish and confirming must start Home and store "es" both in preferences and in
        // the locale of the application resources.
        language.findViewById(R.id.buttonNext).performClick();
        assertEquals(HomeActivity.class.getName(), opened(language));
        assertEquals("es", RenvaTroApplication.getAppContext().getLanguageSharedPref());
        assertEquals("es", RenvaTroApplication.getAppContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void newPinAndOptionsAreSavedOnBack() throws Exception {
        loggedIn("{}");
        SeguridadActivity security = open(SeguridadActivity.class);
        CheckBox show = security.findViewById(R.id.checkShowPin);
        // With no PIN stored the show-PIN box starts enabled; pinAuditLines shows it disabled
        // while a PIN is stored.
        assertTrue(show.isEnabled());
        type(security, R.id.inputPin, "5678");
        security.findViewById(R.id.checkApplicationStarts).performClick();
        security.findViewById(R.id.checkConfiguration).performClick();
        show.performClick();
        // HideReturnsTransformationMethod means the typed digits are now shown in clear.
        assertTrue(((EditText) security.findViewById(R.id.inputPin)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        // The new PIN and flags are saved only on back. The asserts expect app-start and
        // configuration set to 1 and alarm start left at 0, with matching log lines.
        security.onBackPressed();
        assertEquals("5678", RenvaTroApplication.getAppGlobalData().getPin());
        assertEquals(1, RenvaTroApplication.getAppContext().getPinApplicationStarts());
        assertEquals(0, RenvaTroApplication.getAppContext().getPinAlarmStarts());
        assertEquals(1, RenvaTroApplication.getAppContext().getPinConfiguration());
        String log = ReadWriteLog.readLog();
        assertTrue(log.contains("User set PIN"));
        assertTrue(log.contains("PIN enabled for app start, config"));
    }

    @Test
    public void pinAuditLines() throws Exception {
        loggedIn("{}");
        RenvaTroApplication.getAppContext().setAlarmConfiguration("1234", 10000, 0, 0, 0, 0);
        // The stored PIN 1234 has only the app-start flag on. Each later screen reads what the
        // previous back saved.
        RenvaTroApplication.getAppContext().setPinConfiguration(1, 0, 0, 0);
        SeguridadActivity unchanged = open(SeguridadActivity.class);
        assertFalse(((CheckBox) unchanged.findViewById(R.id.checkShowPin)).isEnabled());
        unchanged.onBackPressed();
        // Backing out with nothing changed must write no line containing PIN.
        assertFalse(ReadWriteLog.readLog().contains("PIN"));
        SeguridadActivity flag = open(SeguridadActivity.class);
        // Clicking app-start clears the only enabled option, which must log "PIN no option
        // enabled".
        flag.findViewById(R.id.checkApplicationStarts).performClick();
        flag.onBackPressed();
        assertTrue(ReadWriteLog.readLog().contains("PIN no option enabled"));
        SeguridadActivity deleted = open(SeguridadActivity.class);
        // Clearing the field enables the show-PIN box, and backing out logs the deletion and
        // stores an empty PIN.
        type(deleted, R.id.inputPin, "");
        assertTrue(((CheckBox) deleted.findViewById(R.id.checkShowPin)).isEnabled());
        deleted.onBackPressed();
        assertTrue(ReadWriteLog.readLog().contains("User deleted PIN"));
        assertEquals("", RenvaTroApplication.getAppGlobalData().getPin());
    }

    @Test
    public void suggestedClientIsMailed() throws Exception {
        loggedIn("{}");
        // The server keeps every received mail across calls, so the count taken first lets the
        // test find the one this send adds at index before.
        int before = server().received("mail").size();
        Activity suggest = open(SuggestClientActivity.class);
        type(suggest, R.id.inputName, "Juan <b>&</b>");
        // With only the name filled in, sending must stop at the complete_all_fields toast.
        suggest.findViewById(R.id.buttonSuggest).performClick();
        assertEquals(suggest.getString(R.string.complete_all_fields), ShadowToast.getTextOfLatestToast());
        type(suggest, R.id.inputSurname, "Gomez");
        type(suggest, R.id.inputMail, "juan@mail.example");
        type(suggest, R.id.inputTel, "555");
        suggest.findViewById(R.id.buttonSuggest).performClick();
        // Sending is asynchronous; the screen finishing marks the end of a successful send.
        waitUntil(suggest::isFinishing);
        assertEquals(suggest.getString(R.string.suggest_send_ok), ShadowToast.getTextOfLatestToast());
        List<String> mails = server().received("mail");
        assertEquals(before + 1, mails.size());
        JsonObject mail = JsonParser.parseString(mails.get(before)).getAsJsonObject();
        assertEquals("ventas@proveedor.example", mail.get("destinatario").getAsString());
        // The name's <, > and & must arrive as HTML entities, and the line must end with <br>. The
        // user name set in loggedIn must appear too.
        assertTrue(mail.get("mensaje").getAsString().contains("Juan &lt;b&gt;&amp;&lt;/b&gt;<br>"));
        assertTrue(mail.get("mensaje").getAsString().contains("Ana Perez"));

        // Points the server data at port 1 instead of the test server's port, so the send fails.
        // The error toast must appear and the screen must stay open.
        RenvaTroApplication.getAppServerData().setPort(1);
        Activity failing = open(SuggestClientActivity.class);
        for (int id : new int[]{R.id.inputName, R.id.inputSurname, R.id.inputMail, R.id.inputTel}) type(failing, id, "x");
        failing.findViewById(R.id.buttonSuggest).performClick();
        waitUntil(() -> failing.getString(R.string.suggest_send_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(failing.isFinishing());
    }

    @Test
    public void theUsersAlarmSettingsSurviveALogin() throws Exception {
        loggedIn("{}");
        Activity alarms = open(SettingsMyAlarmsActivity.class);
        type(alarms, R.id.edit_timer, "8");
        // The timer saved here must still show after loggedIn installs a fresh login response.
        alarms.findViewById(R.id.button_save).performClick();
        loggedIn("{}");
        assertEquals("8", ((EditText) open(SettingsMyAlarmsActivity.class).findViewById(R.id.edit_timer)).getText().toString());
    }

    @Test
    public void theProvidersTrackingChangeIsTaken() throws Exception {
        loggedIn("{}");
        // Round-trips the current login through Gson, sets smartPanic.trackingEnabled to 2 and
        // reinstalls it with true. The tracking screen then reads available_on, where
        // rowScreensShowWhatTheyAreHanded sees available_off with the file's value.
        JsonObject login = new Gson().toJsonTree(RenvaTroApplication.getmAppLoginResponse()).getAsJsonObject();
        login.getAsJsonObject("smartPanic").addProperty("trackingEnabled", 2);
        RenvaTroApplication.getAppContext().setLoginResponse(new Gson().fromJson(login, LoginResponse.class), true);
        Activity tracking = open(SeguimientoActivity.class);
        assertTrue(visibleText(tracking).contains(tracking.getString(R.string.available_on)));
    }

    @Test
    public void acceptedTermsAreOnlyShown() throws Exception {
        loggedIn("{}");
        Activity terms = open(TermsActivity.class);
        // The terms load asynchronously, so the test waits for the checkbox. For an already
        // logged-in user, accept and decline stay hidden.
        waitUntil(() -> terms.findViewById(R.id.checkbox_pp).isShown());
        assertTrue(visibleText(terms).contains("Condiciones de uso del servicio de monitoreo"));
        assertFalse(terms.findViewById(R.id.act_terms_btn_accept).isShown());
        assertFalse(terms.findViewById(R.id.act_terms_btn_decline).isShown());
    }

    @Test
    public void rowScreensShowWhatTheyAreHanded() throws Exception {
        loggedIn("{}");
        new ReadWriteLog().writeOnLog("Something happened");
        assertTrue(visibleText(open(LogActivity.class)).contains("Something happened"));
        String server = visibleText(open(ServerActivity.class));
        // The server screen must show the local host address and the port the test server is
        // listening on.
        assertTrue(server.contains("http://127.0.0.1") && server.contains(String.valueOf(server().port())));
        Activity test = open(SettingsTestActivity.class);
        test.findViewById(R.id.button_test).performClick();
        // The connection test is asynchronous, so the test polls until the success text is
        // visible.
        waitUntil(() -> visibleText(test).contains(test.getString(R.string.test_connection_ok)));
        Activity alarms = open(SettingsMyAlarmsActivity.class);
        type(alarms, R.id.edit_timer, "30");
        alarms.findViewById(R.id.button_save).performClick();
        // A timer of 30 typed into the field is stored as 30000, that is, seconds times 1000.
        assertEquals(30000, RenvaTroApplication.getAppGlobalData().getTimer());
        Activity tracking = open(SeguimientoActivity.class);
        assertTrue(visibleText(tracking).contains(tracking.getString(R.string.available_off)));
    }
}
