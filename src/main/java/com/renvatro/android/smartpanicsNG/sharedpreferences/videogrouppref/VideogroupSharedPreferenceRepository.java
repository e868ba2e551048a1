/*
 * Persists the list of video groups as one Gson JSON string under key "groups" in the
 * "video_groups" file. saveVideoGroups replaces the whole list, and getVideoGroups decodes it into
 * a new list on every call.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.videogrouppref;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.video.VideoGroup;

import java.util.ArrayList;

public class VideogroupSharedPreferenceRepository {
    private static final String FILE = "video_groups";
    private static final String GROUPS = "groups";

    private static SharedPreferences prefs() {
        return RenvaTroApplication.getAppContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static ArrayList<VideoGroup> getVideoGroups() {
        String json = prefs().getString(GROUPS, null);
        ArrayList<VideoGroup> groups = null;
        if (json != null) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // VideoGroup objects.
            groups = new Gson().fromJson(json, new TypeToken<ArrayList<VideoGroup>>() {
            }.getType());
        }
        // A missing key and stored JSON "null" both yield an empty list, never null.
        return groups != null ? groups : new ArrayList<>();
    }

    public static void saveVideoGroups(ArrayList<VideoGroup> groups) {
        prefs().edit().putString(GROUPS, new Gson().toJson(groups)).apply();
    }
}
