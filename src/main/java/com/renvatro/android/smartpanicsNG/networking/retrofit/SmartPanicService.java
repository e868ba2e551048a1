/*
 * Declares the app server's endpoints as a Retrofit interface, so each method only describes a
 * request and gets its response as an RxJava Observable. Relative paths resolve against the base
 * URL of the Retrofit instance the interface is created from, while the @Url login overload sends
 * the same body to an absolute address. The search endpoints take the device IMEI as a query
 * parameter and come back wrapped in RowsResponse. The write endpoints return the raw ResponseBody
 * and leave it to the caller to read it.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.domain.Geocerca;
import com.renvatro.android.smartpanicsNG.domain.GeocercaMovil;
import com.renvatro.android.smartpanicsNG.domain.GeocercaPet;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.inbox.entity.MessageEntity;
import com.renvatro.android.smartpanicsNG.features.polls.entity.PollsEntity;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/** The app server's REST API used by the use cases. */
public interface SmartPanicService {

    @POST("rest/smartpanic/login")
    Observable<LoginResponse> login(@Body LoginBody body);

    /** The same login on another host (absolute URL). */
    @POST
    Observable<LoginResponse> login(@Url String url, @Body LoginBody body);

    /**
     * A reply without a "rows" field still gives callers an empty list through getRows, never
     * null.
     */
    @GET("rest/search/modules")
    Observable<RowsResponse<JsonObject>> getModules(@Query("imei") String imei);

    @GET("rest/search/mailsender")
    Observable<RowsResponse<JsonObject>> getMailSender(@Query("imei") String imei);

    @GET("rest/search/smarttrackgeofense")
    Observable<RowsResponse<Geocerca>> getGeofences(@Query("imei") String imei);

    @GET("rest/search/inbox")
    Observable<RowsResponse<MessageEntity>> getInbox(@Query("imei") String imei);

    @GET("rest/search/encuestas")
    Observable<PollsEntity> getPolls(@Query("filter") String filter);

    /**
     * The trailing slash is part of the path, so the POST goes to the collection address as
     * written.
     */
    @POST("rest/geocercamovil/")
    Observable<ResponseBody> createGeocercaMovil(@Body GeocercaMovil geocerca);

    /**
     * Retrofit encodes id as one path segment, so an id that contains a slash cannot reach a
     * different resource.
     */
    @PUT("rest/geocercamovil/{id}")
    Observable<ResponseBody> editGeocercaMovil(@Path("id") String id, @Body GeocercaMovil geocerca);

    @POST("rest/mascotageocerca/")
    Observable<ResponseBody> asociarMascota(@Body GeocercaPet geocercaPet);
}
