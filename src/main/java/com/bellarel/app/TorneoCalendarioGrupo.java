/*
 * Lists the rounds of one tournament group, taking the group, tournament and competition settings
 * from intent extras. With guarda_torneo set, it first shows the rounds stored in AppDatabase for
 * that tournament and group, then refreshes from the server if a network is available. A non-empty
 * server answer replaces the list and is saved back through the jornadas field, which
 * GuardarCalendarioTorneo reads. Without guarda_torneo it loads only from the server, behind a
 * loading view. Tapping a round opens the round detail, or the game or event itself when the round
 * has exactly one game.
 */
package com.bellarel.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import analytics.Analytics;

import app.api.ServiceParser;

import app.adapters.CalendarioAdapter;

import app.storage.AppDatabase;

import model.JornadaCalendario;

import request.ApiRequest;

import task.BackgroundTask;

import java.util.ArrayList;

public class TorneoCalendarioGrupo extends AppCompatActivity {

	private Context contexto;
	private Activity actividad;

	private ListView listado;

	private String idGrupo;
	private int tipoGrupo;
	private int tipoCompeticion;

	private String titulo;
	private String torneoNombre;

	private RelativeLayout contenedor;
	private LinearLayout cargando;
	private RelativeLayout contenedorSinDatos;
	private TextView mensajeSinDatos;

	/**
	 * guardaTorneo picks the cache-first path and also enables saving server results to the
	 * database.
	 */
	private boolean guardaTorneo;
	private String idTorneo;

	private AppDatabase almacen;
	/**
	 * Holds the last non-empty server result so GuardarCalendarioTorneo can save it from its own
	 * thread.
	 */
	private ArrayList<JornadaCalendario> jornadas;

	private FrameLayout adPlaceholder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.torneo_calendario_grupo_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		contexto = this;
		actividad = this;

		almacen = AppDatabase.getInstance(this);

		listado = (ListView) findViewById(R.id.listado_elementos_grupo);
		contenedor = (RelativeLayout) findViewById(R.id.contenedor);
		cargando = (LinearLayout) findViewById(R.id.cargando);
		contenedorSinDatos = (RelativeLayout) findViewById(R.id.contenedor_sin_datos);
		mensajeSinDatos = (TextView) findViewById(R.id.mensaje_sin_datos);

		adPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);

		contenedorSinDatos.setVisibility(View.GONE);
		contenedor.setVisibility(View.VISIBLE);

		// Missing extras make getExtras return null and the empty catch leaves every field at its
		// default, so guardaTorneo stays false and the ids stay null.
		try {
			Bundle parametros = getIntent().getExtras();
			if (parametros.containsKey("idg")) {
				idGrupo = parametros.getString("idg");
			}
			if (parametros.containsKey("tipo_grupo")) {
				tipoGrupo = parametros.getInt("tipo_grupo");
			}
			if (parametros.containsKey("tipo_competicion")) {
				tipoCompeticion = parametros.getInt("tipo_competicion");
			}
			if (parametros.containsKey("titulo")) {
				titulo = parametros.getString("titulo");
			}
			if (parametros.containsKey("id_torneo")) {
				idTorneo = parametros.getString("id_torneo");
			}
			if (parametros.containsKey("guarda_torneo")) {
				guardaTorneo = parametros.getBoolean("guarda_torneo", false);
			}
			if (parametros.containsKey("torneo_nombre")) {
				torneoNombre = parametros.getString("torneo_nombre");
			}
		} catch (Exception e) {
		}

		getSupportActionBar().setTitle(titulo);

		listado.setOnScrollListener(null);
		listado.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

				if ((listado.getAdapter().getItem(position) instanceof JornadaCalendario)) {

					JornadaCalendario jornadaCalendario = (JornadaCalendario) listado.getAdapter().getItem(position);

					if (jornadaCalendario != null) {

						// A round with a single game opens that game directly
						if ((jornadaCalendario.getGames() == null || jornadaCalendario.getGames().size() != 1)) {

							// Rounds with no game list, zero games or several games go to the
							// round detail; concatenating with "" turns a null name, url or
							// tournament id into the text "null" instead of leaving it out.
							Bundle extras = new Bundle();
							extras.putInt("idj", jornadaCalendario.getId());
							extras.putString("idg", idGrupo);
							extras.putInt("tipo_grupo", tipoGrupo);
							extras.putInt("tipo_competicion", tipoCompeticion);
							extras.putString("jornada_nombre", "" + jornadaCalendario.getNombre());
							extras.putString("torneo_nombre", "" + torneoNombre);
							extras.putString("url", "" + jornadaCalendario.getUrl());
							extras.putBoolean("guarda_torneo", guardaTorneo);
							extras.putString("idt", "" + idTorneo);

							Intent intent = new Intent(contexto, TorneoJornadaDetalle.class);
							intent.putExtras(extras);

							startActivity(intent);
						} else if (tipoCompeticion == 2 || tipoCompeticion == 1) {

							Intent intent = new Intent(actividad, JugarPartidoTorneoDetalle.class);
							Bundle bundle = new Bundle();
							bundle.putInt("partido_id", jornadaCalendario.getGames().get(0).getId());
							bundle.putInt("tipo_competicion", tipoCompeticion);
							intent.putExtras(bundle);
							startActivity(intent);

						} else if (tipoCompeticion == 3) {
							Intent intent = new Intent(actividad, EventoTorneoDetalle.class);
							Bundle bundle = new Bundle();
							bundle.putInt("evento_id", jornadaCalendario.getGames().get(0).getId());
							intent.putExtras(bundle);
							startActivity(intent);
						}

					}

				}

			}

		});

		// Only one loader starts here; on the cache path CargarCalendarioCache starts
		// CargarJornadasGrupo itself when the network is up.
		if (guardaTorneo) {
			new CargarCalendarioCache().execute();
		} else {
			new CargarJornadasGrupo().execute();
		}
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

	@Override
	public void onStart() {
		super.onStart();
		// The tournament id is reported on start and cleared with null on stop, so tracking covers
		// only the time the screen is visible.
		Analytics.trackScreen(2, idTorneo);
	}

	@Override
	public void onStop() {

		super.onStop();

		Analytics.trackScreen(2, null);

	}

	private class CargarJornadasGrupo extends
			BackgroundTask<String, Void, ArrayList<JornadaCalendario>> {

		private final ApiRequest peticion = new ApiRequest("torneo/jornadas_grupo");

		@Override
		protected ArrayList<JornadaCalendario> doInBackground(String... p) {

			try {

				peticion.addParam("grupo_id", idGrupo);

				return ServiceParser.parseGroupRounds(peticion.send(5));

			} catch (Exception e) {

				e.printStackTrace();

			}

			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<JornadaCalendario> jornadasCalendario) {

			// The content is shown and the spinner hidden before the branches, so each branch only
			// needs to set the empty message.
			contenedor.setVisibility(View.VISIBLE);
			cargando.setVisibility(View.GONE);

			if (jornadasCalendario != null && jornadasCalendario.size() > 0) {
				// The copy kept in jornadas is what GuardarCalendarioTorneo saves, and it runs
				// after this assignment.
				jornadas = new ArrayList<>(jornadasCalendario);
				contenedorSinDatos.setVisibility(View.GONE);

				CalendarioAdapter calendarioAdapter = new CalendarioAdapter(actividad, jornadasCalendario);
				// A successful refresh replaces any adapter CargarCalendarioCache set earlier, so
				// server data overrides the cached rounds.
				listado.setAdapter(calendarioAdapter);

				if (guardaTorneo) {
					// Saving happens only on the cache-first path, so the next launch with
					// guarda_torneo shows these rounds before the network answers.
					new GuardarCalendarioTorneo().execute();
				}

			} else if (jornadasCalendario != null || listado.getAdapter() == null) {
				// An empty calendar, or a failed request with no stored rounds listed, shows the
				// empty message.
				contenedorSinDatos.setVisibility(View.VISIBLE);
				mensajeSinDatos.setText(getString(R.string.sincalendario_torneo));
				contenedor.setVisibility(View.GONE);
			}

		}

		@Override
		protected void onPreExecute() {
			// On the cache-first path the loading view is skipped, so cached rows stay on screen
			// while the refresh runs.
			if (!guardaTorneo) {
				contenedor.setVisibility(View.GONE);
				cargando.setVisibility(View.VISIBLE);
			}
		}
	}

	private class GuardarCalendarioTorneo extends BackgroundTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... p) {

			if (jornadas != null && jornadas.size() > 0) {
				// Rounds are stored under the tournament and group ids parsed from the string
				// extras, the same keys that CargarCalendarioCache reads.
				almacen.saveMatchdays(jornadas, Integer.parseInt(idTorneo), Integer.parseInt(idGrupo));
			}

			return null;
		}

	}

	private class CargarCalendarioCache extends BackgroundTask<Void, Void, ArrayList<JornadaCalendario>> {

		@Override
		protected ArrayList<JornadaCalendario> doInBackground(Void... p) {

			// Reads the stored rounds on the background thread; the ids come from the intent as
			// strings and are parsed here.
			return almacen.getMatchdays(Integer.parseInt(idTorneo), Integer.parseInt(idGrupo));

		}

		@Override
		protected void onPostExecute(ArrayList<JornadaCalendario> jornadasCalendario) {

			if (jornadasCalendario != null && jornadasCalendario.size() > 0) {

				CalendarioAdapter calendarioAdapter = new CalendarioAdapter(actividad, jornadasCalendario);
				listado.setAdapter(calendarioAdapter);

			} else {
				// An empty cache shows the empty message at once; a later successful refresh makes
				// the content visible again and hides the message.
				contenedorSinDatos.setVisibility(View.VISIBLE);
				mensajeSinDatos.setText(getString(R.string.sincalendario_torneo));
				contenedor.setVisibility(View.GONE);
			}

			// Refresh the cached calendar from the server when possible
			if (AppBellarel.getInstance().isNetworkAvailable()) {
				// Without a network the cached list, or the empty message, is all the screen
				// shows.
				new CargarJornadasGrupo().execute();
			}

		}

		@Override
		protected void onPreExecute() {
		}
	}

}
