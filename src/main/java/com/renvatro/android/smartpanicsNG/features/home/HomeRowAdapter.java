/*
 * List adapter that draws each {title, second line} pair into an item_home_row view, with one icon
 * shared by every row.
 */
package com.renvatro.android.smartpanicsNG.features.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;

import java.util.List;

/**
 * A list row with an icon, a title and a second line (hidden when empty). Each item is
 * {title, second line}.
 */
public class HomeRowAdapter extends ArrayAdapter<String[]> {

    private final int icon;

    public HomeRowAdapter(Context context, List<String[]> rows, int icon) {
        // Resource 0 is passed because getView inflates its own row layout.
        super(context, 0, rows);
        this.icon = icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_home_row, parent, false);
        String[] item = getItem(position);
        ImageView image = row.findViewById(R.id.row_icon);
        // An icon of 0 hides the image; visibility is set both ways because recycled rows may
        // carry the other state.
        if (icon != 0) {
            image.setImageResource(icon);
        }
        image.setVisibility(icon != 0 ? View.VISIBLE : View.GONE);
        ((TextView) row.findViewById(R.id.row_title)).setText(item[0]);
        TextView subtitle = row.findViewById(R.id.row_subtitle);
        subtitle.setText(item[1]);
        // Null, empty or whitespace-only text such as "  " hides the second line.
        subtitle.setVisibility(item[1] == null || item[1].trim().isEmpty() ? View.GONE : View.VISIBLE);
        return row;
    }
}
