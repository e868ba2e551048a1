/*
 * RecyclerView adapter that lists AwccModule entries and reports a tapped row to an
 * OnModuleSelectedListener. Each row shows the module's text, built with the adapter's context,
 * and colours the text and its separator from text_color. The list is kept by reference, so later
 * changes to it show only after the adapter is notified.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.account;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccModule;

import java.util.List;

public class AwccModuleAdapter extends RecyclerView.Adapter<AwccModuleAdapter.ViewHolder> {

    List<AwccModule> list;
    Context context;
    OnModuleSelectedListener listener;

    public AwccModuleAdapter(Context context, List<AwccModule> list, OnModuleSelectedListener listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_awcc_module, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AwccModule module = list.get(position);
        holder.text.setText(module.getText(context));
        holder.text.setTextColor(Color.parseColor(context.getString(R.string.text_color)));
        holder.separador.setBackgroundColor(Color.parseColor(context.getString(R.string.text_color)));
        // Binding runs again whenever a holder is recycled, so the click handler is replaced each
        // time and always reports the module now at this position.
        holder.bind(module, listener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Callback for row taps; it receives the AwccModule bound to the row that was tapped.
     */
    public interface OnModuleSelectedListener {
        void onModuleSelected(AwccModule module);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView text;
        public View root, separador;


        public ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            // The click target is the layout_module view inside the row, not necessarily the whole
            // itemView.
            root = itemView.findViewById(R.id.layout_module);
            separador = itemView.findViewById(R.id.view_separador_lista);

        }

        /**
         * The module and listener are final so the anonymous click handler can capture them. With
         * a null listener, taps are ignored.
         */
        public void bind(final AwccModule module, final OnModuleSelectedListener listener) {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onModuleSelected(module);
                    }
                }
            });
        }
    }
}
