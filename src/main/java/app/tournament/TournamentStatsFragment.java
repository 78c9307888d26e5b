package app.tournament;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bellarel.app.AppBellarel;
import com.bellarel.app.PerfilJugador;
import com.bellarel.app.R;
import com.bellarel.app.Splash;
import com.bellarel.app.TorneoEstadisticasGrupo;

import app.adapters.GroupAdapter;
import app.adapters.PlayerStatsAdapter;
import app.api.ServiceParser;
import app.storage.AppDatabase;
import analytics.Analytics;
import model.Group;
import model.IncidentType;
import model.Player;
import request.ApiRequest;
import task.BackgroundTask;
import task.EndlessScrollListener;
import util.AppLog;

import java.util.ArrayList;

/**
 * Shows player statistics for the tournament given in the arguments. With exactly one group, it
 * lists players for the incident type picked in the spinner, loading them from the network in
 * pages and, when saveTournament is set, first from the repository. With any other group count, it
 * lists the groups instead, and each tap opens TorneoEstadisticasGrupo.
 */
public final class TournamentStatsFragment extends Fragment
{
    private LinearLayout loadingIndicator;

    private ListView statsList;

    private PlayerStatsAdapter statsAdapter;

    private Spinner typeSpinner;

    private LinearLayout noPlayersBlock;

    private LinearLayout spinnerBlock;

    /**
     * Players currently in the list, in the same order as the adapter's player rows. Item clicks
     * index into it by position, LoadMoreStatsTask uses its size as the paging offset, and
     * SaveStatsTask copies it.
     */
    private ArrayList<Player> stats;

    /**
     * Incident types in spinner order, so a spinner position is also an index into this list when
     * picking the tipo_incidencia_id to request.
     */
    private ArrayList<IncidentType> incidentTypes;

    /**
     * Starts at 0 and changes only when a touched spinner selection starts a network reload.
     * LoadMoreStatsTask and LoadStatsTask read it to pick the incident type id.
     */
    private int selectedTypeIndex;

    /**
     * When true, cached rows are shown first from the repository, and a successful network load is
     * written back through SaveStatsTask.
     */
    private boolean saveTournament;

    /**
     * Set after the first non-null network response, so later visibility changes do not start
     * another initial load.
     */
    private boolean loaded;

    private AppDatabase repository;

    private FragmentActivity activity;

    /**
     * Id of the tournament's only group, taken from getGroups; the repository reads and writes use
     * it together with the tournament id as the key.
     */
    private int competitionId;

    private LinearLayout content;

    /**
     * Lets onItemSelected tell a user's choice from selection events the Spinner fires without a
     * touch, such as after setAdapter. Those untouched events are ignored.
     */
    private boolean spinnerTouched;

    private View rootView;

    private RelativeLayout noStatsContainer;

    /**
     * Kept as a string and parsed with Integer.parseInt wherever a number is needed; null sends
     * the user to Splash in onCreateView.
     */
    private String tournamentId;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The activity is cached here because listeners and tasks use it as their Context later.
        activity = getActivity();

        // The arguments bundle must be set. Both keys are optional: a missing id_torneo leaves
        // tournamentId null, and a missing guarda_torneo leaves saveTournament false.
        Bundle args = getArguments();

        if (args.containsKey("id_torneo"))
        {
            tournamentId = args.getString("id_torneo");
        }

        if (args.containsKey("guarda_torneo"))
        {
            saveTournament = args.getBoolean("guarda_torneo");
        }

        // The repository is used only by LoadStatsTask and SaveStatsTask.
        repository = AppDatabase.getInstance(activity);

    }

    @Override
    public View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer, final Bundle bundle)
    {

        rootView = pInflater.inflate(R.layout.fragment_torneo_estadisticas, pContainer, false);

        loadingIndicator = (LinearLayout) rootView.findViewById(R.id.cargando);
        noPlayersBlock = (LinearLayout) rootView.findViewById(R.id.sin_jugadores);
        spinnerBlock = (LinearLayout) rootView.findViewById(R.id.bloque_spinner);
        statsList = (ListView) rootView.findViewById(R.id.listado_estadisticas_torneo);
        typeSpinner = (Spinner) rootView.findViewById(R.id.listado_tipos_estadisticas);
        content = (LinearLayout) rootView.findViewById(R.id.contenido);
        noStatsContainer = (RelativeLayout) rootView.findViewById(R.id.contenedor_noestadisticas);

        // Without a tournament id, the fragment restarts the app at Splash and finishes the host
        // activity. The inflated view is still returned.
        if (tournamentId == null)
        {
            startActivity(new Intent(activity, Splash.class));
            activity.finish();
        }
        else
        {
            // A single group gets the player-statistics mode; zero or several groups fall to the
            // group list below.
            if (AppBellarel.getInstance().getGroupCount(Integer.parseInt(tournamentId)) == 1)
            {
                competitionId = AppBellarel.getInstance().getGroups(Integer.parseInt(tournamentId)).get(0).getId();

                statsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
                    {
                        // Only Player rows open a profile; any other row the adapter returns is
                        // ignored.
                        Object itemAtPosition = statsList.getAdapter().getItem(position);

                        if (itemAtPosition instanceof Player)
                        {
                            Bundle bundle = new Bundle();
                            // The id is read from stats at the clicked position, which works
                            // because stats and the adapter grow through matching addAll and
                            // addPlayers calls.
                            bundle.putInt("id", stats.get(position).getId());
                            Intent myIntent = new Intent(activity, PerfilJugador.class);
                            myIntent.putExtras(bundle);
                            startActivity(myIntent);
                        }
                    }
                });

                // Any press or release marks the spinner as touched. Returning false lets the
                // Spinner still handle the touch and open its dropdown.
                typeSpinner.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(final View v, final MotionEvent event)
                    {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            spinnerTouched = true;
                        }
                        else if (event.getAction() == MotionEvent.ACTION_UP)
                        {
                            spinnerTouched = true;
                        }
                        return false;
                    }
                });

                typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {

                    @Override
                    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
                    {
                        // Only a selection that follows a touch reloads data; programmatic
                        // selections pass through doing nothing.
                        if (spinnerTouched)
                        {
                            if (incidentTypes != null)
                            {
                                // Offline, the no-stats panel is shown and selectedTypeIndex keeps
                                // its old value, so paging stays on the previous type.
                                if (AppBellarel.getInstance().isNetworkAvailable())
                                {
                                    selectedTypeIndex = position;

                                    // The position is passed as a string and parsed back in
                                    // LoadStatsByTypeTask.doInBackground.
                                    new LoadStatsByTypeTask().execute(selectedTypeIndex + "");
                                }
                                else
                                {
                                    showNoStats();
                                }
                            }

                            // The flag is cleared on every touched selection, even when
                            // incidentTypes is still null, so the next untouched event is ignored.
                            spinnerTouched = false;
                        }

                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> parent)
                    {

                    }
                });

                // With saving on, cached rows are shown right away; the network load starts later
                // from setUserVisibleHint.
                if (saveTournament)
                {
                    new LoadStatsTask().execute();
                }
            }
            else
            {
                // Si el torneo tiene varias divisiones
                content.setVisibility(View.VISIBLE);
                // In group mode the list holds groups, so there is no incident-type choice and no
                // endless paging.
                spinnerBlock.setVisibility(View.GONE);
                statsList.setOnScrollListener(null);

                statsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
                    {
                        Object itemAtPosition = statsList.getAdapter().getItem(position);

                        if (itemAtPosition instanceof Group)
                        {
                            // The group's id goes as the string "idg", together with the
                            // tournament arguments, so the group screen can do its own loading and
                            // saving.
                            Group g = (Group) statsList.getAdapter().getItem(position);

                            if (g != null)
                            {
                                Bundle bundle = new Bundle();
                                bundle.putString("idg", g.getId() + "");
                                bundle.putString("titulo", g.getTitle());
                                bundle.putString("id_torneo", tournamentId);
                                bundle.putBoolean("guarda_torneo", saveTournament);
                                bundle.putInt("tipo_competicion", g.getCompetitionType());

                                Intent myIntent = new Intent(activity, TorneoEstadisticasGrupo.class);
                                myIntent.putExtras(bundle);
                                startActivity(myIntent);
                            }
                        }
                    }
                });

                // Se carga el listado de ligas
                ArrayList<Group> grupos = AppBellarel.getInstance().getGroups(Integer.parseInt(tournamentId));

                // A null or empty group list shows the no-stats panel instead of the list.
                if (grupos != null && grupos.size() > 0)
                {
                    // The groups are copied so the extra first row is inserted only into this
                    // list.
                    ArrayList<Group> gruposAux = new ArrayList<Group>(grupos);

                    // A first row with id 0 and the toda_competicion title is prepended. For
                    // example, 3 groups give 4 rows, and tapping row 0 opens
                    // TorneoEstadisticasGrupo with idg "0".
                    Group c = new Group();
                    c.setId(0);
                    c.setTitle(activity.getString(R.string.toda_competicion));
                    gruposAux.add(0, c);

                    if (gruposAux.size() > 0)
                    {
                        statsList.setVisibility(View.VISIBLE);
                        noStatsContainer.setVisibility(View.GONE);

                        GroupAdapter groupAdapter = new GroupAdapter(activity, gruposAux);

                        statsList.setAdapter(groupAdapter);
                    }
                    else
                    {
                        noStatsContainer.setVisibility(View.VISIBLE);
                        content.setVisibility(View.GONE);
                    }
                }
                else
                {
                    noStatsContainer.setVisibility(View.VISIBLE);
                    content.setVisibility(View.GONE);
                }
            }
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // The first time the page becomes visible in single-group mode, the initial network load
        // starts. Because loaded is set only after a non-null response, a failed or offline
        // attempt is retried on the next visibility change.
        if (isVisibleToUser && !loaded && AppBellarel.getInstance().getGroupCount(Integer.parseInt(tournamentId)) == 1)
        {
            competitionId = AppBellarel.getInstance().getGroups(Integer.parseInt(tournamentId)).get(0).getId();

            if (AppBellarel.getInstance().isNetworkAvailable())
            {
                new LoadInitialStatsTask().execute();
            }
        }

        // Analytics failures are swallowed so they cannot break the visibility change. A screen
        // view is tracked only when AppLog.debug is off and the fragment has an activity.
        try

        {
            if (isVisibleToUser && !AppLog.debug && this.activity != null)
            {
                Analytics.init();
                Analytics.trackScreen("Tournament Statistics");
            }
        } catch (Exception e)
        {

        }
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The page number is not used; LoadMoreStatsTask takes its offset from stats.size().
     */
    public void loadMoreStats(final int page)
    {
        new LoadMoreStatsTask().execute();
    }

    /**
     * Hides the whole content block, spinner included, and shows the no-stats panel.
     */
    public void showNoStats()
    {
        content.setVisibility(View.GONE);
        noStatsContainer.setVisibility(View.VISIBLE);
    }

    // PRIVATE TASKS

    private class LoadInitialStatsTask extends BackgroundTask<String, Void, ArrayList<Object>>
    {
        /**
         * The first request for the tournament, sent without an incident type. The response is
         * parsed into a list whose index 0 holds players and index 1 holds incident types.
         */
        private final ApiRequest request;


        private LoadInitialStatsTask()
        {
            this.request = new ApiRequest("torneo/estadisticas");
        }

        @Override
        protected void onPreExecute()
        {
            // When saving, the cached rows from LoadStatsTask stay on screen instead of a loading
            // view.
            if (!saveTournament)
            {
                content.setVisibility(View.GONE);
                noPlayersBlock.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected ArrayList<Object> doInBackground(String... params)
        {
            try
            {
                request.addParam("torneo_id", tournamentId);

                return ServiceParser.parseTournamentPlayers(request.send(), Integer.parseInt(tournamentId));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                // Any failure yields null, which onPostExecute shows as the no-stats panel.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Object> array)
        {
            loadingIndicator.setVisibility(View.GONE);
            noStatsContainer.setVisibility(View.GONE);
            noPlayersBlock.setVisibility(View.GONE);

            if (array != null)
            {
                statsList.setVisibility(View.VISIBLE);
                content.setVisibility(View.VISIBLE);

                // Marked loaded once a response parses, even if the lists below turn out empty.
                loaded = true;

                // Both players and incident types must be non-empty; otherwise only the no-stats
                // panel is shown.
                if (array.get(0) != null && array.get(1) != null && ((ArrayList<Player>) array.get(0)).size() > 0 && ((ArrayList<IncidentType>) array.get(1)).size() > 0)
                {
                    stats = new ArrayList<>((ArrayList<Player>) array.get(0));

                    incidentTypes = new ArrayList<>((ArrayList<IncidentType>) array.get(1));

                    if (incidentTypes != null && incidentTypes.size() > 0)
                    {
                        ArrayList<String> stringArray = new ArrayList<>();
                        for (IncidentType incidentType : incidentTypes)
                        {
                            stringArray.add(incidentType.getName());
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.textview_spinner_blanco, stringArray);

                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        typeSpinner.setAdapter(adapter);

                        if (stats != null)
                        {
                            // The adapter is keyed on the first type's id because the spinner
                            // starts at position 0.
                            statsAdapter = new PlayerStatsAdapter(activity, new ArrayList<>(), incidentTypes.get(0).getId());

                            statsList.setAdapter(statsAdapter);

                            statsAdapter.addPlayers(stats);
                            statsAdapter.notifyDataSetChanged();

                            // Fewer than 30 rows is treated as the last page. For example, 12
                            // players get setLoadingEnabled(true), the same call made when a later
                            // page comes back empty.
                            if (stats.size() < 30 && statsList.getAdapter() != null)
                            {
                                statsAdapter.setLoadingEnabled(true);
                                statsAdapter.notifyDataSetChanged();
                            }
                        }
                        else
                        {
                            statsList.setVisibility(View.GONE);
                            noPlayersBlock.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        showNoStats();
                    }

                    // Saves the fresh rows under tournamentId and competitionId, the same key
                    // LoadStatsTask reads back.
                    if (saveTournament)
                    {
                        new SaveStatsTask().execute();
                    }

                    // Si hay más resultados se permite el scroll, si no, se pone el footer de sin más resultados
                    if (stats.size() >= 30)
                    {
                        // A full page of 30 or more rows turns on endless scrolling, which calls
                        // loadMoreStats.
                        statsList.setOnScrollListener(new EndlessScrollListener()
                        {
                            @Override
                            public void onLoadMore(final int page, final int totalItemsCount)
                            {
                                loadMoreStats(page);
                            }
                        });
                    }
                    else
                    {
                        statsList.setOnScrollListener(null);
                        statsAdapter.setLoadingEnabled(true);
                        statsAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    noStatsContainer.setVisibility(View.VISIBLE);
                }

            }
            else
            {
                noStatsContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private class LoadStatsByTypeTask extends BackgroundTask<String, Void, ArrayList<Object>>
    {

        /**
         * Set in doInBackground and read in onPostExecute, so the adapter is keyed on the type
         * that was actually requested.
         */
        int typeIndex;

        private final ApiRequest request;

        private LoadStatsByTypeTask()
        {
            this.request = new ApiRequest("torneo/estadisticas");
        }

        @Override
        protected void onPreExecute()
        {
            loadingIndicator.setVisibility(View.VISIBLE);
            statsList.setVisibility(View.GONE);
            noPlayersBlock.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<Object> doInBackground(String... params)
        {
            try
            {
                typeIndex = Integer.parseInt(params[0]);

                request.addParam("torneo_id", tournamentId);
                // The spinner position is mapped to the incident type id through incidentTypes.
                request.addParam("tipo_incidencia_id", incidentTypes.get(typeIndex).getId() + "");

                return ServiceParser.parseTournamentPlayers(request.send(), Integer.parseInt(tournamentId));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> array)
        {
            statsList.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.GONE);

            if (array != null)
            {
                // Only the player list is used; the incident types and spinner entries from the
                // first load stay as they are.
                stats = new ArrayList<>((ArrayList<Player>) array.get(0));

                if (stats != null && stats.size() > 0)
                {
                    // A new adapter replaces the old one, so rows of the previous type are dropped
                    // and paging restarts from this first page.
                    statsAdapter = new PlayerStatsAdapter(activity, new ArrayList<>(), incidentTypes.get(typeIndex).getId());

                    statsList.setAdapter(statsAdapter);

                    statsAdapter.addPlayers(stats);

                    // Si hay más resultados se permite el scroll, si no, se pone el footer de sin más resultados
                    if (stats.size() >= 30)
                    {
                        statsList.setOnScrollListener(new EndlessScrollListener()
                        {
                            @Override
                            public void onLoadMore(final int page, final int totalItemsCount)
                            {
                                loadMoreStats(page);
                            }
                        });
                    }
                    else
                    {
                        statsList.setOnScrollListener(null);
                        statsAdapter.setLoadingEnabled(true);
                        statsAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    // An empty result and a failed request both show the no-players block in place
                    // of the list.
                    statsList.setVisibility(View.GONE);
                    noPlayersBlock.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                statsList.setVisibility(View.GONE);
                noPlayersBlock.setVisibility(View.VISIBLE);
            }
        }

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
        protected ArrayList<Object> doInBackground(String... params)
        {
            try
            {
                request.addParam("torneo_id", tournamentId);
                // Uses the type last chosen through the spinner, or the first type if none was
                // chosen.
                request.addParam("tipo_incidencia_id", incidentTypes.get(selectedTypeIndex).getId() + "");
                // The offset is the count already shown. For example, after one full page of 30,
                // desde is 30 and the next rows start after them.
                request.addParam("desde", stats.size());

                return ServiceParser.parseTournamentPlayers(request.send(), Integer.parseInt(tournamentId));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Object> array)
        {
            // A non-empty page is appended to both stats and the adapter so click positions keep
            // matching.
            if (array != null && ((ArrayList<Player>) array.get(0)) != null && ((ArrayList<Player>) array.get(0)).size() > 0)
            {
                stats.addAll(((ArrayList<Player>) array.get(0)));

                statsAdapter.addPlayers((ArrayList<Player>) array.get(0));
                statsAdapter.notifyDataSetChanged();
            }
            else
            {
                // An empty page or a failed request ends paging.
                statsAdapter.setLoadingEnabled(true);

                // Se notifica el cambio para que se oculte el botón de cargar más
                statsAdapter.notifyDataSetChanged();
            }
        }
    }

    private class LoadStatsTask extends BackgroundTask<Void, Void, ArrayList<Object>>
    {
        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected ArrayList<Object> doInBackground(Void... params)
        {
            // Reads the cached players and incident types for this tournament. The locals shadow
            // the fields until onPostExecute copies them over.
            ArrayList<Player> stats = repository.getPlayers(Integer.parseInt(tournamentId), competitionId);

            ArrayList<IncidentType> incidentTypes = repository.getIncidentTypes(Integer.parseInt(tournamentId));

            ArrayList<Object> result = new ArrayList<>();

            result.add(stats);
            result.add(incidentTypes);

            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> params)
        {
            if (params != null)
            {
                content.setVisibility(View.VISIBLE);

                stats = new ArrayList<>((ArrayList<Player>) params.get(0));

                incidentTypes = new ArrayList<>((ArrayList<IncidentType>) params.get(1));

                if (incidentTypes != null && incidentTypes.size() > 0)
                {
                    ArrayList<String> stringArray = new ArrayList<>();

                    for (IncidentType statType : incidentTypes)
                    {
                        stringArray.add(statType.getName());
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.textview_spinner_blanco, stringArray);

                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    typeSpinner.setAdapter(adapter);

                    if (stats != null)
                    {
                        // selectedTypeIndex is 0 at this point unless the spinner was already
                        // used, so the first cached type normally keys the adapter.
                        statsAdapter = new PlayerStatsAdapter(activity, new ArrayList<>(), incidentTypes.get(selectedTypeIndex).getId());

                        statsList.setAdapter(statsAdapter);

                        statsAdapter.addPlayers(stats);

                        if (stats.size() < 30 && statsList.getAdapter() != null)
                        {
                            statsAdapter.setLoadingEnabled(true);
                            statsAdapter.notifyDataSetChanged();
                        }

                        // Offline, the list is marked as ending here and a no-connection toast is
                        // shown.
                        if (!AppBellarel.getInstance().isNetworkAvailable())
                        {
                            statsAdapter.setLoadingEnabled(true);
                            statsAdapter.notifyDataSetChanged();

                            Toast.makeText(activity, R.string.noconex, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        statsList.setVisibility(View.GONE);
                        noPlayersBlock.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    showNoStats();
                }

            }
        }
    }

    /**
     * Writes the last network load to the repository under the tournament id and competitionId.
     */
    private class SaveStatsTask extends BackgroundTask<Void, Void, Void>
    {
        // Copied when the task is created, so the list saved is the one this load fetched.
        private final ArrayList<Player> statsToSave = stats != null ? new ArrayList<>(stats) : null;

        @Override
        protected Void doInBackground(Void... params)
        {
            // Empty or null player lists are not written, so an earlier cache is not replaced by
            // nothing.
            if (statsToSave != null && statsToSave.size() > 0)
            {
                repository.savePlayers(statsToSave, Integer.parseInt(tournamentId), competitionId);
            }

            // Unlike the players, the incident types are read from the field when the task runs,
            // not when it is created.
            if (incidentTypes != null && incidentTypes.size() > 0)
            {
                repository.saveIncidentTypes(incidentTypes, Integer.parseInt(tournamentId));
            }

            return null;
        }
    }


}
