/*
 * Spinner adapter that shows each country by its getNombre() value instead of its toString(), in
 * both the closed spinner and its drop-down list.
 */
package com.renvatro.android.smartpanicsNG.features.connection.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.domain.login.AplicacionPais;

import java.util.List;

public class CountrySpinnerAdapter extends ArrayAdapter<AplicacionPais> {

    public CountrySpinnerAdapter(Context context, int resource, List<AplicacionPais> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds only when the layout resource given to the constructor has a TextView as
        // root, which ArrayAdapter also needs when no text view id is passed.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getNombre());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getNombre());
        return view;
    }
}
