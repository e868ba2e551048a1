/*
 * Lists an event's observations, taken from the "OBSERV" string extra.
 * ParceObservations.pasarFormatoLista turns the string into a list, a RecyclerView shows it, and
 * an empty result hides the list and shows the empty label instead. Nothing is loaded from the
 * network here.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.events.observations;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.Observaciones;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

import java.util.ArrayList;
import java.util.List;

public class ObservacionesEventoCuentaActivity extends RenvaTroActivity {

    private List<Observaciones> listaObservaciones;
    private RecyclerView recyclerView;
    private ObservacionesEventoCuentaAdapter adapter;
    private TextView labelTitle;
    private TextView isEmpty;
    private String mObservaciones;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_observaciones_evento_cuenta);
        this.listaObservaciones = new ArrayList<>();
        Bundle extras = getIntent().getExtras();
        // Assumes the launching intent carries extras; getExtras returns null otherwise and this
        // line would throw.
        mObservaciones= extras.getString("OBSERV");
        // Must run before findAndInitViews, which builds the adapter from this list and checks it
        // for emptiness.
        this.listaObservaciones = ParceObservations.pasarFormatoLista(mObservaciones);
        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        recyclerView = findViewById(R.id.rv_observaciones_evento);
        labelTitle = findViewById(R.id.observaciones_titulo);
        isEmpty = findViewById(R.id.observaciones_is_empty);
        labelTitle.setText(getString(R.string.observaciones_label));
        //RECYCLER VIEW
        RecyclerView.LayoutManager layoutManager  = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ObservacionesEventoCuentaAdapter(this.listaObservaciones);
        recyclerView.setAdapter(adapter);
        // Checked once at creation; nothing later changes the list, so the visibility never needs
        // updating.
        if (this.listaObservaciones.isEmpty()){
            recyclerView.setVisibility(View.GONE);
            isEmpty.setVisibility(View.VISIBLE);
        }
    }
}
