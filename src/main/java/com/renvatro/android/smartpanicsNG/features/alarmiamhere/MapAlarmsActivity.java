package com.renvatro.android.smartpanicsNG.features.alarmiamhere;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.ConfigData;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.view.DialogListener;
import com.renvatro.android.smartpanicsNG.features.view.PinDialog;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.util.List;

/**
 * The running alarm: sends the alarm packet (extra "code") once, shows how the sending goes and
 * where the device is, and restores the alarm (extra "cancelCode") on request. It closes itself
 * when the server stops the alarm.
 */
public class MapAlarmsActivity extends RenvaTroActivity implements RenvaTroApplication.AlarmActivityInterface,
        SendPacketServiceListener {

    private static final String STATE_TEXT = "state_text";
    static final String EVENT_CANCEL = "ALARM CANCEL";

    private String code;
    private String cancelCode;
    private String alarm;
    private TextView textState;
    private TextView textPosition;
    private Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_alarms);
        code = getIntent().getStringExtra("code");
        cancelCode = getIntent().getStringExtra("cancelCode");
        alarm = getIntent().getStringExtra("alarm");
        if (alarm == null) alarm = Constants.SOS;
        findAndInitViews();
        RenvaTroApplication.getAppContext().setCurrentAlarmActivity(this);
        location = AlarmPacket.lastLocation(this);
        textPosition.setText(location != null
                ? getString(R.string.alarm_position, location.getLatitude(), location.getLongitude())
                : getString(R.string.alarm_position_unknown));
        if (savedInstanceState == null) {
            sendAlarm();
        } else {
            textState.setText(savedInstanceState.getCharSequence(STATE_TEXT));
        }
    }

    @Override
    protected void findAndInitViews() {
        ((TextView) findViewById(R.id.text_alarm_title)).setText(getAlarmName());
        textState = findViewById(R.id.text_alarm_state);
        textPosition = findViewById(R.id.text_alarm_position);
        findViewById(R.id.button_restore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = RenvaTroApplication.getAppGlobalData().getPin();
                if (pin != null && !pin.isEmpty() && RenvaTroApplication.getAppContext().getPinAlarmRestoration() == 1) {
                    new PinDialog(MapAlarmsActivity.this, new DialogListener() {
                        @Override
                        public void onFinished(Object result) {
                            restoreAlarm();
                        }
                    }).show();
                } else {
                    restoreAlarm();
                }
            }
        });
    }

    private String getAlarmName() {
        ConfigData config = RenvaTroApplication.getAppConfigData();
        String name;
        int defaultName;
        if (alarm.equals(Constants.FIRE)) {
            name = config.getBtnHomeFuegoNombre();
            defaultName = R.string.fire;
        } else if (alarm.equals(Constants.ASSISTANCE)) {
            name = config.getBtnHomeAsistenciaNombre();
            defaultName = R.string.assistance;
        } else if (alarm.equals(Constants.SOS_TIMER)) {
            name = config.getBtnHomeEnCaminoNombre();
            defaultName = R.string.on_the_go;
        } else {
            name = config.getBtnHomePanicoNombre();
            defaultName = R.string.panic;
        }
        return name.isEmpty() ? getString(defaultName) : name;
    }

    private void sendAlarm() {
        textState.setText(R.string.alarm_sending);
        log("ALARM SENT", code);
        AlarmPacket.send(this, this, alarm, code, "ON", location);
    }

    private void restoreAlarm() {
        log("ALARM RESTORED", cancelCode);
        AlarmPacket.send(this, this, EVENT_CANCEL, cancelCode, "OFF", AlarmPacket.lastLocation(this));
        finish();
    }

    private void log(String message, String alarmCode) {
        String date = ToolBox.getLogDateString();
        new ReadWriteLog().writeOnLog(message, date.substring(0, 8), date.substring(8, 14), alarm, alarmCode, "");
    }

    @Override
    public void onForceStopRequested() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onSendProgress(int progress) {
    }

    @Override
    public void onSendFailed(String recipients, long messageId) {
        if (!isFinishing()) textState.setText(R.string.alarm_send_failed);
    }

    @Override
    public void onSendComplete(String recipients, long messageId, String externalMessageId) {
        if (!isFinishing()) textState.setText(R.string.alarm_sent);
    }

    @Override
    public void onSmsSend(List<String> numbers, String messageId) {
        RenvaTroApplication.getAppContext().getSmsQueue().addSms(numbers, messageId, true);
        if (!isFinishing()) textState.setText(R.string.alarm_sent_sms);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence(STATE_TEXT, textState.getText());
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackgroundImage();
    }

    @Override
    protected void onDestroy() {
        if (RenvaTroApplication.getAppContext().getCurrentAlarmActivity() == this) {
            RenvaTroApplication.getAppContext().setCurrentAlarmActivity(null);
        }
        super.onDestroy();
    }
}
