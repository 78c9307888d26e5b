/*
 * Shows a tournament's information screen. onCreate reads "id_torneo" from the extras and starts
 * FetchInfoTask, which sends the "torneo/informacion" request with torneo_id and parses the reply
 * into an Information. The task's callbacks switch between three views: a loader while waiting, a
 * scroll view with title and HTML text on success, and an empty-state view when the result is
 * null.
 */
package com.bellarel.app;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ServiceParser;
import model.Information;
import request.ApiRequest;
import task.BackgroundTask;
import util.StringUtils;

public class InformacionDetalle extends AppCompatActivity {

    private LinearLayout cargando;
    private LinearLayout sinInformacion;
    private ScrollView scrollView;

    private TextView titulo;
    private TextView texto;

    /**
     * Stays null when the extra is absent or reading the extras throws.
     */
    private String idTorneo;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.informacion_detalle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.informacion));

        // Any exception while reading the extras is swallowed, leaving idTorneo as it was.
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("id_torneo")) {
                    idTorneo = bundle.getString("id_torneo");
                }
            }

        } catch (Exception e) {
        }

        cargando = (LinearLayout) findViewById(R.id.cargando);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        sinInformacion = (LinearLayout) findViewById(R.id.sin_informacion);

        titulo = (TextView) findViewById(R.id.titulo);
        texto = (TextView) findViewById(R.id.texto_mensaje);

        // A fetch starts on every onCreate, so recreating the activity requests the information
        // again.
        new FetchInfoTask().execute();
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

    @Override
    protected void onResume() {
        super.onResume();

    }

    private class FetchInfoTask extends BackgroundTask<String, Void, Information> {

        /**
         * Each task builds its own request, so parameters added in doInBackground do not pile up
         * across fetches.
         */
        private final ApiRequest request = new ApiRequest("torneo/informacion");

        @Override
        protected Information doInBackground(final String... params) {

            try {
                request.addParam("torneo_id", idTorneo);
                // Any exception from sending or parsing yields null, which onPostExecute shows as
                // the empty state.
                return ServiceParser.parseInfo(request.send());
            } catch (final Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Information result) {

            // Loader is always hidden here, and exactly one of the scroll view or the empty-state
            // view becomes visible.
            cargando.setVisibility(View.GONE);
            if (result != null) {
                scrollView.setVisibility(View.VISIBLE);

                // Blank title or description leaves whatever the layout already shows in that
                // TextView.
                if (StringUtils.isNotEmpty(result.getTitle())) {
                    titulo.setText(result.getTitle());
                }
                if (StringUtils.isNotEmpty(result.getDescription())) {
                    // Description is rendered as HTML markup, not shown as raw text.
                    texto.setText(Html.fromHtml(result.getDescription()));
                }

            } else {
                sinInformacion.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {

            // All three views are reset so that only the loader shows while the request runs.
            cargando.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            sinInformacion.setVisibility(View.GONE);

        }
    }

}
