/*
 * Shows a tournament's player statistics, optionally limited to one group, ranked by an incident
 * type chosen in a spinner. onCreate reads the ids from the intent extras. It then either loads
 * from the server with LoadGroupStatsTask or, when guarda_torneo is set, first shows the copy kept
 * in AppDatabase through LoadStatsTask, which starts the server load if a network is available.
 * Every task result is a list whose item 0 holds the players and item 1 the incident types, copied
 * into the shared jugadores and tiposIncidencia fields that the click handler, paging and spinner
 * reload all read. Lists of 30 or more players get an endless-scroll listener that appends pages
 * with LoadMoreStatsTask.
 */
package com.bellarel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import analytics.Analytics;
import app.api.ServiceParser;
import model.IncidentType;
import model.Player;
import request.ApiRequest;
import app.storage.AppDatabase;
import task.BackgroundTask;
import task.EndlessScrollListener;
import app.adapters.PlayerStatsAdapter;
import util.StringUtils;

import java.util.ArrayList;

public class TorneoEstadisticasGrupo extends AppCompatActivity
{

	/**
	 * grupoId is parsed as an int by every task; a value of 0 means no group filter is sent.
	 */
	private		String					grupoId, titulo;
	/**
	 * Static, so it is shared by every instance of this activity and holds the extra of the most
	 * recently created one.
	 */
	private static String				torneoId;
	private		Activity				activity;
	private		AppDatabase				database;
	/**
	 * Players shown, in the same order as the list adapter; its size is the offset sent when
	 * fetching the next page.
	 */
	private		ArrayList<Player>		jugadores;
	private		ArrayList<IncidentType>	tiposIncidencia;
	/**
	 * Index into tiposIncidencia of the spinner entry in use; it stays 0 until the user picks
	 * another entry.
	 */
	private		int						tipoSeleccionado;
	/**
	 * tipoTocado is set by the touch listener so that only selections following a touch reload
	 * data; guardaTorneo turns on the database copy.
	 */
	private		boolean					tipoTocado, guardaTorneo;
	private		Spinner					spinnerTipos;
	private		LinearLayout			cargando,cargandoPrincipal, sinJugadores;
	private		ListView				listadoEstadisticas;
	private		LinearLayout			contenido;
	private		RelativeLayout			contenedorNoEstadisticas;
	private		PlayerStatsAdapter		estadisticasAdapter;

	public TorneoEstadisticasGrupo()
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estadisticas_grupo_activity);

		activity = this;

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// With no extras getExtras returns null and the exception is swallowed, leaving ids null
		// and guardaTorneo false.
		try {
			Bundle parametros = getIntent().getExtras();

			if (parametros.containsKey("idg")) {
				grupoId = parametros.getString("idg");
			}
			if (parametros.containsKey("titulo")) {
				titulo = parametros.getString("titulo");
			}
			if (parametros.containsKey("id_torneo")) {
				torneoId = parametros.getString("id_torneo");
			}
			if (parametros.containsKey("guarda_torneo")) {
				guardaTorneo = parametros.getBoolean("guarda_torneo");
			}
		}
		catch (Exception e) {
			//nothing to do
		}

		database = AppDatabase.getInstance(activity);

		if (StringUtils.isNotEmpty(titulo)) {
			getSupportActionBar().setTitle(titulo);
		}

		cargando				= findViewById(R.id.cargando);
		cargandoPrincipal		= findViewById(R.id.cargando_principal);
		sinJugadores			= findViewById(R.id.sin_jugadores);
		listadoEstadisticas		= findViewById(R.id.listado_estadisticas_torneo);
		spinnerTipos			= findViewById(R.id.listado_tipos_estadisticas);
		contenido				= findViewById(R.id.contenido);
		contenedorNoEstadisticas= findViewById(R.id.contenedor_noestadisticas);

		listadoEstadisticas.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			/**
			 * Callback for when an item has been clicked.
			 *
			 * @param parent   The AdapterView where the click happened
			 * @param view     The view within the AdapterView that was clicked
			 * @param position The position of the view in the adapter
			 * @param id       The row id of the item that was clicked
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Only Player rows open a profile, and the id is read from jugadores at the same
				// position, so jugadores and the adapter must stay aligned.
				if (listadoEstadisticas.getAdapter().getItem(position) instanceof Player) {
					Bundle parametros = new Bundle();
					parametros.putInt("id", jugadores.get(position).getId());
					Intent perfil = new Intent(activity, PerfilJugador.class);
					perfil.putExtras(parametros);
					startActivity(perfil);
				}
			}
		});

		spinnerTipos.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning false lets the spinner handle the touch as usual; the flag only
				// records that the user touched it.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					tipoTocado = true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					tipoTocado = true;
				}
				return false;
			}
		});

		spinnerTipos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			/**
			 * <p>Callback method to be invoked when an item in this view has been
			 * selected. This callback is invoked only when the newly selected
			 * position is different from the previously selected position or if
			 * there was no selected item.</p>
			 * <p>Implementers can call getItemAtPosition(position) if they need to access the
			 * data associated with the selected item.</p>
			 *
			 * @param parent   The AdapterView where the selection happened
			 * @param view     The view within the AdapterView that was clicked
			 * @param position The position of the view in the adapter
			 * @param id       The row id of the item that is selected
			 */
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Selections the spinner reports without a touch, such as after a new adapter is
				// set, are ignored so they don't trigger a second load.
				if (tipoTocado) {
					if (tiposIncidencia != null) {
						tipoSeleccionado = position;
						// The task takes String parameters, so the position is sent as text, e.g.
						// 2 becomes "2", and parsed back in doInBackground.
						new LoadTipoStatsTask().execute(tipoSeleccionado + "");
					}
					// Cleared even when no types are loaded, so the next selection needs a fresh
					// touch.
					tipoTocado = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		// Cached path shows stored data first and refreshes from the server afterwards; otherwise
		// only the server is used.
		if (guardaTorneo) {
			new LoadStatsTask().execute();
		}
		else {
			new LoadGroupStatsTask().execute();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The up arrow enabled in onCreate just closes this screen.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Reports this screen with the tournament id on start; onStop reports the same screen code
		// with a null id.
		Analytics.trackScreen(2, torneoId);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Analytics.trackScreen(2, null);
	}

	/**
	 * First server load: no tipo_incidencia_id is sent, and the list is shown under the first
	 * incident type.
	 */
	private class LoadGroupStatsTask extends BackgroundTask<String, Void, ArrayList<Object>>
	{

		private final ApiRequest request;

		private LoadGroupStatsTask()
		{
			this.request = new ApiRequest("torneo/estadisticas");
		}

		@Override
		protected void onPreExecute()
		{
			contenido.setVisibility(View.GONE);
			sinJugadores.setVisibility(View.GONE);
			cargandoPrincipal.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<Object> doInBackground(String... foo)
		{
			try {
				this.request.addParam("torneo_id", torneoId);
				// Example: grupoId "0" sends only torneo_id, "7" also sends grupo_id=7; a null or
				// non-numeric id throws and is caught below.
				if (Integer.parseInt(grupoId) != 0) {
					this.request.addParam("grupo_id", grupoId);
				}

				return ServiceParser.parseTournamentPlayers(this.request.send(), Integer.parseInt(torneoId));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// Null tells onPostExecute the load failed.
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ArrayList<Object> data)
		{
			// Visibility is reset before the null check, so after a failure the content area shows
			// whatever list it held before.
			cargandoPrincipal.setVisibility(View.GONE);
			contenedorNoEstadisticas.setVisibility(View.GONE);
			sinJugadores.setVisibility(View.GONE);
			listadoEstadisticas.setVisibility(View.VISIBLE);
			contenido.setVisibility(View.VISIBLE);

			if (data != null) {
				// Both lists are copied into new ArrayLists so later appends don't touch the
				// parsed result.
				jugadores = new ArrayList<Player>((ArrayList<Player>) data.get(0));
				tiposIncidencia = new ArrayList<IncidentType>((ArrayList<IncidentType>) data.get(1));

				if (tiposIncidencia != null && tiposIncidencia.size() > 0) {
					ArrayList<String> tipos = new ArrayList<>();
					for (IncidentType tipo : tiposIncidencia) {
						tipos.add(tipo.getName());
					}

					ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, R.layout.textview_spinner_blanco, tipos);
					dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					spinnerTipos.setAdapter(dataAdapter);

					if (jugadores != null && jugadores.size() > 0) {
						// The adapter is built empty, then filled through addPlayers, using the
						// first type's id to match the spinner's initial position 0.
						estadisticasAdapter = new PlayerStatsAdapter(activity, new ArrayList<Player>(), tiposIncidencia.get(0).getId());
						listadoEstadisticas.setAdapter(estadisticasAdapter);
						estadisticasAdapter.addPlayers(jugadores);
						estadisticasAdapter.notifyDataSetChanged();

						// Fewer than 30 players is treated as the complete list, so loading is
						// marked done and no scroll listener is attached below.
						if (jugadores.size() < 30) {
							estadisticasAdapter.setLoadingEnabled(true);
						}
					}
					else {
						listadoEstadisticas.setVisibility(View.GONE);
						sinJugadores.setVisibility(View.VISIBLE);
					}
				}
				else {
					showNoEstadisticas();
				}

				// Runs whenever caching is on, writing this server result to the database.
				if (guardaTorneo) {
					new SaveStatsTask().execute();
				}

				// Example: 30 players attach the listener and the next page is requested from
				// offset 30; 29 players remove any listener left from an earlier load.
				if (jugadores.size() >= 30) {
					listadoEstadisticas.setOnScrollListener(new EndlessScrollListener()
					{
						@Override
						public void onLoadMore(int firstVisibleItem, int visibleItemCount)
						{
							loadMore(firstVisibleItem);
						}
					});
				}
				else {
					listadoEstadisticas.setOnScrollListener(null);
				}
			}
		}
	}

	/**
	 * The argument is not used; LoadMoreStatsTask takes its offset from jugadores.size() when it
	 * runs.
	 */
	public void loadMore(int desde)
	{
		new LoadMoreStatsTask().execute();
	}

	private class LoadMoreStatsTask extends BackgroundTask<String, Void, ArrayList<Object>>
	{
		private final ApiRequest request;

		private LoadMoreStatsTask()
		{
			this.request = new ApiRequest("torneo/estadisticas");
		}

		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected ArrayList<Object> doInBackground(String... torneoId)
		{
			try {
				// The parameter named torneoId hides the static field, so the field is read
				// through the class name.
				this.request.addParam("torneo_id", TorneoEstadisticasGrupo.torneoId);
				if (Integer.parseInt(grupoId) != 0) {
					this.request.addParam("grupo_id", grupoId);
				}
				// Sends the selected type so the appended page continues the same ranking; with 30
				// players shown, desde is 30.
				this.request.addParam("tipo_incidencia_id", tiposIncidencia.get(tipoSeleccionado).getId() + "");
				this.request.addParam("desde", jugadores.size());

				return ServiceParser.parseTournamentPlayers(this.request.send(), Integer.parseInt(TorneoEstadisticasGrupo.torneoId));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ArrayList<Object> data)
		{
			// A non-empty page is appended to both jugadores and the adapter, keeping them
			// aligned; an empty or failed page marks loading done instead.
			if (data != null && data.get(0) != null && ((ArrayList<Player>) data.get(0)).size() > 0) {
				jugadores.addAll((ArrayList<Player>) data.get(0));
				estadisticasAdapter.addPlayers((ArrayList<Player>) data.get(0));
			}
			else {
				estadisticasAdapter.setLoadingEnabled(true);
				estadisticasAdapter.notifyDataSetChanged();
			}
		}
	}

	private class LoadTipoStatsTask extends BackgroundTask<String, Void, ArrayList<Object>>
	{
		int tipoIndex;
		private final ApiRequest request;

		private LoadTipoStatsTask()
		{
			this.request = new ApiRequest("torneo/estadisticas");
		}

		@Override
		protected void onPreExecute()
		{
			cargando.setVisibility(View.VISIBLE);
			listadoEstadisticas.setVisibility(View.GONE);
			sinJugadores.setVisibility(View.GONE);
		}

		@Override
		protected ArrayList<Object> doInBackground(String... tipoIndex)
		{
			try {
				// The parameter array hides the field, hence this.tipoIndex; "2" becomes 2 and
				// selects tiposIncidencia.get(2).
				this.tipoIndex = Integer.parseInt(tipoIndex[0]);
				this.request.addParam("torneo_id", TorneoEstadisticasGrupo.torneoId);
				if (Integer.parseInt(grupoId) != 0) {
					this.request.addParam("grupo_id", grupoId);
				}
				this.request.addParam("tipo_incidencia_id", tiposIncidencia.get(this.tipoIndex).getId() + "");

				return ServiceParser.parseTournamentPlayers(this.request.send(), Integer.parseInt(TorneoEstadisticasGrupo.torneoId));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ArrayList<Object> data)
		{
			listadoEstadisticas.setVisibility(View.VISIBLE);
			cargando.setVisibility(View.GONE);
			if (data != null) {
				// Replacing jugadores restarts paging from the new list's size.
				jugadores = new ArrayList<>((ArrayList<Player>) data.get(0));

				if (jugadores != null && jugadores.size() > 0) {
					estadisticasAdapter = new PlayerStatsAdapter(activity, new ArrayList<Player>(), tiposIncidencia.get(tipoSeleccionado).getId());
					listadoEstadisticas.setAdapter(estadisticasAdapter);

					estadisticasAdapter.addPlayers(jugadores);

					// Same 30-player rule as the first load.
					if (jugadores.size() >= 30) {
						listadoEstadisticas.setOnScrollListener(new EndlessScrollListener()
						{
							@Override
							public void onLoadMore(int firstVisibleItem, int visibleItemCount)
							{
								loadMore(firstVisibleItem);
							}
						});
					}
					else {
						listadoEstadisticas.setOnScrollListener(null);
						estadisticasAdapter.setLoadingEnabled(true);
						estadisticasAdapter.notifyDataSetChanged();
					}
				}
				else {
					listadoEstadisticas.setVisibility(View.GONE);
					sinJugadores.setVisibility(View.VISIBLE);
				}
			}
			else {
				// Unlike the first load, a failed request here replaces the content with the
				// no-statistics view.
				showNoEstadisticas();
			}
		}
	}

	/**
	 * Only hides the content area and shows the no-statistics container; the loading views are
	 * left as they are.
	 */
	public void showNoEstadisticas()
	{
		contenido.setVisibility(View.GONE);
		contenedorNoEstadisticas.setVisibility(View.VISIBLE);
	}

	/**
	 * Writes the fetched data to AppDatabase off the main thread; tiposIncidencia is read when the
	 * task runs, not copied.
	 */
	private class SaveStatsTask extends BackgroundTask<Void, Void, Void>
	{
		// Copied when the task is created, so the list saved is the one this load fetched.
		private final ArrayList<Player> jugadoresGuardar = jugadores != null ? new ArrayList<Player>(jugadores) : null;
		@Override
		protected Void doInBackground(Void... foo)
		{
			if (jugadoresGuardar != null && jugadoresGuardar.size() > 0) {
				// Players are stored under the tournament and group ids, the same key
				// LoadStatsTask reads back.
				database.savePlayers(jugadoresGuardar, Integer.parseInt(torneoId), Integer.parseInt(grupoId));
			}

			if (tiposIncidencia != null && tiposIncidencia.size() > 0) {
				database.saveIncidentTypes(tiposIncidencia, Integer.parseInt(torneoId));
			}

			return null;
		}
	}

	private class LoadStatsTask extends BackgroundTask<Void, Void, ArrayList<Object>>
	{

		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected ArrayList<Object> doInBackground(Void... foo)
		{
			// This local jugadores hides the field, which is replaced only in onPostExecute on the
			// main thread.
			ArrayList<Player> jugadores = database.getPlayers(Integer.parseInt(torneoId), Integer.parseInt(grupoId));
			ArrayList<IncidentType> tipos =  database.getIncidentTypes(Integer.parseInt(torneoId));

			ArrayList<Object> data = new ArrayList<>();
			data.add(jugadores);
			data.add(tipos);

			// Returns a list in every case that completes, so the null check in onPostExecute only
			// guards the contract.
			return data;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ArrayList<Object> data)
		{
			if (data != null) {
				contenido.setVisibility(View.VISIBLE);
				jugadores = new ArrayList<Player>((ArrayList<Player>) data.get(0));
				tiposIncidencia = new ArrayList<IncidentType>((ArrayList<IncidentType>) data.get(1));

				if (tiposIncidencia != null && tiposIncidencia.size() > 0) {
					ArrayList<String> tipos = new ArrayList<>();
					for (IncidentType tipo : tiposIncidencia) {
						tipos.add(tipo.getName());
					}

					ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, R.layout.textview_spinner_blanco, tipos);
					dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					spinnerTipos.setAdapter(dataAdapter);

					if (jugadores != null && jugadores.size() > 0) {
						// tipoSeleccionado is 0 on first load, matching the spinner's initial
						// entry.
						estadisticasAdapter = new PlayerStatsAdapter(activity, new ArrayList<Player>(), tiposIncidencia.get(tipoSeleccionado).getId());
						listadoEstadisticas.setAdapter(estadisticasAdapter);
						estadisticasAdapter.addPlayers(jugadores);

						if (jugadores.size() < 30 && listadoEstadisticas.getAdapter() != null) {
							estadisticasAdapter.setLoadingEnabled(true);
							estadisticasAdapter.notifyDataSetChanged();
						}

						// Offline, the cached list stays on screen, loading is marked done and the
						// user is told there is no connection.
						if (!AppBellarel.getInstance().isNetworkAvailable()) {
							estadisticasAdapter.setLoadingEnabled(true);
							estadisticasAdapter.notifyDataSetChanged();
							Toast.makeText(activity, R.string.noconex, Toast.LENGTH_LONG).show();
						}
					}
					else {
						listadoEstadisticas.setVisibility(View.GONE);
						sinJugadores.setVisibility(View.VISIBLE);
					}
				}
				else {
					showNoEstadisticas();
				}
			}

			// Refresh the cached statistics from the server when there is a connection
			if (AppBellarel.getInstance().isNetworkAvailable()) {
				// This path runs only with guardaTorneo set, so the fresh server result is also
				// written back through SaveStatsTask.
				new LoadGroupStatsTask().execute();
			}
		}
	}
}
