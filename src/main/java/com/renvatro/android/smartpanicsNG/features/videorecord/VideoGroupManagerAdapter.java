/*
 * Binds each Video to a CheckBox labelled with its name, checked when the matching checks entry is
 * 1. This class only reads checks; toggles are reported to the VideoManagerInterface listener. The
 * count of entries equal to 1 decides whether a new check is passed on or refused through onError.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.video.Video;

import java.util.List;

/**
 * Cameras with a check each; checks is the 0/1 list parallel to the cameras. A group holds at
 * most MAX_VIDEOS cameras: a further check is refused through onError.
 */
public class VideoGroupManagerAdapter extends RecyclerView.Adapter<VideoGroupManagerAdapter.ViewHolder> {

    /**
     * At most 9 checked cameras per group; a tenth check goes to onError.
     */
    public static final int MAX_VIDEOS = 9;
    public static final int ERROR_MAX_VIDEOS = 1;

    private final Context context;
    private final List<Video> lista;
    /**
     * Must be at least as long as lista; entries other than 1 count as unchecked.
     */
    private final List<Integer> checks;
    private VideoManagerInterface listener;

    public VideoGroupManagerAdapter(Context context, List<Video> lista, List<Integer> checks) {
        this.context = context;
        this.lista = lista;
        this.checks = checks;
    }

    public void setVideoManagerListener(VideoManagerInterface listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_group_manager, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final int index = position;
        // Cleared before setChecked so that rebinding a recycled row does not fire the old
        // position's listener.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setText(lista.get(position).getNombre());
        holder.check.setTextColor(Color.parseColor(context.getString(R.string.text_color)));
        holder.check.setChecked(checks.get(position) == 1);
        holder.check.setOnCheckedChangeListener((button, isChecked) -> {
            // With no listener set, toggles are not reported at all.
            if (listener == null) return;
            // The count comes from checks, not from the views. With 9 entries at 1, a further
            // check reports ERROR_MAX_VIDEOS and onCheckedChange is not called, while unchecking
            // always goes through.
            if (isChecked && checkedCount() >= MAX_VIDEOS) {
                listener.onError(index, ERROR_MAX_VIDEOS);
            } else {
                listener.onCheckedChange(index, isChecked);
            }
        });
    }

    private int checkedCount() {
        int count = 0;
        // Counts the entries equal to 1 by unboxing each Integer.
        for (Integer check : checks) if (check == 1) count++;
        return count;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return lista == null ? 0 : lista.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox check;

        ViewHolder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.check);
        }
    }
}
