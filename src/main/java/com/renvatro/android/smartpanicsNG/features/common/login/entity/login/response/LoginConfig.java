/*
 * Holds the provider configuration as Gson fills it from the login answer, and hands each value
 * back unchanged through a getter; nothing is checked, converted or defaulted here. A key absent
 * from the answer leaves the Java default: null for every String and List field and 0 for every
 * int. So a flag the server leaves out reads the same as one sent as 0. The nested Coordinate type
 * holds the points of geocercaDealer.
 */
package com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response;

import com.google.gson.annotations.SerializedName;

import com.renvatro.android.smartpanicsNG.features.home.fragments.alarms.AlarmaModel;

import java.util.List;

/**
 * The provider's configuration in the login answer. timer is in seconds; menuOrder lists main
 * menu option ids in display order; geocercaDealer is the dealer's coverage polygon.
 */
public class LoginConfig {
    /**
     * Gson matches keys case-sensitively, so only the upper-case key AGREEMENT fills this field; a
     * key written as agreement would be skipped.
     */
    @SerializedName("AGREEMENT")
    private String AGREEMENT;
    @SerializedName("licenseVersion")
    private String licenseVersion;
    @SerializedName("googleKey")
    private String googleKey;
    @SerializedName("email")
    private String email;
    /**
     * Kept as text exactly as sent; Gson writes a JSON number or boolean into a String field as
     * its text form.
     */
    @SerializedName("awccUserToken")
    private String awccUserToken;
    @SerializedName("accountId")
    private String accountId;
    @SerializedName("grupoId")
    private String grupoId;
    @SerializedName("accountName")
    private String accountName;
    @SerializedName("cueCLine")
    private String cueCLine;
    @SerializedName("readerIp")
    private String readerIp;
    /**
     * readerPort is a String, so "readerPort":8080 and "readerPort":"8080" both end up as "8080";
     * callers convert it themselves.
     */
    @SerializedName("readerPort")
    private String readerPort;
    /**
     * The alarm code fields are text, so a code with leading zeros keeps them if the server sends
     * it quoted.
     */
    @SerializedName("sosAlarmCode")
    private String sosAlarmCode;
    @SerializedName("sosCancelAlarmCode")
    private String sosCancelAlarmCode;
    @SerializedName("fireAlarmCode")
    private String fireAlarmCode;
    @SerializedName("fireCancelAlarmCode")
    private String fireCancelAlarmCode;
    @SerializedName("assistanceAlarmCode")
    private String assistanceAlarmCode;
    @SerializedName("assistanceCancelAlarmCode")
    private String assistanceCancelAlarmCode;
    @SerializedName("sosDelayedCode")
    private String sosDelayedCode;
    @SerializedName("sosDelayedRestorationCode")
    private String sosDelayedRestorationCode;
    @SerializedName("sosDelayedSendImageCode")
    private String sosDelayedSendImageCode;
    @SerializedName("lowBatteryAlarmCode")
    private String lowBatteryAlarmCode;
    /**
     * These names come from the server for each provider; a missing one is null, not an empty
     * label.
     */
    @SerializedName("btnHomePanicoNombre")
    private String btnHomePanicoNombre;
    @SerializedName("btnHomeFuegoNombre")
    private String btnHomeFuegoNombre;
    @SerializedName("btnHomeAsistenciaNombre")
    private String btnHomeAsistenciaNombre;
    @SerializedName("btnHomeEnCaminoNombre")
    private String btnHomeEnCaminoNombre;
    @SerializedName("btnExtrasNombre")
    private String btnExtrasNombre;
    @SerializedName("btnRequestServiceNombre")
    private String btnRequestServiceNombre;
    @SerializedName("btnChatNombre")
    private String btnChatNombre;
    /**
     * The image URL fields are stored as sent, with no check that they are URLs, so whatever loads
     * these images must allow for null.
     */
    @SerializedName("urlImgBtnMenuAlarma")
    private String urlImgBtnMenuAlarma;
    @SerializedName("urlImgBtnMenuCuentas")
    private String urlImgBtnMenuCuentas;
    @SerializedName("urlImgBtnMenuMoviles")
    private String urlImgBtnMenuMoviles;
    @SerializedName("urlImgBtnMenuGrupos")
    private String urlImgBtnMenuGrupos;
    @SerializedName("urlImgBtnMenuAlerta")
    private String urlImgBtnMenuAlerta;
    @SerializedName("urlImgBtnMenuCamaras")
    private String urlImgBtnMenuCamaras;
    @SerializedName("bgImageUrl")
    private String bgImageUrl;
    /**
     * bgImageUrl and backgroundImageUrl are separate keys read independently; neither falls back
     * to the other when missing.
     */
    @SerializedName("backgroundImageUrl")
    private String backgroundImageUrl;
    @SerializedName("logoImageUrl")
    private String logoImageUrl;
    /**
     * The int fields accept a quoted integer such as "1", and 1.0 as 1, but other text or a
     * fraction like 1.5 makes Gson fail the whole parse.
     */
    @SerializedName("btnConfigConexion")
    private int btnConfigConexion;
    @SerializedName("btnConfigMisAlarmas")
    private int btnConfigMisAlarmas;
    @SerializedName("modoBtnIdioma")
    private int modoBtnIdioma;
    @SerializedName("modoBtnSugerir")
    private int modoBtnSugerir;
    @SerializedName("modoFuncBtnBluetooth")
    private int modoFuncBtnBluetooth;
    @SerializedName("modoFuncMisAlarmas")
    private int modoFuncMisAlarmas;
    @SerializedName("modoFuncMisCuentas")
    private int modoFuncMisCuentas;
    @SerializedName("modoFuncMisMoviles")
    private int modoFuncMisMoviles;
    @SerializedName("modoFuncMiGrupo")
    private int modoFuncMiGrupo;
    @SerializedName("modoFuncMisCamaras")
    private int modoFuncMisCamaras;
    @SerializedName("modoFuncMisComandos")
    private int modoFuncMisComandos;
    @SerializedName("modoBtnMisMensajes")
    private int modoBtnMisMensajes;
    @SerializedName("modoFuncMiEntorno")
    private int modoFuncMiEntorno;
    @SerializedName("modoBtnExtras")
    private int modoBtnExtras;
    /**
     * An int, not a boolean: a JSON true or false here fails the parse instead of mapping to 1 or
     * 0.
     */
    @SerializedName("modoVecinalEnabled")
    private int modoVecinalEnabled;
    @SerializedName("groupEnabledUsed")
    private int groupEnabledUsed;
    @SerializedName("btnHomeEstoyAquiVisible")
    private int btnHomeEstoyAquiVisible;
    @SerializedName("modoBtnEncuestas")
    private int modoBtnEncuestas;
    @SerializedName("btnMenuMisContactos")
    private int btnMenuMisContactos;
    @SerializedName("btnModoBtnRequestService")
    private int btnModoBtnRequestService;
    @SerializedName("btnModoBtnChat")
    private int btnModoBtnChat;
    /**
     * A JSON null leaves 0, the same as a missing key, because Gson never stores null into a
     * primitive.
     */
    @SerializedName("timer")
    private int timer;
    @SerializedName("background")
    private int background;
    @SerializedName("sound")
    private int sound;
    @SerializedName("sosOnPowerButton")
    private int sosOnPowerButton;
    @SerializedName("repeatSound")
    private int repeatSound;
    /**
     * Elements compare by key only, through FuncionesPrincipales.equals and hashCode, so contains
     * or a HashSet matches an entry whatever its other field holds.
     */
    @SerializedName("funciones_principales")
    private List<FuncionesPrincipales> funciones_principales;
    /**
     * Boxed Integers: a null element stays null and throws NullPointerException once unboxed to
     * int.
     */
    @SerializedName("menuOrder")
    private List<Integer> menuOrder;
    private List<AlarmaModel> alarmas;
    /**
     * Points stay in the order sent; the list is null when the key is missing and empty for [].
     */
    @SerializedName("geocercaDealer")
    private List<Coordinate> geocercaDealer;

    /**
     * Each getter returns the stored field itself, with no copy or default.
     */
    public String getAGREEMENT() {
        return AGREEMENT;
    }

    public String getLicenseVersion() {
        return licenseVersion;
    }

    public String getGoogleKey() {
        return googleKey;
    }

    public String getEmail() {
        return email;
    }

    public String getAwccUserToken() {
        return awccUserToken;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getGrupoId() {
        return grupoId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getCueCLine() {
        return cueCLine;
    }

    public String getReaderIp() {
        return readerIp;
    }

    public String getReaderPort() {
        return readerPort;
    }

    public String getSosAlarmCode() {
        return sosAlarmCode;
    }

    public String getSosCancelAlarmCode() {
        return sosCancelAlarmCode;
    }

    public String getFireAlarmCode() {
        return fireAlarmCode;
    }

    public String getFireCancelAlarmCode() {
        return fireCancelAlarmCode;
    }

    public String getAssistanceAlarmCode() {
        return assistanceAlarmCode;
    }

    public String getAssistanceCancelAlarmCode() {
        return assistanceCancelAlarmCode;
    }

    public String getSosDelayedCode() {
        return sosDelayedCode;
    }

    public String getSosDelayedRestorationCode() {
        return sosDelayedRestorationCode;
    }

    public String getSosDelayedSendImageCode() {
        return sosDelayedSendImageCode;
    }

    public String getLowBatteryAlarmCode() {
        return lowBatteryAlarmCode;
    }

    public String getBtnHomePanicoNombre() {
        return btnHomePanicoNombre;
    }

    public String getBtnHomeFuegoNombre() {
        return btnHomeFuegoNombre;
    }

    public String getBtnHomeAsistenciaNombre() {
        return btnHomeAsistenciaNombre;
    }

    public String getBtnHomeEnCaminoNombre() {
        return btnHomeEnCaminoNombre;
    }

    public String getBtnExtrasNombre() {
        return btnExtrasNombre;
    }

    public String getBtnRequestServiceNombre() {
        return btnRequestServiceNombre;
    }

    public String getBtnChatNombre() {
        return btnChatNombre;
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

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public String getLogoImageUrl() {
        return logoImageUrl;
    }

    /**
     * The int getters return the raw numbers, so what any value other than 0 means is up to the
     * caller.
     */
    public int getBtnConfigConexion() {
        return btnConfigConexion;
    }

    public int getBtnConfigMisAlarmas() {
        return btnConfigMisAlarmas;
    }

    public int getModoBtnIdioma() {
        return modoBtnIdioma;
    }

    public int getModoBtnSugerir() {
        return modoBtnSugerir;
    }

    public int getModoFuncBtnBluetooth() {
        return modoFuncBtnBluetooth;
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

    /**
     * Returns the raw number; any unit conversion happens in the caller.
     */
    public int getTimer() {
        return timer;
    }

    public int getBackground() {
        return background;
    }

    public int getSound() {
        return sound;
    }

    public int getSosOnPowerButton() {
        return sosOnPowerButton;
    }

    public int getRepeatSound() {
        return repeatSound;
    }

    /**
     * Returns the list Gson built, so changing it changes this config for every holder.
     */
    public List<FuncionesPrincipales> getFunciones_principales() {
        return funciones_principales;
    }

    /**
     * null when the alarmas key is absent.
     */
    public List<AlarmaModel> getAlarmas() {
        return alarmas;
    }

    /**
     * null when the answer has no menuOrder, which is a different case from an empty list.
     */
    public List<Integer> getMenuOrder() {
        return menuOrder;
    }

    /**
     * Empty for [] and null for a missing key, so checking isEmpty alone is not enough.
     */
    public List<Coordinate> getGeocercaDealer() {
        return geocercaDealer;
    }

    /**
     * Static, so Gson can create it without an enclosing LoginConfig, through the implicit
     * no-argument constructor.
     */
    public static class Coordinate {
        /**
         * A point missing lat or lng reads as 0.0 on that axis, which is a real position rather
         * than an error.
         */
        @SerializedName("lat")
        private double lat;
        @SerializedName("lng")
        private double lng;

        /**
         * Plain doubles as parsed, with no range check: a latitude of 200 is returned as is.
         */
        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
