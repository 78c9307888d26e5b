/*
 * Fetches a team's upcoming matches from "torneos/proximos_partidos_equipo" each time the view is
 * created and shows them in a vertical RecyclerView. The team id comes from the "id_equipo"
 * argument in onCreate. UpcomingMatchesTask hides the list behind a loading block while it runs.
 * It then shows either the list with a new ProximosPartidosAdapter or an empty block when the
 * result is null or empty.
 */
package app.tournament;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellarel.app.R;

import java.util.ArrayList;

import app.api.ServiceParser;
import app.adapters.ProximosPartidosAdapter;
import model.Match;
import request.ApiRequest;
import task.BackgroundTask;

public class TeamUpcomingMatchesFragment extends Fragment {


    private int teamId;
    private RecyclerView recyclerView;
    private LinearLayout loadingBlock,emptyBlock;
    private View rootView;

    private ProximosPartidosAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // Without the key, teamId stays 0 and the request is sent with equipo_id=0.
        if (bundle.containsKey("id_equipo")){


            teamId = bundle.getInt("id_equipo");
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView =inflater.inflate(R.layout.fragment_proximos_partidos_equipo, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));


        emptyBlock = (LinearLayout) rootView.findViewById(R.id.sin_datos);
        loadingBlock = (LinearLayout) rootView.findViewById(R.id.cargando);

        // Runs on every onCreateView, so recreating the view fetches the matches again.
        new UpcomingMatchesTask().execute();

        return rootView;

    }

    private class UpcomingMatchesTask extends BackgroundTask<String, Void, ArrayList<Match>> {

        private final ApiRequest request = new ApiRequest("torneos/proximos_partidos_equipo");

        @Override
        protected void onPreExecute() {
            loadingBlock.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        }

        @Override
        protected ArrayList<Match> doInBackground(String... strings) {



            try {

                request.addParam("equipo_id", teamId);

                // Returns the parsed list, or null when any exception is thrown.
                return ServiceParser.parseMatches(request.send(5));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(ArrayList<Match> matches) {
            loadingBlock.setVisibility(View.GONE);


            // A failed request (null) and an empty result both show the empty block.
            if (matches != null && matches.size()>0) {


                recyclerView.setVisibility(View.VISIBLE);
                emptyBlock.setVisibility(View.GONE);


                // A fresh adapter is built for each load; nothing else updates it afterwards.
                adapter = new ProximosPartidosAdapter(getActivity(), matches);


                recyclerView.setAdapter(adapter);


            }

            else{
                recyclerView.setVisibility(View.GONE);
                emptyBlock.setVisibility(View.VISIBLE);
            }

        }
    }


}
