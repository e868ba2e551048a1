/*
 * Loads the image whose URL comes in the INFO extra into the image view with Picasso, keeping a
 * progress view visible until the load ends. Picasso's callback hides the progress view on success
 * and on error. On error a toast also tells the user the image could not be opened.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.events;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Shows one event image; INFO holds its URL.
 */
public class DetalleImagenEventoCuentaActivity extends RenvaTroActivity {

    /**
     * Key of the intent extra holding the image URL.
     */
    public static String INFO = "INFO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalle_imagen_evento_cuenta_activity);
        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        final View progress = findViewById(R.id.progress);
        ImageView image = findViewById(R.id.image);
        // Picasso loads asynchronously and calls back on completion; both branches hide the
        // progress view so it never stays up once the load has ended.
        Picasso.with(this).load(getIntent().getStringExtra(INFO)).into(image, new Callback() {
            @Override
            public void onSuccess() {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                progress.setVisibility(View.GONE);
                Toast.makeText(DetalleImagenEventoCuentaActivity.this, R.string.open_image_error, Toast.LENGTH_LONG).show();
            }
        });
    }
}
