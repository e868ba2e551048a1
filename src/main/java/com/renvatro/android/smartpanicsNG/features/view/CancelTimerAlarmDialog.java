/*
 * Shows a full-screen panel for a running on-my-way timer alarm, and keeps no countdown of its
 * own. The owner pushes the remaining time in through setRemainingTime and image-upload progress
 * through processImageIntent. Each long-press button vibrates and then sends a broadcast with the
 * OnMyWayService action and an EVENT extra naming the request, so this dialog never stops the
 * timer itself. Cancelling first passes the same optional PIN check as CancelAlarmDialog. The
 * camera and gallery buttons call back into the context, which must be a HomeActivity.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

public class CancelTimerAlarmDialog extends Dialog {

    private Context context;

    TextView labelTimer;

    DialogListener listener;

    PinDialog pinDialog;

    TextView alarmNameLabel;

    /**
     * Whether destination tracking is on. It is set by setTrackingDestination and read by the
     * tracking button to decide whether a long press sends the disable broadcast.
     */
    boolean trackingDestination = false;

    AppCompatButton buttonTracking;

    protected ImageView logo;
    protected View header;
    private ProgressBar progress;
    private View progressStatusLayout;

    public CancelTimerAlarmDialog(Context context, DialogListener listener) {
        super(context, R.style.CustomDialogTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.cancel_delayed_alarm);
        this.listener = listener;
        this.context = context;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width  = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(lp);

        // Views and listeners are wired here in the constructor, so setRemainingTime and
        // setTrackingDestination work before show is called.
        findAndInitViews();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout vieContentPage = findViewById(R.id.vieContentPage);
        ImageView backgroundLayout = findViewById(R.id.backgroundLayout);
        logo = findViewById(R.id.logo);
        header = findViewById(R.id.header);


        // Only the content and header views are checked here, and resources are looked up through
        // the application context rather than the dialog's context.
        if (vieContentPage != null && header != null) {

            BitmapDrawable bgImageBitmap = RenvaTroApplication.getAppContext().getBGImageBitmap();
            BitmapDrawable bakgroundImageBitmap = RenvaTroApplication.getAppContext().getBakgroundImageBitmap();

            if (bgImageBitmap != null) {
                backgroundLayout.setImageBitmap(bgImageBitmap.getBitmap());
            }

            // Same order as the alarm dialog: the getBakgroundImageBitmap image replaces the
            // getBGImageBitmap one, and app_background is used only when both are missing.
            if (bakgroundImageBitmap != null) {
                backgroundLayout.setImageBitmap(bakgroundImageBitmap.getBitmap());
            }

            if (bgImageBitmap == null &&  bakgroundImageBitmap == null) {
                backgroundLayout.setImageResource(RenvaTroApplication.getAppContext().getResources().getIdentifier("app_background",
                        "drawable", RenvaTroApplication.getAppContext().getPackageName()));
            }

            Bitmap logoImageBitmap = RenvaTroApplication.getAppContext().getLogoImageBitmap();

            if (logoImageBitmap != null) {
                logo.setImageBitmap(logoImageBitmap);
            } else {
                int idLogo = RenvaTroApplication.getAppContext().getResources().getIdentifier("logo", "drawable",
                        RenvaTroApplication.getAppContext().getPackageName());
                logo.setImageResource(idLogo);
            }
        }
    }



    /**
     * Shows the text exactly as given, with no formatting. Any exception from setting it is
     * ignored.
     */
    public void setRemainingTime(String s) {
        try {
            labelTimer.setText(s);
        } catch (Exception ex) {
        }
    }

    /**
     * The flag is stored first, so the long-press behaviour follows it even if relabelling the
     * button throws. True shows the deactivate label and false the activate label.
     */
    public void setTrackingDestination(boolean trackingDestination) {
        this.trackingDestination = trackingDestination;
        try {
            if (trackingDestination) {
                buttonTracking.setText(R.string.deactivate_on_my_way_tracking);
            } else {
                buttonTracking.setText(R.string.activate_on_my_way_tracking_android);
            } 

        } catch (Exception ex) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The back key is ignored so the panel stays up while the timer runs.
     */
    @Override
    public void onBackPressed() {
    }


    protected void findAndInitViews() {
        alarmNameLabel = findViewById(R.id.act_event_estaqui_txt_title_del);
        alarmNameLabel.setTextColor(Color.parseColor(context.getString(R.string.text_color)));
        // Uses the configured on-my-way button name when it is non-empty, and the on_the_go string
        // otherwise.
        if (!RenvaTroApplication.getAppConfigData().getBtnHomeEnCaminoNombre().equals("")) {
            alarmNameLabel.setText(RenvaTroApplication.getAppConfigData().getBtnHomeEnCaminoNombre());
        } else {
            alarmNameLabel.setText(context.getResources().getString(R.string.on_the_go));
        }
        RelativeLayout viewContent = findViewById(R.id.viewContent);

        // Long presses on these buttons only send broadcasts; none of them dismisses this dialog.
        AppCompatButton buttonCancel = findViewById(R.id.buttonCancel);
        buttonCancel.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                cancelAlarm();

                return false;
            }
        });

        CardView buttonFireNow = findViewById(R.id.buttonFireNow);
        buttonFireNow.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                fireAlarm();
                return false;
            }
        });

        AppCompatButton buttonFiveMin = findViewById(R.id.buttonFiveMin);
        buttonFiveMin.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                setFiveMinutes();
                return false;
            }
        });

        buttonTracking = findViewById(R.id.buttonTracking);
        buttonTracking.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                // Only switching tracking off is handled here. When tracking is on, the long press
                // sends DESTINATION_TRACKING_ENABLED false; when it is off, the press only
                // vibrates.
                if (trackingDestination) {
                    Intent intent = new Intent("com.renvatro.android.smartpanicsNG.service.impl.OnMyWayService");
                    intent.putExtra("EVENT", "DESTINATION_TRACKING");
                    intent.putExtra("DESTINATION_TRACKING_ENABLED", false);
                    context.sendBroadcast(intent);
                }
                return false;
            }
        });
        // Hidden during setup; setTrackingDestination changes only the label, not the visibility.
        buttonTracking.setVisibility(View.GONE);

        labelTimer = findViewById(R.id.labelTimer);
        labelTimer.setTextColor(Color.parseColor(context.getString(R.string.text_color)));
        progress = findViewById(R.id.progressBar);
        // The upload progress views are looked up here and are later driven by processImageIntent.
        progressStatusLayout = findViewById(R.id.progressStatus);

        // Photo buttons
        AppCompatButton cancelPhotoButton = findViewById(R.id.cancelPhotoButton);
        // The photo buttons act on a normal tap and give no vibration, unlike the long-press
        // buttons above.
        cancelPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.renvatro.android.smartpanicsNG.service.impl.OnMyWayService");
                intent.putExtra("EVENT", "CANCEL_IMAGE");
                context.sendBroadcast(intent);
            }
        });
        AppCompatButton buttonCamara = findViewById(R.id.buttonCamara);
        // Casts the context, so the dialog must be built with a HomeActivity; any other context
        // throws ClassCastException when the camera or gallery button is tapped.
        buttonCamara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)context).requestOnMyWayCamera();
            }
        });
        AppCompatButton buttonGallery = findViewById(R.id.buttonGallery);
        buttonGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)context).requestOnMyWayGallery();
            }
        });

    }

    private void fireAlarm() {
        Intent intent = new Intent("com.renvatro.android.smartpanicsNG.service.impl.OnMyWayService");
        // Asks the service to fire the alarm immediately instead of waiting for the timer.
        intent.putExtra("EVENT", "TIMER NOW");
        context.sendBroadcast(intent);
    }

    private void setFiveMinutes() {
        Intent intent = new Intent("com.renvatro.android.smartpanicsNG.service.impl.OnMyWayService");
        // Sends TIMER_MIN to the service; this method does not change the label itself.
        intent.putExtra("EVENT", "TIMER_MIN");
        context.sendBroadcast(intent);
    }

    private void onCancelAlarm() {
        Intent intent = new Intent("com.renvatro.android.smartpanicsNG.service.impl.OnMyWayService");
        intent.putExtra("EVENT", "TIMER_CANCEL");
        context.sendBroadcast(intent);
    }

    private void cancelAlarm() {
        // Same PIN rule as the alarm dialog: the prompt appears only when a non-empty PIN is
        // stored and getPinAlarmRestoration returns 1. In that case TIMER_CANCEL is broadcast only
        // once the prompt finishes.
        if(RenvaTroApplication.getAppGlobalData().getPin()!=null && !RenvaTroApplication.getAppGlobalData().getPin().equals("") && RenvaTroApplication.getAppContext().getPinAlarmRestoration()==1){
            pinDialog = new PinDialog(context, new DialogListener() {
                @Override
                public void onFinished(Object result) {

                    onCancelAlarm();

                }
            });
            pinDialog.show();
        }else {
            onCancelAlarm();
        }
    }

    public void processImageIntent(Intent intent) {
        // Expects the intent to carry extras. A progress value takes priority over a status value
        // when both are present, and an intent with neither changes nothing.
        if (intent.getExtras().containsKey("ON_MY_WAY_IMAGE_PROGRESS")) {
            int progress = intent.getExtras().getInt("ON_MY_WAY_IMAGE_PROGRESS");
            if (this.progress != null && progressStatusLayout != null) {
                // For example, progress 40 shows the status layout and sets the bar to 40.
                // Progress 100 hides the layout but still sets the bar.
                if (progress == 100) {
                    progressStatusLayout.setVisibility(View.GONE);
                } else {
                    progressStatusLayout.setVisibility(View.VISIBLE);
                }
                this.progress.setProgress(progress);
            }
        } else if (intent.getExtras().containsKey("ON_MY_WAY_IMAGE_STATUS")) {
            // Either result hides the progress layout and shows a long toast: true gives the
            // success text and false gives the error text.
            if (intent.getExtras().getBoolean("ON_MY_WAY_IMAGE_STATUS")) {
                if (progressStatusLayout != null) {
                    progressStatusLayout.setVisibility(View.GONE);
                }
                Toast.makeText(context, context.getResources().getString(R.string.sending_image_ok), Toast.LENGTH_LONG).show();
            } else {
                if (progressStatusLayout != null) {
                    progressStatusLayout.setVisibility(View.GONE);
                }
                Toast.makeText(context, context.getResources().getString(R.string.sending_image_error), Toast.LENGTH_LONG).show();
            }
        }
    }
}
