package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.renvatro.android.smartpanicsNG.networking.BaseOkHttpClient;

public class ServiceGenerator {

    public static final String PROVIDER_BASE_URL = "https://vendor.example/";

    private static ProviderService providerService;
    private static SmartPanicService smartPanicService;

    public static synchronized ProviderService getProviderService() {
        if (providerService == null) {
            providerService = RetrofitClient.create(PROVIDER_BASE_URL, BaseOkHttpClient.getClient()).create(ProviderService.class);
        }
        return providerService;
    }

    /** The app server API; throws IllegalArgumentException while no server is set. */
    public static synchronized SmartPanicService getSmartPanicService() {
        if (smartPanicService == null) {
            smartPanicService = RetrofitClient.getRetrofit().create(SmartPanicService.class);
        }
        return smartPanicService;
    }

    /** After a server change: the next call is built on the new address. */
    public static synchronized void restartServices() {
        RetrofitClient.restartRetrofit();
        smartPanicService = null;
    }
}
