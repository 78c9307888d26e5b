/*
 * Shows a tournament's teams tab, driven by the "id_torneo" and "guarda_torneo" arguments read in
 * onCreate. When the tournament has exactly one group, the list holds that group's teams: they are
 * fetched from the "torneo/equipos_grupo" service the first time the tab becomes visible with a
 * network connection. When saving is enabled, teams cached in the local database are shown first
 * and fetched teams are written back. Otherwise the list holds the groups, and tapping one opens
 * the group screen. The tasks share the teams, groupId and groupLoaded fields, and rely on
 * onCreateView having set the views and groupId before they run.
 */
package app.tournament;

import android.app.Activity;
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

import com.bellarel.app.AppBellarel;
import com.bellarel.app.PerfilJugador;
import com.bellarel.app.R;
import com.bellarel.app.Splash;
import com.bellarel.app.TorneoEquiposDetalle;
import com.bellarel.app.TorneoEquiposGrupo;

import app.adapters.EquipoAdapter;
import app.adapters.GroupAdapter;
import analytics.Analytics;
import app.api.ServiceParser;
import model.Group;
import model.Team;
import request.ApiRequest;
import app.storage.AppDatabase;
import task.BackgroundTask;
import util.AppLog;

import java.util.ArrayList;

/**
 * 
 * Clase Equipos de Torneo
 *
 */
public final class TournamentTeamsFragment extends Fragment {

	/**
	 * The tournament this tab was opened for, from the "id_torneo" argument.
	 */
	private String tournamentId = null;
	/**
	 * Value of "guarda_torneo". When true, cached teams are shown on view creation, the loading
	 * spinner is skipped during the fetch, and fetched teams are saved.
	 */
	private boolean saveTournament = false;

	private Activity activity;
	private View rootView;

	private LinearLayout loadingLayout;
	private LinearLayout contentLayout;
	private ListView listView;
	private RelativeLayout emptyLayout;
	
	/**
	 * The team list currently in the adapter. SaveTeamsTask reads it, and it decides whether a
	 * failed fetch keeps an already shown list.
	 */
	private ArrayList<Team> teams;
	private AppDatabase dbHelper;
	/**
	 * Id of the tournament's only group, used as the request parameter and the database key. It is
	 * set both in onCreateView and in setUserVisibleHint.
	 */
	private int groupId;
	/**
	 * Becomes true once the first fetch finishes, even a failed one, so later visibility changes
	 * do not fetch again.
	 */
	private boolean groupLoaded;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		Bundle args = getArguments();
		if(args.containsKey("guarda_torneo"))
			saveTournament = args.getBoolean("guarda_torneo");
		if(args.containsKey("id_torneo"))
			tournamentId = args.getString("id_torneo");
		dbHelper = AppDatabase.getInstance(activity);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_torneo_equipos, container, false);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.cargando);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.contenido);
		listView = (ListView) rootView.findViewById(R.id.listado_torneos_equipos);
		emptyLayout = (RelativeLayout) rootView.findViewById(R.id.contenedor_sin_equipos);
		// Without a tournament id the tab cannot show anything, so the app restarts from Splash
		// and this activity closes.
		if(tournamentId == null) {
			startActivity(new Intent(activity, Splash.class));
			activity.finish();
		}else if(AppBellarel.getInstance().getGroupCount(Integer.parseInt(tournamentId)) == 1){
			listView.setOnScrollListener(null);
			final Group group = AppBellarel.getInstance().getGroups(Integer.parseInt(tournamentId)).get(0);
			groupId = group.getId();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Competition type 2 opens the team detail screen. Type 1 opens the profile of
					// the team's player id. Any other type ignores the tap.
					if(group.getCompetitionType() == 2){
						if(listView.getAdapter().getItem(position) instanceof Team){
							Team equipo = (Team)listView.getAdapter().getItem(position);
							if(equipo != null){
								Bundle args = new Bundle();
								args.putInt("ide", equipo.getId());
								args.putString("idt",  "" + tournamentId);
								Intent intent = new Intent(activity,TorneoEquiposDetalle.class);
								intent.putExtras(args);
								startActivity(intent);
							}
						}
					}else if(group.getCompetitionType() == 1){
						if(listView.getAdapter().getItem(position) instanceof Team){
							Team team = (Team)listView.getAdapter().getItem(position);
							if(team != null){
								Bundle args = new Bundle();
								args.putInt("id", team.getPlayerId());
								args.putInt("id_torneo", Integer.parseInt(tournamentId));
								Intent intent = new Intent(activity, PerfilJugador.class);
								intent.putExtras(args);
								startActivity(intent);
							}
						}
					}
				}
			});
			// The cached rows appear at once, and the network fetch started from
			// setUserVisibleHint later replaces them.
			if(saveTournament)
				new LoadTeamsTask().execute();
		}else{
			// Zero or several groups: the list shows groups, or the empty layout when there are
			// none.
			listView.setOnScrollListener(null);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(listView.getAdapter().getItem(position) instanceof Group){
						Group group = (Group)listView.getAdapter().getItem(position);
						if(group != null){
							Bundle args = new Bundle();
							args.putString("idg", "" + group.getId());
							args.putString("titulo", group.getTitle());
							args.putString("id_torneo", tournamentId);
							// The saving flag is passed on so the group screen can apply the same
							// cache behaviour.
							args.putBoolean("guarda_torneo", saveTournament);
							args.putInt("tipo_competicion", group.getCompetitionType());
							Intent intent = new Intent(activity,TorneoEquiposGrupo.class);
							intent.putExtras(args);
							startActivity(intent);
						}
					}
				}
			});
			ArrayList<Group> groups = AppBellarel.getInstance().getGroups(Integer.parseInt(tournamentId));
			if(groups != null && groups.size()>0){
				emptyLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				GroupAdapter adapter = new GroupAdapter(activity, groups);
				listView.setAdapter(adapter);
			}else{
				emptyLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The fetch is limited to single-group tournaments and, through groupLoaded, to the first
		// visible moment. Without a network connection, no fetch runs and groupLoaded stays false,
		// so it is tried again on the next visibility.
		if(isVisibleToUser && !groupLoaded && AppBellarel.getInstance().getGroupCount(Integer.parseInt(tournamentId)) == 1){
			groupId = AppBellarel.getInstance().getGroups(Integer.parseInt(tournamentId)).get(0).getId();
			if(AppBellarel.getInstance().isNetworkAvailable()) {
				new LoadGroupTeamsTask().execute();
			}
		}
		// Any analytics exception is swallowed so tracking cannot break the tab.
		try{
			if(isVisibleToUser && !AppLog.debug && activity != null){
				Analytics.init();
				Analytics.trackScreen("Tournament Teams");
			}
		}catch (Exception e) {}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 
	 * Asincronización para obtener equipos de torneo desde web service
	 *
	 */
	private class LoadGroupTeamsTask extends BackgroundTask<String, Void, ArrayList<Team>> {
		
		private final ApiRequest request;
		
		LoadGroupTeamsTask(){
			request = new ApiRequest("torneo/equipos_grupo");
		}

		@Override
		protected void onPreExecute() {
			// With saving on, cached teams are already on screen, so the list is not hidden behind
			// the spinner.
			if(!saveTournament){
				contentLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected ArrayList<Team> doInBackground(String... arg0) {
			try{
				request.addParam("grupo_id", groupId);
				String response = request.send(5);
				return ServiceParser.parseTeams(response);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<Team> teamsData) {
			loadingLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			// Set before checking the result, so a failed fetch is not retried on later
			// visibility.
			groupLoaded = true;
			if(teamsData != null && teamsData.size()>0){
				emptyLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				teams = teamsData;
				EquipoAdapter adapter = new EquipoAdapter(activity, teams);
				listView.setAdapter(adapter);
				if(saveTournament)
					new SaveTeamsTask().execute();
			}else if(teamsData != null || teams == null){
				emptyLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
	}

	/***
	 * 
	 * Asincronización para guardar equipos del torneo en la base de datos
	 * 
	 */
	private class SaveTeamsTask extends BackgroundTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			// Reads the shared teams field, which holds the list just set by LoadGroupTeamsTask.
			if(teams != null && teams.size()>0){
				dbHelper.saveTeams(teams,
						Integer.parseInt(tournamentId), groupId);
			}
			return null;
		}
	}

	/***
	 * 
	 * Asincronización para cargar los equipos del torneo almacenados en la base de datos
	 *
	 */
	private class LoadTeamsTask extends BackgroundTask<Void, Void, ArrayList<Team>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<Team> doInBackground(Void... arg0) {
			// The rows are keyed by tournament and by the groupId set in onCreateView before this
			// task starts.
			return dbHelper.getTeams(
					Integer.parseInt(tournamentId), groupId);
		}

		@Override
		protected void onPostExecute(ArrayList<Team> data) {
			// A null or empty cache shows the empty layout until the network result arrives.
			if(data != null && data.size()>0){
				emptyLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				teams = data;
				EquipoAdapter adapter = new EquipoAdapter(activity, teams);
				listView.setAdapter(adapter);
			}else{
				emptyLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
	}
}
