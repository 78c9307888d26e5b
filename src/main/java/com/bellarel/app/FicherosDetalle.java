/*
 * Lists the documents of one tournament. onCreate reads the tournament id from the intent, binds
 * the three views and starts LoadFicherosTask. The task shows only the loading view, requests the
 * file list for that id, and then shows either the list with a FileAdapter or the empty view.
 */
package com.bellarel.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ServiceParser;

import model.FileItem;

import java.util.ArrayList;

import app.adapters.FileAdapter;
import request.ApiRequest;
import task.BackgroundTask;

public class FicherosDetalle extends AppCompatActivity {

    // Atributos privados
    private Activity activity;
    private ListView filesList;
    private LinearLayout loadingLayout;
    private LinearLayout emptyView;
    /**
     * Read as a String with getString; it stays null if the extra is absent or reading the extras
     * throws, and it is then passed to the request as is.
     */
    private String torneoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ficheros_detalle_activity);

        this.activity = this;

        // Se muestra la barra superior
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.documentos));

        // Se recuperan los datos de la intent
        try {
            Bundle bundle = getIntent().getExtras();
            if(bundle.containsKey("id_torneo")) {
                this.torneoId = bundle.getString("id_torneo");
            }
        } catch(Exception loadException) {}

        // Se enlazan las variables con los elementos visuales
        loadingLayout = (LinearLayout) findViewById(R.id.cargando);
        filesList = (ListView) findViewById(R.id.listado_usuarios);
        // Bound before the task starts, because the task's onPreExecute changes the visibility of
        // these views.
        emptyView = (LinearLayout) findViewById(R.id.sin_documentos);

        (new LoadFicherosTask()).execute(new String[0]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Tarea asíncrona encargada de recuperar el listado de documentos del torneo
    private class LoadFicherosTask extends BackgroundTask<String, Void, ArrayList<FileItem>> {
        private final ApiRequest apiRequest = new ApiRequest("torneo/ficheros");
        @Override
        protected void onPreExecute() {
            filesList.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            // Starts a load with only the loading view showing; when the task finishes, exactly
            // one of the list or the empty view is made visible.
            loadingLayout.setVisibility(View.VISIBLE);
        }
        @Override
        protected ArrayList<FileItem> doInBackground(String... params) {
            try {
                apiRequest.addParam("torneo_id", torneoId);
                // Any exception returns null, which onPostExecute shows the same way as an empty
                // list.
                return ServiceParser.parseFiles(apiRequest.send());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(final ArrayList<FileItem> resultado) {
            loadingLayout.setVisibility(View.GONE);
            // A null result and a list with zero files both end on the empty view, while a list of
            // three files shows the list.
            if (resultado != null && resultado.size() > 0) {
                filesList.setVisibility(View.VISIBLE);

                // Se pasa a mostrar información de cada uno de los ficheros del torneo
                FileAdapter fileAdapter = new FileAdapter(FicherosDetalle.this.activity, resultado);
                filesList.setAdapter(fileAdapter);

            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

}
