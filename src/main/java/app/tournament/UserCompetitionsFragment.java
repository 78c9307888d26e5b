package app.tournament;

import android.app.Activity;
import android.content.Context;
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
import app.adapters.TournamentProfileAdapter;
import request.ApiRequest;
import task.BackgroundTask;

/**
 * Competiciones en las que participa un usuario
 */
public class UserCompetitionsFragment extends Fragment {

    // Contexto desde donde se carga el fragment
    private Context context;

    // Listado de competiciones
    private RecyclerView recyclerView;
    private TournamentProfileAdapter adapter;

    // Vista para cuando el usuario no tiene competiciones
    private LinearLayout emptyView;

    // Vista cargando mientras llegan los datos
    private LinearLayout loadingView;

    // Usuario al que obtener las competiciones
    private int userId;

    // Vista contenedora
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
        // Obtenemos contexto donde se carga el fragment
        context = getActivity();

        // Obtenemos los datos configurados para la consulta de las competiciones
        Bundle bundle = this.getArguments();
        // Arguments must be set, since getArguments() is dereferenced directly. Without "id",
        // userId stays 0 and is sent as usuario_id 0.
        if(bundle.containsKey("id")){
            userId = bundle.getInt("id");
        }
    }

    /*
     * Cargamos layout y obtenemos vistas básicas
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // VIsta contenedora del fragment
        rootView = inflater.inflate(R.layout.fragment_competiciones, container, false);

        // Vista de cargando
        loadingView = rootView.findViewById(R.id.cargando);

        // Listado de competiciones
        recyclerView = rootView.findViewById(R.id.recyclerview);

        // El usuario no tiene ninguna competición
        emptyView = rootView.findViewById(R.id.sin_competiciones);

        // Definimos un layout para singlerow lists
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        // Solicitamos las competiciones del usuario
        UserCompetitionsTask task = new UserCompetitionsTask();
        // Started after every view used by the callbacks has been found, because onPreExecute and
        // onPostExecute touch them.
        task.execute();

        return rootView;
    }

    //---------------------------------------------------------------------------
    // UserCompetitionsTask
    //---------------------------------------------------------------------------

    /*
     * Tarea asíncrona que se encarga de realizar una llamada a la API y mostrar
     * las competiciones del usuario con id=userId.
     * 
     * La llamada se realiza a la URL perfil/competiciones y se añade el
     * parámetro:
     * 
     * usuario_id -- Id de usuario del que obtener las competiciones
     */
    private class UserCompetitionsTask extends BackgroundTask<String, Void, ArrayList<Competition>>{

        private final ApiRequest request;

        UserCompetitionsTask(){
            super();
            // Petición
            request = new ApiRequest("perfil/competiciones");
        }

        @Override
        protected ArrayList<Competition> doInBackground(String... strings) {
            try {
                // Añadimos parámetros a la llamada (usuario del que obtener las competiciones)
                request.addParam("usuario_id", userId);

                // Tipo de respuesta esperada
                return ServiceParser.parseTournaments(request.send());
            } catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Competition> competitionList) {
            loadingView.setVisibility(View.GONE);
            // Null (request or parsing failed) and an empty list are handled the same way: the
            // empty view is shown.
            if(competitionList != null && competitionList.size() > 0){
                // Mostramos el listado
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                
                // Obtenemos adapter a implementar al listado y lo enlazamos
                adapter = new TournamentProfileAdapter((Activity) context, competitionList);
                
                recyclerView.setAdapter(adapter);
            }else{
                // Si no hay competiciones, mostramos el empty view
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            // The list is hidden while loading, so only onPostExecute decides whether it or the
            // empty view appears.
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }
}
