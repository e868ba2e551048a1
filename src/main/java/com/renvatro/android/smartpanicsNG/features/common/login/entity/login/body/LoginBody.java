/*
 * Login request body; Gson writes its two final fields under the keys nombre and telefono, and a
 * body cannot change once built.
 */
package com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body;

import com.google.gson.annotations.SerializedName;

public class LoginBody {
    @SerializedName("nombre")
    private final String nombre;
    @SerializedName("telefono")
    private final String telefono;

    public LoginBody(String nombre, String telefono) {
        this.nombre = nombre;
        this.telefono = telefono;
    }

    public String getNombre() {
        return nombre;
    }

    public String getTelefono() {
        return telefono;
    }
}
