/*
 * Posts a GeocercaPet through the server's asociarMascota call and emits the reply parsed as a
 * JSONObject. setAsociarMascotaRequest must come before execute.
 */
package com.renvatro.android.smartpanicsNG.features.common.pet;

import com.renvatro.android.smartpanicsNG.domain.GeocercaPet;
import com.renvatro.android.smartpanicsNG.features.common.usecase.ServerReplies;
import com.renvatro.android.smartpanicsNG.features.common.usecase.UseCase;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/** Links a geofence to a pet account; emits the reply. */
public class AsociarMascotaUseCase extends UseCase<JSONObject> {

    private GeocercaPet request;

    public AsociarMascotaUseCase(Scheduler executor, Scheduler postExecution) {
        super(executor, postExecution);
    }

    public void setAsociarMascotaRequest(GeocercaPet request) {
        this.request = request;
    }

    @Override
    protected Observable<JSONObject> buildObservable() {
        // checkSuccess both parses and checks. A body that is not JSON, or that carries
        // "success":false, reaches the observer as onError; otherwise the parsed object is
        // emitted.
        return ServiceGenerator.getSmartPanicService().asociarMascota(request)
                .map(body -> ServerReplies.checkSuccess(body.string()));
    }
}
