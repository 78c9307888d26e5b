/*
 * Shows the detail of one ad. onCreate reads the title, the ad id and the tournament id from the
 * intent, sets up the action bar and starts LoadAnuncioTask. The task sends both ids with the
 * "torneo/anuncio" request off the main thread and parses the reply into detail blocks. When it
 * finishes, the loading layout is hidden and the list is shown, filled by AnuncioDetalleAdapter,
 * or a toast reports that nothing could be loaded.
 */
package com.bellarel.app;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.adapters.AnuncioDetalleAdapter;
import app.api.ServiceParser;
import model.AnnouncementDetail;
import request.ApiRequest;
import task.BackgroundTask;

import java.util.ArrayList;

/**
 * Detail of one ad of a match or event, started by AnunciosAdapter with "anuncio_id", "titulo"
 * and "torneo_id": its blocks, each with a title, its advertisers and a message.
 */
public class Anuncios extends AppCompatActivity {
    private LinearLayout cargando;
    private ListView listado;
    private int anuncioId;
    private int torneoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anuncios_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("titulo"));
        // Missing extras default to 0, and 0 is then sent as the id.
        anuncioId = getIntent().getIntExtra("anuncio_id", 0);
        torneoId = getIntent().getIntExtra("torneo_id", 0);
        cargando = (LinearLayout) findViewById(R.id.cargando);
        listado = (ListView) findViewById(R.id.listado);
        // The task starts on every onCreate, so a recreated activity fetches the data again.
        new LoadAnuncioTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class LoadAnuncioTask extends BackgroundTask<String, Void, ArrayList<AnnouncementDetail>> {
        private final ApiRequest request = new ApiRequest("torneo/anuncio");

        @Override
        protected ArrayList<AnnouncementDetail> doInBackground(String... params) {
            try {
                request.addParam("anuncio_id", anuncioId);
                request.addParam("torneo_id", torneoId);
                return ServiceParser.parseAnnouncementDetails(request.send());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<AnnouncementDetail> detalles) {
            cargando.setVisibility(View.GONE);
            // The list is made visible even on failure; it then stays empty under the toast.
            listado.setVisibility(View.VISIBLE);
            if (detalles != null) {
                // The tournament id is also handed to the adapter along with the parsed blocks.
                listado.setAdapter(new AnuncioDetalleAdapter(Anuncios.this, detalles, torneoId));
            } else {
                Toast.makeText(Anuncios.this, R.string.no_cargar_info, Toast.LENGTH_LONG).show();
            }
        }
    }
}
