/*
 * Shows the alarm buttons for the logged-in user and passes each tap to the host activity.
 * onCreateView reads the app config and the login response's SmartPanic, then gives each of the
 * four fixed buttons a mode, a label and a click handler through setupButton. The provider's extra
 * alarms from the config fill a ListView, and a tapped row is sent to one of three listener
 * methods. The listener is the hosting Context, kept from onAttach until onDetach, and every
 * handler checks it for null first, so taps with no host do nothing.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.alarms;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.ConfigData;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;

import java.util.List;

/**
 * Alarms tab: panic, fire, assistance and on-my-way buttons, as the user's device is configured
 * (0 = hidden, 1 = enabled, 2 = shown but inactive), then the provider's extra buttons.
 */
public class AlarmasFragment extends Fragment {

    /**
     * Contract the host activity implements to carry out what this fragment's buttons and list
     * rows ask for. The fragment only calls these methods and never starts an alarm, call or page
     * itself.
     */
    public interface OnAlarmasInteractionListener {
        void startSosAlarm();

        void startFireAlarm();

        void startEmergencyAlarm();

        void startOnMyWayAlarm();

        void startWebView(AlarmaModel model);

        void startCall(AlarmaModel model);

        void startOneTimeAlarm(AlarmaModel model);

        void switchToActivity(int optionId);
    }

    private OnAlarmasInteractionListener listener;

    /**
     * The listener is set only when the host implements the interface. Otherwise it stays null and
     * every tap in this fragment is ignored.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnAlarmasInteractionListener) {
            listener = (OnAlarmasInteractionListener) context;
        }
    }

    /**
     * Clearing the reference lets the null checks in the click handlers drop any tap that arrives
     * after the fragment has left its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarmas, container, false);
        ConfigData config = RenvaTroApplication.getAppConfigData();
        SmartPanic smartPanic = RenvaTroApplication.getmAppLoginResponse().getSmartPanic();
        // A missing SmartPanic gives mode 0 to all four buttons below, so they are all hidden and
        // none of its getters is called.
        boolean none = smartPanic == null;
        // Each call pairs the user's mode for the button with the label from the config, a
        // fallback string resource, and the listener method that button starts.
        setupButton(view.findViewById(R.id.button_panic), none ? 0 : smartPanic.getBtnHomePanico(),
                config.getBtnHomePanicoNombre(), R.string.panic, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.startSosAlarm();
                    }
                });
        setupButton(view.findViewById(R.id.button_fire), none ? 0 : smartPanic.getBtnHomeFuego(),
                config.getBtnHomeFuegoNombre(), R.string.fire, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.startFireAlarm();
                    }
                });
        setupButton(view.findViewById(R.id.button_assistance), none ? 0 : smartPanic.getBtnHomeAsistencia(),
                config.getBtnHomeAsistenciaNombre(), R.string.assistance, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.startEmergencyAlarm();
                    }
                });
        setupButton(view.findViewById(R.id.button_on_my_way), none ? 0 : smartPanic.getBtnHomeEnCamino(),
                config.getBtnHomeEnCaminoNombre(), R.string.on_the_go, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.startOnMyWayAlarm();
                    }
                });

        // Captured as final so the click handler can index the same list the adapter shows, which
        // keeps positions matched to rows.
        final List<AlarmaModel> alarmas = config.getAlarmas();
        ListView list = view.findViewById(R.id.list_alarmas);
        list.setAdapter(new AlarmaModelAdapter(getContext(), alarmas));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                if (listener == null) return;
                AlarmaModel model = alarmas.get(position);
                // The first non-empty field wins. A row with both a URL and a telephone opens the
                // web view, a row with only a telephone places a call, and a row with neither
                // starts a one-time alarm.
                if (!model.getUrl().isEmpty()) {
                    listener.startWebView(model);
                } else if (!model.getTelephone().isEmpty()) {
                    listener.startCall(model);
                } else {
                    listener.startOneTimeAlarm(model);
                }
            }
        });
        return view;
    }

    /**
     * An empty configured name falls back to the string resource. Mode 0 hides the button. Mode 1
     * shows it enabled. Any other value, such as 2, shows it disabled. The click listener is
     * attached in every case, but a disabled button does not deliver clicks.
     */
    private void setupButton(Button button, int mode, String name, int defaultName, View.OnClickListener click) {
        button.setText(name.isEmpty() ? getString(defaultName) : name);
        button.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
        button.setEnabled(mode == 1);
        button.setOnClickListener(click);
    }
}
