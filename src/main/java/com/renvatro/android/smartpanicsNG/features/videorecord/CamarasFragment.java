/*
 * Shows two lists: video groups read from VideogroupSharedPreferenceRepository, and cameras
 * fetched from the REST video-links search. The fetched cameras are kept in videos and passed as
 * JSON to VideoGroupManagerActivity each time a group is opened. With them go a flag saying
 * whether the group is new and, for an existing group, its position. Groups are re-read in
 * onResume so the editor's saved changes show on return. The cameras are fetched in onViewCreated
 * and again on each retry.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.video.Video;
import com.renvatro.android.smartpanicsNG.domain.video.VideoGroup;
import com.renvatro.android.smartpanicsNG.features.taccount.TextRowAdapter;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.videogrouppref.VideogroupSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;
import com.renvatro.android.smartpanicsNG.utils.Util;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Cameras tab: the stored video groups and the account's cameras. "New group" and a tapped group
 * open the video group editor.
 */
public class CamarasFragment extends Fragment {

    /**
     * Extra key under which the camera-list JSON goes to the editor.
     */
    private static final String KEY_VIDEOLIST = "com.renvatro.android.smartpanicsNG.videolist";

    /**
     * The last fetched cameras. openGroup serializes them, so a group opened before the first
     * fetch succeeds gets an empty list.
     */
    private final List<Video> videos = new ArrayList<>();
    private ListView listGroups;
    private ListView listVideos;
    private TextView textEmpty;
    private View buttonRetry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.camaras_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Parsed once and applied to the three titles and the empty text.
        int color = Color.parseColor(getString(R.string.text_color));
        ((TextView) view.findViewById(R.id.text_title)).setTextColor(color);
        ((TextView) view.findViewById(R.id.text_groups)).setTextColor(color);
        ((TextView) view.findViewById(R.id.text_videos)).setTextColor(color);
        textEmpty = view.findViewById(R.id.text_empty);
        textEmpty.setTextColor(color);
        buttonRetry = view.findViewById(R.id.button_retry);
        buttonRetry.setOnClickListener(v -> getData());
        // -1 marks a new group; see openGroup.
        view.findViewById(R.id.button_new_group).setOnClickListener(v -> openGroup(-1));
        listGroups = view.findViewById(R.id.list_groups);
        listGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openGroup(position);
            }
        });
        listVideos = view.findViewById(R.id.list_videos);
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The editor saves the groups itself and returns no result, so they are re-read here.
        showGroups();
    }

    /** A negative position creates a new group. */
    private void openGroup(int position) {
        Intent intent = new Intent(getActivity(), VideoGroupManagerActivity.class);
        intent.putExtra(KEY_VIDEOLIST, new Gson().toJson(videos));
        // For an existing group, the position is the row index that showGroups built from the
        // stored groups.
        intent.putExtra(VideoGroupManagerFragment.KEY_NEW_GROUP, position < 0);
        if (position >= 0) intent.putExtra(VideoGroupManagerFragment.KEY_VG_POSITION, position);
        startActivity(intent);
    }

    private void showGroups() {
        // Returns when the list view is not bound yet.
        if (listGroups == null) return;
        List<String> rows = new ArrayList<>();
        for (VideoGroup group : VideogroupSharedPreferenceRepository.getVideoGroups()) rows.add(group.getGroupName());
        listGroups.setAdapter(new TextRowAdapter(getActivity(), rows));
    }

    private void getData() {
        buttonRetry.setVisibility(View.GONE);
        textEmpty.setVisibility(View.GONE);
        // Asks for up to 1000 rows in a single page.
        String url = NetworkUtilities.getBaseUrl() + "/rest/search/m_cuentas_video_links?page=1&start=0&limit=1000"
                + Util.getTimeStampParam(false);
        new HttpGetRequest(url, RenvaTroApplication.getAppConfigData().getAwccUserToken(), new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                // Replies that arrive after detach are dropped.
                if (getActivity() == null) return;
                videos.clear();
                try {
                    // Failure and bad JSON share the catch, which shows the error text and retry.
                    if (!success) throw new Exception(response);
                    String rows = new JSONObject(response).getJSONArray("rows").toString();
                    List<Video> result = new Gson().fromJson(rows, new TypeToken<List<Video>>() {}.getType());
                    videos.addAll(result);
                    // A success with no rows shows the empty-state text but no retry.
                    if (videos.isEmpty()) {
                        textEmpty.setText(R.string.no_info_to_show);
                        textEmpty.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    textEmpty.setText(R.string.connection_error_android);
                    textEmpty.setVisibility(View.VISIBLE);
                    buttonRetry.setVisibility(View.VISIBLE);
                }
                // Runs after both success and failure; videos was cleared first, so a failure
                // leaves the camera list empty.
                List<String> names = new ArrayList<>();
                for (Video video : videos) names.add(video.getNombre());
                listVideos.setAdapter(new TextRowAdapter(getActivity(), names));
            }

            @Override
            public void onProgressUpdated(int progress) {}
        }).execute();
    }
}
