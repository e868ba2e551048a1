package com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response;

import com.google.gson.annotations.SerializedName;

/**
 * A main function of the menu: its key and the name the server gives it. Equal keys are equal.
 */
public class FuncionesPrincipales {
    @SerializedName("key")
    private String key;
    @SerializedName("nombre")
    private String nombre;

    public FuncionesPrincipales(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getNombre() {
        return nombre;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FuncionesPrincipales)) return false;
        String other = ((FuncionesPrincipales) o).key;
        return key == null ? other == null : key.equals(other);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
