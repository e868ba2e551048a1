/*
 * Binds each MovilFiltroEstado to a CheckBox row labelled with its name. The checked positions are
 * kept in a sorted set, which callers preset or read through the index methods. Checks are tracked
 * by list position, not by any id.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.MovilFiltroEstado;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Vehicle states as checkable rows; remembers which indexes are checked.
 */
public class EstadoMovilCuentaAdapter extends RecyclerView.Adapter<EstadoMovilCuentaAdapter.ViewHolder> {

    private final Context context;
    private final List<MovilFiltroEstado> list;
    /**
     * A TreeSet keeps indexes unique and ascending, so ticking 2 and then 0 still yields [0, 2].
     */
    private final TreeSet<Integer> selected = new TreeSet<>();

    public EstadoMovilCuentaAdapter(Context context, List<MovilFiltroEstado> list) {
        this.context = context;
        this.list = list;
    }

    public void setSelectedIndex(int index, boolean isSelected) {
        // Adding an index twice, or removing one that is absent, changes nothing.
        if (isSelected) selected.add(index);
        else selected.remove(index);
    }

    public List<Integer> getSelectedIndexes() {
        // Returns a new list, so later changes to the set do not show in it.
        return new ArrayList<>(selected);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_estado_movil_cuenta, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final int index = position;
        // The old listener is cleared before setChecked; otherwise a recycled row would write the
        // previous position's state into the set.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setText(list.get(position).getNombre());
        holder.check.setTextColor(Color.parseColor(context.getString(R.string.text_color)));
        // The checked state comes from the set, not from the recycled view.
        holder.check.setChecked(selected.contains(index));
        holder.check.setOnCheckedChangeListener((button, isChecked) -> setSelectedIndex(index, isChecked));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox check;

        ViewHolder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.check);
        }
    }
}
