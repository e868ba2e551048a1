/*
 * ArrayAdapter that puts each string into the text view of item_tab_list and paints both that text
 * and the row separator in the colour named by the text_color string resource.
 */
package com.renvatro.android.smartpanicsNG.features.taccount;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;

import java.util.List;

/**
 * One text row per item (layout item_tab_list), coloured with text_color.
 */
public class TextRowAdapter extends ArrayAdapter<String> {

    public TextRowAdapter(Context context, List<String> rows) {
        super(context, R.layout.item_tab_list, R.id.text, rows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Parsed on each getView call; Color.parseColor throws IllegalArgumentException if the
        // resource does not hold a valid colour.
        int color = Color.parseColor(getContext().getString(R.string.text_color));
        ((TextView) view.findViewById(R.id.text)).setTextColor(color);
        view.findViewById(R.id.view_separador_lista).setBackgroundColor(color);
        return view;
    }
}
