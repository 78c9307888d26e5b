/*
 * Shows the two rosters of one tournament match side by side. onCreate takes the match id from the
 * "id_partido" argument. onCreateView inflates the layout, makes a tap on a player with a nonzero
 * id open that player's profile, and starts PlayersLoadTask, which fetches the "juegos" endpoint
 * for the match. On success showTeams drops, from each roster, the first entry whose team id
 * equals that side's team id. It then pads the shorter side with free-slot entries so both lists
 * match in length and resizes each list with StringUtils.setListHeight. When both sides are empty,
 * the empty layout replaces the content.
 */
package app.tournament;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bellarel.app.AppBellarel;
import com.bellarel.app.PerfilJugador;
import com.bellarel.app.R;

import java.util.ArrayList;

import app.api.ServiceParser;
import app.adapters.ParticipanteAdapter;
import model.Jugador;
import model.Match;
import request.ApiRequest;
import task.BackgroundTask;
import util.AppLog;
import util.StringUtils;

public class TournamentMatchPlayersFragment extends Fragment implements OnClickListener {

    private ScrollView scrollView;
    private View rootView;
    private ListView teamAList;
    private ListView teamBList;
    private TextView team1Name;
    private TextView team2Name;
    private LinearLayout loadingLayout;
    private LinearLayout contentLayout;
    private LinearLayout emptyLayout;
    private int matchId;
    private Match matchDetails;
    private Activity activity;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Bundle.getInt returns 0 when "id_partido" is absent, and that 0 is then sent as
        // juego_id.
        matchId = getArguments().getInt("id_partido");
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_jugadores_partido_torneo,
                container, false);
        loadingLayout = rootView.findViewById(R.id.cargando);
        contentLayout = rootView.findViewById(R.id.contenido);
        team1Name = rootView.findViewById(R.id.nombre_eq1);
        team2Name = rootView.findViewById(R.id.nombre_eq2);
        emptyLayout = rootView.findViewById(R.id.sin_jugadores);
        scrollView = rootView.findViewById(R.id.scrollview);

        teamAList = rootView.findViewById(R.id.listado_equipo_a);
        teamAList.setFocusable(false);
        teamAList.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                Jugador selected = (Jugador) teamAList.getAdapter().getItem(position);
                // The free-slot fillers made by padTeamList have id 0, so tapping a free slot, or
                // any id-0 player, opens nothing.
                if (selected.getId() != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id",selected.getId());
                    Intent intent = new Intent(activity, PerfilJugador.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        teamBList = rootView.findViewById(R.id.listado_equipo_b);
        teamBList.setFocusable(false);
        teamBList.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                Jugador selected = (Jugador) teamBList.getAdapter().getItem(position);
                // Same rule as team A: a filler or any id-0 player is not opened.
                if (selected.getId() != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id",selected.getId());
                    Intent intent = new Intent(activity, PerfilJugador.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        new PlayersLoadTask().execute();

        return rootView;
    }

    @Override
    public void onClick(View v) {

    }

    private class PlayersLoadTask extends BackgroundTask<String, Void, Match> {

        private final ApiRequest request;

        public PlayersLoadTask() {
            request = new ApiRequest("juegos");
        }

        @Override
        protected void onPreExecute() {
            if (contentLayout != null) {
                loadingLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
        }

        @Override
        protected Match doInBackground(String... arg0) {
            try {
                request.addParam("juego_id", matchId);
                return ServiceParser.parseMatch(request.send());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Match result) {
            // Loading is hidden and content shown even when result is null, so a failed load
            // leaves the content area without adapters and with the team names unchanged.
            if (contentLayout != null) {
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
            if (result != null) {
                AppLog.log("JugadoresPartidoTorneoFragment", "carga jugadores");
                // showTeams reads matchDetails, so the field must be assigned before the call.
                matchDetails = result;
                showTeams();
                team1Name.setText(result.getTeam1Name());
                team2Name.setText(result.getTeam2Name());
            }
        }
    }

    // fills team with free-slot entries up to the size of otherTeam
    public ArrayList<Jugador> padTeamList(ArrayList<Jugador> team, ArrayList<Jugador> otherTeam) {
        // team is changed in place as well as returned. For example, with team of size 2 and
        // otherTeam of size 5, three fillers are appended. All three are the same Jugador
        // instance. If team is already as long as otherTeam, nothing is added.
        int teamSize = team.size();
        int otherTeamSize = otherTeam.size();
        AppLog.log("igualarlistado", "l1 " + teamSize + " l2 " + otherTeamSize);
        Jugador j = new Jugador();
        j.setNombre(activity.getString(R.string.plazalibre));
        j.setId(0);

        for (int i = teamSize; i < otherTeamSize; i++) {
            team.add(j);
        }
        // Checked with the sizes from before padding, so the empty layout replaces the content
        // only when both lists were empty. In the second call otherTeam is the already padded
        // first list. Example: sizes 3 and 1 add nothing in the first call; the second call pads
        // team B from 1 to 3 with two fillers.
        if (teamSize==0 && otherTeamSize==0){
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        return team;
    }

    public void showTeams() {
        // The flag makes sure at most one entry per side is removed, the first whose team id
        // matches. Example: team ids [7, 7, 9] with getIdEquipo1 equal to 7 leave [7, 9].
        boolean teamEntrySkipped = false;

        ArrayList<Jugador> team1 = matchDetails.getTeamAList();
        ArrayList<Jugador> team2 = matchDetails.getTeamBList();

        ArrayList<Jugador> unspacedTeam1 = new ArrayList<Jugador>();
        ArrayList<Jugador> unspacedTeam2 = new ArrayList<Jugador>();

        teamAList = rootView.findViewById(R.id.listado_equipo_a);
        teamBList = rootView.findViewById(R.id.listado_equipo_b);

        // the first entry matching the team is left out of the list
        for (int j = 0; j < team1.size(); j++) {
            if (!teamEntrySkipped && matchDetails.getIdEquipo1() == team1.get(j).getTeamId()) {
                teamEntrySkipped = true;
            } else {
                unspacedTeam1.add(team1.get(j));
            }
        }
        // This first adapter for side A holds the unpadded list; it is replaced below once both
        // sides are padded.
        if (unspacedTeam1.size() > 0) {
            teamAList.setVisibility(View.VISIBLE);
            boolean conf=false;

            // conf is true whenever the match has any confirmation object, whatever its content.
            if (matchDetails.getConfirmation() != null) {
                conf = true;
            }
            ParticipanteAdapter participantesadapter = new ParticipanteAdapter(
                    activity, unspacedTeam1, matchDetails.getTournamentType(),
                    R.layout.row_amigos_equipo,conf);
            teamAList.setAdapter(participantesadapter);
            StringUtils.setListHeight(teamAList);
        } else {
            AppLog.log("VACIO");

        }

        // Reset so the second roster skips its own first matching entry independently of the first
        // loop.
        teamEntrySkipped = false;

        for (int j = 0; j < team2.size(); j++) {
            if (!teamEntrySkipped && matchDetails.getIdEquipo2() == team2.get(j).getTeamId()) {
                teamEntrySkipped = true;
            } else {
                unspacedTeam2.add(team2.get(j));
            }
        }



        boolean conf=false;
        if (matchDetails.getConfirmation() != null) {
            conf = true;
        }

        // An empty side B still gets an adapter, though with side A's row layout instead of
        // row_amigos_equipo2; both cases are replaced after padding.
        if (unspacedTeam2.size()>0) {
            ParticipanteAdapter participantesadapter2 = new ParticipanteAdapter(
                    activity, unspacedTeam2,
                    matchDetails.getTournamentType(), R.layout.row_amigos_equipo2,conf);
            teamBList.setAdapter(participantesadapter2);
            StringUtils.setListHeight(teamBList);
            teamBList.setVisibility(View.VISIBLE);
        } else {
            AppLog.log("VACIO 2");
            ParticipanteAdapter participantesadapter2 = new ParticipanteAdapter(
                    activity, unspacedTeam2,
                    matchDetails.getTournamentType(), R.layout.row_amigos_equipo,conf);
            teamBList.setAdapter(participantesadapter2);
            StringUtils.setListHeight(teamBList);
        }

        // Order matters: side A is padded to side B's length first, then side B is padded to the
        // padded side A, so both end at the larger of the two sizes. Example: 1 and 4 players give
        // A three fillers and B none; 4 and 1 give A none and B three.
        ArrayList<Jugador> ul1 = padTeamList(unspacedTeam1, unspacedTeam2);
        ParticipanteAdapter participantesadapter = new ParticipanteAdapter(
                activity, ul1, matchDetails.getTournamentType(),
                R.layout.row_amigos_equipo,conf);
        teamAList.setAdapter(participantesadapter);
        StringUtils.setListHeight(teamAList);

        ArrayList<Jugador> ul2 =padTeamList(unspacedTeam2, ul1);
        ParticipanteAdapter participantesadapter2 = new ParticipanteAdapter(
                activity, ul2, matchDetails.getTournamentType(),
                R.layout.row_amigos_equipo2,conf);
        // These adapters replace the ones set earlier; ul1 and ul2 are the same list objects as
        // unspacedTeam1 and unspacedTeam2, because padTeamList returns its argument.
        teamBList.setAdapter(participantesadapter2);
        StringUtils.setListHeight(teamBList);

    }
}
