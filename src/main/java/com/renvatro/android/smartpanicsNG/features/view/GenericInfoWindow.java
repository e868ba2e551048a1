/*
 * Fills an osmdroid marker bubble from one InfoWindowData each time the bubble opens. The data is
 * fixed at construction, so onOpen rereads all three lines on every open. The third line's view
 * collapses when that line is null or empty.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.view.View;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.InfoWindowData;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;

/**
 * Map bubble that shows the lines of an InfoWindowData: line 1 as title, line 2 as description,
 * line 3 below them (hidden when empty).
 */
public class GenericInfoWindow extends MarkerInfoWindow {

    private final InfoWindowData data;

    public GenericInfoWindow(int layoutResId, MapView mapView, InfoWindowData data) {
        super(layoutResId, mapView);
        this.data = data;
    }

    @Override
    public void onOpen(Object item) {
        View view = getView();
        ((TextView) view.findViewById(R.id.bubble_title)).setText(data.getLine1());
        ((TextView) view.findViewById(R.id.bubble_description)).setText(data.getLine2());
        TextView sub = view.findViewById(R.id.bubble_subdescription);
        String line3 = data.getLine3();
        sub.setText(line3);
        // GONE rather than INVISIBLE, so an empty third line takes no space in the bubble.
        sub.setVisibility(line3 == null || line3.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
