/*
 * Shows a tournament's activity feed as a paged list and opens a detail screen when an item is
 * tapped. With the "guarda_torneo" flag, stored activities are shown first from the local
 * database. When the network is reachable, a network load then replaces them and writes the first
 * page back to storage. Without the flag, only the network load runs, behind a loading view. If
 * the first network page holds exactly 10 items, an endless scroll listener fetches further pages
 * from the current item count and appends them until one comes back empty or fails. The inner
 * tasks share the adapter, list and torneoId fields and run in this order: stored load, network
 * load, then the save or page loads.
 */
package app.tournament;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bellarel.app.AppBellarel;
import com.bellarel.app.EventoTorneoDetalle;
import com.bellarel.app.JugarPartidoTorneoDetalle;
import com.bellarel.app.MensajeDetalle;
import com.bellarel.app.R;
import com.bellarel.app.Splash;
import com.bellarel.app.VideoDetalleActivity;

import java.util.ArrayList;

import app.adapters.ActivityFeedAdapter;
import analytics.Analytics;
import app.api.ServiceParser;
import model.ActividadItem;
import request.ApiRequest;
import app.storage.AppDatabase;
import task.BackgroundTask;
import task.EndlessScrollListener;
import util.AppLog;

public final class TorneoActividadesFragment extends Fragment {

	/**
	 * The tournament this tab was opened for, from the "id_torneo" argument.
	 */
	private String torneoId;
	private ListView listView;
	private FragmentActivity activity;
	private AppDatabase repository;
	private RelativeLayout sinActividadesView;
	private ActivityFeedAdapter adapter;
	/**
	 * Set from the "guarda_torneo" argument. When true, the feed is read from and written to local
	 * storage, and refreshes keep the current content visible instead of showing the loading view.
	 */
	private boolean guardaTorneo;
	private LinearLayout cargandoView;
	private LinearLayout contenidoView;
	private View rootView;

	public TorneoActividadesFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		Bundle args = getArguments();
		if (args.containsKey("id_torneo"))
			torneoId = args.getString("id_torneo");
		if (args.containsKey("guarda_torneo"))
			guardaTorneo = args.getBoolean("guarda_torneo");
		repository = AppDatabase.getInstance(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_torneo_actividad, container, false);
		listView = (ListView) rootView.findViewById(R.id.listado_torneos_actividad);
		adapter = new ActivityFeedAdapter(activity, new ArrayList<ActividadItem>(), 1);
		listView.setAdapter(adapter);
		sinActividadesView = (RelativeLayout) rootView.findViewById(R.id.contenedor_noactividades);
		cargandoView = (LinearLayout) rootView.findViewById(R.id.cargando);
		contenidoView = (LinearLayout) rootView.findViewById(R.id.contenido);

		// Without a tournament id nothing can load, so the splash screen opens and the host
		// activity finishes. The inflated view is still returned.
		if (torneoId == null) {
			startActivity(new Intent(activity, Splash.class));
			activity.finish();
		} else {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// Only ActividadItem rows respond. An item whose noticia id is 0 does nothing.
					if (listView.getAdapter().getItem(position) instanceof ActividadItem) {
						ActividadItem item = (ActividadItem) listView.getAdapter().getItem(position);

						if (item.getNoticiaId() != 0) {
							Bundle bundle = new Bundle();
							// Type 3 rows open a match screen, or an event screen when the
							// competition type is 3, and pass the element id. They still need a
							// nonzero noticia id to reach this point.
							if (item.getType() == 3) {

								if (item.getCompetitionType() != 3) {
									Intent siguiente = new Intent(view.getContext(), JugarPartidoTorneoDetalle.class);
									Bundle datos = new Bundle();
									datos.putBoolean("nuevo", false);
									datos.putInt("partido_id", item.getElementoId());
									datos.putInt("deporte_id", item.getSportId());
									datos.putInt("tipo_competicion", item.getCompetitionType());
									siguiente.putExtras(datos);
									startActivity(siguiente);
								} else {
									Intent siguiente = new Intent(view.getContext(), EventoTorneoDetalle.class);
									Bundle datos = new Bundle();
									datos.putBoolean("nuevo", false);
									datos.putInt("evento_id", item.getElementoId());
									datos.putInt("deporte_id", item.getSportId());
									siguiente.putExtras(datos);
									startActivity(siguiente);
								}
							} else if (item.getType() == 8 || item.getType() == 14) {
								// Types 8 and 14 open the message screen with a wall type of 1 or
								// 13 respectively. Any type other than 3, 8, 14 and 15 is ignored.
								Intent siguiente = new Intent(view.getContext(), MensajeDetalle.class);
								bundle.putInt("noticia_id", item.getNoticiaId());
								bundle.putInt("tipo_muro", item.getType() == 8 ? 1 : 13);
								siguiente.putExtras(bundle);
								startActivity(siguiente);

							} else if (item.getType() == 15) {
								Intent siguiente = new Intent(view.getContext(), VideoDetalleActivity.class);
								bundle.putInt("noticia_id", item.getNoticiaId());
								siguiente.putExtras(bundle);
								startActivity(siguiente);
							}
						}
					}
				}
			});


			// The stored load chains the network load itself, so only one task is started here in
			// either case.
			if (guardaTorneo)
				new CargarActividadesGuardadasTask().execute();
			else
				new CargarActividadesTask().execute(torneoId);
		}
		return rootView;
	}

	/**
	 * Writes the items currently in the adapter under this tournament id, and writes nothing for
	 * an empty adapter. It is started right after the first network page is shown, so pages loaded
	 * later by scrolling are not part of that write.
	 */
	private class GuardarActividadesTask extends BackgroundTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... entities) {

			if (adapter.getItems() != null && adapter.getCount() > 0)
				repository.saveTournamentActivities(adapter.getItems(), Integer.parseInt(torneoId));
			return null;
		}
	}


	private class CargarActividadesGuardadasTask extends BackgroundTask<Void, Void, ArrayList<ActividadItem>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<ActividadItem> doInBackground(Void... entities) {
			// Reads what GuardarActividadesTask saved under the same numeric tournament id.
			return repository.getTournamentActivities(Integer.parseInt(torneoId));
		}

		@Override
		protected void onPostExecute(ArrayList<ActividadItem> actividades) {
			if (actividades != null && actividades.size() > 0) {
				adapter.addItems(actividades);
				showList();
			} else {
				showEmpty();
			}

			// The refresh runs only when the network is reachable. Offline, the stored list or the
			// empty view set above stays on screen.
			if (AppBellarel.getInstance().isNetworkAvailable())
				new CargarActividadesTask().execute();
		}
	}

	private class CargarActividadesTask extends BackgroundTask<String, Void, ArrayList<ActividadItem>> {
		/**
		 * The params are unused because the request reads the torneoId field. execute() with or
		 * without an argument behaves the same.
		 */
		private final ApiRequest request = new ApiRequest("torneo/actividades");

		@Override
		protected void onPreExecute() {
			// With guardaTorneo the stored list stays visible during the refresh, so the loading
			// view appears only for network-only feeds.
			if (!guardaTorneo) {
				sinActividadesView.setVisibility(View.GONE);
				contenidoView.setVisibility(View.GONE);
				cargandoView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected ArrayList<ActividadItem> doInBackground(String... params) {
			// Any exception, including parseInt failing on a non-numeric torneoId, is caught below
			// and becomes a null result.
			try {
				request.addParam("torneo", torneoId);
				// Offset 0 always asks for the first page, so each run restarts the feed from the
				// top.
				request.addParam("desde", 0);
				request.addParam("publicaciones", 1);
				String json = request.send(5);
				return ServiceParser.parseTournamentActivities(json, Integer.parseInt(torneoId));
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<ActividadItem> actividades) {
			cargandoView.setVisibility(View.GONE);
			contenidoView.setVisibility(View.VISIBLE);
			// A failed refresh keeps any stored items listed. Otherwise a null or empty result ends
			// in showEmpty.
			if (actividades != null && actividades.size() > 0) {
				// A fresh adapter drops the stored items before the network page is added, so the
				// result replaces the stored list rather than appending to it. The click listener
				// reads listView.getAdapter(), so it follows this swap.
				adapter = new ActivityFeedAdapter(activity, new ArrayList<ActividadItem>(), 1);
				listView.setAdapter(adapter);
				adapter.addItems(actividades);
				showList();

				if (guardaTorneo) new GuardarActividadesTask().execute();

				// A full page of 10 means more may follow
				if (actividades.size() == 10) {
					listView.setOnScrollListener(new EndlessScrollListener() {
						@Override
						public void onLoadMore(int page, int totalItemsCount) {
							loadMore(page);
						}
					});
				} else {
					// A first page shorter than 10 means there is nothing more to fetch, so any
					// scroll listener set by an earlier run is removed.
					listView.setOnScrollListener(null);
					adapter.setLoadingEnabled(true);
				}

			} else if (actividades != null || adapter.getItems().isEmpty())
				showEmpty();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			try {
				// Screen tracking is skipped when AppLog.debug is set or before onCreate has set
				// activity. Any exception from the analytics calls is swallowed.
				if (!AppLog.debug && activity != null) {
					Analytics.init();
					Analytics.trackScreen("Tournament Timeline");
				}
			} catch (Exception ig) {
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * The page number is ignored. CargarMasActividadesTask takes its offset from the adapter size
	 * instead.
	 */
	public void loadMore(int siguientes) {
		new CargarMasActividadesTask().execute();
	}

	private class CargarMasActividadesTask extends BackgroundTask<String, Void, ArrayList<ActividadItem>> {
		private final ApiRequest request = new ApiRequest("torneo/actividades");

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected ArrayList<ActividadItem> doInBackground(String... params) {
			try {
				request.addParam("torneo", torneoId);
				// The offset is the number of items already listed. For example, after a first
				// page of 10 the request asks from 10, and after one more full page it asks from
				// 20.
				request.addParam("desde", adapter.getItems().size());
				request.addParam("publicaciones", 1);
				String json = request.send(5);
				return ServiceParser.parseTournamentActivities(json, Integer.parseInt(torneoId));
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<ActividadItem> actividades) {
			// Pages are appended whatever their size. Only an empty or failed page ends paging, by
			// removing the scroll listener.
			if (actividades != null && actividades.size() > 0)
				adapter.addItems(actividades);
			else {
				listView.setOnScrollListener(null);
				adapter.setLoadingEnabled(true);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * showList and showEmpty only switch between the list and the empty view. The loading and
	 * content containers are handled by CargarActividadesTask.
	 */
	public void showList() {
		listView.setVisibility(View.VISIBLE);
		sinActividadesView.setVisibility(View.GONE);
	}

	public void showEmpty() {
		listView.setVisibility(View.GONE);
		sinActividadesView.setVisibility(View.VISIBLE);
	}

}
