/*
 * Wraps the configuration of a login response so the rest of the app can read provider settings
 * without checking the response or its config for null. A missing response or config is replaced
 * by an empty LoginConfig when the object is built. Most getters pass a config value straight
 * through. Those routed through text() turn null into an empty string, and getAlarmas turns null
 * into an empty list. The group flag comes from the SmartPanic part of the response instead, and
 * sortMenuOptionList reorders menu options by the config's menuOrder.
 */
package com.renvatro.android.smartpanicsNG.application;

import com.renvatro.android.smartpanicsNG.domain.MainMenuOption;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginConfig;
import com.renvatro.android.smartpanicsNG.features.home.fragments.alarms.AlarmaModel;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The provider's configuration of the stored login. Alarm codes are null while nobody is logged
 * in; labels and the token are never null.
 */
public class ConfigData {
    /**
     * Never null after construction, so every getter can call it directly.
     */
    private final LoginConfig config;
    /**
     * Null when the response was null or had no SmartPanic; only getConfigureGroupEnabled reads
     * it.
     */
    private final SmartPanic smartPanic;

    ConfigData(LoginResponse response) {
        // A null response and a response whose config is null end the same way: with an empty
        // LoginConfig.
        LoginConfig c = response != null ? response.getConfig() : null;
        config = c != null ? c : new LoginConfig();
        smartPanic = response != null ? response.getSmartPanic() : null;
    }

    /**
     * Lets the label, token, account name and license getters hand out a string their callers can
     * use without a null check.
     */
    private static String text(String value) {
        return value != null ? value : "";
    }

    public String getSosAlarmCode() {
        return config.getSosAlarmCode();
    }

    public String getSosCancelAlarmCode() {
        return config.getSosCancelAlarmCode();
    }

    public String getFireAlarmCode() {
        return config.getFireAlarmCode();
    }

    public String getFireCancelAlarmCode() {
        return config.getFireCancelAlarmCode();
    }

    public String getAssistanceAlarmCode() {
        return config.getAssistanceAlarmCode();
    }

    public String getAssistanceCancelAlarmCode() {
        return config.getAssistanceCancelAlarmCode();
    }

    public String getSosDelayedCode() {
        return config.getSosDelayedCode();
    }

    public String getSosDelayedRestorationCode() {
        return config.getSosDelayedRestorationCode();
    }

    public String getSosDelayedSendImageCode() {
        return config.getSosDelayedSendImageCode();
    }

    public String getLowBatteryAlarmCode() {
        return config.getLowBatteryAlarmCode();
    }

    public String getReaderIp() {
        return config.getReaderIp();
    }

    public String getReaderPort() {
        return config.getReaderPort();
    }

    public String getGoogleKey() {
        return config.getGoogleKey();
    }

    public String getLicenseVersion() {
        return text(config.getLicenseVersion());
    }

    public String getEmail() {
        return config.getEmail();
    }

    public String getAwccUserToken() {
        return text(config.getAwccUserToken());
    }

    public String getAccountId() {
        return config.getAccountId();
    }

    public String getGrupoId() {
        return config.getGrupoId();
    }

    public String getAccountName() {
        return text(config.getAccountName());
    }

    public String getCueCLine() {
        return config.getCueCLine();
    }

    public String getBtnHomePanicoNombre() {
        return text(config.getBtnHomePanicoNombre());
    }

    public String getBtnHomeFuegoNombre() {
        return text(config.getBtnHomeFuegoNombre());
    }

    public String getBtnHomeAsistenciaNombre() {
        return text(config.getBtnHomeAsistenciaNombre());
    }

    public String getBtnHomeEnCaminoNombre() {
        return text(config.getBtnHomeEnCaminoNombre());
    }

    public List<AlarmaModel> getAlarmas() {
        // When the config has no list, each call returns a new empty list, so anything a caller
        // adds to it is not kept.
        return config.getAlarmas() != null ? config.getAlarmas() : new ArrayList<AlarmaModel>();
    }

    public String getBtnExtrasNombre() {
        return text(config.getBtnExtrasNombre());
    }

    public String getBtnRequestServiceNombre() {
        return text(config.getBtnRequestServiceNombre());
    }

    public String getBtnChatNombre() {
        return text(config.getBtnChatNombre());
    }

    public int getModoBtnIdioma() {
        return config.getModoBtnIdioma();
    }

    public int getModoBtnSugerir() {
        return config.getModoBtnSugerir();
    }

    public int getModoFuncBtnBluetooth() {
        return config.getModoFuncBtnBluetooth();
    }

    /**
     * 1 when the user belongs to a group (the hide-mode option applies), else 0.
     */
    public int getConfigureGroupEnabled() {
        return smartPanic != null ? smartPanic.getGroupEnabled() : 0;
    }

    /**
     * The options ordered as the config's menuOrder lists their ids; options it does not list
     * follow in their original order.
     */
    public ArrayList<MainMenuOption> sortMenuOptionList(ArrayList<MainMenuOption> options) {
        List<Integer> order = config.getMenuOrder();
        // A null or empty menuOrder returns the caller's own list, not a copy; otherwise a new
        // list is built.
        if (order == null || order.isEmpty()) return options;
        ArrayList<MainMenuOption> sorted = new ArrayList<>();
        // The outer loop walks the ids, so the result follows menuOrder: for order [3, 1] and
        // options with ids 1, 2 and 3, the result is 3, 1, then 2 from the pass below.
        for (Integer id : order) {
            for (MainMenuOption option : options) {
                // A null id is skipped, and the contains check keeps an option from being added
                // twice when menuOrder repeats an id; an id with no matching option adds nothing.
                if (id != null && option.getId() == id && !sorted.contains(option)) sorted.add(option);
            }
        }
        // Options whose ids menuOrder does not list keep their relative order at the end.
        for (MainMenuOption option : options) {
            if (!sorted.contains(option)) sorted.add(option);
        }
        return sorted;
    }
}
