/*
 * Lists the teams of one tournament group and opens a team or player screen when a row is tapped.
 * onCreate reads the group, tournament, competition type, title and caching flag from the extras.
 * With caching off, LoadTeamsTask fetches the list from the API. With caching on,
 * LoadSavedTeamsTask first shows the teams stored in AppDatabase and, if the network is available,
 * then runs LoadTeamsTask, whose result replaces the list and is written back through
 * SaveTeamsTask. The tasks share the teams field, which holds the list on screen.
 */
package com.bellarel.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import analytics.Analytics;
import app.adapters.EquipoAdapter;
import app.api.ServiceParser;
import app.storage.AppDatabase;
import model.Team;
import request.ApiRequest;
import task.BackgroundTask;
import util.AppLog;

import java.util.ArrayList;

public class TorneoEquiposGrupo extends AppCompatActivity {

    private ListView listView;
    private LinearLayout contentLayout;
    private LinearLayout loadingLayout;
    private RelativeLayout emptyLayout;
    private TextView emptyMessage;


    private Activity activity;
    private Context context;

    /**
     * Both ids arrive as strings. They go to the API as given and are parsed to int for the
     * database keys and the player screen.
     */
    private String groupId;
    private String tournamentId;
    /**
     * Decides what a row tap opens: 2 opens the team detail, 1 the player profile, and any other
     * value nothing.
     */
    private int competitionType;
    private String title;
    private boolean saveTournament;

    private ArrayList<Team> teams;
    private AppDatabase repository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.torneo_equipos_grupo_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.context = this;
        this.activity = this;
        this.repository = AppDatabase.getInstance(this);

        listView = (ListView) this.findViewById(R.id.listado_elementos_grupo);
        contentLayout = (LinearLayout) this.findViewById(R.id.contenedor);
        loadingLayout = (LinearLayout) this.findViewById(R.id.cargando);
        emptyLayout = (RelativeLayout) this.findViewById(R.id.contenedor_sin_datos);
        emptyMessage = (TextView) this.findViewById(R.id.mensaje_sin_datos);

        // Starts with the content shown and the no-data panel hidden; the load tasks switch these
        // later.
        emptyLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        // GET PARAMS
        try {
            // Missing keys leave their fields at defaults (null, 0, false) and any exception is
            // swallowed, so with no extras the cached path is off and the network load runs.
            Bundle params = this.getIntent().getExtras();
            if (params.containsKey("idg")) groupId = params.getString("idg");
            if (params.containsKey("tipo_competicion")) competitionType = params.getInt("tipo_competicion");
            if (params.containsKey("titulo")) title = params.getString("titulo");
            if (params.containsKey("id_torneo")) tournamentId = params.getString("id_torneo");
            if (params.containsKey("guarda_torneo")) saveTournament = params.getBoolean("guarda_torneo");
        } catch (Exception e) {
            // Nothing
        }

        getSupportActionBar().setTitle(title);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Team competitions open TorneoEquiposDetalle with the team id under "ide" and the
                // tournament id string under "idt", the keys that activity reads.
                if(competitionType == 2){
                    if (TorneoEquiposGrupo.this.listView.getAdapter().getItem(i) instanceof Team) {
                        Team item = (Team)TorneoEquiposGrupo.this.listView.getAdapter().getItem(i);
                        if(item != null){
                            Bundle parametros = new Bundle();
                            parametros.putInt("ide", item.getTeamId());
                            parametros.putString("idt", tournamentId);
                            Intent detalle = new Intent(context, TorneoEquiposDetalle.class);
                            detalle.putExtras(parametros);
                            TorneoEquiposGrupo.this.startActivity(detalle);
                        }
                    }

                }else if(competitionType == 1){
                    // Individual competitions hold one player per row, so the row's player id and
                    // the tournament id, parsed to int, are passed to PerfilJugador.
                    if (TorneoEquiposGrupo.this.listView.getAdapter().getItem(i) instanceof Team) {
                        Team item = (Team)TorneoEquiposGrupo.this.listView.getAdapter().getItem(i);
                        if(item != null){
                            Bundle parametros = new Bundle();
                            parametros.putInt("id", item.getPlayerId());
                            parametros.putInt("id_torneo", Integer.parseInt(tournamentId));
                            Intent detalle = new Intent(activity, PerfilJugador.class);
                            detalle.putExtras(parametros);
                            TorneoEquiposGrupo.this.startActivity(detalle);
                        }
                    }
                }
            }
        });

        // Cached mode shows stored teams before any network call; LoadSavedTeamsTask starts
        // LoadTeamsTask itself when online.
        if(saveTournament){
            new LoadSavedTeamsTask().execute();
        }else{
            new LoadTeamsTask().execute();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // ///////////////////////////////////////////////////////////////
    // Events activity lifecycle
    // ///////////////////////////////////////////////////////////////

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracking is skipped while AppLog.debug is set. onStop reports the same screen code with
        // a null id.
        if (!AppLog.debug)
            Analytics.trackScreen(2, tournamentId);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!AppLog.debug)
            Analytics.trackScreen(2, null);
    }

    // CARGA DE TEAMS
    private class LoadTeamsTask extends BackgroundTask<String, Void, ArrayList<Team>> {
        private final ApiRequest api;

        public LoadTeamsTask() {
            api = new ApiRequest("torneo/equipos_grupo");
        }

        @Override
        protected void onPreExecute() {
            // Hides the list behind the loading panel for the length of the request, even when a
            // cached list is already showing.
            contentLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<Team> doInBackground(String... ids) {
            // Any exception from the send or the parse yields null, which onPostExecute handles
            // like an empty reply.
            try {
                // PREPARE
                api.addParam("grupo_id", groupId);
                String data = this.api.send(5);
                // DOWNLOAD TEAMS
                ArrayList<Team> result = ServiceParser.parseTeams(data);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Team> result) {
            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            // A failed or empty reply shows the no-teams message, unless a list was already
            // filled from the cache, which then stays shown.
            if (result != null && result.size() > 0) {
                // The reply is copied into the teams field, so SaveTeamsTask, started next, stores
                // exactly what is shown.
                teams = new ArrayList<>(result);
                emptyLayout.setVisibility(View.GONE);
                EquipoAdapter adapter = new EquipoAdapter(activity, teams);
                listView.setAdapter(adapter);

                // Only cached mode writes the fresh list back, so the next cached visit starts
                // from this result.
                if(saveTournament){
                    new SaveTeamsTask().execute();
                }

            } else if (teams == null || teams.isEmpty()) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyMessage.setText(getString(R.string.sinequipos_torneo));
                contentLayout.setVisibility(View.GONE);
            }
        }

    }

    // CARGA DE TEAMS
    private class LoadSavedTeamsTask extends BackgroundTask<Void, Void, ArrayList<Team>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ArrayList<Team> doInBackground(Void... params) {
            // Reads the stored teams keyed by the tournament and group ids parsed to int, the same
            // keys SaveTeamsTask writes with.
            ArrayList<Team> result = TorneoEquiposGrupo.this.repository.getTeams(Integer.parseInt(tournamentId), Integer.parseInt(groupId));
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<Team> result) {
            if (result != null && result.size() > 0) {
                teams = new ArrayList<>(result);
                EquipoAdapter adapter = new EquipoAdapter(activity, teams);
                listView.setAdapter(adapter);
            } else {
                // With an empty cache the no-teams panel shows. If the network load then returns
                // teams, its onPostExecute hides the panel again and shows the new list.
                emptyLayout.setVisibility(View.VISIBLE);
                emptyMessage.setText(getString(R.string.sinequipos_torneo));
                contentLayout.setVisibility(View.GONE);
            }

            // The refresh runs after the cache result is shown, whether or not the cache had
            // teams; offline, only the cached view remains.
            if (AppBellarel.getInstance().isNetworkAvailable()){
                new LoadTeamsTask().execute();
            }
        }

    }

    private class SaveTeamsTask extends BackgroundTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Reads the teams field when the task runs, not a copy taken at start, and writes
            // nothing when the field is null or empty.
            if(teams != null && teams.size() > 0){
                TorneoEquiposGrupo.this.repository.saveTeams(teams,Integer.parseInt(tournamentId), Integer.parseInt(groupId));
            }
            return null;
        }
    }

}
