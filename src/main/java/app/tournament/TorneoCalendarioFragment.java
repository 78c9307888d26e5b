/*
 * Shows a tournament's calendar. When the app-wide cache holds exactly one group for the
 * tournament, it lists that group's rounds; otherwise it lists the groups and opens a per-group
 * calendar screen on tap. In the single-group case, stored rounds load while the view is created
 * if "guarda_torneo" is set. The network fetch of rounds waits until setUserVisibleHint reports
 * the tab visible and the network is reachable. A successful fetch replaces the list, keeps the
 * rounds in the shared jornadas field and, with the flag, saves them under the tournament and
 * group ids. grupoId must be assigned before any round task runs, because each one reads it from
 * the field.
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
import com.bellarel.app.R;
import com.bellarel.app.Splash;
import com.bellarel.app.TorneoCalendarioGrupo;
import com.bellarel.app.TorneoJornadaDetalle;

import java.util.ArrayList;

import app.adapters.CalendarioAdapter;
import app.adapters.GroupAdapter;
import app.api.ServiceParser;
import model.Group;
import model.JornadaCalendario;
import request.ApiRequest;
import app.storage.AppDatabase;
import analytics.Analytics;
import task.BackgroundTask;
import util.AppLog;

public final class TorneoCalendarioFragment extends Fragment {

	private FragmentActivity activity;
	private View rootView;
	private ListView listView;
	private RelativeLayout sinCalendarioView;
	/**
	 * The tournament this tab was opened for, from the "id_torneo" argument.
	 */
	private String torneoId;
	/**
	 * Id of the single group whose rounds are listed. It is assigned before each round task starts
	 * and is read by all three round tasks.
	 */
	private int grupoId;
	private String torneoNombre;
	private AppDatabase repository;
	private RelativeLayout contenidoView;
	private LinearLayout cargandoView;
	private boolean guardaTorneo;
	/**
	 * The rounds last shown, from storage or the network. GuardarJornadasTask saves this list, and
	 * a failed fetch checks it to decide whether to keep the current screen.
	 */
	private ArrayList<JornadaCalendario> jornadas;
	/**
	 * Set after the first answer from the network, so later visibility changes do not refetch
	 * within this instance; a failed request is retried.
	 */
	private boolean jornadasLoaded;

	public TorneoCalendarioFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		Bundle args = getArguments();
		if (args.containsKey("guarda_torneo")) {
			guardaTorneo = args.getBoolean("guarda_torneo");
		}
		if (args.containsKey("id_torneo")) {
			torneoId = args.getString("id_torneo");
		}
		if (args.containsKey("torneo_nombre")) {
			torneoNombre = args.getString("torneo_nombre");
		}
		repository = AppDatabase.getInstance(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_torneo_calendario, container, false);
		contenidoView = (RelativeLayout) rootView.findViewById(R.id.contenido);
		cargandoView = (LinearLayout) rootView.findViewById(R.id.cargando);

		listView = (ListView) rootView.findViewById(R.id.listado_torneos_calendario);
		sinCalendarioView = (RelativeLayout) rootView.findViewById(R.id.contenedor_sin_calendario);
		// With no tournament id the splash screen opens and the host activity finishes. The view
		// is still returned.
		if (torneoId == null) {
			startActivity(new Intent(activity, Splash.class));
			activity.finish();
		} else if (AppBellarel.getInstance().getGroupCount(Integer.parseInt(torneoId)) == 1) {
			// A single group: list its rounds directly
			final Group g = AppBellarel.getInstance().getGroups(Integer.parseInt(torneoId)).get(0);
			// Kept in the field because CargarJornadasGuardadasTask reads grupoId when it runs.
			grupoId = g.getId();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					if (listView.getAdapter().getItem(position) instanceof JornadaCalendario) {
						JornadaCalendario j = (JornadaCalendario) listView.getAdapter().getItem(position);
						if (j != null) {
							Bundle args = new Bundle();
							args.putInt("idj", j.getId());
							args.putString("idg", "" + j.getGroupId());
							// String concatenation turns a null name or url into the text "null"
							// rather than leaving the extra out.
							args.putString("jornada_nombre", "" + j.getNombre());
							args.putString("torneo_nombre", "" + torneoNombre);
							args.putString("url", "" + j.getUrl());
							args.putString("idt", "" + torneoId);
							// The group and competition types come from the cached single group,
							// not from the tapped round.
							args.putInt("tipo_grupo", g.getGroupType());
							args.putInt("tipo_competicion", g.getCompetitionType());
							args.putBoolean("guarda_torneo", guardaTorneo);
							Intent siguiente = new Intent(activity, TorneoJornadaDetalle.class);
							siguiente.putExtras(args);
							startActivity(siguiente);
						}
					}
				}
			});
			// Only stored rounds load here; the network fetch starts in setUserVisibleHint once it
			// is called with true. Without guardaTorneo the list has no adapter until then.
			if(guardaTorneo)
				new CargarJornadasGuardadasTask().execute();
		} else {
			// Reached for zero or several cached groups. Tapping a group opens its own calendar
			// screen with the same tournament id, name and storage flag.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					if (listView.getAdapter().getItem(position) instanceof Group) {
						Group g = (Group) listView.getAdapter().getItem(position);
						if (g != null) {
							Bundle args = new Bundle();
							args.putString("idg", "" + g.getId());
							args.putInt("tipo_grupo", g.getGroupType());
							args.putString("titulo", g.getTitle());
							args.putInt("tipo_competicion", g.getCompetitionType());
							args.putBoolean("guarda_torneo", guardaTorneo);
							args.putString("id_torneo", "" + torneoId);
							args.putString("torneo_nombre", "" + torneoNombre);
							Intent siguiente = new Intent(activity, TorneoCalendarioGrupo.class);
							siguiente.putExtras(args);
							startActivity(siguiente);
						}
					}
				}
			});

			// The group list comes from the app-wide cache rather than the network, so no loading
			// view is shown on this path.
			ArrayList<Group> grupos = AppBellarel.getInstance().getGroups(Integer.parseInt(torneoId));
			if (grupos != null && grupos.size() > 0) {
				showList();
				GroupAdapter gA = new GroupAdapter(activity, grupos);
				listView.setAdapter(gA);
			} else {
				showEmpty();
			}
		}


		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);


		if (isVisibleToUser) {
			// Offline, nothing is fetched and jornadasLoaded stays false, so the fetch is tried
			// again the next time the tab becomes visible. grupoId is read again from the cache
			// right before the fetch that uses it.
			if (!jornadasLoaded && AppBellarel.getInstance().getGroupCount(Integer.parseInt(torneoId)) == 1) {
				final Group g = AppBellarel.getInstance().getGroups(Integer.parseInt(torneoId)).get(0);
				grupoId = g.getId();
				if (AppBellarel.getInstance().isNetworkAvailable())
					new CargarJornadasTask().execute();
			}
		}

		try {
			if (isVisibleToUser) {
				// Tracking is skipped when AppLog.debug is set or before onCreate has set
				// activity. Exceptions from the analytics calls are swallowed.
				if (!AppLog.debug && activity != null) {
					Analytics.init();
					Analytics.trackScreen("Tournament Calendar");
				}
			}
		} catch (Exception ig) {
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);


	}

	/**
	 * Only switches between the list and the empty view. The loading and content containers are
	 * handled by CargarJornadasTask.
	 */
	public void showList() {
		listView.setVisibility(View.VISIBLE);
		sinCalendarioView.setVisibility(View.GONE);
	}

	public void showEmpty() {
		listView.setVisibility(View.GONE);
		sinCalendarioView.setVisibility(View.VISIBLE);
	}

	private class GuardarJornadasTask extends BackgroundTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... entities) {
			// Only a non-empty list is written, keyed by both tournament id and group id.
			if (jornadas != null && jornadas.size() > 0)
				repository.saveMatchdays(jornadas, Integer.parseInt(torneoId), grupoId);
			return null;
		}
	}

	private class CargarJornadasGuardadasTask extends BackgroundTask<Void, Void, ArrayList<JornadaCalendario>> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected ArrayList<JornadaCalendario> doInBackground(Void... entities) {
			// Reads the rounds saved for the same tournament and group pair.
			return repository.getMatchdays(Integer.parseInt(torneoId), grupoId);
		}

		@Override
		protected void onPostExecute(ArrayList<JornadaCalendario> jornadas) {
			// Stored rounds are also kept in the shared field, so a later failed fetch can leave
			// them on screen.
			if (jornadas != null && jornadas.size() > 0) {
				TorneoCalendarioFragment.this.jornadas = jornadas;
				showList();
				CalendarioAdapter g = new CalendarioAdapter(activity, jornadas);
				listView.setAdapter(g);
			} else {
				showEmpty();
			}
		}
	}

	private class CargarJornadasTask extends BackgroundTask<String, Void, ArrayList<JornadaCalendario>> {
		private final ApiRequest request = new ApiRequest("torneo/jornadas_grupo");

		@Override
		protected void onPreExecute() {
			// With guardaTorneo the stored rounds stay visible during the fetch. Otherwise the
			// content is swapped for the loading view.
			if (!guardaTorneo) {
				contenidoView.setVisibility(View.GONE);
				cargandoView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected ArrayList<JornadaCalendario> doInBackground(String... params) {
			try {
				// Only the group id is sent. The tournament id is not part of this request.
				request.addParam("grupo_id", grupoId);
				String json = request.send(5);
				// Any failure in sending or parsing is caught below and becomes a null result.
				return ServiceParser.parseGroupRounds(json);
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<JornadaCalendario> jornadas) {
			cargandoView.setVisibility(View.GONE);
			contenidoView.setVisibility(View.VISIBLE);

			// Set on any answer, so only a failed request is retried. A failed fetch keeps stored
			// rounds on screen; an empty answer, or a failure with none stored, shows the empty view.
			if (jornadas != null)
				jornadasLoaded = true;
			if (jornadas != null && jornadas.size() > 0) {
				TorneoCalendarioFragment.this.jornadas = jornadas;
				showList();
				CalendarioAdapter g = new CalendarioAdapter(activity, jornadas);
				// A new adapter replaces any stored rounds with the fetched ones rather than
				// merging them.
				listView.setAdapter(g);
				// The save runs only after the fetched list is in the field, since
				// GuardarJornadasTask reads it from there.
				if(guardaTorneo)
					new GuardarJornadasTask().execute();
			} else if (jornadas != null || TorneoCalendarioFragment.this.jornadas == null)
				showEmpty();
		}
	}


}
