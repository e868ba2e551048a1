/*
 * Tests the Bluetooth panic button: setup from settings, pairing through Flic2Manager, choosing an
 * action, a press reaching home, forgetting the button, refusals based on server rows, permission
 * gating, a failed lookup, cancelling, and the low-battery packets of the battery service. Each
 * test starts logged in with no paired button. Robolectric only records started services, so
 * runServices creates and starts each requested service in turn and returns the intents it ran.
 * scanFromSettings brings a test to the point where pairing begins.
 */
package com.renvatro.android.smartpanicsNG.btbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.TestSupport;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.btbutton.ButtonHomeActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.ConfigurationActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.SelectActionBtActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.ValrtScanActivity;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.settings.SettingsActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import androidx.work.testing.WorkManagerTestInitHelper;

import io.flic.flic2libandroid.Flic2Button;
import io.flic.flic2libandroid.Flic2Manager;

import com.renvatro.android.smartpanicsNG.service.impl.BatteryService;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PanicButtonTest {
    /**
     * Application instance shared by the helpers, set before each test.
     */
    private RenvaTroApplication app;

    @Before
    public void loggedInWithoutButton() {
        app = RenvaTroApplication.getAppContext();
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        // Forgetting every known button gives each test an empty button list, which the later
        // isEmpty checks depend on.
        for (Flic2Button b : Flic2Manager.getInstance().getButtons()) Flic2Manager.getInstance().forgetButton(b);
        TestSupport.connectToServer();
        RenvaTroApplication.getAppServerData().setName("Ana Perez");
        RenvaTroApplication.getAppServerData().setPhone("1155550000");
        app.doLogin();
        // The wait is for the exact token of the login reply, so login has completed and not only
        // started.
        TestSupport.waitUntil(() -> "token-abc".equals(RenvaTroApplication.getAppConfigData().getAwccUserToken()));
    }

    /** The system runs the services the app asked for, in order; returns the intents it ran. */
    private List<Intent> runServices() {
        // The loop runs until the queue is empty, so services started by the ones it runs also run
        // within the same call, in order.
        List<Intent> ran = new ArrayList<>();
        Intent next;
        while ((next = Shadows.shadowOf(app).getNextStartedService()) != null) {
            ran.add(next);
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
                Robolectric.buildService(type, next).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                // A service class that cannot be found fails the test.
                throw new RuntimeException(e);
            }
        }
        return ran;
    }

    /** Settings' panic-button row, then Next to the scan page with the Bluetooth permissions granted. */
    private ConfigurationActivity scanFromSettings() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.viewPanicBtn).performClick();
        ConfigurationActivity config = (ConfigurationActivity) TestSupport.follow(settings);
        // Runs the services the configuration screen asked for before Next is pressed.
        runServices();
        config.findViewById(R.id.buttonSettingsNext).performClick();
        // Next requests the two Bluetooth permissions with code 2; the test grants them and calls
        // onRequestPermissionsResult itself, which lets the scan start.
        assertEquals(2, Shadows.shadowOf(config).getLastRequestedPermission().requestCode);
        Shadows.shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        config.onRequestPermissionsResult(2, new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        return config;
    }

    @Test
    public void pairChooseActionAndPressSendsHomeTheAlarm() {
        // The scan pairs a button, marks it configured, stores its uuid and finishes the screen.
        ConfigurationActivity config = scanFromSettings();
        TestSupport.waitUntil(config::isFinishing);
        assertTrue(BtButtonSharedPreferenceRepository.isPanicButtonConfigured());
        Flic2Button button = Flic2Manager.getInstance().getButtons().get(0);
        assertEquals(button.getUuid(), BtButtonSharedPreferenceRepository.getBtButtonActionUuid());

        Activity select = TestSupport.follow(config);
        assertTrue(select instanceof SelectActionBtActivity);
        // Counting the button rows first lets the test read exactly the row posted by choosing
        // SOS, which must hold the uuid, the action and this phone's imei.
        int before = TestSupport.server().received("button").size();
        select.findViewById(R.id.buttonActionSos).performClick();
        TestSupport.waitUntil(select::isFinishing);
        String row = TestSupport.server().received("button").get(before);
        assertTrue(row, row.contains(button.getUuid()) && row.contains(Constants.BTN_NAME_SOS) && row.contains(ToolBox.getDeviceImei(app)));
        assertEquals(Constants.BTN_NAME_SOS, BtButtonSharedPreferenceRepository.getBtButtonAction());

        // The services have to be running before the press; the press opens HomeActivity with
        // EXTRA_FROM_BUTTON set.
        runServices();
        button.press();
        ShadowLooper.idleMainLooper();
        Intent home = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(HomeActivity.EXTRA_FROM_BUTTON, false));
    }

    @Test
    public void configuredButtonShowsItsHomeAndCanBeForgotten() {
        // With the button already configured, settings opens ButtonHomeActivity, which shows the
        // stored name and action.
        BtButtonSharedPreferenceRepository.setPanicButtonConfigured(true);
        BtButtonSharedPreferenceRepository.setBtButtonName("F2-boton");
        BtButtonSharedPreferenceRepository.setBtButtonAction(Constants.BTN_NAME_FIRE);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.viewPanicBtn).performClick();
        Activity home = TestSupport.follow(settings);
        assertTrue(home instanceof ButtonHomeActivity);
        assertTrue(TestSupport.visibleText(home).contains("F2-boton"));
        assertTrue(TestSupport.visibleText(home).contains(app.getString(R.string.fire)));
        home.findViewById(R.id.buttonForget).performClick();
        assertTrue(home.isFinishing());
        assertTrue(!BtButtonSharedPreferenceRepository.isPanicButtonConfigured());
        List<Intent> stops = runServices();
        // Forgetting requests exactly two services whose class ends in ButtonService, each with
        // STOP_FOREGROUND_ACTION; other started services are dropped before counting.
        stops.removeIf(i -> !i.getComponent().getClassName().endsWith("ButtonService"));
        assertEquals(2, stops.size());
        for (Intent stop : stops) assertEquals(Constants.STOP_FOREGROUND_ACTION, stop.getAction());
    }

    @Test
    public void valrtModeOpensTheBleScan() {
        // The login response goes through Gson and back so that only modoFuncBtnBluetooth changes
        // to BT_VALRT; settings then opens the Valrt scan, which requests permissions with code 3.
        JsonObject login = new Gson().toJsonTree(RenvaTroApplication.getmAppLoginResponse()).getAsJsonObject();
        login.getAsJsonObject("config").addProperty("modoFuncBtnBluetooth", Constants.BT_VALRT);
        app.setLoginResponse(new Gson().fromJson(login, LoginResponse.class), false);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.viewPanicBtn).performClick();
        Activity scan = TestSupport.follow(settings);
        assertTrue(scan instanceof ValrtScanActivity);
        assertEquals(3, Shadows.shadowOf(scan).getLastRequestedPermission().requestCode);
    }

    @Test
    public void buttonsTakenElsewhereAreRefusedAndForgotten() {
        ConfigurationActivity config = scanFromSettings();
        // A row with this phone's imei but another button uuid makes setup refuse with "Ya tiene
        // otro boton registrado", forget the paired button and leave it unconfigured.
        TestSupport.server().add("buttons", "{\"srb_spimei\":\"" + ToolBox.getDeviceImei(app)
                + "\",\"srb_button_uuid\":\"other-button\",\"srb_action\":\"BTN_SOS\",\"Id\":5}");
        TestSupport.waitUntil(config::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ya tiene otro boton registrado"));
        assertTrue(Flic2Manager.getInstance().getButtons().isEmpty());
        assertTrue(!BtButtonSharedPreferenceRepository.isPanicButtonConfigured());
    }

    @Test
    public void buttonPairedToAnotherPhoneIsRefused() {
        ConfigurationActivity config = scanFromSettings();
        while (Flic2Manager.getInstance().getButtons().isEmpty()) ShadowLooper.shadowMainLooper().runOneTask();
        // The loop above runs main looper tasks until pairing adds a button, so its uuid can be
        // placed in the server row.
        String uuid = Flic2Manager.getInstance().getButtons().get(0).getUuid();
        // A row with this button's uuid but another imei means the button belongs to another
        // phone, so it is refused and forgotten.
        TestSupport.server().add("buttons", "{\"srb_spimei\":\"other-phone\",\"srb_button_uuid\":\"" + uuid
                + "\",\"srb_action\":\"BTN_SOS\",\"Id\":6}");
        TestSupport.waitUntil(config::isFinishing);
        assertEquals("El botón ya se encuentra emparejado a otro dispositivo.", ShadowToast.getTextOfLatestToast());
        assertTrue(Flic2Manager.getInstance().getButtons().isEmpty());
        assertTrue(!BtButtonSharedPreferenceRepository.isPanicButtonConfigured());
    }

    @Test
    public void scanWaitsForBothPermissionsAndStopsWithTheScreen() {
        ActivityController<ConfigurationActivity> controller = Robolectric.buildActivity(ConfigurationActivity.class).setup();
        ConfigurationActivity config = controller.get();
        config.findViewById(R.id.buttonSettingsNext).performClick();
        String[] bluetooth = {"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"};
        // With one permission denied no scan starts and Cancel stays enabled; granting both and
        // then destroying the screen before the looper runs leaves no button paired.
        config.onRequestPermissionsResult(2, bluetooth, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertTrue(config.findViewById(R.id.buttonSettingsCancel).isEnabled());
        assertTrue(Flic2Manager.getInstance().getButtons().isEmpty());

        config.onRequestPermissionsResult(2, bluetooth, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertTrue(Flic2Manager.getInstance().getButtons().isEmpty());
        assertTrue(!BtButtonSharedPreferenceRepository.isPanicButtonConfigured());
    }

    @Test
    public void failedLookupForgetsTheButtonAndThePairingPageKeepsTheScreen() {
        // The lookup path fails until heal, which runs in finally so the rest of this test and
        // later tests get working replies.
        TestSupport.server().fail("/rest/search/smartbuttons");
        try {
            ConfigurationActivity config = scanFromSettings();
            TestSupport.waitUntil(config::isFinishing);
            assertEquals("No se pudo obtener informacion de su dispositivo. Por favor, reintente.", ShadowToast.getTextOfLatestToast());
            assertTrue(Flic2Manager.getInstance().getButtons().isEmpty());
        } finally {
            TestSupport.server().heal();
        }
        // Once the server works, a fresh screen pairs and finishes; a further screen clicked Next
        // twice stays open, and the button list is empty.
        ConfigurationActivity paired = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        paired.findViewById(R.id.buttonSettingsNext).performClick();
        TestSupport.waitUntil(paired::isFinishing);
        ConfigurationActivity again = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        again.findViewById(R.id.buttonSettingsNext).performClick();
        ShadowLooper.idleMainLooper();
        again.findViewById(R.id.buttonSettingsNext).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Flic2Manager.getInstance().getButtons().isEmpty());
        assertTrue(!again.isFinishing());
    }

    @Test
    public void cancelStopsBothButtonServices() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.viewPanicBtn).performClick();
        Activity config = TestSupport.follow(settings);
        runServices();
        // Cancel finishes the screen and requests two services, both with STOP_FOREGROUND_ACTION.
        config.findViewById(R.id.buttonSettingsCancel).performClick();
        assertTrue(config.isFinishing());
        List<Intent> stops = runServices();
        assertEquals(2, stops.size());
        for (Intent stop : stops) assertEquals(Constants.STOP_FOREGROUND_ACTION, stop.getAction());
    }

    /**
     * Parses every packet body and keeps those with this phone's imei and the BATTERY_LOW_ALERT
     * event; getString throws JSONException when a body lacks either key.
     */
    private List<JSONObject> batteryPackets() throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (String body : TestSupport.server().received("packet")) {
            JSONObject packet = new JSONObject(body);
            if (packet.getString("imei").equals(ToolBox.getDeviceImei(app)) && packet.getString("event").equals(Constants.BATTERY_LOW_ALERT))
                found.add(packet);
        }
        return found;
    }

    @Test
    public void lowBatterySendsOneAlarmUntilTheBatteryIsOkay() throws JSONException {
        List<Intent> started = runServices();
        // The last service started must be BatteryService, and notification 4 must open
        // SplashActivity.
        assertEquals(BatteryService.class.getName(), started.get(started.size() - 1).getComponent().getClassName());
        Notification shown = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4);
        assertEquals(SplashActivity.class.getName(), Shadows.shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // LOW, LOW, OKAY, LOW must yield two packets: the second LOW sends nothing until OKAY
        // arrives. Each packet has code BATL and a seq below 2.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        TestSupport.waitUntil(() -> {
            try {
                return batteryPackets().size() == 2;
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        });
        for (JSONObject packet : batteryPackets()) {
            assertEquals("BATL", packet.getString("code"));
            assertTrue(packet.getInt("seq") < 2);
        }
    }

    @Test
    public void lowBatteryAfterAFixInsideTheDealersAreaIsInCoverage() throws JSONException {
        // With fine location granted and the services running, this fix comes before the
        // low-battery broadcast, and the single packet must carry geoFlag V.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        runServices();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-34.61);
        fix.setLongitude(-58.42);
        fix.setAccuracy(10);
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        TestSupport.waitUntil(() -> {
            try {
                return batteryPackets().size() == 1;
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("V", batteryPackets().get(0).getString("geoFlag"));
    }
}
