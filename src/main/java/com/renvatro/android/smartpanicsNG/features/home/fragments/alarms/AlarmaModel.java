package com.renvatro.android.smartpanicsNG.features.home.fragments.alarms;

import com.renvatro.android.smartpanicsNG.R;

/**
 * A button configured by the provider (config "alarmas"): a web page (url), a phone call
 * (telephone) or a one-time alert (code).
 */
public class AlarmaModel {
    private String text;
    private String imageUrl;
    private String code;
    private String color;
    private String url;
    private String telephone;

    public AlarmaModel() {
    }

    public String getText() {
        return text != null ? text : "";
    }

    public String getImageUrl() {
        return imageUrl != null ? imageUrl : "";
    }

    public String getCode() {
        return code != null ? code : "";
    }

    public String getColor() {
        return color != null ? color : "";
    }

    public String getUrl() {
        return url != null ? url : "";
    }

    public String getTelephone() {
        return telephone != null ? telephone : "";
    }

    /** The local icon shown when there is no image URL. */
    public int getResource() {
        if (!getUrl().isEmpty()) return R.drawable.icon_alarmas;
        if (!getTelephone().isEmpty()) return R.drawable.icon_contactos;
        return R.drawable.icon_alertas;
    }
}
