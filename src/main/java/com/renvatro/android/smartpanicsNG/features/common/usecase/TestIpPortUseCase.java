/*
 * Sends the login body to the login path of a given domain and port rather than to the configured
 * server, and emits the LoginResponse.
 */
package com.renvatro.android.smartpanicsNG.features.common.usecase;

import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/** The login sent to another host (domain with or without scheme, port). */
public class TestIpPortUseCase extends UseCase<LoginResponse> {

    private final String domain;
    private final String port;
    private LoginBody loginBody;

    public TestIpPortUseCase(Scheduler executor, Scheduler postExecution, String domain, String port) {
        super(executor, postExecution);
        this.domain = domain;
        this.port = port;
    }

    public void setLoginBody(LoginBody loginBody) {
        this.loginBody = loginBody;
    }

    @Override
    protected Observable<LoginResponse> buildObservable() {
        String host = domain.contains("://") ? domain : Constants.PROTOCOL_HTTP + "://" + domain;
        return ServiceGenerator.getSmartPanicService().login(host + ":" + port + "/rest/smartpanic/login", loginBody);
    }
}
