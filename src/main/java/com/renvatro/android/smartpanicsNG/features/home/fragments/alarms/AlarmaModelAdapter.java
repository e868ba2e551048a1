/*
 * Adapter that fills each item_home_row with one provider button, choosing between a remote and a
 * local icon and applying the button's colour.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.alarms;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of provider buttons: the icon (from its URL, else the local one) and the text, on the
 * button's colour when it has one.
 */
public class AlarmaModelAdapter extends ArrayAdapter<AlarmaModel> {

    public AlarmaModelAdapter(Context context, List<AlarmaModel> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_home_row, parent, false);
        AlarmaModel model = getItem(position);
        ImageView icon = row.findViewById(R.id.row_icon);
        if (model.getImageUrl().isEmpty()) {
            icon.setImageResource(model.getResource());
        } else {
            // Picasso loads asynchronously; if the URL fails, the local icon for the button type
            // is shown instead.
            Picasso.with(getContext()).load(model.getImageUrl()).error(model.getResource()).into(icon);
        }
        ((TextView) row.findViewById(R.id.row_title)).setText(model.getText());
        // These rows never use the second line.
        row.findViewById(R.id.row_subtitle).setVisibility(View.GONE);
        try {
            // A colour like "#FF0000" is parsed; an unparseable one makes parseColor throw, and
            // the catch falls back to transparent. Setting transparent for an empty colour also
            // clears a colour left on a recycled row.
            row.setBackgroundColor(model.getColor().isEmpty() ? Color.TRANSPARENT : Color.parseColor(model.getColor()));
        } catch (IllegalArgumentException e) {
            row.setBackgroundColor(Color.TRANSPARENT);
        }
        return row;
    }
}
