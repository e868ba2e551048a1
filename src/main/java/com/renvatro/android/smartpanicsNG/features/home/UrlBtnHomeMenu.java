/*
 * Holds six menu icon URLs read once from a LoginConfig, with nulls turned into empty strings, and
 * joins them into a text signature that HomeDataEntity includes when checking for configuration
 * changes.
 */
package com.renvatro.android.smartpanicsNG.features.home;

import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginConfig;

/**
 * Icon URLs of the main menu options; "" means the local icon.
 */
public class UrlBtnHomeMenu {
    private final String urlImgBtnMenuAlarma;
    private final String urlImgBtnMenuCuentas;
    private final String urlImgBtnMenuMoviles;
    private final String urlImgBtnMenuGrupos;
    private final String urlImgBtnMenuAlerta;
    private final String urlImgBtnMenuCamaras;

    /**
     * Package-private: built by HomeDataEntity from the same config as its modes.
     */
    UrlBtnHomeMenu(LoginConfig config) {
        urlImgBtnMenuAlarma = text(config.getUrlImgBtnMenuAlarma());
        urlImgBtnMenuCuentas = text(config.getUrlImgBtnMenuCuentas());
        urlImgBtnMenuMoviles = text(config.getUrlImgBtnMenuMoviles());
        urlImgBtnMenuGrupos = text(config.getUrlImgBtnMenuGrupos());
        urlImgBtnMenuAlerta = text(config.getUrlImgBtnMenuAlerta());
        urlImgBtnMenuCamaras = text(config.getUrlImgBtnMenuCamaras());
    }

    /**
     * Because of this mapping no getter returns null and the signature never contains "null".
     */
    private static String text(String value) {
        return value != null ? value : "";
    }

    public String getUrlImgBtnMenuAlarma() {
        return urlImgBtnMenuAlarma;
    }

    public String getUrlImgBtnMenuCuentas() {
        return urlImgBtnMenuCuentas;
    }

    public String getUrlImgBtnMenuMoviles() {
        return urlImgBtnMenuMoviles;
    }

    public String getUrlImgBtnMenuGrupos() {
        return urlImgBtnMenuGrupos;
    }

    public String getUrlImgBtnMenuAlerta() {
        return urlImgBtnMenuAlerta;
    }

    public String getUrlImgBtnMenuCamaras() {
        return urlImgBtnMenuCamaras;
    }

    String signature() {
        // The order here is fixed and differs from the tab order (alerta comes before camaras);
        // both sides of a comparison use it, but dropping a field hides changes to it.
        return urlImgBtnMenuAlarma + "|" + urlImgBtnMenuCuentas + "|" + urlImgBtnMenuMoviles + "|"
                + urlImgBtnMenuGrupos + "|" + urlImgBtnMenuAlerta + "|" + urlImgBtnMenuCamaras;
    }
}
