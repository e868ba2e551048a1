/*
 * Builds the polls query: each filter entry becomes a property/value JSON object, and the array is
 * sent as a string to the service's getPolls.
 */
package com.renvatro.android.smartpanicsNG.features.polls.usecase;

import com.renvatro.android.smartpanicsNG.features.common.usecase.UseCase;
import com.renvatro.android.smartpanicsNG.features.polls.entity.PollsEntity;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/** The polls matching the filters (property = value, all required). */
public class GetPollsUseCase extends UseCase<PollsEntity> {

    /**
     * Defaults to an empty map, so calling without setFilters sends "[]".
     */
    private HashMap<String, String> filters = new HashMap<>();

    public GetPollsUseCase(Scheduler executor, Scheduler postExecution) {
        super(executor, postExecution);
    }

    /**
     * The map is stored by reference, not copied. Set it before execute.
     */
    public void setFilters(HashMap<String, String> filters) {
        this.filters = filters;
    }

    @Override
    protected Observable<PollsEntity> buildObservable() throws Exception {
        JSONArray filter = new JSONArray();
        for (Map.Entry<String, String> entry : filters.entrySet()) {
            filter.put(new JSONObject().put("property", entry.getKey()).put("value", entry.getValue()));
        }
        return ServiceGenerator.getSmartPanicService().getPolls(filter.toString());
    }
}
