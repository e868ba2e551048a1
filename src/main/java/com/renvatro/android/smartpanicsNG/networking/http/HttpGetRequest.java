/*
 * GET variant of HttpRequest. The constructors differ only in the token: one sends an explicit
 * token in the header, one sends the current login's token as tokenType says, and one sends none.
 * The login token is read at construction, not at execute.
 */
package com.renvatro.android.smartpanicsNG.networking.http;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.networking.TokenType;

import okhttp3.Request;

public class HttpGetRequest extends HttpRequest {

    public HttpGetRequest(String url, String token, HttpRequestListener listener) {
        super(url, token, TokenType.HEADER, listener);
    }

    /** Sends the user token of the current login the given way. */
    public HttpGetRequest(String url, HttpRequestListener listener, TokenType tokenType) {
        super(url, RenvaTroApplication.getAppConfigData().getAwccUserToken(), tokenType, listener);
    }

    /** Without a token. */
    public HttpGetRequest(String url, HttpRequestListener listener) {
        super(url, null, TokenType.HEADER, listener);
    }

    @Override
    void setMethod(Request.Builder builder) {
        builder.get();
    }
}
