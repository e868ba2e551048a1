/*
 * Sends an edited GeocercaMovil to the server's edit call, addressed by its own id, and emits the
 * reply text once checkSuccess accepts it.
 */
package com.renvatro.android.smartpanicsNG.features.common.movil;

import com.renvatro.android.smartpanicsNG.domain.GeocercaMovil;
import com.renvatro.android.smartpanicsNG.features.common.usecase.ServerReplies;
import com.renvatro.android.smartpanicsNG.features.common.usecase.UseCase;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/** Saves an existing account geofence; emits the reply. */
public class MovilEditGeocercaUseCase extends UseCase<String> {

    private GeocercaMovil geocercaMovil;

    public MovilEditGeocercaUseCase(Scheduler executor, Scheduler postExecution) {
        super(executor, postExecution);
    }

    public void setGeocercaMovil(GeocercaMovil geocercaMovil) {
        this.geocercaMovil = geocercaMovil;
    }

    @Override
    protected Observable<String> buildObservable() {
        // geocercaMovil must be set before execute; if it is null, getId() throws inside the
        // deferred build and the observer receives onError. A reply with "success":false also ends
        // in onError.
        return ServiceGenerator.getSmartPanicService().editGeocercaMovil(geocercaMovil.getId(), geocercaMovil)
                .map(body -> {
                    String text = body.string();
                    ServerReplies.checkSuccess(text);
                    return text;
                });
    }
}
