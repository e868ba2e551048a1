/*
 * Shows a list of vehicle states for the user to pick filters from, and hands the picked positions
 * back to the caller. onCreate decodes two JSON strings from the launching Intent: the list of
 * MovilFiltroEstado under STATES and a list of integer positions under SELECTED_FILTERS. It must
 * do this before calling findAndInitViews, which uses both lists. The accept button serialises the
 * adapter's selected indexes back to JSON under the same SELECTED_FILTERS key, sets RESULT_OK and
 * closes the activity.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.MovilFiltroEstado;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

import java.lang.reflect.Type;
import java.util.List;

public class FiltroEstadoMovilesCuentaActivity extends RenvaTroActivity {
    static final String TAG = FiltroEstadoMovilesCuentaActivity.class.getSimpleName();
    /**
     * Intent extra key for the JSON array of states shown in the list.
     */
    public static final String STATES = "STATES";
    /**
     * Used both for the incoming preselected positions and for the result Intent, and in both
     * cases the value is a JSON array of integers.
     */
    public static final String SELECTED_FILTERS = "SELECTED_FILTERS";

    RecyclerView listView;
    AppCompatButton filterButton;
    EstadoMovilCuentaAdapter adapter;
    List<MovilFiltroEstado>  list;
    List<Integer> selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filtro_estado_moviles_cuenta);
        Log.d(TAG,"onCreate");
        setBackgroundImage();

        // The anonymous TypeToken keeps the generic element type, so Gson builds MovilFiltroEstado
        // objects instead of generic maps.
        Type listType = new TypeToken<List<MovilFiltroEstado>>() {}.getType();
        list = new Gson().fromJson(getIntent().getStringExtra(STATES),listType);

        Type selectedListType = new TypeToken<List<Integer>>() {}.getType();
        selected =  new Gson().fromJson(getIntent().getStringExtra(SELECTED_FILTERS),selectedListType);

        findAndInitViews();
    }


    @Override
    protected void findAndInitViews() {
        listView = findViewById(R.id.listMoviles);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setNestedScrollingEnabled(false);
        listView.setLayoutManager(layoutManager);
        adapter = new EstadoMovilCuentaAdapter(this,list);
        // Earlier selections are passed to the adapter before it is attached to the RecyclerView.
        for(Integer p : selected){
            adapter.setSelectedIndex(p,true);
        }
        listView.setAdapter(adapter);
        filterButton = findViewById(R.id.buttonAccept);

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapter != null){
                    Intent intent = new Intent();
                    intent.putExtra(SELECTED_FILTERS,new Gson().toJson(adapter.getSelectedIndexes()));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        ((TextView)findViewById(R.id.textViewTitle)).setTextColor(Color.parseColor(getString(R.string.text_color)));
        // The separator under the title is painted with the same text_color resource that colours
        // the title text above it.
        findViewById(R.id.view_separador_title).setBackgroundColor(Color.parseColor(getString(R.string.text_color)));

    }


}
