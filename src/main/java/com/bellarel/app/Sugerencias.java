/*
 * Lets the user send a free-text suggestion, using the same menu resource as SolicitarDesvincular.
 * The send item starts a background task only when the field is not empty, and it hides the soft
 * keyboard. onPreExecute shows a progress dialog and adds the text to the request, and
 * doInBackground sends it. onPostExecute closes the dialog, shows a toast only on a parsed
 * response, and closes the screen either way.
 */
package com.bellarel.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ServiceParser;

import model.ApiResponse;

import request.ApiRequest;

import task.BackgroundTask;

import util.ProgressDialogs;
import util.StringUtils;

public class Sugerencias extends AppCompatActivity {

	private Activity actividad;

	private EditText campoSugerencia;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sugerencias_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.sugerencias_min));
		actividad = this;
		campoSugerencia = (EditText) findViewById(R.id.texto_sugerencia);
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
				// Empty text does nothing and shows no message; the item still returns true, so
				// the superclass never handles it.
				if (StringUtils.isNotEmpty(campoSugerencia.getText().toString())) {
					new EnviarSugerencia().execute();
					// The keyboard is hidden right after the task starts, so it does not cover the
					// progress dialog.
					InputMethodManager imm = (InputMethodManager) actividad.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(campoSugerencia.getWindowToken(), 0);
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private class EnviarSugerencia extends BackgroundTask<String, Void, ApiResponse> {

		private final ApiRequest peticion = new ApiRequest("perfil/enviar_sugerencia");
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

			dialogo.cancel();

			if (respuesta != null) {

				Toast.makeText(actividad, getString(R.string.sugerencia_enviada),
						Toast.LENGTH_LONG).show();

			}

			// finish sits outside the null check, so a failed send also closes the screen and the
			// typed suggestion is lost.
			finish();

		}

		@Override
		protected void onPreExecute() {
			// actividad was set to this in onCreate, so the dialog belongs to this activity.
			dialogo = ProgressDialogs.show(Sugerencias.this.actividad);
			peticion.addParam("sugerencia", campoSugerencia.getText().toString());
		}
	}

}
