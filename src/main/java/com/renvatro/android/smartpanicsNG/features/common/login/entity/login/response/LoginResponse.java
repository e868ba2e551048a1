package com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response;

import com.google.gson.annotations.SerializedName;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;

/**
 * Answer of the login: the user's device record (null when the server does not know the user)
 * and the provider's configuration.
 */
public class LoginResponse {
    @SerializedName("smartPanic")
    private SmartPanic smartPanic;
    @SerializedName("config")
    private LoginConfig config;

    public LoginResponse() {
    }

    public LoginResponse(SmartPanic smartPanic, LoginConfig config) {
        this.smartPanic = smartPanic;
        this.config = config;
    }

    public SmartPanic getSmartPanic() {
        return smartPanic;
    }

    public LoginConfig getConfig() {
        return config;
    }
}
