/*
 * Shows a full-screen countdown before an alarm is sent, and lets the user cancel the alarm or
 * send it at once. The constructor builds the views and starts a java.util.Timer that posts a
 * message every second to RunTimeHandler. The handler calls runTime on its own thread, which
 * updates the label and, once the count is used up, reports the alarm to the DialogListener. A
 * long press on cancel goes through an optional PIN check, then logs the cancellation, stops the
 * timer and dismisses the dialog. A long press on fire-now stops the timer and reports the alarm
 * straight away, and the cancel flag keeps a tick that is already queued from firing after a
 * cancel.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class CancelAlarmDialog extends Dialog {

    private Context context;

    private TextView labelTimer;

    /**
     * Remaining countdown in milliseconds, read from global data in the constructor. Each tick
     * lowers it by 1000, and runTime divides it by 1000 for the label.
     */
    private int initialTimer;
    /**
     * Set by onCancelAlarm so that a tick already queued on the handler cannot fire the alarm
     * after the user has cancelled.
     */
    private boolean cancel = false;
    private Timer timer;
    private Handler handler;
    protected ImageView logo;
    protected View header;

    private String cancelCode;

    private String alarm;

    DialogListener listener;

    /**
     * Kept so that runTime can close the PIN prompt if the countdown runs out while the prompt is
     * open.
     */
    PinDialog pinDialog;


    public CancelAlarmDialog(Context context, String alarm, String cancelCode, DialogListener listener) {
        super(context, R.style.CustomDialogTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.cancel_sos_alarm);
        this.context = context;
        this.alarm = alarm;
        this.cancelCode = cancelCode;
        this.listener = listener;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width  = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(lp);
        // Read before findAndInitViews starts the timer, because the first tick runs with no delay
        // and shows this value at once.
        initialTimer = RenvaTroApplication.getAppGlobalData().getTimer();
        findAndInitViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout vieContentPage = findViewById(R.id.vieContentPage);
        ImageView backgroundLayout = findViewById(R.id.backgroundLayout);
        logo = findViewById(R.id.logo);
        header = findViewById(R.id.header);


        // Branding is applied only when the layout has all three of these views.
        if (vieContentPage != null && header != null && logo != null) {

            BitmapDrawable bgImageBitmap = RenvaTroApplication.getAppContext().getBGImageBitmap();
            BitmapDrawable bakgroundImageBitmap = RenvaTroApplication.getAppContext().getBakgroundImageBitmap();

            if (bgImageBitmap != null) {
                backgroundLayout.setImageBitmap(bgImageBitmap.getBitmap());
            }

            // A background from getBakgroundImageBitmap replaces one from getBGImageBitmap when
            // both exist. The bundled app_background drawable is used only when neither exists.
            if (bakgroundImageBitmap != null) {
                 backgroundLayout.setImageBitmap(bakgroundImageBitmap.getBitmap());
            }

            if (bgImageBitmap == null &&  bakgroundImageBitmap == null) {
                backgroundLayout.setImageResource(context.getResources().getIdentifier("app_background",
                        "drawable", context.getPackageName()));
            }
            Bitmap logoImageBitmap = RenvaTroApplication.getAppContext().getLogoImageBitmap();

            // Falls back to the drawable named logo in the app's package when no logo bitmap is
            // held.
            if (logoImageBitmap != null) {
                logo.setImageBitmap(logoImageBitmap);
            } else {
                int idLogo = context.getResources().getIdentifier("logo", "drawable", context.getPackageName());
                logo.setImageResource(idLogo);
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Left empty so the back key cannot dismiss the dialog and the countdown keeps running.
     */
    @Override
    public void onBackPressed() {

    }


    protected void findAndInitViews() {

        AppCompatButton buttonCancel = findViewById(R.id.buttonCancel);
        buttonCancel.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Each action needs a long press and gives a 500 ms vibration before it acts.
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                cancelAlarm();
                return false;
            }
        });

        View buttonFireNow = findViewById(R.id.buttonFireNow);
        buttonFireNow.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                fireNow();
                return false;
            }
        });

        labelTimer = findViewById(R.id.labelTimer);
        labelTimer.setTextColor(Color.parseColor(context.getString(R.string.text_color)));

        TextView labelTitle = findViewById(R.id.act_event_estaqui_txt_title);
        labelTitle.setTextColor(Color.parseColor(context.getString(R.string.text_color)));
        // The title uses the configured button name for SOS, FIRE or ASSISTANCE when that name is
        // non-empty, and a string resource otherwise. Any other alarm value keeps the title from
        // the layout.
        if (alarm.equals(Constants.SOS)) {
            if (!RenvaTroApplication.getAppConfigData().getBtnHomePanicoNombre().equals("")) {
                labelTitle.setText(RenvaTroApplication.getAppConfigData().getBtnHomePanicoNombre());
            } else {
                labelTitle.setText(R.string.panic);
            }
        } else if (alarm.equals(Constants.FIRE)) {
            if (!RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals("")) {
                labelTitle.setText(RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre());
            } else {
                labelTitle.setText(R.string.fire);
            }
        } else if (alarm.equals(Constants.ASSISTANCE)) {
            if (!RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals("")) {
                labelTitle.setText(RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre());
            } else {
                labelTitle.setText(R.string.assistance);
            }
        }
        // Ticks the countdown once per second on the main thread
        handler = new RunTimeHandler(this);
        timer = new Timer();
        // The first tick is posted with no delay and the rest every 1000 ms. Each tick only sends
        // an empty message, so runTime runs on the handler's thread and not on the timer thread.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 0, 1000);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a dismissed dialog
     * alive. Ticks that arrive after the dialog has been collected are dropped.
     */
    static class RunTimeHandler extends Handler {
        WeakReference<CancelAlarmDialog> dialogWeakReference;
        public RunTimeHandler(CancelAlarmDialog dialog) {
            dialogWeakReference = new WeakReference<>(dialog);
        }
        @Override
        public void handleMessage(Message msg) {
            CancelAlarmDialog dialog = dialogWeakReference.get();
            if (dialog != null) {
                dialog.runTime();
            }
        }
    }

    private void cancelAlarm() {
        // A PIN prompt is required only when a non-empty PIN is stored and getPinAlarmRestoration
        // returns 1; otherwise the cancel happens at once. The countdown keeps running while the
        // prompt is open.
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

    public void onCancelAlarm() {
        // FIRE and ASSISTANCE are logged under their configured names when those are set. SOS, and
        // every case without a configured name, logs the alarm value itself.
        if (alarm.equals(Constants.FIRE) && !RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals("")) {
            new ReadWriteLog().logClickCancelAlarm(RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre(), cancelCode, "");
        } else if (alarm.equals(Constants.ASSISTANCE) && !RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals("")) {
            new ReadWriteLog().logClickCancelAlarm(RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre(), cancelCode, "");
        } else {
            new ReadWriteLog().logClickCancelAlarm(alarm, cancelCode, "");
        }
        // The timer is stopped before the flag is set. A tick already posted is then blocked by
        // the flag check in runTime.
        timer.cancel();
        cancel = true;
        // Any exception thrown by dismiss is ignored.
        try {
            dismiss();
        } catch (Exception ex) {
        }
    }

    /**
     * Reports the alarm to the listener at once, without the PIN check used for cancelling.
     */
    public void fireNow() {
        timer.cancel();
        if (listener != null) {
            listener.onFinished(alarm);
        }
        try {
            dismiss();
        } catch (Exception ex) {
        }
    }

    // Shows the remaining seconds and fires the alarm once the countdown has passed zero
    private void runTime() {
        // With initialTimer 3000 the ticks show 3, 2, 1 and 0. After showing 0 the value becomes
        // -1000, so the alarm fires on the fourth tick, about three seconds after the dialog was
        // built.
        int secs = initialTimer / 1000;
        labelTimer.setText(String.valueOf(secs));
        initialTimer -= 1000;
        // Firing needs both the count to have just passed zero and no earlier cancel. It then
        // reports the alarm, closes this dialog and closes any open PIN prompt.
        if (initialTimer == -1000 && !cancel) {
            timer.cancel();
            if (listener != null) {
                listener.onFinished(alarm);
            }
            try {
                dismiss();
                if(pinDialog!=null ){
                    pinDialog.dismiss();
                }
            } catch (Exception ex) {
            }
        }
    }
}
