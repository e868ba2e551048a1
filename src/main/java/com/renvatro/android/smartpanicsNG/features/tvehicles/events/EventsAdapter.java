/*
 * Feeds a ListView of events in which some entries are day headers and the rest are event rows.
 * getItemViewType splits the two kinds, and getViewTypeCount reports two kinds so that recycled
 * views come back matching their kind. getView inflates and fills the matching layout, and header
 * rows are disabled so they cannot be selected.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles.events;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.Evento;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class EventsAdapter extends ArrayAdapter<Evento> {
    private static final int ITEM_VIEW_TYPE_SEPARATOR = 0;
    private static final int ITEM_VIEW_TYPE_REGULAR = 1;
    private static final int ITEM_VIEW_TYPE_COUNT = 2;
    /**
     * Rows show the time with formatHour and headers show the date with formatDay; both use a
     * fixed US locale so digits do not change with device settings.
     */
    SimpleDateFormat formatHour = new SimpleDateFormat("HH:mm:ss", Locale.US);
    SimpleDateFormat formatDay = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    List<Evento> list;
    Context context;

    public EventsAdapter(Context context, List<Evento> list) {
        super(context, R.layout.item_evento_cuenta, list);
        this.list = list;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Header entries map to 0 and all others to 1; these values must stay below
        // ITEM_VIEW_TYPE_COUNT because ListView indexes its recycled views by them.
        return list.get(position).isHeader() ? ITEM_VIEW_TYPE_SEPARATOR : ITEM_VIEW_TYPE_REGULAR;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers act as separators, so ListView treats them as unclickable.
        return getItemViewType(position) != ITEM_VIEW_TYPE_SEPARATOR;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Evento getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it changes when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int type = getItemViewType(position);
        Evento evento = list.get(position);

        // A recycled view is reused as it is; the view-type pair ensures it was inflated from this
        // kind's layout, so the findViewById lookups below find their ids.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (type == ITEM_VIEW_TYPE_SEPARATOR)
                view = vi.inflate(R.layout.item_evento_header, null);
            else
                view = vi.inflate(R.layout.item_evento_cuenta, null);
        }

        if (type == ITEM_VIEW_TYPE_SEPARATOR) {
            // A header with no timestamp shows an empty label instead of failing in format.
            String day = (evento.getFechaHora()!=null)?formatDay.format(evento.getFechaHora()):"";
            TextView labelGroup = view.findViewById(R.id.labelGroup);
            labelGroup.setText(day);
            labelGroup.setTextColor(Color.parseColor(context.getString(R.string.text_color)));
        } else {
            RelativeLayout layoutTitle = view.findViewById(R.id.layoutTitle);
            TextView labelName = view.findViewById(R.id.labelName);
            TextView labelDateTime = view.findViewById(R.id.labelDateTime);
            TextView labelUser = view.findViewById(R.id.labelUser);
            TextView zona = view.findViewById(R.id.labelZona);

            // The stored colour goes through a hex string and back, then 16777216 is subtracted; a
            // stored 255 gives 255 - 16777216 = -16776961.
            layoutTitle.setBackgroundColor(Integer.parseInt(Integer.toHexString(evento.getBackgroundColor()), 16) - 16777216);
            labelName.setText(evento.getDescripcion().replace("SMARTPANICS:","").trim());
            labelDateTime.setText(formatHour.format(evento.getFechaHora()));

            String sZona = evento.getZona().trim();
            // When the zone is blank after trimming, the alternate zone is shown if there is one;
            // otherwise the blank zone stays.
            zona.setText(sZona.isEmpty() && evento.getZonaAlt() != null ? evento.getZonaAlt().trim() : sZona);
            labelUser.setText(evento.getCnombreOrUsuarioNombre());
            // The user label is filled but kept hidden.
            labelUser.setVisibility(View.GONE);

        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE_COUNT;
    }

    static class EventoViewHolder {
        RelativeLayout layoutTitle;
        TextView labelName;
        TextView labelDateTime;
        TextView labelDescription;
        TextView zona;
    }
}
