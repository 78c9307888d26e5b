/*
 * Shows one image, taken from the "url_imagen" extra, full screen with an up button that closes
 * the screen. A loading view is visible until Glide reports back; on success the drawable is put
 * into the ImageView by hand, and on failure both views are hidden.
 */
package com.bellarel.app;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.Glide;

public class ImagenDetalle extends AppCompatActivity {

    private ImageView imagen;
    private LinearLayout cargando;
    /**
     * Stays null when the extras have no "url_imagen" key.
     */
    private String urlImagen;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.imagen_detalle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("url_imagen")) {
            urlImagen = bundle.getString("url_imagen");
        }

        imagen = (ImageView) findViewById(R.id.imagen_detalle);
        cargando = (LinearLayout) findViewById(R.id.cargando);

        // Image stays hidden and the loader visible until one of the listener callbacks below
        // runs.
        imagen.setVisibility(View.GONE);
        cargando.setVisibility(View.VISIBLE);

        // The request is submitted rather than loaded into the ImageView, so the listener is the
        // only place where the drawable reaches the screen.
        Glide.with(this).load(urlImagen).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target, final DataSource dataSource, final boolean isFirstResource) {
                // Posting to the view keeps the visibility and drawable changes on the UI thread,
                // whatever thread the listener is called on.
                imagen.post(new Runnable() {
                    @Override
                    public void run() {

                        cargando.setVisibility(View.GONE);
                        imagen.setVisibility(View.VISIBLE);
                        imagen.setImageDrawable(resource);

                    }
                });

                // Returning true tells Glide that the listener has handled the resource itself.
                return true;
            }

            @Override
            public boolean onLoadFailed(final GlideException exception, final Object model, final Target<Drawable> target, final boolean isFirstResource) {
                imagen.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure both views are hidden, so the screen shows neither the loader
                        // nor an image.
                        cargando.setVisibility(View.GONE);
                        imagen.setVisibility(View.GONE);
                    }
                });

                return false;
            }
        }).submit();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Botón ATRAS de la Action Bar
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
