/*
 * Runs the app's home screen: a tabbed pager and a side drawer whose entries are built from the
 * login configuration, plus the entry points that start SOS, fire, assistance and timed "on my
 * way" alarms. onCreate registers receivers for widget, countdown, poll and notification
 * broadcasts, and onResume re-runs the login when the instance is new or six hours have passed
 * since the terms were last checked. A successful login stores the response, then loads modules,
 * mail sender, geofences and polls one at a time through getNextData and the
 * NetworkResponseListener callbacks. It also checks the accepted license version and may switch to
 * the reader's server address. Alarm requests pass through an optional PIN dialog and an optional
 * cancel countdown before MapAlarmsActivity opens with the alarm and cancel codes. The timed alarm
 * also lets the user attach a camera or gallery photo, which is resized and broadcast to the
 * on-my-way service.
 */
package com.renvatro.android.smartpanicsNG.features.home;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.MainMenuOption;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.EventosEstoyAquiActivity;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.alarmonmyway.OnMyWayModeDialog;
import com.renvatro.android.smartpanicsNG.features.base.BaseActivity;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.utils.BluetoothLeHelper;
import com.renvatro.android.smartpanicsNG.features.chat.ChatMenuActivity;
import com.renvatro.android.smartpanicsNG.features.common.gallery.GalleryActivity;
import com.renvatro.android.smartpanicsNG.features.common.login.LoginUseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.FuncionesPrincipales;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetGeofencesUseCase;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetMailSenderUseCase;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetModulesUseCase;
import com.renvatro.android.smartpanicsNG.features.common.usecase.NetworkResponseListener;
import com.renvatro.android.smartpanicsNG.features.common.usecase.TestIpPortUseCase;
import com.renvatro.android.smartpanicsNG.features.common.utils.IpPortModel;
import com.renvatro.android.smartpanicsNG.features.contacts.ContactosActivity;
import com.renvatro.android.smartpanicsNG.features.environment.EnvironmentActivity;
import com.renvatro.android.smartpanicsNG.features.home.activities.FragmentHolderActivity;
import com.renvatro.android.smartpanicsNG.features.home.fragments.alarms.AlarmaModel;
import com.renvatro.android.smartpanicsNG.features.home.fragments.alarms.AlarmasFragment;
import com.renvatro.android.smartpanicsNG.features.inbox.InboxActivity;
import com.renvatro.android.smartpanicsNG.features.inbox.entity.MessageEntity;
import com.renvatro.android.smartpanicsNG.features.inbox.usecase.GetInboxMessagesUseCase;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.polls.PollsActivity;
import com.renvatro.android.smartpanicsNG.features.polls.entity.PollsEntity;
import com.renvatro.android.smartpanicsNG.features.polls.usecase.GetPollsUseCase;
import com.renvatro.android.smartpanicsNG.features.requestservice.RequestServiceActivity;
import com.renvatro.android.smartpanicsNG.features.settings.SettingsActivity;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity;
import com.renvatro.android.smartpanicsNG.features.talerts.ShowWebViewActivity;
import com.renvatro.android.smartpanicsNG.features.view.CancelAlarmDialog;
import com.renvatro.android.smartpanicsNG.features.view.CancelTimerAlarmDialog;
import com.renvatro.android.smartpanicsNG.features.view.CustomSwipeViewPager;
import com.renvatro.android.smartpanicsNG.features.view.DialogListener;
import com.renvatro.android.smartpanicsNG.features.view.PinDialog;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.receiver.BTAlarmReceiver;
import com.renvatro.android.smartpanicsNG.receiver.LocationProviderIntentReceiver;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.service.impl.SendMyLocationService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref.ModulesSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ImageDownloadAsyncTaskListener;
import com.renvatro.android.smartpanicsNG.utils.ImageResizer;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as location listener, image-download listener, alarm-fragment callback target,
 * module-configuration listener and network-response listener. The use cases, dialogs and
 * fragments that receive `this` call back into the matching methods below.
 */
public class HomeActivity extends RenvaTroActivity implements LocationListener,
        ImageDownloadAsyncTaskListener, AlarmasFragment.OnAlarmasInteractionListener, BaseActivity.OnModuleConfigurationListener, NetworkResponseListener {

    /**
     * Action of in-app notification broadcasts; the receivers registered on it refresh the menu
     * badge, the tracking bar or the poll list.
     */
    public static final String NOTIFICATION_FILTER = "NOTIFICATION_FILTER";
    public static final String NEW_POLL_FILTER = "NOTIFICATION_FILTER";
    /**
     * Boolean extra marking a launch from the Bluetooth panic button; onCreate reads it only on a
     * fresh start and then removes it.
     */
    public static final String EXTRA_FROM_BUTTON = "EXTRA_FROM_BUTTON";
    public static final String WIDGET_ALARM_BROADCAST = "com.renvatro.android.smartpanicsNG.WIDGET_ALARM_BROADCAST";
    public static final String PUSH_ACTION = "push_action";
    /**
     * Extras read by handleIntent: the alarm type to send, and whether to skip the PIN and
     * countdown steps for SOS and timed SOS.
     */
    public static final String ALARM_TO_SEND = "alarm_to_send";
    public static final String NO_COUNTDOWN = "no_countdown";
    /**
     * Action whose ON_MY_WAY_ALARM_TIME and ON_MY_WAY_TRACKING_DESTINATION extras drive the
     * countdown dialog in onMyWayReceiver; the image action carries status and progress for the
     * same dialog.
     */
    public static final String ON_MY_WAY_ALARM_BROADCAST = "com.renvatro.android.smartpanicsNG.ON_MY_WAY_ALARM_BROADCAST";
    public static final String POLL_ALARM_BROADCAST = "com.renvatro.android.smartpanicsNG.POLL_ALARM_BROADCAST";
    public static final String ON_MY_WAY_ALARM_TIME = "ON_MY_WAY_ALARM_TIME";
    public static final String ON_MY_WAY_IMAGE_BROADCAST = "ON_MY_WAY_IMAGE_BROADCAST";
    public static final String ON_MY_WAY_IMAGE_STATUS = "ON_MY_WAY_IMAGE_STATUS";
    public static final String ON_MY_WAY_IMAGE_PROGRESS = "ON_MY_WAY_IMAGE_PROGRESS";
    public static final String ON_MY_WAY_TRACKING_DESTINATION = "ON_MY_WAY_TRACKING_DESTINATION";
    public static final String NOTIFICATION_BROADCAST = "com.renvatro.android.smartpanicsNG.NOTIFICATION_BROADCAST";
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int GALLERY_REQUEST = 1889;
    /**
     * Set true in onCreate and false in onDestroy, so other code can see whether an instance of
     * this screen exists.
     */
    public static boolean isActive;
    static final String TAG = "@-" + HomeActivity.class.getSimpleName();
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_group_position";
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    private static final int REQCOD_ENCUESTA = 10101;
    /**
     * True from onCreate until the end of the next onResume, which uses it to force a login on the
     * first resume of a new instance; isHomeCreated returns it.
     */
    public static boolean isAppCreated = false;
    /**
     * Computed once when the class is initialised and shared by every instance;
     * checkBTButtonConnected splits it into its first eight characters and the six after them for
     * log entries.
     */
    static String date = ToolBox.getLogDateString();
    /**
     * Countdown dialog of the timed alarm; null when none is showing, which onMyWayReceiver checks
     * before creating one and resets after closing it.
     */
    private CancelTimerAlarmDialog timerDialog = null;
    /**
     * Saved in onSaveInstanceState and read back in onCreate when the activity is recreated.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * Pending-poll count last read in updateAdapterList; it keeps its previous value when no poll
     * data is stored globally.
     */
    private int encuestasPendientes = 0;
    /**
     * Send queue created in onCreate for the alarm handler endpoint; sendDecline posts the
     * terms-declined event to it.
     */
    private long queueId;
    boolean modulesLoaded = false, mailLoaded = false, geofencesLoaded = false;
    // Services loaded one after another: modules, mail sender, geofences, polls
    private final int[] serviceToLoad = new int[]{1, 2, 3, 5};

    /**
     * Position in serviceToLoad of the service now loading; processLogin resets it to 0 and
     * calculateNextService advances it after each success or error.
     */
    private int servicesLoaded = 0;
    /**
     * Source of the menu modes, button image URLs and the configuration-changed flag used across
     * the drawer and checkConfigurationChanges.
     */
    private HomeDataEntity mHomeDataEntity;
    /**
     * photoPath, simplePhotoPath and file are set together by createImageFile; sendImage sends the
     * first two and resizes the third, so they must come from the same call.
     */
    private String photoPath;
    private String simplePhotoPath;
    private File file;
    /**
     * Both stay null until scheduleAlarm first runs; its null check keeps the poll alarm from
     * being scheduled twice, and onDestroy cancels it with alarmIntent.
     */
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    /**
     * Read from the Bluetooth button preferences in checkBTButtonConnected; the address is passed
     * to the helper to test and reconnect.
     */
    private String mDeviceName;
    private String mDeviceAddress;
    private BluetoothLeHelper bluetoothLeHelper;
    /**
     * Mirror the tracking preferences; setupTrackingLayout reloads them on each call and the
     * hide-mode button flips and persists trackingHideMode.
     */
    private boolean trackingHideMode;
    private int mTrackingDistance;

    /**
     * Fired by the repeating alarm that scheduleAlarm sets; each firing reloads the pending polls.
     */
    private final BroadcastReceiver alarmPollBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadEncuestas();
        }
    };

    /**
     * Mode dialog of the timed alarm; kept so onMyWayReceiver can close it once the first
     * countdown update arrives.
     */
    Dialog onMyWayModeDialog = null;
    /**
     * When false, onStartAlarm sends straight away without the cancel countdown. Only the
     * panic-button launch in onCreate clears it, and onSendAlarm and findAndInitViews set it back
     * to true.
     */
    boolean showCancelAlarmDialog = true;
    private boolean mFromSavedInstanceState;
    private boolean mUserLearnedDrawer;
    NavigationView navigationView;
    private RecyclerView mDrawerListView;
    private LocationManager locationManager;
    private Context context;
    private BroadcastReceiver stateGPS;
    private BroadcastReceiver widgetAlarmReceiver, onMyWayReceiver;
    private GetInboxMessagesUseCase mGetInboxMessagesUseCase;
    ArrayList<MainMenuOption> list;

    DrawerLayout drawerLayout;
    CustomSwipeViewPager viewPager;
    TabLayout mSlidingTabLayout;
    HomeDrawerAdapter adapter;
    HomeViewPagerAdapter pagerAdapter;
    ImageView buttonNavView;
    private ImageView rlMenuLogoBack;
    ImageView drawerLogo;
    TextView mTxtTrackingFreq;
    LinearLayout mLayTracking;
    int mTrackingEnabled;
    /**
     * Layout variant read from resources; findAndInitViews handles the values "0" and "1".
     */
    private String ID_CUSTOM;
    int mAlarmsEnabled;

    /**
     * True only between onCreate and the end of the following onResume.
     */
    public static boolean isHomeCreated() {
        return isAppCreated;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAppCreated = true;
        isActive = true;
        Log.d(TAG, "onCreate");
        RenvaTroApplication.getAppContext().setMainAppActivity(this);
        // Inbox use case observed on the main thread; checkInboxMessages reuses this instance and
        // onDestroy disposes it.
        mGetInboxMessagesUseCase = new GetInboxMessagesUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        // The endpoint path gets a timestamp parameter appended when the queue is created, so the
        // queue keeps that value for its lifetime.
        queueId = SendPacketService.getInstance().createQueue(new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true)));
        this.mHomeDataEntity = new HomeDataEntity();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        buildGoogleApiClient();

        Log.d("GPS_STATUS", String.valueOf(isGPSEnabled()));
        // Offers the system location settings when the GPS provider is off; isGPSEnabled looks
        // only at GPS, so network location alone still shows the prompt.
        if (!isGPSEnabled()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getText(R.string.title_gps));
            alert.setMessage(getText(R.string.message_gps));
            alert.setPositiveButton(getText(R.string.configuration_gps_android), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            alert.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            alert.show();
        }

        // Widget alarms broadcast while this activity exists arrive here and take the same
        // handleIntent path as a launch intent.
        widgetAlarmReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                handleIntent(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(WIDGET_ALARM_BROADCAST);
        // Registered as not exported, so only broadcasts sent from this app reach this receiver
        // and the others registered the same way below.
        ContextCompat.registerReceiver(this, widgetAlarmReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Drives the timed alarm. The first time update closes the mode dialog and opens the
        // countdown dialog, later updates refresh its remaining time and destination flag, and
        // image broadcasts go to the dialog when it exists. Any exception is caught and printed so
        // one broadcast cannot crash the screen.
        onMyWayReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                try {
                    if (intent.getAction().equals(ON_MY_WAY_ALARM_BROADCAST)) {
                        if (onMyWayModeDialog != null) {
                            try {
                                onMyWayModeDialog.dismiss();
                                onMyWayModeDialog = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Creates the countdown dialog on the first update only; later updates
                        // reuse the same timerDialog.
                        if (timerDialog == null) {
                            onStartTimerAlarm();
                        }

                        String timerText = intent.getStringExtra(ON_MY_WAY_ALARM_TIME);
                        boolean trackingDestination = intent.getBooleanExtra(ON_MY_WAY_TRACKING_DESTINATION, false);

                        // An empty time means the countdown is over: the dialog is closed and the
                        // field cleared, so the next update opens a fresh one.
                        if (timerText.equals("")) {
                            timerDialog.dismiss();
                            timerDialog = null;
                        } else {
                            timerDialog.setRemainingTime(timerText);
                            timerDialog.setTrackingDestination(trackingDestination);
                        }
                    } else if (intent.getAction().equals(ON_MY_WAY_IMAGE_BROADCAST)) {
                        if (timerDialog != null) {
                            timerDialog.processImageIntent(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        IntentFilter onMyWayFilter = new IntentFilter();
        onMyWayFilter.addAction(ON_MY_WAY_ALARM_BROADCAST);
        onMyWayFilter.addAction(ON_MY_WAY_IMAGE_BROADCAST);
        ContextCompat.registerReceiver(this, onMyWayReceiver, onMyWayFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter alarmPollFilter = new IntentFilter();
        alarmPollFilter.addAction(POLL_ALARM_BROADCAST);
        ContextCompat.registerReceiver(this, alarmPollBr, alarmPollFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter(NOTIFICATION_FILTER), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, newPollReceiver, new IntentFilter(NOTIFICATION_FILTER), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Skipped when restoring from saved state, so a recreated activity does not act again on
        // the alarm its original intent carried.
        if (savedInstanceState == null) {
            handleIntent(this.getIntent());
        }
        // The layout must be set before findAndInitViews and the setup calls after it look up
        // views.
        setContentView(R.layout.activity_home);
        findAndInitViews();
        setTermsListeners();
        checkUserPermissions();
        setupTrackingLayout();

        // Read from default shared preferences; false when the preference was never written.
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREF_USER_LEARNED_DRAWER, false);
        loadDrawerList();
        // Restores the drawer position saved in onSaveInstanceState and records that the state
        // came from a saved bundle.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
        // The pager must be bound before setupTabs, which gives it the adapter and attaches the
        // tab strip.
        viewPager = findViewById(R.id.pager);
        setupTabs();
        try {
            // A push with action INBOX_MESSAGE opens the inbox on top of this screen; a missing
            // extra yields "" and nothing opens.
            if (getIntent().getExtras() != null && getIntent().getExtras().getString(PUSH_ACTION, "").equals("INBOX_MESSAGE")) {
                Intent msgIntent = new Intent(this, InboxActivity.class);
                startActivity(msgIntent);
            }
        } catch (NullPointerException ignored) {
            ignored.printStackTrace();
        }
        try {
            // Launched by the Bluetooth panic button. The cancel dialog is turned off so this alarm
            // goes straight to sending; onSendAlarm turns it back on. The stored button action
            // picks the alarm type, and an action that matches none of the three starts nothing.
            if (savedInstanceState == null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean(EXTRA_FROM_BUTTON, false)) {
                // Removed after reading because checkConfigurationChanges restarts the activity
                // with this same intent, and a restart would otherwise fire the button alarm
                // again. This block runs after findAndInitViews, which sets showCancelAlarmDialog
                // to true, so the false set here stays in effect.
                getIntent().removeExtra(EXTRA_FROM_BUTTON);
                showCancelAlarmDialog = false;
                if (BtButtonSharedPreferenceRepository.getBtButtonAction().equals(Constants.BTN_NAME_SOS)) {
                    startSosAlarm();
                } else if (BtButtonSharedPreferenceRepository.getBtButtonAction().equals(Constants.BTN_NAME_FIRE)) {
                    startFireAlarm();
                } else if (BtButtonSharedPreferenceRepository.getBtButtonAction().equals(Constants.BTN_NAME_ASSISTANCE)) {
                    startEmergencyAlarm();
                }
            }
        } catch (NullPointerException ignored) {
            ignored.printStackTrace();
        }
        // Schedules BTAlarmReceiver every fifteen minutes, first one second from now, waking the
        // device. Each onCreate builds the same broadcast PendingIntent with request code 0, and
        // AlarmManager replaces an alarm with a matching PendingIntent, so repeated creations keep
        // one alarm.
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intentBTReceiver = new Intent(this, BTAlarmReceiver.class);
        PendingIntent pIntentBTReceiver = PendingIntent.getBroadcast(this, 0, intentBTReceiver, PendingIntent.FLAG_IMMUTABLE);
        long startTime = System.currentTimeMillis() + 1000;
        long repeatTime = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
        manager.setRepeating(AlarmManager.RTC_WAKEUP, startTime, repeatTime, pIntentBTReceiver);

        // The provider-change receiver gets its own send queue on the same alarm handler path;
        // onDestroy unregisters it.
        stateGPS = LocationProviderIntentReceiver.getInstance(SendPacketService.getInstance().createQueue(new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true))));
        registerReceiver(stateGPS, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        // The Bluetooth LE helper is a shared instance; initialize runs on every onCreate.
        bluetoothLeHelper = BluetoothLeHelper.getInstance(this);
        bluetoothLeHelper.initialize();
    }

    /**
     * Rebuilds the pager adapter and the tab strip from the enabled-tab list. Called from onCreate
     * and again every time polls load, so it must tolerate running on an existing TabLayout.
     */
    private void setupTabs() {
        pagerAdapter = new HomeViewPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setListTabsEnabled(pagerAdapter.getListTabsEnabled());
        viewPager.setAdapter(pagerAdapter);

        // The listener added below replaces the one of the previous call.
        mSlidingTabLayout.clearOnTabSelectedListeners();
        mSlidingTabLayout.setupWithViewPager(viewPager);
        // The tab bar colour comes from a string resource parsed as a colour, so that resource
        // must hold a value Color.parseColor accepts.
        mSlidingTabLayout.setBackgroundColor(Color.parseColor(getString(R.string.tabbar_background_color)));
        mSlidingTabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Shows the demo notice when the first tab is chosen, unless the activity is
                // finishing; a BadTokenException from a window that is already gone is caught.
                if (tab.getPosition() == 0 && !isFinishing()) {
                    try {
                        checkShowDemoDialog();
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The strip is the TabLayout's first child and holds one view per tab in order, so index i
        // matches tab i.
        LinearLayout tabStrip = (LinearLayout) mSlidingTabLayout.getChildAt(0);
        boolean select = false;
        for (int i = 0; i < mSlidingTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mSlidingTabLayout.getTabAt(i);
            tab.setCustomView(pagerAdapter.getTabView(i));
            // Disabled tabs are made both unclickable and disabled in the strip, so they cannot be
            // chosen by tapping.
            tabStrip.getChildAt(i).setClickable(pagerAdapter.getIsTabEnabled(i));
            tabStrip.getChildAt(i).setEnabled(pagerAdapter.getIsTabEnabled(i));
            // Selects the first enabled tab and only that one; for example, with tabs 0 and 1
            // disabled and 2 enabled, tab 2 becomes current.
            if (pagerAdapter.getIsTabEnabled(i) && !select) {
                tab.select();
                select = true;
            }
            // Tabs whose title is empty are hidden from the strip but stay in the pager.
            if (pagerAdapter.getPageTitle(i).equals("")) {
                tabStrip.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Logs every key event and hands it on unchanged, so key handling stays that of the base
        // class.
        Log.i("KEY", "Disparo");
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i("KEY", keyCode + " - " + event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does it ask whether to
        // quit, and the dialog cannot be dismissed without choosing.
        if (drawerLayout.isDrawerOpen(navigationView))
            drawerLayout.closeDrawer(navigationView);
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.quit_alert);
            builder.setCancelable(false).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //skip
                }
            });
            builder.setCancelable(false).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    onExitApplication();
                }
            });
            builder.create().show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the drawer position across recreation; onCreate reads it back under the same key.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("PUSH_SERVICE", "onNewIntent");
        try {
            // Same inbox routing as in onCreate, for a push that reaches an already running
            // instance.
            if (intent.getExtras() != null && intent.getExtras().getString(PUSH_ACTION, "").equals("INBOX_MESSAGE")) {
                Intent msgIntent = new Intent(this, InboxActivity.class);
                startActivity(msgIntent);
            }
        } catch (NullPointerException ignored) {
            //No pasa nada
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared first so outside code stops treating this instance as live while teardown
        // proceeds.
        isActive = false;
        // All six are registered in onCreate.
        unregisterReceiver(widgetAlarmReceiver);
        unregisterReceiver(onMyWayReceiver);
        unregisterReceiver(notificationReceiver);
        unregisterReceiver(newPollReceiver);
        unregisterReceiver(alarmPollBr);
        unregisterReceiver(stateGPS);
        // Disposes the inbox use case so a pending result does not reach a destroyed activity.
        if (mGetInboxMessagesUseCase != null) {
            mGetInboxMessagesUseCase.dispose();
        }
        // Cancels the poll alarm only when scheduleAlarm created it.
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Refreshes images, tracking bar, inbox badge and configuration every time the screen
        // returns; checkConfigurationChanges may finish and restart the activity here.
        super.onResume();
        setBackgroundImage();
        setDrawerLogo();
        getTrackingStatus();
        setupTrackingLayout();
        checkInboxMessages();
        checkConfigurationChanges();
        checkAlarmInBackground();
        long termsCheckDelta = System.currentTimeMillis() - RenvaTroApplication.getAppContext().getLasttimeTermsChecked();
        // 21600000 ms = 6 hours
        if (isAppCreated || (termsCheckDelta > 21600000)) {
            // For example, a return seven hours after the last recorded terms check gives a delta
            // of 25200000, above the limit, so the login runs again; two hours later it would not.
            tryLogin(false);
        }
        // Cleared after the first resume, so later resumes log in only under the time rule.
        isAppCreated = false;
    }

    /**
     * When a panic button is configured, reads its name and address from preferences and asks the
     * helper to reconnect if it reports the address as not connected. Each check is written to the
     * log with the class-level date.
     */
    private void checkBTButtonConnected() {
        if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
            ReadWriteLog log = new ReadWriteLog();
            log.writeOnLog("BT founded, check in HOMEActivity", date.substring(0, 8), date.substring(8, 14), "", "", "");
            mDeviceName = BtButtonSharedPreferenceRepository.getBtButtonName();
            mDeviceAddress = BtButtonSharedPreferenceRepository.getBtButtonActionUuid();
            Log.d("Boton encontrado", mDeviceName.toString());
            if (!bluetoothLeHelper.checkConnectionState(mDeviceAddress)) {
                log.writeOnLog("BT disconnected, check in HOMEActivity", date.substring(0, 8), date.substring(8, 14), "", "", "");
                bluetoothLeHelper.connect(mDeviceAddress);
                Toast.makeText(this, "Boton conectado", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * When the alarm module is flagged as running in the background, reopens the alarm map with
     * the SOS code, SOS cancel code and SOS type. The intent is built on the application context
     * with NEW_TASK.
     */
    private void checkAlarmInBackground() {
        if (ModulesSharedPreferenceRepository.getAlarmModuleInBackground()) {
            Intent i = new Intent(RenvaTroApplication.getAppContext(), MapAlarmsActivity.class);
            i.putExtra("code", RenvaTroApplication.getAppConfigData().getSosAlarmCode());
            i.putExtra("cancelCode", RenvaTroApplication.getAppConfigData().getSosCancelAlarmCode());
            i.putExtra("alarm", Constants.SOS);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(i);
        }
    }

    /**
     * Shows the resource text as a notice with an accept button unless the resource holds the
     * placeholder not_set, in which case nothing appears.
     */
    private void checkShowDemoDialog() {
        String demoText = getString(R.string.text_app_not_available);
        if (!demoText.contentEquals("not_set")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(demoText);
            builder.setCancelable(false).setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so configuration-change events reach this
        // screen only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reports only the GPS provider, through the application context's location service.
     */
    private boolean isGPSEnabled() {
        LocationManager locManager = (LocationManager) RenvaTroApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        return locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void startSosAlarm() {
        if (RenvaTroApplication.getAppConfigData().getSosAlarmCode() != null) {
            if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("") && RenvaTroApplication.getAppContext().getPinAlarmStarts() == 1) {
                new PinDialog(this, new DialogListener() {
                    @Override
                    public void onFinished(Object result) {
                        onStartAlarm(Constants.SOS);
                    }
                }).show();
            } else {
                onStartAlarm(Constants.SOS);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void startFireAlarm() {
        if (RenvaTroApplication.getAppConfigData().getFireAlarmCode() != null) {
            if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("") && RenvaTroApplication.getAppContext().getPinAlarmStarts() == 1) {
                new PinDialog(this, new DialogListener() {
                    @Override
                    public void onFinished(Object result) {
                        onStartAlarm(Constants.FIRE);
                    }
                }).show();
            } else {
                onStartAlarm(Constants.FIRE);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void startEmergencyAlarm() {
        if (RenvaTroApplication.getAppConfigData().getAssistanceAlarmCode() != null) {
            if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("") && RenvaTroApplication.getAppContext().getPinAlarmStarts() == 1) {
                new PinDialog(this, new DialogListener() {
                    @Override
                    public void onFinished(Object result) {
                        onStartAlarm(Constants.ASSISTANCE);
                    }
                }).show();
            } else {
                onStartAlarm(Constants.ASSISTANCE);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the drawer header background and logo. When both bitmaps exist the second one wins
     * because it is applied last; with neither, the drawable named app_background is looked up by
     * name. The logo falls back to the drawable named logo.
     */
    private void setDrawerLogo() {
        BitmapDrawable bitmap = RenvaTroApplication.getAppContext().
                getBGImageBitmap();
        BitmapDrawable bitmap2 = RenvaTroApplication.getAppContext().
                getBakgroundImageBitmap();
        if (bitmap != null) {
            rlMenuLogoBack.setImageBitmap(bitmap.getBitmap());//set imgview background image bitmap.
        }
        if (bitmap2 != null) {
            rlMenuLogoBack.setImageBitmap(bitmap2.getBitmap());//set imgview background image bitmap.
        }
        if (bitmap == null && bitmap2 == null) {
            int imageRscId = getResources().getIdentifier("app_background", "drawable",
                    getPackageName());
            rlMenuLogoBack.setImageResource(imageRscId);//set imgview background image layout.
        }
        Bitmap bitmapProvider = RenvaTroApplication.getAppContext().getLogoImageBitmap();
        if (bitmapProvider != null) {
            drawerLogo.setImageBitmap(bitmapProvider);
        } else {
            int imageRscId2 = getResources().getIdentifier("logo", "drawable",
                    getPackageName());
            drawerLogo.setImageResource(imageRscId2);
        }
    }

    /**
     * When the stored configuration has changed, finishes this instance and restarts it with the
     * same intent, so the whole screen is rebuilt from the new configuration.
     */
    public void checkConfigurationChanges() {
        if (mHomeDataEntity.hasConfigurationChanged()) {
            Intent intent = this.getIntent();
            finish();
            startActivity(intent);
        }
    }

    /**
     * Acts on an alarm carried in ALARM_TO_SEND only while the application-wide processed flag is
     * false, and sets that flag before dispatching, so the same event is not handled twice.
     * NO_COUNTDOWN counts as false when absent.
     */
    void handleIntent(Intent intent) {
        if (intent.getExtras() != null && intent.getExtras().getString(ALARM_TO_SEND) != null) {
            if (!RenvaTroApplication.getAppContext().getEventProcessed()) {
                RenvaTroApplication.getAppContext().setEventProcessed(true);
                handleWidgetAlarmRequest(intent.getExtras().getString(ALARM_TO_SEND),
                        intent.getExtras().containsKey(NO_COUNTDOWN) ? intent.getExtras().getBoolean(NO_COUNTDOWN) : false);
            }
        }
    }

    /**
     * Routes a widget alarm by type. SOS with no countdown goes straight to onSendAlarm, skipping
     * the code check, PIN and cancel dialog; timed SOS with no countdown sends at once, otherwise
     * the mode dialog opens. Fire and assistance always take the gated start path, and any other
     * type does nothing.
     */
    void handleWidgetAlarmRequest(String alarmType, boolean noCountdown) {
        if (alarmType.equals(Constants.SOS)) {
            if (noCountdown) {
                onSendAlarm(alarmType);
            } else {
                startSosAlarm();
            }
        } else if (alarmType.equals(Constants.SOS_TIMER)) {
            if (noCountdown) {
                onSendSosTimerAlarm("");
            } else {
                onMyWayModeDialog = new OnMyWayModeDialog(this, null);
                onMyWayModeDialog.show();
            }
        } else if (alarmType.equals(Constants.FIRE)) {
            startFireAlarm();
        } else if (alarmType.equals(Constants.ASSISTANCE)) {
            startEmergencyAlarm();
        }
    }

    @Override
    protected void findAndInitViews() {
        // The custom id must be read before the branches below, which pick the drawer behaviour
        // from it.
        ID_CUSTOM = getString(R.string.id_custom);
        mSlidingTabLayout = findViewById(R.id.sliding_tabs);
        // Resets the flag on every view setup; onCreate's panic-button block runs later and may
        // clear it again.
        showCancelAlarmDialog = true;
        navigationView = findViewById(R.id.nvView);
        buttonNavView = findViewById(R.id.button_nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        mTxtTrackingFreq = findViewById(R.id.labelTrackingDistance);
        mLayTracking = findViewById(R.id.layout_tracking);
        // Variant "0": the menu button opens the drawer and the header views are bound.
        if (ID_CUSTOM.equals("0")) {
            buttonNavView.setOnClickListener(v -> {
                drawerLayout.openDrawer(navigationView);
            });
            drawerLogo = findViewById(R.id.logo_drawer);
            rlMenuLogoBack = findViewById(R.id.rl_menu_logo_back);
            mTxtTrackingFreq.setTextColor(Color.parseColor(getString(R.string.text_color)));
        } else if (ID_CUSTOM.equals("1")) {
            // Variant "1": tabs are hidden, the drawer is locked closed, a white footer is shown
            // and the menu button opens settings instead.
            mSlidingTabLayout.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            ImageView footerImg = findViewById(R.id.footer_custom);
            footerImg.setVisibility(View.VISIBLE);
            footerImg.setBackgroundColor(Color.WHITE);
            buttonNavView.setPadding(25,25,25,25);
            buttonNavView.setOnClickListener(v -> {
                startActivity(new Intent(this, SettingsActivity.class));
            });
            drawerLogo = findViewById(R.id.logo_drawer);
            rlMenuLogoBack = findViewById(R.id.rl_menu_logo_back);
            mTxtTrackingFreq.setTextColor(Color.parseColor(getString(R.string.text_color)));
        }
    }

    /**
     * Runs the inbox use case and, on each result, picks the menu icon from the global unread
     * counter rather than from the emitted list, then refreshes the drawer so its entries redraw.
     * Errors show a short toast.
     */
    public void checkInboxMessages() {
        mGetInboxMessagesUseCase.execute(new DisposableObserver<List<MessageEntity>>() {
            @Override
            public void onNext(@io.reactivex.annotations.NonNull List<MessageEntity> messageEntityList) {
                if (RenvaTroApplication.getAppGlobalData() != null && RenvaTroApplication.getAppGlobalData().getInboxUnreadMessages() > 0) {
                    buttonNavView.setImageResource(R.drawable.menu_badge);
                } else {
                    buttonNavView.setImageResource(R.drawable.menu);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                Toast.makeText(HomeActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Reloads the tracking preferences and shows the tracking bar only when tracking is in state
     * 2. Called on every resume and from notificationReceiver, so it must be safe to repeat.
     */
    public void setupTrackingLayout() {

        this.mTrackingDistance = TrackingSharedPreferenceRepository.getTrackingDistance();
        this.mTrackingEnabled = TrackingSharedPreferenceRepository.getTrackingEnabled();
        this.trackingHideMode = TrackingSharedPreferenceRepository.getTrackingHideMode();

        setBtnTrackingHide();

        // Picks the frequency label from the distance: up to 500 is high, up to 1500 medium, above
        // that low; for example 800 falls in the second branch and shows medium.
        if (mTrackingEnabled == 2) {
            if (mTrackingDistance <= 500) {
                mTxtTrackingFreq.setText(R.string.high_frequency);
            } else if (mTrackingDistance <= 1500) {
                mTxtTrackingFreq.setText(R.string.medium_frequency);
            } else {
                mTxtTrackingFreq.setText(R.string.low_frequency);
            }
            mLayTracking.setVisibility(View.VISIBLE);

            // Long press vibrates, then either turns hide mode off and forces a position update
            // when group configuration is 0, or shows the options panel with its hide-mode row.
            mLayTracking.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RenvaTroApplication.getAppContext().vibrate();
                    if (RenvaTroApplication.getAppConfigData().getConfigureGroupEnabled() == 0) {
                        findViewById(R.id.llTrackOptHide).setVisibility(View.GONE);
                        TrackingSharedPreferenceRepository.setTrackingHideMode(false);
                        forceUpdateTrackingPosition();
                    } else {
                        findViewById(R.id.llTrackOptHide).setVisibility(View.VISIBLE);
                        findViewById(R.id.layoutTrackingOptions).setVisibility(View.VISIBLE);
                    }
                    return true;
                }
            });
        } else {
            mLayTracking.setVisibility(View.GONE);
        }
        // These listeners are reset on each call; setOnClickListener replaces the previous
        // handler, so repeated calls do not stack them.
        findViewById(R.id.btnCancelTrackingOpt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.layoutTrackingOptions).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.btnHideMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips hide mode, stores it, closes the options and redraws the icon and button
                // text from the new value.
                trackingHideMode = !trackingHideMode;
                TrackingSharedPreferenceRepository.setTrackingHideMode(trackingHideMode);
                findViewById(R.id.layoutTrackingOptions).setVisibility(View.GONE);
                setBtnTrackingHide();
            }
        });
        findViewById(R.id.btnUpdatePos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceUpdateTrackingPosition();
                findViewById(R.id.layoutTrackingOptions).setVisibility(View.GONE);
            }
        });
    }

    /**
     * With hide mode on, shows the tracking-off icon and the deactivate label; otherwise the
     * normal icon and the activate label.
     */
    private void setBtnTrackingHide() {
        String btnTrackTxt = getString(R.string.activate_hide_mode_ios);
        int imageResId;
        if (trackingHideMode) {
            imageResId = R.drawable.icon_tracking_off;
            btnTrackTxt = getString(R.string.deactivate_hide_mode_ios);
        } else {
            imageResId = R.drawable.icon_tracking;
        }
        ((ImageView) findViewById(R.id.ivTracking)).setImageResource(imageResId);
        ((Button) findViewById(R.id.btnHideMode)).setText(btnTrackTxt);
    }

    public void getTrackingStatus() {
        TrackingSharedPreferenceRepository.getTrackingEnabled();
    }

    /**
     * Enqueues a single run of SendMyLocationService through WorkManager that waits until a
     * network connection exists.
     */
    private void forceUpdateTrackingPosition() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(SendMyLocationService.class)
                .setConstraints(constraints);
        WorkManager.getInstance(this).enqueue(builder.build());
    }

    /**
     * Writes a stop entry to the log, splitting the yyyyMMddHHmmss stamp into its first eight
     * characters for the day and the next six for the time, then finishes the activity.
     */
    public void onExitApplication() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        Date date = new Date();
        String dateStr = dateFormat.format(date);
        ReadWriteLog log = new ReadWriteLog();
        log.writeOnLog("Application stop", dateStr.substring(0, 8), dateStr.substring(8, 14), "", "", "");
        finish();
    }

    /**
     * Shows the cancel countdown with the cancel code for the alarm type, or sends at once when
     * showCancelAlarmDialog is false. Any type other than SOS or fire uses the assistance cancel
     * code. The dialog's listener hands its result to onSendAlarm.
     */
    public void onStartAlarm(String alarmType) {
        DialogListener listener = new DialogListener() {
            @Override
            public void onFinished(Object result) {
                onSendAlarm(result);
            }
        };
        if (alarmType.equals(Constants.SOS)) {
            if (showCancelAlarmDialog) {
                CancelAlarmDialog dialog = new CancelAlarmDialog(this, alarmType, RenvaTroApplication.getAppConfigData().getSosCancelAlarmCode(), listener);
                // The countdown can be left only through its own controls, not by touching outside
                // or pressing back.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                onSendAlarm(alarmType);
            }
        } else if (alarmType.equals(Constants.FIRE)) {
            if (showCancelAlarmDialog) {
                CancelAlarmDialog dialog = new CancelAlarmDialog(this, alarmType, RenvaTroApplication.getAppConfigData().getFireCancelAlarmCode(), listener);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                onSendAlarm(alarmType);
            }
        } else {
            if (showCancelAlarmDialog) {
                CancelAlarmDialog dialog = new CancelAlarmDialog(this, alarmType, RenvaTroApplication.getAppConfigData().getAssistanceCancelAlarmCode(), listener);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                onSendAlarm(alarmType);
            }
        }
    }

    /**
     * Creates the countdown dialog for the timed alarm and stores it in timerDialog, where
     * onMyWayReceiver updates or closes it; its listener sends the timed alarm.
     */
    public void onStartTimerAlarm() {
        timerDialog = new CancelTimerAlarmDialog(this, new DialogListener() {
            @Override
            public void onFinished(Object result) {
                onSendSosTimerAlarm(result);
            }
        });
        timerDialog.setCanceledOnTouchOutside(false);
        timerDialog.setCancelable(false);
        timerDialog.show();
    }

    /**
     * Opens the alarm map for the timed SOS type with its delayed code and restoration code; the
     * result argument is not used.
     */
    public void onSendSosTimerAlarm(Object result) {
        String alarmType = Constants.SOS_TIMER;
        Intent i = new Intent(this, MapAlarmsActivity.class);
        i.putExtra("code", getCode(alarmType));
        i.putExtra("cancelCode", getCancelCode(alarmType));
        i.putExtra("alarm", alarmType);
        startActivity(i);
    }

    /**
     * Restores showCancelAlarmDialog so only the alarm that cleared it skips the countdown, then
     * opens the alarm map with the type and its codes. The result must be the alarm type String,
     * as the cast requires.
     */
    public void onSendAlarm(Object result) {
        showCancelAlarmDialog = true;
        String alarmType = (String) result;
        Intent i = new Intent(this, MapAlarmsActivity.class);
        i.putExtra("code", getCode(alarmType));
        i.putExtra("cancelCode", getCancelCode(alarmType));
        i.putExtra("alarm", alarmType);
        startActivity(i);
    }

    /**
     * Maps an alarm type to its send code; any type other than SOS, timed SOS or fire gets the
     * assistance code.
     */
    private String getCode(String alarmType) {
        String code;
        if (alarmType.equals(Constants.SOS)) {
            code = RenvaTroApplication.getAppConfigData().getSosAlarmCode();
        } else if (alarmType.equals(Constants.SOS_TIMER)) {
            code = RenvaTroApplication.getAppConfigData().getSosDelayedCode();
        } else if (alarmType.equals(Constants.FIRE)) {
            code = RenvaTroApplication.getAppConfigData().getFireAlarmCode();
        } else {
            code = RenvaTroApplication.getAppConfigData().getAssistanceAlarmCode();
        }
        return code;
    }

    /**
     * Maps an alarm type to its cancel code with the same fallback to assistance as getCode.
     */
    private String getCancelCode(String alarmType) {
        String cancelCode;
        if (alarmType.equals(Constants.SOS)) {
            cancelCode = RenvaTroApplication.getAppConfigData().getSosCancelAlarmCode();
        } else if (alarmType.equals(Constants.SOS_TIMER)) {
            cancelCode = RenvaTroApplication.getAppConfigData().getSosDelayedRestorationCode();
        } else if (alarmType.equals(Constants.FIRE)) {
            cancelCode = RenvaTroApplication.getAppConfigData().getFireCancelAlarmCode();
        } else {
            cancelCode = RenvaTroApplication.getAppConfigData().getAssistanceCancelAlarmCode();
        }
        return cancelCode;
    }

    /**
     * Without either location permission it returns early; with one, it stops further updates to
     * this listener after the first fix.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager.removeUpdates(this);
    }

    /**
     * Handles a login response in three ways: no account clears the data and asks the user to
     * acknowledge, an unusable reader address shows a login error, and a valid one stores the
     * response and starts follow-up loading.
     */
    private void processLogin(LoginResponse loginEntity) {
        // The reader of this login; a missing one reads "null" and is rejected below.
        String readerIp = String.valueOf(loginEntity.getConfig() != null ? loginEntity.getConfig().getReaderIp() : null).trim();
        String readerIpTail = readerIp.length() >= 6 ? readerIp.substring(readerIp.length() - 6) : readerIp;
        String readerPort = loginEntity.getConfig() != null ? loginEntity.getConfig().getReaderPort() : null;
        // No account in the response: geofences are unregistered and local data cleared before the
        // dialog. Accepting sends the NAK broadcast; the dialog creation is guarded so a closed
        // window does not crash.
        if (loginEntity.getSmartPanic() == null) {
            ReadWriteLog log = new ReadWriteLog();
            log.writeOnLog(getResources().getString(R.string.no_account));
            Toast.makeText(this, getResources().getString(R.string.no_account), Toast.LENGTH_LONG).show();
            unregisterGeofences();
            RenvaTroApplication.getAppContext().clearData();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.nak_message);
            builder.setCancelable(false).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent("com.renvatro.android.smartpanicsNG.NAK_BROADCAST");
                    sendBroadcast(intent);
                }
            });
            try {
                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (readerIpTail.contains(":") || readerIp.contains("null")) {
            Toast.makeText(this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
        } else {
            // The order matters: the response is stored first because the image download,
            // geolocation check and module loading read the stored configuration.
            RenvaTroApplication.getAppContext().setLoginResponse(loginEntity, false);
            RenvaTroApplication.getAppContext().downloadAppImages(this);
            RenvaTroApplication.getAppContext().checkStartGeoLocationReportService();
            String agreement = loginEntity.getConfig().getAGREEMENT();
            new ReadWriteLog().logGoogleApiKey(RenvaTroApplication.getAppConfigData().getGoogleKey());
            // Starts the sequential load at the first service; each completion calls
            // calculateNextService to start the next one.
            servicesLoaded = 0;
            getNextData(serviceToLoad[0]);
            RenvaTroApplication.getAppContext().checkSosOnPowerButton();
            checkConfigurationChanges();
            checkLicense(agreement);
            // Compares the reader address from the login with the stored server address and port,
            // which may lead to switching servers.
            checkServerConfiguration(new IpPortModel(readerIp, readerPort), new IpPortModel(RenvaTroApplication.getAppServerData().getIp(), String.valueOf(RenvaTroApplication.getAppServerData().getPort())));
        }
    }

    /**
     * Returns when both addresses print the same; otherwise the reader address is tested before
     * any switch.
     */
    private void checkServerConfiguration(IpPortModel readerIpPort, IpPortModel serverIpPort) {

        if (readerIpPort.toString().equals(serverIpPort.toString())) {
            return;
        }
        callTestIpPortCall(readerIpPort);
    }

    /**
     * Logs in against the reader address with the stored name and phone. It switches the stored
     * server only when the answer has an account, a config and non-empty name and phone, then
     * restarts the network services so later calls use the new address. Errors leave the current
     * server in place.
     */
    private void callTestIpPortCall(IpPortModel readerIpPort) {

        DisposableObserver observer = new DisposableObserver<LoginResponse>() {
            @Override
            public void onNext(@io.reactivex.annotations.NonNull LoginResponse loginEntity) {
                if (loginEntity.getSmartPanic() != null &&
                        loginEntity.getConfig() != null) {
                    String name = loginEntity.getSmartPanic().getNombre();
                    String phone = loginEntity.getSmartPanic().getTelefono();
                    if (name != null && !name.isEmpty() &&
                            phone != null && !phone.isEmpty()) {
                        RenvaTroApplication.getAppContext().clearIpPort();
                        RenvaTroApplication.getAppContext().setIpPort(
                                readerIpPort.getDomain(),
                                readerIpPort.getPort(),
                                name,
                                phone);
                        ServiceGenerator.restartServices();
                    }
                }
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        TestIpPortUseCase tipuc = new TestIpPortUseCase(Schedulers.io(), AndroidSchedulers.mainThread(), readerIpPort.getDomain(), readerIpPort.getPort());
        tipuc.setLoginBody(new LoginBody(RenvaTroApplication.getAppServerData().getName(), RenvaTroApplication.getAppServerData().getPhone()));
        tipuc.execute(observer);
    }


    /**
     * When the accepted license version differs from the current one, shows the terms panel with
     * the agreement text; otherwise records the check time, which onResume's six-hour rule reads.
     */
    private void checkLicense(final String finalAgreement) {
        Log.d(TAG, "Controlando licencia");
        if (!FirstConfigSharedPreferenceRepository.getLicenseVersionAccepted().equals(RenvaTroApplication.getAppConfigData().getLicenseVersion())) {
            Log.d(TAG, "Licencia cambi\u00f3, aceptar nueva");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((TextView) findViewById(R.id.tvLicense)).setText(finalAgreement);
                    findViewById(R.id.rlTerms).setVisibility(View.VISIBLE);
                }
            });
        } else {
            RenvaTroApplication.getAppContext().setLasttimeTermsChecked(System.currentTimeMillis());
        }
    }

    /**
     * Wires the terms panel: OK stores the accepted version and check time and hides the panel;
     * cancel shows a confirmation; yes there declines the terms and no hides the confirmation
     * again.
     */
    private void setTermsListeners() {
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstConfigSharedPreferenceRepository.setLicenseVersionAccepted(RenvaTroApplication.getAppConfigData().getLicenseVersion());
                RenvaTroApplication.getAppContext().setLasttimeTermsChecked(System.currentTimeMillis());
                findViewById(R.id.rlTerms).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.llAlertLicense).setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDecline();
            }
        });

        findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.llAlertLicense).setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Shows the progress overlay and queues a terms-declined event on the alarm handler queue with
     * device id and rounded battery level. Both failure and success hide the overlay and reset the
     * app, so the decline takes effect even if sending fails.
     */
    private void sendDecline() {
        int packetId = RenvaTroApplication.getAppContext().getPacketid();
        findViewById(R.id.llProgress).setVisibility(View.VISIBLE);
        EventPacket packet = new EventPacket(new SendPacketServiceListener() {
            @Override
            public void onSendProgress(int progress) {

            }

            @Override
            public void onSendFailed(String recipients, long messageId) {
                findViewById(R.id.llProgress).setVisibility(View.GONE);
                restartApp();
            }

            @Override
            public void onSendComplete(String recipients, long messageId, String externalMessageId) {
                findViewById(R.id.llProgress).setVisibility(View.GONE);
                restartApp();
            }

            @Override
            public void onSmsSend(List<String> numbers, String messageId) {
                // SMS delivery requests raised by the sender are handed to the application's SMS
                // queue.
                RenvaTroApplication.getAppContext().getSmsQueue().addSms(numbers, messageId, true);
            }

        }, new Date().getTime(), Constants.TERMS_DECLINED, packetId, 0, "CLNA", ToolBox.getDeviceImei(this), "0", "0", "0", "NULL", Math.round(ToolBox.getBatteryLevel(this)), 0, "", "", "", "", "", ", sV");

        SendPacketService.getInstance().sendPacket(packet, queueId);
    }

    /**
     * Clears stored data and first-time configuration, then broadcasts the NAK action so the app
     * returns to its initial state.
     */
    private void restartApp() {
        RenvaTroApplication.getAppContext().clearData();
        FirstConfigSharedPreferenceRepository.clear();
        Intent nakIntent = new Intent("com.renvatro.android.smartpanicsNG.NAK_BROADCAST");
        sendBroadcast(nakIntent);
    }

    /**
     * Callback of downloadAppImages in processLogin; redraws background and drawer header with the
     * new images.
     */
    @Override
    public void onDownloadImageFinished() {
        setBackgroundImage();
        setDrawerLogo();
    }

    /**
     * Rebuilds the drawer entries from scratch, reusing the list object if it exists. Labels come
     * from the server's main-function names when present, and visibility and enabled state come
     * from the HomeDataEntity modes.
     */
    private void updateAdapterList() {
        MainMenuOption item;
        if (this.list == null) {
            this.list = new ArrayList<>();
        } else {
            this.list.clear();
        }
        String alarmsText, accountsText, vehiclesText, groupText, alertsText, camerasText, commandsText, messagesText, environmentText;

        // Each label is looked up by key in the server list; any exception in the lookup, such as
        // no matching entry, falls to the catch and uses the default string, and an empty name
        // also uses the default.
        if (RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales() != null) {
            try {
                alarmsText = RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().get(RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().indexOf(new FuncionesPrincipales("FuncMisAlarmas"))).getNombre().length() > 0 ?
                        RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().get(RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().indexOf(new FuncionesPrincipales("FuncMisAlarmas"))).getNombre() : getString(R.string.my_alarms);
            } catch (Exception e) {
                alarmsText = getString(R.string.my_alarms);
            }
            try {
                accountsText = RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().get(RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().indexOf(new FuncionesPrincipales("FuncMisCuentas"))).getNombre().length() > 0 ?
                        RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().get(RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().indexOf(new FuncionesPrincipales("FuncMisCuentas"))).getNombre() : getString(R.string.accounts);
            } catch (Exception e) {
                accountsText = getString(R.string.accounts);
            }
            try {
                vehiclesText = RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().get(RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().indexOf(new FuncionesPrincipales("FuncMisMoviles"))).getNombre().length() > 0 ?
                        RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().get(RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().indexOf(new FuncionesPrincipales("FuncMisMoviles"))).getNombre() : getString(R.string.my_vehicles);
            } catch (Exception e) {
                vehiclesText = getString(R.string.my_vehicles);
            }
            try {
                groupText = RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().get(RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().indexOf(new FuncionesPrincipales("FuncMiGrupo"))).getNombre().length() > 0 ?
                        RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().get(RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().indexOf(new FuncionesPrincipales("FuncMiGrupo"))).getNombre() : getString(R.string.my_group);
            } catch (Exception e) {
                groupText = getString(R.string.my_group);
            }
            try {
                alertsText = RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().get(RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().indexOf(new FuncionesPrincipales("FuncMisAlertas"))).getNombre().length() > 0 ?
                        RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().get(RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().indexOf(new FuncionesPrincipales("FuncMisAlertas"))).getNombre() : getString(R.string.alerts);
            } catch (Exception e) {
                alertsText = getString(R.string.alerts);
            }
            try {
                camerasText = RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().get(RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().indexOf(new FuncionesPrincipales("FuncMisCamaras"))).getNombre().length() > 0 ?
                        RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().get(RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().indexOf(new FuncionesPrincipales("FuncMisCamaras"))).getNombre() : getString(R.string.videos_android);
            } catch (Exception e) {
                camerasText = getString(R.string.videos_android);
            }
            try {
                commandsText = RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().get(RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().indexOf(new FuncionesPrincipales("FuncMisComandos"))).getNombre().length() > 0 ?
                        RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().get(RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().indexOf(new FuncionesPrincipales("FuncMisComandos"))).getNombre() : getString(R.string.my_command);
            } catch (Exception e) {
                commandsText = getString(R.string.my_command);
            }
            try {
                messagesText = RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().get(RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().indexOf(new FuncionesPrincipales("FuncMisMensajes"))).getNombre().length() > 0 ?
                        RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().get(RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().indexOf(new FuncionesPrincipales("FuncMisMensajes"))).getNombre() : getString(R.string.my_messages);
            } catch (Exception e) {
                messagesText = getString(R.string.my_messages);
            }
            try {
                environmentText = RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().get(RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().indexOf(new FuncionesPrincipales("FuncMiEntorno"))).getNombre().length() > 0 ?
                        RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().get(RenvaTroApplication.getmAppLoginResponse().getConfig().getFunciones_principales().indexOf(new FuncionesPrincipales("FuncMiEntorno"))).getNombre() : getString(R.string.my_Environment);
            } catch (Exception e) {
                environmentText = getString(R.string.my_Environment);
            }
        } else {
            alarmsText = getString(R.string.my_alarms);
            accountsText = getString(R.string.accounts);
            vehiclesText = getString(R.string.my_vehicles);
            groupText = getString(R.string.my_group);
            alertsText = getString(R.string.alerts);
            camerasText = getString(R.string.videos_android);
            commandsText = getString(R.string.my_command);
            messagesText = getString(R.string.my_messages);
            environmentText = getString(R.string.my_Environment);
        }
        // The alarms entry also depends on the home alarm buttons: it is shown only when not all
        // of them are disabled and its mode is not 0.
        item = new MainMenuOption(
                MainMenuOption.ALARMAS_INDEX,
                alarmsText,
                R.drawable.icon_alarmas, false,
                this.mHomeDataEntity.getModoFuncMisAlarmas() == 1,
                !(this.mHomeDataEntity.areHomeAlarmBtnsAllDisabled()) && this.mHomeDataEntity.getModoFuncMisAlarmas() != 0,
                mHomeDataEntity.getmUrlBtnHomeMenu().getUrlImgBtnMenuAlarma()
        );
        list.add(item);
        // Accounts, vehicles, group and cameras appear only outside neighbourhood mode and when
        // their mode is not 0.
        item = new MainMenuOption(
                MainMenuOption.MIS_CUENTAS_INDEX,
                accountsText,
                R.drawable.icon_cuentas, false,
                this.mHomeDataEntity.getModoFuncMisCuentas() == 1,
                this.mHomeDataEntity.getModoVecinalEnabled() == 0 && mHomeDataEntity.getModoFuncMisCuentas() != 0,
                mHomeDataEntity.getmUrlBtnHomeMenu().getUrlImgBtnMenuCuentas()
        );
        list.add(item);
        item = new MainMenuOption(
                MainMenuOption.MIS_MOVILES_INDEX,
                vehiclesText,
                R.drawable.icon_moviles, false,
                this.mHomeDataEntity.getModoFuncMisMoviles() == 1,
                this.mHomeDataEntity.getModoVecinalEnabled() == 0 && mHomeDataEntity.getModoFuncMisMoviles() != 0,
                mHomeDataEntity.getmUrlBtnHomeMenu().getUrlImgBtnMenuMoviles()
        );
        list.add(item);
        item = new MainMenuOption(
                MainMenuOption.MI_GRUPO_INDEX,
                groupText,
                R.drawable.icon_grupos, false,
                this.mHomeDataEntity.getModoFuncMiGrupo() == 1,
                this.mHomeDataEntity.getModoVecinalEnabled() == 0 && mHomeDataEntity.getModoFuncMiGrupo() != 0,
                mHomeDataEntity.getmUrlBtnHomeMenu().getUrlImgBtnMenuGrupos()
        );
        list.add(item);
        // Alerts are shown when the extras button mode is 1 or neighbourhood mode is on.
        item = new MainMenuOption(
                MainMenuOption.MIS_ALERTAS_INDEX,
                alertsText,
                R.drawable.icon_alertas, false,
                true,
                this.mHomeDataEntity.getModoBtnExtras() == 1 || this.mHomeDataEntity.getModoVecinalEnabled() == 1,
                mHomeDataEntity.getmUrlBtnHomeMenu().getUrlImgBtnMenuAlerta()
        );
        list.add(item);
        item = new MainMenuOption(
                MainMenuOption.MIS_VIDEOS_INDEX,
                camerasText,
                R.drawable.icon_camaras, false,
                this.mHomeDataEntity.getModoFuncMisCamaras() == 1,
                this.mHomeDataEntity.getModoVecinalEnabled() == 0 && mHomeDataEntity.getModoFuncMisCamaras() != 0,
                mHomeDataEntity.getmUrlBtnHomeMenu().getUrlImgBtnMenuCamaras()
        );
        list.add(item);
        item = new MainMenuOption(
                MainMenuOption.MIS_COMANDOS_INDEX,
                commandsText,
                R.drawable.icon_comandos, false,
                this.mHomeDataEntity.getModoFuncMisComandos() == 1,
                mHomeDataEntity.getModoFuncMisComandos() != 0
        );
        list.add(item);
        item = new MainMenuOption(
                MainMenuOption.MIS_MENSAJES_INDEX,
                messagesText,
                R.drawable.icon_messages, true,
                this.mHomeDataEntity.getModoBtnMisMensajes() == 1,
                mHomeDataEntity.getModoBtnMisMensajes() != 0
        );
        list.add(item);
        item = new MainMenuOption(
                MainMenuOption.MI_ENTORNO_INDEX,
                environmentText,
                R.drawable.ic_entorno, true,
                this.mHomeDataEntity.getModoFuncMiEntorno() == 1,
                mHomeDataEntity.getModoFuncMiEntorno() != 0
        );
        list.add(item);
        if (this.mHomeDataEntity.getGroupEnabledUsed() == 1) {
            item = new MainMenuOption(
                    MainMenuOption.ESTOY_AQUI,
                    getString(R.string.here_i_am),
                    R.drawable.ic_estoy_aqui, false,
                    this.mHomeDataEntity.getBtnHomeEstoyAquiVisible() == 1,
                    true
            );
            list.add(item);
        }
        // The polls entry is added only when its mode is 1, with a badge when polls are pending.
        if (this.mHomeDataEntity.getModoBtnEncuestas() == 1) {
            if (RenvaTroApplication.getAppGlobalData().getPollsEntity() != null) {
                encuestasPendientes = RenvaTroApplication.getAppGlobalData().getPollsEntity().getTotal();
                Log.d(TAG, "Encuestas pendientes: " + encuestasPendientes);
            }
            if (encuestasPendientes < 1) {
                item = new MainMenuOption(
                        MainMenuOption.ENCUESTAS,
                        getString(R.string.encuestas),
                        R.drawable.ic_polls, true,
                        this.mHomeDataEntity.getModoBtnEncuestas() == 1,
                        true
                );
            } else {
                // Caps the badge at two digits: 7 pending shows "7", while 120 pending shows "99".
                String badgeText = encuestasPendientes > 99 ? "99" : String.valueOf(encuestasPendientes);
                item = new MainMenuOption(
                        MainMenuOption.ENCUESTAS,
                        getString(R.string.encuestas),
                        R.drawable.ic_polls, true,
                        this.mHomeDataEntity.getModoBtnEncuestas() == 1,
                        badgeText
                );
            }
            list.add(item);
        }
        item = new MainMenuOption(
                MainMenuOption.REQUEST_SERVICE,
                this.mHomeDataEntity.getBtnRequestServiceNombre(),
                R.drawable.servicio_tecnico, this.mHomeDataEntity.getBtnMenuMisContactos() == 0,
                this.mHomeDataEntity.getBtnModoBtnRequestService() == 1,
                this.mHomeDataEntity.getBtnModoBtnRequestService() != 0
        );
        list.add(item);
        item = new MainMenuOption(
                MainMenuOption.CHAT,
                this.mHomeDataEntity.getBtnChatNombre(),
                R.drawable.ic_chat, this.mHomeDataEntity.getBtnMenuMisContactos() == 0,
                this.mHomeDataEntity.getBtnModoBtnChat() == 1,
                this.mHomeDataEntity.getBtnModoBtnChat() != 0
        );
        list.add(item);
        // Contacts are shown only when the contacts menu flag is 1.
        item = new MainMenuOption(
                MainMenuOption.CONTACTOS_INDEX,
                getString(R.string.my_contacts),
                R.drawable.icon_contactos, true, true,
                this.mHomeDataEntity.getBtnMenuMisContactos() == 1
        );
        list.add(item);
        item = new MainMenuOption(
                MainMenuOption.CONFIGURACION_INDEX,
                getString(R.string.settings),
                R.drawable.icon_config, this.mHomeDataEntity.getBtnMenuMisContactos() == 0,
                true, true
        );
        list.add(item);
    }

    /**
     * Rebuilds the entries, orders them by the configuration's sort, and installs a fresh adapter
     * on the menu list. Called from onCreate and after each poll load.
     */
    private void loadDrawerList() {
        updateAdapterList();
        this.list = this.mHomeDataEntity.getAppConfigData().sortMenuOptionList(this.list);
        mDrawerListView = findViewById(R.id.menuList);
        adapter = new HomeDrawerAdapter(
                this.list,
                this,
                new HomeDrawerAdapter.OnMenuOptionSelectedListener() {
                    @Override
                    public void onMenuOptionSelected(MainMenuOption option) {
                        int id = option.getId();
                        if (id == MainMenuOption.ALARMAS_INDEX)  //Mis Alarmas
                        {
                            // A mode of 2 makes the entry do nothing on tap; other modes move the
                            // pager to the tab found by its icon and close the drawer.
                            if (mHomeDataEntity.getModoFuncMisAlarmas() != 2) {
                                viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.icon_alarmas));
                                drawerLayout.closeDrawer(navigationView);
                            }
                        } else if (id == MainMenuOption.MIS_CUENTAS_INDEX) //Mis Cuentas
                        {
                            if (mHomeDataEntity.getModoFuncMisCuentas() != 2) {
                                viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.icon_cuentas));
                                drawerLayout.closeDrawer(navigationView);
                            }
                        } else if (id == MainMenuOption.MIS_MOVILES_INDEX) //Mis Móviles
                        {
                            if (mHomeDataEntity.getModoFuncMisMoviles() != 2) {
                                viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.icon_moviles));
                                drawerLayout.closeDrawer(navigationView);
                            }
                        } else if (id == MainMenuOption.MI_ENTORNO_INDEX) //Mi Entorno
                        {
                            // Environment, chat and request-service entries also switch tab and
                            // then open their own activity.
                            if (mHomeDataEntity.getModoFuncMiEntorno() != 2) {
                                viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.ic_entorno));
                                drawerLayout.closeDrawer(navigationView);
                                startActivity(new Intent(HomeActivity.this, EnvironmentActivity.class));
                            }
                        } else if (id == MainMenuOption.CHAT) //Chat
                        {
                            if (mHomeDataEntity.getBtnModoBtnChat() != 2) {
                                viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.ic_chat));
                                drawerLayout.closeDrawer(navigationView);
                                startActivity(new Intent(HomeActivity.this, ChatMenuActivity.class));
                            }
                        } else if (id == MainMenuOption.REQUEST_SERVICE) //Solicitud Servicio
                        {
                            if (mHomeDataEntity.getBtnModoBtnRequestService() != 2) {
                                viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.servicio_tecnico));
                                drawerLayout.closeDrawer(navigationView);
                                startActivity(new Intent(HomeActivity.this, RequestServiceActivity.class));
                            }
                        } else if (id == MainMenuOption.MI_GRUPO_INDEX) //Mi Grupo
                        {
                            if (mHomeDataEntity.getModoFuncMiGrupo() != 2) {
                                viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.icon_grupos));
                                drawerLayout.closeDrawer(navigationView);
                            }
                        } else if (id == MainMenuOption.MIS_VIDEOS_INDEX) //Mis Camaras
                        {
                            if (mHomeDataEntity.getModoFuncMisCamaras() != 2) {
                                viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.icon_camaras));
                                drawerLayout.closeDrawer(navigationView);
                            }
                        } else if (id == MainMenuOption.MIS_ALERTAS_INDEX) //Mis Alertas or Mis Entornos
                        {
                            // With the extras button mode not 1 and neighbourhood mode on, the
                            // alerts entry leads to the accounts tab when home buttons are
                            // enabled, or else the alarms tab; otherwise it leads to the alerts
                            // tab.
                            if (mHomeDataEntity.getModoBtnExtras() != 1 && mHomeDataEntity.getModoVecinalEnabled() != 0) {
                                if (RenvaTroApplication.getAppContext().isHomeButtonsEnabled()) {
                                    viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.icon_cuentas));
                                } else {
                                    viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.icon_alarmas));
                                }
                            } else {
                                viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.icon_alertas));
                            }
                            drawerLayout.closeDrawer(navigationView);
                        }
                        if (id == MainMenuOption.CONFIGURACION_INDEX) //Configuracion
                        {
                            drawerLayout.closeDrawer(navigationView);
                            // Settings ask for the PIN first only when a non-empty PIN exists and
                            // PIN-on-configuration is 1.
                            if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("") && RenvaTroApplication.getAppContext().getPinConfiguration() == 1) {
                                new PinDialog(HomeActivity.this, new DialogListener() {
                                    @Override
                                    public void onFinished(Object result) {
                                        startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
                                    }
                                }).show();
                            } else {
                                startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
                            }
                        } else if (id == MainMenuOption.CONTACTOS_INDEX) //Mis Contactos
                        {
                            drawerLayout.closeDrawer(navigationView);
                            startActivity(new Intent(HomeActivity.this, ContactosActivity.class));
                        } else if (id == MainMenuOption.MIS_MENSAJES_INDEX) //Ir al Inbox
                        {
                            if (mHomeDataEntity.getModoBtnMisMensajes() != 2) {
                                Intent msgIntent = new Intent(HomeActivity.this, InboxActivity.class);
                                startActivity(msgIntent);
                                drawerLayout.closeDrawer(navigationView);
                            }
                        } else if (id == MainMenuOption.ESTOY_AQUI) //Estoy aqui
                        {
                            startActivity(new Intent(HomeActivity.this, EventosEstoyAquiActivity.class));
                            drawerLayout.closeDrawer(navigationView);
                        } else if (id == MainMenuOption.ENCUESTAS) //Encuestas
                        {
                            startActivity(new Intent(HomeActivity.this, PollsActivity.class));
                            drawerLayout.closeDrawer(navigationView);
                        } else if (id == MainMenuOption.MIS_COMANDOS_INDEX) //Comandos
                        {
                            // Commands open in the fragment holder with option id 5.
                            switchToActivity(5);
                            drawerLayout.closeDrawer(navigationView);
                        }
                    }
                }
        );
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mDrawerListView.setNestedScrollingEnabled(false);
        mDrawerListView.setLayoutManager(linearLayoutManager);
        mDrawerListView.setAdapter(adapter);
    }

    /**
     * With showBadge set, switches the menu icon to its badge version and refreshes the drawer;
     * any other notification refreshes the tracking bar.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("showBadge", false)) {
                buttonNavView.setImageResource(R.drawable.menu_badge);
                adapter.notifyDataSetChanged();
            } else {
                setupTrackingLayout();
            }
        }
    };
    /**
     * Reloads pending polls, which in turn rebuilds the drawer and tabs.
     */
    private final BroadcastReceiver newPollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadEncuestas();
        }
    };

    @Override
    public void startOnMyWayAlarm() {
        if (RenvaTroApplication.getAppConfigData().getSosAlarmCode() != null) {
            if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("") && RenvaTroApplication.getAppContext().getPinAlarmStarts() == 1) {
                new PinDialog(this, new DialogListener() {
                    @Override
                    public void onFinished(Object result) {
                        onMyWayModeDialog = new OnMyWayModeDialog(HomeActivity.this, null);
                        onMyWayModeDialog.show();
                    }
                }).show();
            } else {
                onMyWayModeDialog = new OnMyWayModeDialog(this, null);
                onMyWayModeDialog.show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void startWebView(AlarmaModel model) {
        // Opens the alarm's URL in the web view, tagged as coming from the alarm list.
        Intent intent = new Intent(this, ShowWebViewActivity.class);
        intent.putExtra("from_activity", "act_my_alarms");
        intent.putExtra("EXTRA_URL", model.getUrl());
        startActivity(intent);
    }

    @Override
    public void startCall(AlarmaModel model) {
        try {
            // Without the CALL_PHONE permission (asked for in checkUserPermissions) it returns without calling.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + model.getTelephone()));
            startActivity(callIntent);
        } catch (ActivityNotFoundException ex) {
            Log.e("Calling a Phone Number", "Call failed", ex);
        }
    }

    @Override
    public void startOneTimeAlarm(AlarmaModel model) {
        // Opens the alert compose screen with the alarm's name, icon, code, colour and icon
        // resource, titled as the alarm list.
        Intent intent = new Intent(HomeActivity.this, AlertaComposeActivity.class);
        intent.putExtra("EXTRA_NAME", model.getText());
        intent.putExtra("EXTRA_ICON", model.getImageUrl());
        intent.putExtra("EXTRA_TYPE_ICON", 200);
        intent.putExtra("EXTRA_ALERT_CODE", model.getCode());
        intent.putExtra("EXTRA_COLOR", model.getColor());
        intent.putExtra("EXTRA_TITLE", getString(R.string.my_alarms));
        intent.putExtra("EXTRA_ICON_RESOURCE", model.getResource());
        startActivity(intent);
    }

    @Override
    public void switchToActivity(int optionId) {
        // Opens the fragment holder with the option id in EXTRA_ACTIVITY_ID.
        Intent intent = new Intent(this, FragmentHolderActivity.class);
        intent.putExtra("EXTRA_ACTIVITY_ID", optionId);
        startActivity(intent);
    }

    /**
     * Logs the tap, then starts the camera only if some activity can take a picture; if none can,
     * nothing else happens. The target file is created first so the camera writes into it.
     */
    public void requestOnMyWayCamera() {
        ReadWriteLog log = new ReadWriteLog();
        String date = ToolBox.getLogDateString();
        log.writeOnLog(Constants.SOS_TIMER, date.substring(0, 8), date.substring(8, 14), "CLICK TAKE PICTURE", RenvaTroApplication.getAppContext().getSosDelayedSendImageCode(), "");
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resInfoList != null && resInfoList.size() > 0) {
            createImageFile();
            // API 23 and later get a FileProvider content URI; older versions get a plain file
            // URI.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Build.VERSION.SDK_INT >= 23 ?
                            FileProvider.getUriForFile(this, "com.renvatro.android.smartpanicsNG.provider", file) :
                            Uri.fromFile(file));

            startActivityForResult(cameraIntent, CAMERA_REQUEST);
        }
    }

    public void requestOnMyWayGallery() {
        startActivityForResult(new Intent(this, GalleryActivity.class), GALLERY_REQUEST);
    }

    /**
     * Picks the folder (the app's external files directory from API 21, the external storage root
     * before), creates one missing folder level, and names the file "<device id>_<timestamp>.jpg".
     * Each call replaces file, photoPath and simplePhotoPath, so only the latest file is sent.
     */
    private void createImageFile() {
        File pictureDir = new File(Environment.getExternalStorageDirectory().toString() + "/SmartPanics/");
        if (Build.VERSION.SDK_INT >= 21) {
            pictureDir = new File(getApplicationContext().getExternalFilesDir(null).toString() + "/SmartPanics/");
        }
        if (!pictureDir.exists()) {
            pictureDir.mkdir();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", new Locale("en_US")).format(new Date());
        String fileName = ToolBox.getDeviceImei(this) + "_" + timeStamp + ".jpg";
        file = new File(pictureDir, fileName);
        photoPath = file.getAbsolutePath();
        simplePhotoPath = timeStamp;
    }

    /**
     * Copies the chosen gallery image into a new app file, logs the selection and sends it; any
     * exception goes to the caller, where onActivityResult logs it and shows an error toast.
     */
    private void copyImageInAppFolder(String photoPath) throws Exception {
        createImageFile();
        FileInputStream inStream = new FileInputStream(new File(photoPath));
        FileOutputStream outStream = new FileOutputStream(file);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        // Copies the whole source in one channel transfer, from position 0 for its full size.
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inStream.close();
        outStream.close();
        ReadWriteLog log = new ReadWriteLog();
        String date = ToolBox.getLogDateString();
        log.writeOnLog(Constants.SOS_TIMER, date.substring(0, 8), date.substring(8, 14), "GALLERY PICTURE SELECTED: " + photoPath, RenvaTroApplication.getAppContext().getSosDelayedSendImageCode(), "");
        sendImage();
    }

    /**
     * Resizes the image in place and, when that succeeds, broadcasts a SEND_IMAGE event with both
     * paths to the on-my-way service action; otherwise it logs the failure and shows an error
     * toast.
     */
    private void sendImage() {
        if (ImageResizer.resize(file)) {
            Intent intent = new Intent("com.renvatro.android.smartpanicsNG.service.impl.OnMyWayService");
            intent.putExtra("EVENT", "SEND_IMAGE");
            intent.putExtra("PHOTO_PATH", photoPath);
            intent.putExtra("SIMPLE_PHOTO_PATH", simplePhotoPath);
            sendBroadcast(intent);
        } else {
            ReadWriteLog log = new ReadWriteLog();
            String date = ToolBox.getLogDateString();
            log.writeOnLog(Constants.SOS_TIMER, date.substring(0, 8), date.substring(8, 14), "ERROR PROCESSING PICTURE: " + photoPath, RenvaTroApplication.getAppContext().getSosDelayedSendImageCode(), "");
            Toast.makeText(this, getResources().getString(R.string.sending_image_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result is sent only on RESULT_OK; the photo is already in the file created
        // before the camera started.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            ReadWriteLog log = new ReadWriteLog();
            String date = ToolBox.getLogDateString();
            log.writeOnLog(Constants.SOS_TIMER, date.substring(0, 8), date.substring(8, 14), "PICTURE TAKEN: " + photoPath, RenvaTroApplication.getAppContext().getSosDelayedSendImageCode(), "");
            sendImage();
        }
        // A gallery result other than OK is ignored; an OK result must carry the image path in the
        // PATH extra.
        if (requestCode == GALLERY_REQUEST) {
            if (resultCode != RESULT_OK) {
                return;
            }
            try {
                copyImageInAppFolder(data.getStringExtra("PATH"));
            } catch (Exception e) {
                e.printStackTrace();
                ReadWriteLog log = new ReadWriteLog();
                String date = ToolBox.getLogDateString();
                log.writeOnLog(Constants.SOS_TIMER, date.substring(0, 8), date.substring(8, 14), "GALLERY PICTURE: READ FAILED", RenvaTroApplication.getAppContext().getSosDelayedSendImageCode(), "");
                Toast.makeText(getApplicationContext(), getText(R.string.open_image_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onConfigurationUpdated() {
        checkConfigurationChanges();
    }

    /**
     * Logs in only when a server IP is stored, using the stored name and phone; results are
     * observed on the main thread. Success goes to processLogin, while failure logs the error
     * message and shows a login error toast.
     */
    protected void tryLogin(final boolean forceLogin) {
        if (RenvaTroApplication.getAppServerData().getIp() != null) {
            DisposableObserver observer = new DisposableObserver<LoginResponse>() {
                @Override
                public void onNext(@io.reactivex.annotations.NonNull LoginResponse loginEntity) {
                    // The loading view comes from the base class and may be null, so it is hidden
                    // only when present.
                    if (loading != null) {
                        loading.hide();
                    }
                    processLogin(loginEntity);
                }

                @Override
                public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                    if (loading != null) {
                        loading.hide();
                    }
                    String errorMessage = "null";
                    try {
                        errorMessage = e.getMessage();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    ReadWriteLog log = new ReadWriteLog();
                    log.writeOnLog("Unable to connect to the server, contact your provider. " + errorMessage);
                    Toast.makeText(HomeActivity.this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onComplete() {
                }
            };

            LoginUseCase luc = new LoginUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
            luc.setLoginBody(new LoginBody(RenvaTroApplication.getAppServerData().getName(), RenvaTroApplication.getAppServerData().getPhone()));
            luc.execute(observer);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckConfigurationChangeEvent(CheckConfigurationChangeEvent event) {
        checkConfigurationChanges();
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Starts one service by code: 1 modules, 2 mail sender, 3 geofences, 5 polls. Modules, mail
     * and geofences report back through onSuccess or onError; the polls load does not, so the
     * chain ends there.
     */
    public void getNextData(int nextGet) {
        switch (nextGet) {
            case 1:
                new GetModulesUseCase().execute(this);
                Log.d(TAG, "Loading Modules");
                break;
            case 2:
                new GetMailSenderUseCase().execute(this);
                Log.d(TAG, "Loading Mails");
                break;
            case 3:
                new GetGeofencesUseCase().getGeofences(this);
                Log.d(TAG, "Loading Geofences");
                break;
            case 5:
                Log.d(TAG, "Loading Polls");
                loadEncuestas();
                break;
        }
    }

    @Override
    public void onSuccess(int serviceCode) {
        switch (serviceCode) {
            case 1:
                RenvaTroApplication.getAppGlobalData().setModulesLoaded(true);
                break;
            case 2:
                RenvaTroApplication.getAppGlobalData().setMailsLoaded(true);
                break;
            case 3:
                RenvaTroApplication.getAppGlobalData().setGeofencesLoaded(true);
                break;
        }
        calculateNextService();
    }

    @Override
    public void onError() {
        calculateNextService();
    }

    /**
     * Advances through serviceToLoad: after modules servicesLoaded is 1 and mail loads, then 2
     * loads geofences, 3 loads polls, and at 4, equal to the array length, loading stops.
     */
    private void calculateNextService() {
        servicesLoaded++;
        if (servicesLoaded < serviceToLoad.length) {
            getNextData(serviceToLoad[servicesLoaded]);
        }
    }

    /**
     * Asks for this device's polls in state "0". Each result stores the polls, rebuilds the drawer
     * and tabs for the badge, and both completion and error make sure the repeating poll alarm
     * exists.
     */
    private void loadEncuestas() {
        Log.d(TAG, "Load Encuestas");
        GetPollsUseCase gpuc = new GetPollsUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        HashMap<String, String> mapFilters = new HashMap<>();
        mapFilters.put("enr_eprcuser", RenvaTroApplication.getAppGlobalData().getImei());
        mapFilters.put("enr_estado", "0");
        gpuc.setFilters(mapFilters);
        gpuc.execute(new DisposableObserver<PollsEntity>() {
            @Override
            public void onNext(@io.reactivex.annotations.NonNull PollsEntity pollsEntity) {
                RenvaTroApplication.getAppGlobalData().setPollsEntity(pollsEntity);
                loadDrawerList();
                setupTabs();
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                scheduleAlarm();
            }

            @Override
            public void onComplete() {
                scheduleAlarm();
            }
        });
    }

    /**
     * Schedules the repeating poll broadcast once per instance: the interval is 1000 * 60 * 30 =
     * 1800000 ms, and the first firing comes one interval after now. Inexact repeating lets the
     * system shift firings, and later calls do nothing while alarmManager is set.
     */
    public void scheduleAlarm() {
        if (alarmManager == null) {
            Intent intent = new Intent(POLL_ALARM_BROADCAST);
            alarmIntent = PendingIntent.getBroadcast(this, REQCOD_ENCUESTA,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE);
            // Set the alarm interval to be 30 min
            long interval = 1000 * 60 * 30;
            long firstExecution = System.currentTimeMillis() + interval;
            alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstExecution, interval, alarmIntent);
        }
    }
}
