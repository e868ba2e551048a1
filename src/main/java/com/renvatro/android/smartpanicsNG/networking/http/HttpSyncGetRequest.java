package com.renvatro.android.smartpanicsNG.networking.http;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.networking.BaseOkHttpClient;
import com.renvatro.android.smartpanicsNG.networking.TokenType;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** A GET on the calling thread. */
public class HttpSyncGetRequest {

    private final String url;
    private final boolean withoutToken;

    /** withoutToken: true for a URL outside the app server, which gets no user token. */
    public HttpSyncGetRequest(String url, boolean withoutToken) {
        this.url = url;
        this.withoutToken = withoutToken;
    }

    /** The body of a 2xx answer; anything else throws. */
    public String execute() throws IOException {
        String token = withoutToken ? null : RenvaTroApplication.getAppConfigData().getAwccUserToken();
        try (Response response = BaseOkHttpClient.getClient()
                .newCall(HttpRequest.buildRequest(url, token, TokenType.HEADER, b -> b.get())).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            ResponseBody body = response.body();
            return body != null ? body.string() : "";
        }
    }
}
