/*
 * Keeps one Retrofit instance for the app server, built on first use from the current base URL. It
 * uses the shared OkHttp client plus an interceptor that adds the login token. restartRetrofit
 * drops the instance, so the next getRetrofit rebuilds it with the address set by then. Services
 * created from the old instance keep the old address.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.networking.BaseOkHttpClient;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequest;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** The Retrofit of the app server; built on first use from the current server address. */
public class RetrofitClient {

    private static Retrofit retrofit;

    /** Throws IllegalArgumentException while no server is set. */
    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            // Retrofit requires the base URL to end in "/"; relative endpoint paths are then
            // resolved after it.
            retrofit = create(NetworkUtilities.getBaseUrl() + "/", withToken(BaseOkHttpClient.getClient()));
        }
        return retrofit;
    }

    /** Forgets the instance, so the next use takes the server address set by then. */
    public static synchronized void restartRetrofit() {
        retrofit = null;
    }

    static Retrofit create(String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * newBuilder shares the base client's settings but adds the interceptor only to this copy, so
     * HttpRequest calls on the base client pass through no interceptor.
     */
    private static OkHttpClient withToken(OkHttpClient client) {
        return client.newBuilder().addInterceptor(chain -> {
            Request request = chain.request();
            // The token is read per request, so a login made after the Retrofit was built still
            // applies.
            String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
            // An Authorization header the caller already set is kept, not replaced.
            if (token != null && !token.isEmpty() && request.header(HttpRequest.AUTH_HEADER) == null) {
                request = request.newBuilder().header(HttpRequest.AUTH_HEADER, HttpRequest.TOKEN_PREFIX + token).build();
            }
            return chain.proceed(request);
        }).build();
    }
}
