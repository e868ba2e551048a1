/*
 * Sends a GeocercaMovil to the server's create call and emits the reply text. UseCase.execute
 * builds this request lazily on the executor scheduler and delivers the result on the
 * post-execution one.
 */
package com.renvatro.android.smartpanicsNG.features.common.movil;

import com.renvatro.android.smartpanicsNG.domain.GeocercaMovil;
import com.renvatro.android.smartpanicsNG.features.common.usecase.ServerReplies;
import com.renvatro.android.smartpanicsNG.features.common.usecase.UseCase;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/** Creates an account geofence; emits the reply, e.g. {"success":true,"Id":n}. */
public class MovilCreateGeocercaUseCase extends UseCase<String> {

    private GeocercaMovil geocercaMovil;

    public MovilCreateGeocercaUseCase(Scheduler executor, Scheduler postExecution) {
        super(executor, postExecution);
    }

    public void setGeocercaMovil(GeocercaMovil geocercaMovil) {
        this.geocercaMovil = geocercaMovil;
    }

    @Override
    protected Observable<String> buildObservable() {
        // The reply is read once into text and then checked. ServerReplies.checkSuccess throws on
        // "success":false, so the observer gets onError instead of onNext. A reply without
        // "success" passes.
        return ServiceGenerator.getSmartPanicService().createGeocercaMovil(geocercaMovil)
                .map(body -> {
                    String text = body.string();
                    ServerReplies.checkSuccess(text);
                    return text;
                });
    }
}
