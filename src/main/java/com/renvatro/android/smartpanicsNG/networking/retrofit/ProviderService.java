/*
 * Retrofit endpoints for the license lookup: the countries of an app id, and the providers of a
 * country and app id. The path values fill the placeholders.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.renvatro.android.smartpanicsNG.domain.login.Country;
import com.renvatro.android.smartpanicsNG.domain.provider.Provider;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ProviderService {

    @GET("applicense/countries/{appId}")
    Call<Country> getCountriesByAppId(@Path("appId") String appId);

    @GET("applicense/providers/{idPais}/{idApp}")
    Call<List<Provider>> getProvidersByCountry(@Path("idPais") String idPais, @Path("idApp") String idApp);
}
