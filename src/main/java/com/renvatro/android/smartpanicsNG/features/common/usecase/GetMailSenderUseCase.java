/*
 * Loads the mail sender rows of this device through ServerDataLoader, under service code 2 and
 * preferences key "mailsender".
 */
package com.renvatro.android.smartpanicsNG.features.common.usecase;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RowsResponse;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;

/** The mail sender settings of this device, kept under "mailsender" in the server_data preferences. */
public class GetMailSenderUseCase extends ServerDataLoader<JsonObject> {

    public GetMailSenderUseCase() {
        super(2, "mailsender");
    }

    @Override
    Observable<RowsResponse<JsonObject>> request(String imei) {
        return ServiceGenerator.getSmartPanicService().getMailSender(imei);
    }

    /**
     * Success is reported as onSuccess(2) on the main thread after the rows are saved; any failure
     * is reported as onError.
     */
    public void execute(NetworkResponseListener listener) {
        load(listener);
    }
}
