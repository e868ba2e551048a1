/*
 * RecyclerView adapter that binds each Observaciones to the date, user and text views of
 * item_observacion_evento_cuenta. ViewHolder looks up the three views once when a row view is
 * created. onBindViewHolder then only fills them for the position being shown.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.events.observations;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.Observaciones;

import java.util.List;

/**
 * One row per observation: date, user and text.
 */
public class ObservacionesEventoCuentaAdapter extends RecyclerView.Adapter<ObservacionesEventoCuentaAdapter.ViewHolder> {

    /**
     * Kept by reference and read on every count and bind; it must not be null, since getItemCount
     * calls size on it directly.
     */
    private final List<Observaciones> lista;

    public ObservacionesEventoCuentaAdapter(List<Observaciones> lista) {
        this.lista = lista;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_observacion_evento_cuenta, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Observaciones observacion = lista.get(position);
        holder.fecha.setText(observacion.getFecha());
        holder.usuario.setText(observacion.getUsuario());
        holder.texto.setText(observacion.getTexto());
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    /**
     * Caches the three view lookups so binding a recycled row needs no findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView fecha, usuario, texto;

        ViewHolder(View itemView) {
            super(itemView);
            fecha = itemView.findViewById(R.id.text_fecha);
            usuario = itemView.findViewById(R.id.text_usuario);
            texto = itemView.findViewById(R.id.text_texto);
        }
    }
}
