/*
 * Copies the home-screen switches from the stored login response and app config into final fields
 * at construction, then lets the home screen detect later changes by building a fresh copy and
 * comparing text signatures. HomeViewPagerAdapter reads the modes to decide which tabs appear;
 * UrlBtnHomeMenu carries the menu icon URLs and joins the same signature. Nothing here updates
 * after construction except getAppConfigData, which reads the live config.
 */
package com.renvatro.android.smartpanicsNG.features.home;

import com.renvatro.android.smartpanicsNG.application.ConfigData;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginConfig;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;

/**
 * The configuration that shapes the home screen, as it was when this object was built.
 * Mode values: 0 = not active, 1 = enabled, 2 = shown but inactive.
 */
public class HomeDataEntity {
    private final int modoFuncMisAlarmas;
    private final int modoFuncMisCuentas;
    private final int modoFuncMisMoviles;
    private final int modoFuncMiGrupo;
    private final int modoFuncMisCamaras;
    private final int modoFuncMisComandos;
    private final int modoBtnMisMensajes;
    private final int modoFuncMiEntorno;
    private final int modoBtnExtras;
    private final int modoVecinalEnabled;
    private final int groupEnabledUsed;
    private final int btnHomeEstoyAquiVisible;
    private final int modoBtnEncuestas;
    private final int btnMenuMisContactos;
    private final int btnModoBtnRequestService;
    private final int btnModoBtnChat;
    private final String btnRequestServiceNombre;
    private final String btnChatNombre;
    private final boolean homeAlarmBtnsAllDisabled;
    private final UrlBtnHomeMenu mUrlBtnHomeMenu;

    /**
     * Reads the application's stored login response each time, so two entities built without a new
     * login in between hold equal values.
     */
    public HomeDataEntity() {
        LoginResponse login = RenvaTroApplication.getmAppLoginResponse();
        // A login without a config falls back to a default LoginConfig, so the getters below read
        // its default values instead of failing.
        LoginConfig config = login.getConfig() != null ? login.getConfig() : new LoginConfig();
        SmartPanic smartPanic = login.getSmartPanic();
        modoFuncMisAlarmas = config.getModoFuncMisAlarmas();
        modoFuncMisCuentas = config.getModoFuncMisCuentas();
        modoFuncMisMoviles = config.getModoFuncMisMoviles();
        modoFuncMiGrupo = config.getModoFuncMiGrupo();
        modoFuncMisCamaras = config.getModoFuncMisCamaras();
        modoFuncMisComandos = config.getModoFuncMisComandos();
        modoBtnMisMensajes = config.getModoBtnMisMensajes();
        modoFuncMiEntorno = config.getModoFuncMiEntorno();
        modoBtnExtras = config.getModoBtnExtras();
        modoVecinalEnabled = config.getModoVecinalEnabled();
        groupEnabledUsed = config.getGroupEnabledUsed();
        btnHomeEstoyAquiVisible = config.getBtnHomeEstoyAquiVisible();
        modoBtnEncuestas = config.getModoBtnEncuestas();
        btnMenuMisContactos = config.getBtnMenuMisContactos();
        btnModoBtnRequestService = config.getBtnModoBtnRequestService();
        btnModoBtnChat = config.getBtnModoBtnChat();
        ConfigData configData = RenvaTroApplication.getAppConfigData();
        btnRequestServiceNombre = configData.getBtnRequestServiceNombre();
        btnChatNombre = configData.getBtnChatNombre();
        // True when there is no smart-panic block or all four home alarm buttons are 0; for
        // example panic 1 with the other three at 0 gives false, and the alarms tab stays shown.
        homeAlarmBtnsAllDisabled = smartPanic == null || (smartPanic.getBtnHomePanico() == 0
                && smartPanic.getBtnHomeFuego() == 0 && smartPanic.getBtnHomeAsistencia() == 0
                && smartPanic.getBtnHomeEnCamino() == 0);
        // Icon URLs come from the same config, after the fallback above.
        mUrlBtnHomeMenu = new UrlBtnHomeMenu(config);
    }

    /**
     * True when the stored configuration now differs from this snapshot.
     */
    public boolean hasConfigurationChanged() {
        // Builds a new entity from whatever is stored now and compares text forms, so any
        // differing mode, icon URL or button name counts as a change; with nothing stored in
        // between it returns false.
        return !signature().equals(new HomeDataEntity().signature());
    }

    /**
     * Joins every snapshot field with '|' in a fixed order, so modes 1, 0 and 2 start as "1|0|2|".
     * A field left out here is invisible to hasConfigurationChanged, so a new field needs
     * appending too.
     */
    private String signature() {
        StringBuilder sb = new StringBuilder();
        sb.append(modoFuncMisAlarmas).append('|');
        sb.append(modoFuncMisCuentas).append('|');
        sb.append(modoFuncMisMoviles).append('|');
        sb.append(modoFuncMiGrupo).append('|');
        sb.append(modoFuncMisCamaras).append('|');
        sb.append(modoFuncMisComandos).append('|');
        sb.append(modoBtnMisMensajes).append('|');
        sb.append(modoFuncMiEntorno).append('|');
        sb.append(modoBtnExtras).append('|');
        sb.append(modoVecinalEnabled).append('|');
        sb.append(groupEnabledUsed).append('|');
        sb.append(btnHomeEstoyAquiVisible).append('|');
        sb.append(modoBtnEncuestas).append('|');
        sb.append(btnMenuMisContactos).append('|');
        sb.append(btnModoBtnRequestService).append('|');
        sb.append(btnModoBtnChat).append('|');
        // Null button names append as "null" on both sides, so null compares equal to null but
        // differs from an empty name, and the boolean appends as "true" or "false".
        sb.append(btnRequestServiceNombre).append('|').append(btnChatNombre).append('|')
                .append(homeAlarmBtnsAllDisabled).append('|').append(mUrlBtnHomeMenu.signature());
        return sb.toString();
    }

    /**
     * Unlike the other getters, this reads the live app config, not the snapshot, so it can differ
     * from the names captured at construction.
     */
    public ConfigData getAppConfigData() {
        return RenvaTroApplication.getAppConfigData();
    }

    public boolean areHomeAlarmBtnsAllDisabled() {
        return homeAlarmBtnsAllDisabled;
    }

    public String getBtnRequestServiceNombre() {
        return btnRequestServiceNombre;
    }

    public String getBtnChatNombre() {
        return btnChatNombre;
    }

    public UrlBtnHomeMenu getmUrlBtnHomeMenu() {
        return mUrlBtnHomeMenu;
    }

    public int getModoFuncMisAlarmas() {
        return modoFuncMisAlarmas;
    }

    public int getModoFuncMisCuentas() {
        return modoFuncMisCuentas;
    }

    public int getModoFuncMisMoviles() {
        return modoFuncMisMoviles;
    }

    public int getModoFuncMiGrupo() {
        return modoFuncMiGrupo;
    }

    public int getModoFuncMisCamaras() {
        return modoFuncMisCamaras;
    }

    public int getModoFuncMisComandos() {
        return modoFuncMisComandos;
    }

    public int getModoBtnMisMensajes() {
        return modoBtnMisMensajes;
    }

    public int getModoFuncMiEntorno() {
        return modoFuncMiEntorno;
    }

    public int getModoBtnExtras() {
        return modoBtnExtras;
    }

    public int getModoVecinalEnabled() {
        return modoVecinalEnabled;
    }

    public int getGroupEnabledUsed() {
        return groupEnabledUsed;
    }

    public int getBtnHomeEstoyAquiVisible() {
        return btnHomeEstoyAquiVisible;
    }

    public int getModoBtnEncuestas() {
        return modoBtnEncuestas;
    }

    public int getBtnMenuMisContactos() {
        return btnMenuMisContactos;
    }

    public int getBtnModoBtnRequestService() {
        return btnModoBtnRequestService;
    }

    public int getBtnModoBtnChat() {
        return btnModoBtnChat;
    }
}
