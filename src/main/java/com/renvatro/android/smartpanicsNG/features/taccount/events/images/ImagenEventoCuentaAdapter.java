/*
 * BaseAdapter over AwccImagenEvento rows that shows each image's date and file name in an
 * item_tab_list row. getView inflates a row only when no recycled view is given, then fills the
 * text and colours the text and separator with text_color.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.events.images;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccImagenEvento;

import java.util.List;

/**
 * One row per event image: its date and file name.
 */
public class ImagenEventoCuentaAdapter extends BaseAdapter {

    private final Context context;
    private final List<AwccImagenEvento> lista;

    public ImagenEventoCuentaAdapter(Context context, List<AwccImagenEvento> lista) {
        this.context = context;
        this.lista = lista;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView and getItem are not called for it.
        return lista == null ? 0 : lista.size();
    }

    @Override
    public AwccImagenEvento getItem(int position) {
        return lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view is reused as is; only a missing one is inflated.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_tab_list, parent, false);
        }
        AwccImagenEvento imagen = lista.get(position);
        TextView text = view.findViewById(R.id.text);
        // A null file name is shown as an empty string.
        String archivo = imagen.getArchivo() == null ? "" : imagen.getArchivo();
        // getFechaHora is dereferenced directly, so it must not return null; a date of "12/03
        // 10:15" with file "cam1.jpg" gives two lines, while an empty date gives just "cam1.jpg".
        text.setText(imagen.getFechaHora().isEmpty() ? archivo : imagen.getFechaHora() + "\n" + archivo);
        // Parsed on every bind; an invalid text_color value makes Color.parseColor throw.
        int color = Color.parseColor(context.getString(R.string.text_color));
        text.setTextColor(color);
        view.findViewById(R.id.view_separador_lista).setBackgroundColor(color);
        return view;
    }
}
