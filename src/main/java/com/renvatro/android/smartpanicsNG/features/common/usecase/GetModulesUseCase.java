/*
 * Loads the modules rows of this device through ServerDataLoader, under service code 1 and
 * preferences key "modules".
 */
package com.renvatro.android.smartpanicsNG.features.common.usecase;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RowsResponse;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;

/** The modules enabled for this device, kept under "modules" in the server_data preferences. */
public class GetModulesUseCase extends ServerDataLoader<JsonObject> {

    public GetModulesUseCase() {
        super(1, "modules");
    }

    @Override
    Observable<RowsResponse<JsonObject>> request(String imei) {
        return ServiceGenerator.getSmartPanicService().getModules(imei);
    }

    /**
     * Listeners tell this loader's success apart by the code 1. A null listener is allowed and is
     * told nothing.
     */
    public void execute(NetworkResponseListener listener) {
        load(listener);
    }
}
