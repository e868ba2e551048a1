/*
 * Sets up process-wide state when the process starts and keeps it in step with logins and logouts.
 * onCreate fills the static fields that other classes read through the static getters, so those
 * fields are null until it has run. It loads the server data from its own preference file,
 * rebuilds the run-time state from stored settings, and decodes and applies the stored login JSON.
 * Each login, whether passed to setLoginResponse or fetched by doLogin, is saved as JSON and
 * applied, which rebuilds ConfigData and the geofence coordinates in GlobalData. clearData removes
 * the account's keys and applies an empty login. Image downloads, the location work, the battery
 * service and the power-button SOS receiver are started or stopped from these steps.
 */
package com.renvatro.android.smartpanicsNG.application;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvatro.android.smartpanicsNG.domain.Language;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;
import com.renvatro.android.smartpanicsNG.features.common.login.LoginUseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginConfig;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.home.CheckConfigurationChangeEvent;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RetrofitClient;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.receiver.NakReceiver;
import com.renvatro.android.smartpanicsNG.service.impl.BatteryService;
import com.renvatro.android.smartpanicsNG.service.impl.SendMyLocationService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.configuregrouppref.GroupConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref.ModulesSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ImageDownloadAsyncTaskListener;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.flic.flic2libandroid.Flic2Manager;
import io.flic.poiclib.FlicManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * The application: holds the server, the stored login (its configuration) and the run-time
 * state, all kept in SharedPreferences so that they survive a restart.
 */
public class RenvaTroApplication extends Application {
    /**
     * Set in onCreate, and appGlobalData is replaced again in clearData; each one is null before
     * onCreate runs.
     */
    public static RenvaTroApplication appContext;
    public static ServerData appServerData;
    public static ConfigData appConfigData;
    public static GlobalData appGlobalData;
    /**
     * applyLogin replaces this in onCreate, so the initial object only serves reads made before
     * that.
     */
    private static LoginResponse mAppLoginResponse = new LoginResponse();

    /**
     * Holds the login JSON, user settings, language, push token and counters; the server data
     * lives in SERVER_PREFS through ServerData.
     */
    private static final String PREFS = "renvatro_app";
    private static final String SERVER_PREFS = "server_data";
    private static final String LANGUAGE = "language";
    private static final String LOGIN = "login_response";
    private static final String PIN = "pin";
    private static final String TIMER = "timer";
    private static final String BACKGROUND = "background";
    private static final String SOUND = "sound";
    private static final String SOS_ON_POWER_BUTTON = "sos_on_power_button";
    private static final String REPEAT_SOUND = "repeat_sound";
    private static final String PIN_APPLICATION_STARTS = "pin_application_starts";
    private static final String PIN_ALARM_STARTS = "pin_alarm_starts";
    private static final String PIN_ALARM_RESTORATION = "pin_alarm_restoration";
    private static final String PIN_CONFIGURATION = "pin_configuration";
    private static final String PACKET_ID = "packet_id";
    private static final String LAST_TIME_TERMS_CHECKED = "last_time_terms_checked";
    private static final String HERE_NOTIFICATION_UNREAD = "here_notification_unread";
    private static final String PUSH_TOKEN = "push_token";
    /**
     * A unique work name, so enqueueing replaces the schedule instead of adding a second one, and
     * cancelling can find it.
     */
    private static final String LOCATION_WORK = "SendMyLocation";
    /**
     * The alarm countdown used when neither storage nor the login config gives a positive timer.
     */
    private static final int DEFAULT_TIMER_MS = 10000;
    private static final int POWER_BUTTON_PRESSES = 4;
    private static final long POWER_BUTTON_WINDOW_MS = 5000;

    private SharedPreferences prefs;
    /**
     * Kept only in memory, so it is false again after a restart.
     */
    private boolean eventProcessed;
    /**
     * Weak, so the application does not keep a finished activity alive; it starts empty, so get()
     * returns null until an activity registers.
     */
    private WeakReference<Activity> mainAppActivity = new WeakReference<>(null);
    private AlarmActivityInterface currentAlarmActivity;
    private SmsQueue smsQueue;
    private LoginUseCase loginUseCase;
    private BitmapDrawable bgImageBitmap;
    private BitmapDrawable backgroundImageBitmap;
    private Bitmap logoImageBitmap;
    private BroadcastReceiver powerButtonReceiver;
    /**
     * Times of recent screen-on and screen-off broadcasts, oldest first, trimmed to
     * POWER_BUTTON_WINDOW_MS by onPowerButtonPressed.
     */
    private final ArrayDeque<Long> powerButtonPresses = new ArrayDeque<>();

    /**
     * A screen showing a running alarm; the server can ask it to stop.
     */
    public interface AlarmActivityInterface {
        void onForceStopRequested();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // Must be set before newGlobalData and the login decode below, because both read it.
        prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        registerActivityLifecycleCallbacks(new AppLifecycleCallback());
        // Registered for the whole process and not exported, so other apps cannot deliver this
        // action to it.
        ContextCompat.registerReceiver(this, new NakReceiver(), new IntentFilter(NakReceiver.ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        FlicManager.init(this);
        Flic2Manager.initAndGetInstance(this, new Handler(Looper.getMainLooper()));
        appServerData = new ServerData(getSharedPreferences(SERVER_PREFS, Context.MODE_PRIVATE));
        // GlobalData must exist before applyLogin, which writes the inbox user id and geofence
        // into it, and before checkSosOnPowerButton, which reads its setting.
        appGlobalData = newGlobalData();
        LoginResponse stored = null;
        try {
            // With no stored login, the string is null and Gson returns null. Malformed JSON is
            // caught and also leaves null, so in both cases the app starts as logged out.
            stored = new Gson().fromJson(prefs.getString(LOGIN, null), LoginResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        applyLogin(stored);
        applyLocale(this, getLanguageSharedPref());
        checkSosOnPowerButton();
    }

    public static RenvaTroApplication getAppContext() {
        return appContext;
    }

    public static ServerData getAppServerData() {
        return appServerData;
    }

    public static ConfigData getAppConfigData() {
        return appConfigData;
    }

    public static GlobalData getAppGlobalData() {
        return appGlobalData;
    }

    /**
     * The stored login; without one, a login with no smartPanic and an empty configuration.
     */
    public static LoginResponse getmAppLoginResponse() {
        return mAppLoginResponse;
    }

    /**
     * Each stored value falls back to a default: an empty PIN, a 10000 ms timer and 0 for the
     * flags. The push token goes through restorePushToken so that reading it does not write it
     * back.
     */
    private GlobalData newGlobalData() {
        GlobalData data = new GlobalData();
        data.setImei(ToolBox.getDeviceImei(this));
        data.restorePushToken(prefs.getString(PUSH_TOKEN, null));
        data.setPin(prefs.getString(PIN, ""));
        data.setTimer(prefs.getInt(TIMER, DEFAULT_TIMER_MS));
        data.setBackground(prefs.getInt(BACKGROUND, 0));
        data.setSound(prefs.getInt(SOUND, 0));
        data.setSosOnPowerButton(prefs.getInt(SOS_ON_POWER_BUTTON, 0));
        data.setRepeatSound(prefs.getInt(REPEAT_SOUND, 0));
        return data;
    }

    private void applyLogin(LoginResponse response) {
        // ConfigData receives the raw response, which may be null, while the stored login gets a
        // placeholder; both end up with an empty config.
        mAppLoginResponse = response != null ? response : new LoginResponse(null, new LoginConfig());
        appConfigData = new ConfigData(response);
        SmartPanic smartPanic = mAppLoginResponse.getSmartPanic();
        // The inbox user id is the SmartPanic id as text, or null when nobody is logged in.
        appGlobalData.setUserIdInboxMessage(smartPanic != null ? String.valueOf(smartPanic.getId()) : null);
        // The coordinates are rebuilt from the config on each call, giving an empty list when the
        // config has none, so an earlier geofence does not carry over.
        List<LatLng> coords = new ArrayList<>();
        LoginConfig config = loginConfig();
        if (config.getGeocercaDealer() != null) {
            for (LoginConfig.Coordinate c : config.getGeocercaDealer()) {
                coords.add(new LatLng(c.getLat(), c.getLng()));
            }
        }
        appGlobalData.getGeocercaDealer().setGeocercaCoords(coords);
    }

    private static LoginConfig loginConfig() {
        // Never returns null; when the login has no config, a fresh empty one is returned but not
        // stored in the login.
        LoginConfig config = mAppLoginResponse.getConfig();
        return config != null ? config : new LoginConfig();
    }

    /**
     * Stores the login and takes the configuration, the alarm settings (while none are stored) and
     * the tracking settings from it. With notifyChange, the home screen is told to check its
     * configuration.
     */
    public void setLoginResponse(LoginResponse response, boolean notifyChange) {
        // The response must not be null, because its SmartPanic is read below. It is saved before
        // it is applied, so a restart reloads it.
        prefs.edit().putString(LOGIN, new Gson().toJson(response)).apply();
        applyLogin(response);
        LoginConfig config = loginConfig();
        // Alarm settings come from the server only while none are stored, that is on the first
        // login or after clearData, so the user's own later choices survive new logins. The config
        // timer is in seconds: 30 becomes 30000 ms, and 0 or less gives 10000 ms. The current PIN
        // is kept.
        if (!prefs.contains(TIMER)) {
            setAlarmConfiguration(appGlobalData.getPin(),
                    config.getTimer() > 0 ? config.getTimer() * 1000 : DEFAULT_TIMER_MS,
                    config.getBackground(), config.getSound(), config.getSosOnPowerButton(), config.getRepeatSound());
        }
        SmartPanic smartPanic = response.getSmartPanic();
        // Without a SmartPanic, the earlier tracking and group settings stay in place.
        if (smartPanic != null) {
            TrackingSharedPreferenceRepository.setTrackingEnabled(smartPanic.getTrackingEnabled());
            TrackingSharedPreferenceRepository.setTrackingDistance(smartPanic.getTrackingDistance());
            TrackingSharedPreferenceRepository.setTrackingTime(smartPanic.getTrackingTime());
            GroupConfigSharedPreferenceRepository.setConfigureGroupEnabled(smartPanic.getGroupEnabled());
        }
        if (notifyChange) {
            EventBus.getDefault().post(new CheckConfigurationChangeEvent());
        }
    }

    /**
     * Forgets the server, the login and the user's settings of this account.
     */
    public void clearData() {
        // Only this account's keys are removed: the language, push token and packet id stay, so
        // they outlast a logout.
        prefs.edit()
                .remove(LOGIN).remove(PIN).remove(TIMER).remove(BACKGROUND).remove(SOUND)
                .remove(SOS_ON_POWER_BUTTON).remove(REPEAT_SOUND)
                .remove(PIN_APPLICATION_STARTS).remove(PIN_ALARM_STARTS).remove(PIN_ALARM_RESTORATION)
                .remove(PIN_CONFIGURATION).remove(LAST_TIME_TERMS_CHECKED).remove(HERE_NOTIFICATION_UNREAD)
                .apply();
        appServerData.clear();
        TrackingSharedPreferenceRepository.clear();
        GroupConfigSharedPreferenceRepository.clear();
        // Rebuilt after the keys are removed so that it loads defaults; apply() updates the
        // in-memory preferences at once, before the disk write finishes.
        appGlobalData = newGlobalData();
        applyLogin(null);
        bgImageBitmap = null;
        backgroundImageBitmap = null;
        logoImageBitmap = null;
        WorkManager.getInstance(this).cancelUniqueWork(LOCATION_WORK);
        // With the power-button setting now 0, this unregisters the receiver if one was
        // registered.
        checkSosOnPowerButton();
    }

    public void clearIpPort() {
        appServerData.clear();
    }

    /**
     * Switches to another server; a domain without a scheme gets "http://".
     */
    public void setIpPort(String domain, String port, String name, String phone) {
        // A domain "host" becomes Constants.PROTOCOL_HTTP + "://host". The port keeps only its
        // digits, so "80/" gives 80, and a port with no digits makes parseInt throw
        // NumberFormatException.
        appServerData.setIp(domain.contains("://") ? domain : Constants.PROTOCOL_HTTP + "://" + domain);
        appServerData.setPort(Integer.parseInt(port.replaceAll("[^0-9]", "")));
        appServerData.setName(name);
        appServerData.setPhone(phone);
    }

    /**
     * Logs in again with the stored user and takes the new configuration.
     */
    public void doLogin() {
        // Without a server, nothing is sent. Disposing the previous use case stops its observer,
        // so an older request cannot apply its result after this one.
        if (appServerData.getIp() == null) return;
        if (loginUseCase != null) loginUseCase.dispose();
        loginUseCase = new LoginUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        loginUseCase.setLoginBody(new LoginBody(appServerData.getName(), appServerData.getPhone()));
        loginUseCase.execute(new DisposableObserver<LoginResponse>() {
            @Override
            public void onNext(LoginResponse response) {
                // A response without a SmartPanic is logged and dropped, keeping the login already
                // stored.
                if (response.getSmartPanic() == null) {
                    new ReadWriteLog().writeOnLog("Login update: account not found");
                    return;
                }
                setLoginResponse(response, true);
                Activity activity = mainAppActivity.get();
                // The main activity gets the callback only if it is still alive and implements the
                // listener; otherwise the images still download, with no callback.
                downloadAppImages(activity instanceof ImageDownloadAsyncTaskListener ? (ImageDownloadAsyncTaskListener) activity : null);
                // The tracking and power-button settings may have changed with the login, so both
                // are checked again after setLoginResponse.
                checkStartGeoLocationReportService();
                checkSosOnPowerButton();
            }

            @Override
            public void onError(Throwable e) {
                // Failures are only logged; the stored login and server stay as they were.
                new ReadWriteLog().writeOnLog("Login update failed: " + e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Moves to the server given as "[scheme://]host:port", then logs in there.
     */
    public void doLogin(String configIp) {
        String value = configIp.trim();
        String scheme = Constants.PROTOCOL_HTTP + "://";
        int schemeEnd = value.indexOf("://");
        if (schemeEnd >= 0) {
            scheme = value.substring(0, schemeEnd + 3);
            value = value.substring(schemeEnd + 3);
        }
        // The last colon splits off the port, so "host:8443" gives host "host" and port "8443". No
        // colon, or a colon at the start, yields an empty port. Non-digits are dropped, so "8443/"
        // gives 8443.
        int colon = value.lastIndexOf(':');
        String port = colon > 0 ? value.substring(colon + 1).replaceAll("[^0-9]", "") : "";
        if (port.isEmpty()) {
            new ReadWriteLog().writeOnLog("Invalid server configuration: " + configIp);
            return;
        }
        // The server changes only after the port has been checked, so an invalid value leaves the
        // old server in place.
        appServerData.setIp(scheme + value.substring(0, colon));
        appServerData.setPort(Integer.parseInt(port));
        RetrofitClient.restartRetrofit();
        ServiceGenerator.restartServices();
        doLogin();
    }

    public Language getLanguage() {
        String code = getLanguageSharedPref();
        if (code.isEmpty()) {
            // With no chosen language, a device language among es, ar, it, pt, ca and fr is used
            // as it is; any other gives "en-us".
            String device = Locale.getDefault().getLanguage();
            code = device.equals("es") || device.equals("ar") || device.equals("it") || device.equals("pt")
                    || device.equals("ca") || device.equals("fr") ? device : "en-us";
        }
        // The display name is always in English: "es" gives "Spanish".
        return new Language(Locale.forLanguageTag(code).getDisplayLanguage(Locale.ENGLISH), code);
    }

    public void setLanguage(Language language) {
        prefs.edit().putString(LANGUAGE, language.getCode()).apply();
        // Updates the application's own resources at once; screens pick up the language through
        // wrapLocale.
        applyLocale(this, language.getCode());
    }

    /**
     * The language code the user chose, or "".
     */
    public String getLanguageSharedPref() {
        return prefs.getString(LANGUAGE, "");
    }

    /**
     * The context with the chosen language applied (for screens).
     */
    public static Context wrapLocale(Context base) {
        // Before onCreate, or with no chosen language, the base context is returned unchanged.
        String code = appContext != null ? appContext.getLanguageSharedPref() : "";
        if (code.isEmpty()) return base;
        // The configuration is copied so that the base context's own configuration is not changed.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(code));
        return base.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private static void applyLocale(Context context, String code) {
        // An empty code leaves the device locale in place.
        if (code.isEmpty()) return;
        Locale locale = Locale.forLanguageTag(code);
        // Also sets the default Locale, so code that calls Locale.getDefault follows the choice.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    public int getPinApplicationStarts() {
        return prefs.getInt(PIN_APPLICATION_STARTS, 0);
    }

    public int getPinAlarmStarts() {
        return prefs.getInt(PIN_ALARM_STARTS, 0);
    }

    public int getPinAlarmRestoration() {
        return prefs.getInt(PIN_ALARM_RESTORATION, 0);
    }

    public int getPinConfiguration() {
        return prefs.getInt(PIN_CONFIGURATION, 0);
    }

    /**
     * The four values are written in one edit; each getter reads 0 when a value is unset, as it is
     * after clearData.
     */
    public void setPinConfiguration(int applicationStarts, int alarmStarts, int alarmRestoration, int configuration) {
        prefs.edit()
                .putInt(PIN_APPLICATION_STARTS, applicationStarts)
                .putInt(PIN_ALARM_STARTS, alarmStarts)
                .putInt(PIN_ALARM_RESTORATION, alarmRestoration)
                .putInt(PIN_CONFIGURATION, configuration)
                .apply();
    }

    /**
     * Stores the PIN and the alarm settings (timer in ms).
     */
    public void setAlarmConfiguration(String pin, int timer, int background, int sound, int sosOnPowerButton, int repeatSound) {
        appGlobalData.setPin(pin);
        appGlobalData.setTimer(timer);
        appGlobalData.setBackground(background);
        appGlobalData.setSound(sound);
        appGlobalData.setSosOnPowerButton(sosOnPowerButton);
        appGlobalData.setRepeatSound(repeatSound);
        // Storing TIMER also stops setLoginResponse from overwriting these settings with the
        // server's defaults.
        prefs.edit()
                .putString(PIN, pin)
                .putInt(TIMER, timer)
                .putInt(BACKGROUND, background)
                .putInt(SOUND, sound)
                .putInt(SOS_ON_POWER_BUTTON, sosOnPowerButton)
                .putInt(REPEAT_SOUND, repeatSound)
                .apply();
    }

    void savePushToken(String token) {
        prefs.edit().putString(PUSH_TOKEN, token).apply();
    }

    /**
     * The next packet id, 1 to 9999, then again from 1.
     */
    public synchronized int getPacketid() {
        // A stored 0, or none, gives 1; 9998 gives 9999; and 9999 gives 9999 % 9999 + 1 = 1.
        // synchronized keeps two callers in this process from reading the same stored value, and
        // the counter survives restarts and clearData.
        int id = prefs.getInt(PACKET_ID, 0) % 9999 + 1;
        prefs.edit().putInt(PACKET_ID, id).apply();
        return id;
    }

    public long getLasttimeTermsChecked() {
        return prefs.getLong(LAST_TIME_TERMS_CHECKED, 0);
    }

    public void setLasttimeTermsChecked(long time) {
        prefs.edit().putLong(LAST_TIME_TERMS_CHECKED, time).apply();
    }

    public boolean getEventProcessed() {
        return eventProcessed;
    }

    public void setEventProcessed(boolean eventProcessed) {
        this.eventProcessed = eventProcessed;
    }

    public boolean getHereNotificationUnread() {
        return prefs.getBoolean(HERE_NOTIFICATION_UNREAD, false);
    }

    public void setHereNotificationUnread(boolean unread) {
        prefs.edit().putBoolean(HERE_NOTIFICATION_UNREAD, unread).apply();
    }

    public void setMainAppActivity(Activity activity) {
        mainAppActivity = new WeakReference<>(activity);
    }

    public AlarmActivityInterface getCurrentAlarmActivity() {
        return currentAlarmActivity;
    }

    public void setCurrentAlarmActivity(AlarmActivityInterface activity) {
        currentAlarmActivity = activity;
    }

    public String getAwccUserToken() {
        return appConfigData.getAwccUserToken();
    }

    public String getLowBatteryAlarmCode() {
        return appConfigData.getLowBatteryAlarmCode();
    }

    public String getSosDelayedSendImageCode() {
        return appConfigData.getSosDelayedSendImageCode();
    }

    /**
     * True when the user's device shows at least one of the home alarm buttons.
     */
    public boolean isHomeButtonsEnabled() {
        SmartPanic smartPanic = mAppLoginResponse.getSmartPanic();
        // False while nobody is logged in; any nonzero button flag counts.
        return smartPanic != null && (smartPanic.getBtnHomePanico() != 0 || smartPanic.getBtnHomeFuego() != 0
                || smartPanic.getBtnHomeAsistencia() != 0 || smartPanic.getBtnHomeEnCamino() != 0);
    }

    public synchronized SmsQueue getSmsQueue() {
        // Created on first use; synchronized so that concurrent first calls share one queue.
        if (smsQueue == null) smsQueue = new SmsQueue();
        return smsQueue;
    }

    /**
     * Ends the alarm that was left running in the background.
     */
    public void stopAlarmBackgroundService() {
        ModulesSharedPreferenceRepository.setAlarmModuleInBackground(false);
    }

    public void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) return;
        // API 26 and later take a VibrationEffect, and older releases use the duration call; both
        // vibrate for 100 ms.
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }
    }

    public BitmapDrawable getBGImageBitmap() {
        return bgImageBitmap;
    }

    public BitmapDrawable getBakgroundImageBitmap() {
        return backgroundImageBitmap;
    }

    public Bitmap getLogoImageBitmap() {
        return logoImageBitmap;
    }

    /**
     * Downloads the provider's background and logo images named in the login configuration, then
     * calls the listener (if any) on the main thread.
     */
    public void downloadAppImages(final ImageDownloadAsyncTaskListener listener) {
        LoginConfig config = loginConfig();
        // The URLs are read on the calling thread, so a login applied while the download runs does
        // not change what this run fetches.
        final String bgUrl = config.getBgImageUrl();
        final String backgroundUrl = config.getBackgroundImageUrl();
        final String logoUrl = config.getLogoImageUrl();
        new Thread(() -> {
            final Bitmap bg = downloadImage(bgUrl);
            final Bitmap background = downloadImage(backgroundUrl);
            final Bitmap logo = downloadImage(logoUrl);
            // The fields are set on the main thread, so the listener sees all three together. A
            // missing or failed image sets its field to null, replacing any earlier image.
            new Handler(Looper.getMainLooper()).post(() -> {
                bgImageBitmap = bg != null ? new BitmapDrawable(getResources(), bg) : null;
                backgroundImageBitmap = background != null ? new BitmapDrawable(getResources(), background) : null;
                logoImageBitmap = logo;
                if (listener != null) listener.onDownloadImageFinished();
            });
        }).start();
    }

    private static Bitmap downloadImage(String url) {
        // A null or empty URL gives null without a request.
        if (url == null || url.isEmpty()) return null;
        if (!url.startsWith("http")) {
            // A relative URL is joined to the base URL with one slash: "img/a.png" and
            // "/img/a.png" both become base + "/img/a.png".
            url = NetworkUtilities.getBaseUrl() + (url.startsWith("/") ? "" : "/") + url;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200, an IOException, or data that BitmapFactory cannot decode
            // yields null; the connection is closed in every case.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Keeps the periodic position report running while tracking is on (2), and stops it otherwise.
     */
    public void checkStartGeoLocationReportService() {
        WorkManager workManager = WorkManager.getInstance(this);
        if (TrackingSharedPreferenceRepository.getTrackingEnabled() == 2) {
            // The period is the larger of WorkManager's minimum, in minutes, and the stored
            // tracking time read as minutes: 5 gives the minimum, and 30 gives 30.
            long minutes = Math.max(TimeUnit.MILLISECONDS.toMinutes(PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS),
                    TrackingSharedPreferenceRepository.getTrackingTime());
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(SendMyLocationService.class, minutes, TimeUnit.MINUTES)
                    .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .build();
            // UPDATE changes an already scheduled request in place instead of starting a second
            // one.
            workManager.enqueueUniquePeriodicWork(LOCATION_WORK, ExistingPeriodicWorkPolicy.UPDATE, request);
        } else {
            workManager.cancelUniqueWork(LOCATION_WORK);
        }
        // The battery service starts whenever a low-battery code is configured, whether tracking
        // is on or not.
        String lowBatteryCode = getLowBatteryAlarmCode();
        if (lowBatteryCode != null && !lowBatteryCode.isEmpty()) {
            ContextCompat.startForegroundService(this, new Intent(this, BatteryService.class));
        }
    }

    /**
     * While the SOS-on-power-button setting is on, pressing the power button 4 times within 5 s
     * sends an SOS alarm without countdown.
     */
    public void checkSosOnPowerButton() {
        if (appGlobalData.getSosOnPowerButton() == 1) {
            // If the receiver is already registered there is nothing to do, so repeated calls do
            // not add receivers.
            if (powerButtonReceiver != null) return;
            powerButtonReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onPowerButtonPressed();
                }
            };
            // Each power-button press turns the screen off or on, so both broadcasts count as
            // presses.
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            ContextCompat.registerReceiver(this, powerButtonReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else if (powerButtonReceiver != null) {
            unregisterReceiver(powerButtonReceiver);
            powerButtonReceiver = null;
        }
    }

    private void onPowerButtonPressed() {
        long now = System.currentTimeMillis();
        powerButtonPresses.addLast(now);
        // Drops presses older than 5000 ms. The loop stops at the newest entry, which is always
        // now, so the deque never empties here. Presses at 0, 6, 7 and 8 s leave three once the
        // first is dropped, so nothing fires.
        while (now - powerButtonPresses.peekFirst() > POWER_BUTTON_WINDOW_MS) {
            powerButtonPresses.pollFirst();
        }
        if (powerButtonPresses.size() < POWER_BUTTON_PRESSES) return;
        // Cleared so that the next SOS needs four fresh presses.
        powerButtonPresses.clear();
        new ReadWriteLog().writeOnLog("SOS from power button");
        // Reset before the alarm is sent by either path below.
        setEventProcessed(false);
        if (HomeActivity.isActive) {
            Intent intent = new Intent(HomeActivity.WIDGET_ALARM_BROADCAST);
            // Limited to this app's package, so only its own receivers get it.
            intent.setPackage(getPackageName());
            intent.putExtra(HomeActivity.ALARM_TO_SEND, Constants.SOS);
            intent.putExtra(HomeActivity.NO_COUNTDOWN, true);
            sendBroadcast(intent);
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            // Needed to start an activity from the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(HomeActivity.ALARM_TO_SEND, Constants.SOS);
            intent.putExtra(HomeActivity.NO_COUNTDOWN, true);
            startActivity(intent);
        }
    }
}
