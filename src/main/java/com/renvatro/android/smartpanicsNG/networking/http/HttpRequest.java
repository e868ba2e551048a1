/*
 * Base of the GET, POST and PUT requests: subclasses choose the method, and this class adds the
 * token and runs the call. execute runs on a shared cached thread pool, reads the whole body as a
 * string, and posts success and body to the listener on the main thread. Any exception is logged
 * and reported as success false, with an empty body unless the body was already read. buildRequest
 * is also used by the synchronous GET.
 */
package com.renvatro.android.smartpanicsNG.networking.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.networking.BaseOkHttpClient;
import com.renvatro.android.smartpanicsNG.networking.TokenType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** An asynchronous request: runs on a background thread, reports on the main thread. */
public abstract class HttpRequest {

    public static final String AUTH_HEADER = "Authorization";
    public static final String TOKEN_PREFIX = "OAuth_Token=";

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final String token;
    private final TokenType tokenType;
    private final HttpRequestListener listener;

    HttpRequest(String url, String token, TokenType tokenType, HttpRequestListener listener) {
        this.url = url;
        this.token = token;
        this.tokenType = tokenType;
        this.listener = listener;
    }

    abstract void setMethod(Request.Builder builder);

    public void execute() {
        EXECUTOR.execute(() -> {
            boolean success = false;
            String body = "";
            // Try-with-resources closes the response even on failure. A non-2xx answer still
            // delivers its body, with success false.
            try (Response response = BaseOkHttpClient.getClient().newCall(buildRequest(url, token, tokenType, this::setMethod)).execute()) {
                ResponseBody responseBody = response.body();
                body = responseBody != null ? responseBody.string() : "";
                success = response.isSuccessful();
            } catch (Exception e) {
                Log.w("HttpRequest", url + ": " + e);
            }
            final boolean ok = success;
            final String result = body;
            // The listener is checked on the main thread; a null listener just drops the result.
            MAIN.post(() -> {
                if (listener != null) listener.onRequestFinished(ok, result);
            });
        });
    }

    interface MethodSetter {
        void setMethod(Request.Builder builder);
    }

    /** A request to url carrying the token of the current login. */
    public static Request.Builder withUserToken(String url) {
        // The token is read at call time; without one the builder has no Authorization header.
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        Request.Builder builder = new Request.Builder().url(url);
        if (token != null && !token.isEmpty()) {
            builder.header(AUTH_HEADER, TOKEN_PREFIX + token);
        }
        return builder;
    }

    /**
     * Example: url "a/b?x=1" with token t and HYBRID becomes "a/b?x=1&Oauth_Token=t" plus the
     * header "Authorization: OAuth_Token=t". With HEADER only the header is added, and a null or
     * empty token adds neither.
     */
    static Request buildRequest(String url, String token, TokenType tokenType, MethodSetter method) {
        boolean hasToken = token != null && !token.isEmpty();
        if (hasToken && tokenType == TokenType.HYBRID) {
            url += (url.contains("?") ? "&" : "?") + "Oauth_Token=" + token;
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (hasToken) {
            builder.header(AUTH_HEADER, TOKEN_PREFIX + token);
        }
        method.setMethod(builder);
        return builder.build();
    }
}
