/*
 * Runs as a WorkManager worker that reads the whole local log and posts it as plain text, with the
 * user's token and the device IMEI, to the app server's upload endpoint. A 2xx reply accepted by
 * ServerReplies ends the work as success. Any exception asks WorkManager to retry until the
 * attempt limit, after which the work fails.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.renvatro.android.smartpanicsNG.features.common.usecase.ServerReplies;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequest;
import com.renvatro.android.smartpanicsNG.networking.BaseOkHttpClient;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Uploads the local log as text to the app server. */
public class SendLogsService extends Worker {

    /**
     * getRunAttemptCount starts at 0, so runs 0, 1 and 2 retry and the fourth run gives up: at
     * most four runs.
     */
    static final int MAX_ATTEMPTS = 3;

    public SendLogsService(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            String url = NetworkUtilities.getBaseUrl() + "/rest/upload/log?imei=" + Uri.encode(ToolBox.getDeviceImei(getApplicationContext()));
            Request request = HttpRequest.withUserToken(url)
                    .post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), ReadWriteLog.readLog()))
                    .build();
            // The call is synchronous, which fits doWork running on WorkManager's background
            // thread; the response is closed on every path.
            try (Response response = BaseOkHttpClient.getClient().newCall(request).execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                ResponseBody body = response.body();
                // An absent body is checked as "{}"; a refused reply throws into the retry logic
                // below.
                ServerReplies.checkSuccess(body != null ? body.string() : "{}");
                return Result.success();
            }
        } catch (Exception e) {
            // Every failure is handled the same way, whether it comes from reading the log, the
            // network, the HTTP status or the server's reply.
            return getRunAttemptCount() < MAX_ATTEMPTS ? Result.retry() : Result.failure();
        }
    }
}
