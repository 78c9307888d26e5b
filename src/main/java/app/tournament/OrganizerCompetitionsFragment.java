package app.tournament;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellarel.app.R;

import model.Competition;

import java.util.ArrayList;

import app.api.ServiceParser;
import app.adapters.TournamentOrganizerAdapter;
import request.ApiRequest;
import task.BackgroundTask;

/**
 * Competiciones de un organizador
 */
public class OrganizerCompetitionsFragment extends Fragment implements View.OnClickListener {

    // Actividad en la que se carga el fragment
    private Activity activity;

    // Listado de competiciones
    private RecyclerView recyclerView;

    // Organizador del que obtener las competiciones
    private int organizerId;

    // Vista para cuando el organizador no tiene competiciones
    private LinearLayout noDataView;

    // Vista cargando mientras llegan los datos
    private LinearLayout loadingView;

    //titulo
    private LinearLayout titleView;

    // Vista contenedora del fragment
    private View rootView;

    //---------------------------------------------------------------------------
    // Interfaz Fragment
    //---------------------------------------------------------------------------

    /*
     * Configura el fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtenemos activity contenedora del fragment
        activity = getActivity();

        // Obtenemos los datos configurados para la consulta de las competiciones
        Bundle bundle = this.getArguments();
        // Arguments must be set, since getArguments() is dereferenced directly. Without
        // "organizador_id", the request goes out with organizador_id 0.
        if(bundle.containsKey("organizador_id")){
            organizerId = bundle.getInt("organizador_id");
        }
    }

    /*
     * Cargamos layout y obtenemos vistas básicas
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_competiciones_organizador, container, false);

        // Listado de competiciones
        recyclerView = rootView.findViewById(R.id.listado_competiciones);

        // Definimos un layout para singlerow lists
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        // El organizador no tiene ninguna competición
        noDataView = rootView.findViewById(R.id.sin_informacion);

        // Titulo
        titleView = rootView.findViewById(R.id.titulo);

        // Vista de cargando
        loadingView = rootView.findViewById(R.id.cargando);

        // Realizamos la solicitud de las competiciones del organizador
        OrganizerCompetitionsTask task = new OrganizerCompetitionsTask();
        // Started only after titleView, noDataView and loadingView are bound, because the
        // callbacks change their visibility.
        task.execute();

        return rootView;
    }

    /**
     * Clicks
     *
     */
    @Override
    public void onClick(View v) {
    }

    //---------------------------------------------------------------------------
    // OrganizerCompetitionsTask
    //---------------------------------------------------------------------------

    /*
     * Tarea asíncrona que se encarga de realizar una llamada a la API y mostrar
     * las competiciones que organiza el usuario organizerId.
     *
     * La llamada se realiza a la URL torneos/torneos_organizador y se añade el
     * parámetro:
     *
     * organizador_id -- Id de usuario del que obtener las competiciones
     */
    private class OrganizerCompetitionsTask extends BackgroundTask<String, Void, ArrayList<Competition>>{

        private final ApiRequest request;

        OrganizerCompetitionsTask(){
            super();
            request = new ApiRequest("torneos/torneos_organizador");
        }

        @Override
        protected ArrayList<Competition> doInBackground(String... strings) {
            try {
                // Añadimos parámetros a la llamada (usuario del que obtener las competiciones)
                request.addParam("organizador_id", organizerId);

                // Obtenemos las competiciones del usuario
                return ServiceParser.parseTournaments(request.send(5));
            } catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Competition> competitionList) {
            // size() is never negative, so != 0 means the same as > 0 here.
            if(competitionList != null && competitionList.size() != 0){
                // Mostramos el listado
                titleView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);

                // Obtenemos adapter a implementar al listado y lo enlazamos
                TournamentOrganizerAdapter adapter = new TournamentOrganizerAdapter(activity, competitionList);
                // Nothing here makes the list visible, and onPreExecute never hides it, so on
                // success it shows with the visibility it has in the layout.
                recyclerView.setAdapter(adapter);

                loadingView.setVisibility(View.GONE);
            }else{
                // Si no hay competiciones, mostramos el empty view
                recyclerView.setVisibility(View.GONE);
                // The title appears only together with data. On null or an empty list it is hidden
                // with the list.
                titleView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            // Only the loading view changes here. The list and title keep their current visibility
            // while the request is pending.
            loadingView.setVisibility(View.VISIBLE);
        }
    }
}
