/*
 * Shows one alert built from intent extras and, when the send button is tapped, logs it and sends
 * an alarm packet with event type ALERT, the alert code, state "ON" and the last known location.
 * The activity itself is the packet listener, so each callback updates the state text. A failure
 * re-enables the button so the user can try again, while completion or an SMS hand-off reports
 * that the alert went out. The button stays disabled from the tap until a failure is reported, so
 * one tap sends one packet.
 */
package com.renvatro.android.smartpanicsNG.features.talerts;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.AlarmPacket;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * A one-time alert: shows the alert (name, icon, colour) and sends its packet with the code of
 * EXTRA_ALERT_CODE once the user confirms.
 */
public class AlertaComposeActivity extends RenvaTroActivity implements SendPacketServiceListener {

    public static final String EXTRA_NAME = "EXTRA_NAME";
    public static final String EXTRA_ICON = "EXTRA_ICON";
    public static final String EXTRA_TYPE_ICON = "EXTRA_TYPE_ICON";
    public static final String EXTRA_ALERT_CODE = "EXTRA_ALERT_CODE";
    public static final String EXTRA_COLOR = "EXTRA_COLOR";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_ICON_RESOURCE = "EXTRA_ICON_RESOURCE";
    /**
     * Event type given to AlarmPacket for every send from this screen.
     */
    static final String EVENT_ALERT = "ALERT";

    private TextView textState;
    private Button buttonSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerta_compose);
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        ((TextView) findViewById(R.id.text_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        final String name = getIntent().getStringExtra(EXTRA_NAME);
        ((TextView) findViewById(R.id.text_alert_name)).setText(name);
        ImageView icon = findViewById(R.id.image_alert_icon);
        // This resource is shown when no icon URL is given and is also Picasso's error image when
        // the URL fails to load.
        int resource = getIntent().getIntExtra(EXTRA_ICON_RESOURCE, R.drawable.icon_alertas);
        String iconUrl = getIntent().getStringExtra(EXTRA_ICON);
        if (iconUrl == null || iconUrl.isEmpty()) {
            icon.setImageResource(resource);
        } else {
            Picasso.with(this).load(iconUrl).error(resource).into(icon);
        }
        String color = getIntent().getStringExtra(EXTRA_COLOR);
        // An empty or missing colour keeps the layout's own background.
        if (color != null && !color.isEmpty()) {
            // An unparseable colour string makes Color.parseColor throw IllegalArgumentException;
            // it is caught so the layout simply keeps its own background.
            try {
                findViewById(R.id.layout_alert).setBackgroundColor(Color.parseColor(color));
            } catch (IllegalArgumentException ignored) {
            }
        }
        textState = findViewById(R.id.text_alert_state);
        buttonSend = findViewById(R.id.button_send_alert);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from the intent at tap time; the code can be null if the extra was not set.
                String code = getIntent().getStringExtra(EXTRA_ALERT_CODE);
                // Disabled before sending so repeated taps do not send twice; only onSendFailed
                // enables it again.
                buttonSend.setEnabled(false);
                textState.setText(R.string.alarm_sending);
                String date = ToolBox.getLogDateString();
                // The first eight characters and the next six of the date string are logged as
                // separate fields, so the string must be at least 14 characters long or substring
                // throws.
                new ReadWriteLog().writeOnLog("ALERT SENT", date.substring(0, 8), date.substring(8, 14), name, code, "");
                // The same activity is passed as context and as the listener that receives the
                // send callbacks.
                AlarmPacket.send(AlertaComposeActivity.this, AlertaComposeActivity.this, EVENT_ALERT, code, "ON",
                        AlarmPacket.lastLocation(AlertaComposeActivity.this));
            }
        });
    }

    @Override
    public void onSendProgress(int progress) {
    }

    @Override
    public void onSendFailed(String recipients, long messageId) {
        // The callback can arrive after the activity starts closing; the views are then left
        // untouched.
        if (isFinishing()) return;
        textState.setText(R.string.alarm_send_failed);
        buttonSend.setEnabled(true);
    }

    @Override
    public void onSendComplete(String recipients, long messageId, String externalMessageId) {
        // After success the button stays disabled, so the same alert is not sent again from this
        // screen.
        if (!isFinishing()) textState.setText(R.string.alarm_sent);
    }

    @Override
    public void onSmsSend(List<String> numbers, String messageId) {
        // The numbers and message id go to the app's SMS queue before the finishing check, so they
        // are queued even if the screen is closing.
        RenvaTroApplication.getAppContext().getSmsQueue().addSms(numbers, messageId, true);
        if (!isFinishing()) textState.setText(R.string.alarm_sent_sms);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background image is set again on every resume, not only on creation.
        setBackgroundImage();
    }
}
