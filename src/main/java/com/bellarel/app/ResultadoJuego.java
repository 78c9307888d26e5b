/*
 * Collects two scores typed by a captain and sends them, with the match id, to the
 * "juegos/resultado" endpoint. onCreate fills the names, avatars and score label from the intent
 * extras, and the button checks both fields before it starts SendResultTask. The task shows a
 * progress dialog, sends the parsed numbers off the main thread, and then on the main thread
 * either finishes with RESULT_OK or stays open with an error toast so the user can send again.
 * matchId is the only state that onCreate and the task share.
 */
package com.bellarel.app;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ServiceParser;
import com.bumptech.glide.Glide;
import model.ApiResponse;
import request.ApiRequest;
import task.BackgroundTask;
import util.ProgressDialogs;
import util.StringUtils;

/**
 * Enters the result of a played friendly match. Started by JugarPartidoDetalle for request code 1000
 * with the match "id", "id_deporte", "id_estado", the captains' names and avatars and the scores
 * "resultado1"/"resultado2". A result already reported (state 1) is shown for the other captain to
 * confirm. It returns RESULT_OK once the server took the result, and JugarPartidoDetalle reloads.
 */
public class ResultadoJuego extends AppCompatActivity {

    /**
     * Set once in onCreate and read later by SendResultTask.doInBackground on the worker thread.
     */
    private int matchId;
    private EditText score1;
    private EditText score2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resultado_juego_activity);
        AppBellarel.getInstance().setActivity(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.introducir_resultado);

        // getExtras must not be null here, since the next lines dereference it without a check.
        Bundle extras = getIntent().getExtras();
        // Bundle.getInt gives 0 for an absent key, so a missing "id" would be sent as match 0.
        matchId = extras.getInt("id");
        ((TextView) findViewById(R.id.nombre_capitan1)).setText(extras.getString("capitan_1_nombre"));
        ((TextView) findViewById(R.id.nombre_capitan2)).setText(extras.getString("capitan_2_nombre"));
        showAvatar((ImageView) findViewById(R.id.yo_imagen), extras.getString("capitan_1_avatar"));
        showAvatar((ImageView) findViewById(R.id.visitante_imagen), extras.getString("capitan_2_avatar"));
        ((TextView) findViewById(R.id.tipo_puntuacion1)).setText(StringUtils.getScoreTypeName(this, extras.getInt("id_deporte")));

        score1 = (EditText) findViewById(R.id.resultado1);
        score2 = (EditText) findViewById(R.id.resultado2);
        // Only state 1 prefills the fields; in any other state both start empty. The "" + int
        // turns the stored number into text, e.g. 3 becomes "3".
        if (extras.getInt("id_estado") == 1) {
            score1.setText("" + extras.getInt("resultado1"));
            score2.setText("" + extras.getInt("resultado2"));
        }

        findViewById(R.id.boton_resultado).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a field holding only spaces count as empty below.
                String a = score1.getText().toString().trim();
                String b = score2.getText().toString().trim();
                if (a.isEmpty() || b.isEmpty()) {
                    Toast.makeText(ResultadoJuego.this, R.string.introducir_resultado, Toast.LENGTH_SHORT).show();
                } else {
                    // The raw strings go to the task and are parsed there. Text such as "3a" makes
                    // Integer.parseInt throw inside doInBackground, which returns null, so the
                    // user sees the error toast instead of a crash.
                    new SendResultTask().execute(a, b);
                }
            }
        });
    }

    /**
     * With a null or empty URL nothing is loaded and the view keeps whatever image the layout
     * gives it.
     */
    private void showAvatar(ImageView view, String url) {
        if (StringUtils.isNotEmpty(url)) {
            Glide.with(view).load(url).into(view);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closing through the up arrow sets no result, so the caller gets the default
        // RESULT_CANCELED and does not reload.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class SendResultTask extends BackgroundTask<String, Void, ApiResponse> {
        /**
         * Each click builds a new task and so a new request, which keeps parameters from an
         * earlier failed attempt from being added again.
         */
        private final ApiRequest request = new ApiRequest("juegos/resultado");
        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialogs.show(ResultadoJuego.this);
        }

        @Override
        protected ApiResponse doInBackground(String... scores) {
            try {
                request.addParam("id", matchId);
                request.addParam("resultado1", Integer.parseInt(scores[0]));
                request.addParam("resultado2", Integer.parseInt(scores[1]));
                // Any exception, whether from the network, the parser or the number parsing, ends
                // in null, and a non-null response is taken as success.
                return ServiceParser.parseModeloComprobado(request.send());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            // The dialog is closed before either branch, so it never stays on screen after the
            // task ends.
            progressDialog.cancel();
            if (result != null) {
                Toast.makeText(ResultadoJuego.this, R.string.resultado_enviado, Toast.LENGTH_SHORT).show();
                // The result must be set before finish() so that it reaches the caller's
                // onActivityResult.
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(ResultadoJuego.this, R.string.resultado_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
