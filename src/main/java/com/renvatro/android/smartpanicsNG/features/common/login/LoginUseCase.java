/*
 * Supplies UseCase with an Observable for the login request of ServiceGenerator's service; the two
 * schedulers go straight to the UseCase constructor.
 */
package com.renvatro.android.smartpanicsNG.features.common.login;

import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.common.usecase.UseCase;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/** The login on the current server by name and phone. */
public class LoginUseCase extends UseCase<LoginResponse> {

    private LoginBody loginBody;

    public LoginUseCase(Scheduler executor, Scheduler postExecution) {
        super(executor, postExecution);
    }

    /**
     * Must be set before the observable is built, since buildObservable reads the field at that
     * moment.
     */
    public void setLoginBody(LoginBody loginBody) {
        this.loginBody = loginBody;
    }

    @Override
    protected Observable<LoginResponse> buildObservable() {
        // With no body set, null is passed to login.
        return ServiceGenerator.getSmartPanicService().login(loginBody);
    }
}
