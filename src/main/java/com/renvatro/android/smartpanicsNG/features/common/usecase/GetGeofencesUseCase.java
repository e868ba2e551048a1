package com.renvatro.android.smartpanicsNG.features.common.usecase;

import com.renvatro.android.smartpanicsNG.domain.Geocerca;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RowsResponse;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/** The geofences of this device, kept in memory and under "geofences" in the server_data preferences. */
public class GetGeofencesUseCase extends ServerDataLoader<Geocerca> {

    private static volatile List<Geocerca> loaded = new ArrayList<>();

    public GetGeofencesUseCase() {
        super(3, "geofences");
    }

    /** The rows of the last successful load; never null. */
    public static List<Geocerca> getLoadedGeofences() {
        return new ArrayList<>(loaded);
    }

    @Override
    Observable<RowsResponse<Geocerca>> request(String imei) {
        return ServiceGenerator.getSmartPanicService().getGeofences(imei);
    }

    @Override
    void onLoaded(List<Geocerca> rows) {
        loaded = new ArrayList<>(rows);
    }

    public void getGeofences(NetworkResponseListener listener) {
        load(listener);
    }
}
