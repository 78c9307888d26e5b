/*
 * Lets the user write a reason and send a request tied to a player id, which the launching intent
 * supplies along with an optional title and body text. The send menu item checks that the reason
 * is not empty and then starts a background task. Its onPreExecute shows a progress dialog and
 * adds the player id and reason to the request, doInBackground sends it, and onPostExecute closes
 * the dialog. On a parsed response it confirms with a toast and closes the screen; a null response
 * leaves the screen open with the reason still typed.
 */
package com.bellarel.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ServiceParser;

import model.ApiResponse;

import request.ApiRequest;

import task.BackgroundTask;

import util.ProgressDialogs;
import util.StringUtils;

public class SolicitarDesvincular extends AppCompatActivity {

	private Activity actividad;
	private int jugadorId;
	private TextView tituloView, textoView;
	private String texto, titulo;

	private EditText campoMotivo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solicitar_desvincular_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.sugerencias_min));

		actividad = this;

		// Extras are optional: with none, getExtras returns null, the containsKey call throws, and
		// the empty catch leaves jugadorId at 0 and both texts null, so the layout's own texts
		// stay.
		try {
			Bundle parametros = getIntent().getExtras();
			if (parametros.containsKey("jugador_id")) {
				jugadorId = parametros.getInt("jugador_id");
			}
			if (parametros.containsKey("texto")) {
				texto = parametros.getString("texto");
			}
			if (parametros.containsKey("titulo")) {
				titulo = parametros.getString("titulo");
			}
		} catch (Exception e) {
		}
		campoMotivo = (EditText)findViewById(R.id.texto_motivo);
		tituloView = (TextView)findViewById(R.id.titulo_desvincular);
		if (StringUtils.isNotEmpty(titulo)) {
			tituloView.setText(titulo);
		}
		textoView = (TextView)findViewById(R.id.texto_desvincular);
		if (StringUtils.isNotEmpty(texto)) {
			textoView.setText(texto);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.solicitar_desvincular_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.enviar:
				// Only an empty reason is stopped here, with a toast; a non-empty one starts the
				// send task.
				if (StringUtils.isNotEmpty(campoMotivo.getText().toString())) {
					new EnviarSolicitudDesvincular().execute();
				} else {
					Toast.makeText(actividad, getString(R.string.debes_escribir_motivo),
							Toast.LENGTH_LONG).show();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private class EnviarSolicitudDesvincular extends BackgroundTask<String, Void, ApiResponse> {

		private final ApiRequest peticion = new ApiRequest("perfil/solicitar_desvincular");
		Dialog dialogo;

		@Override
		protected ApiResponse doInBackground(String... p) {

			try {

				return ServiceParser.parseModeloComprobado(peticion.send());

			} catch (Exception e) {

				e.printStackTrace();

			}

			return null;
		}

		@Override
		protected void onPostExecute(ApiResponse respuesta) {

			// dialogo is assigned in onPreExecute, which runs before this method, so it is set
			// here.
			dialogo.cancel();

			// doInBackground turns any exception into null, so a failed send closes the dialog but
			// shows nothing and keeps the screen open.
			if (respuesta != null) {

				Toast.makeText(actividad, getString(R.string.solicitud_enviada), Toast.LENGTH_LONG).show();
				finish();

			}


		}

		@Override
		protected void onPreExecute() {
			dialogo = ProgressDialogs.show(SolicitarDesvincular.this);
			// Parameters are read from the views here on the UI thread, so doInBackground only
			// sends the request and never touches a view.
			peticion.addParam("jugador_id", jugadorId);
			peticion.addParam("motivo", campoMotivo.getText().toString());
		}
	}

}
