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

import java.util.ArrayList;

import app.api.ServiceParser;
import app.adapters.PlayerIncidenciasAdapter;
import model.Incidencia;
import request.ApiRequest;
import task.BackgroundTask;

/**
 * Estadisticas de un equipo de un torneo
 */
public class TeamStatsFragment extends Fragment {

    // Equipo
    private int teamId;

    // Listado de estadísticas
    private RecyclerView recyclerView;

    // Vista cargando datos
    private LinearLayout loadingView;

    // Vista cuando no hay datos
    private LinearLayout emptyView;

    // Actividad contenedora
    private Activity activity;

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

        // Obtenemos datos de configuración a través de los argumentos del fragment
        Bundle bundle = this.getArguments();
        // Arguments must be set, because getArguments() is dereferenced directly. Without
        // "id_equipo", teamId stays 0 and equipo_id 0 is sent.
        if(bundle.containsKey("id_equipo")){
            teamId = bundle.getInt("id_equipo");
        }

        // Actividad contenedora del fragment
        activity = getActivity();
    }

    /*
     * Definición de la vista
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_estadisticas_equipo, container, false);

        // Vista de cargando
        loadingView = rootView.findViewById(R.id.cargando);

        // Listado de estadísticas
        recyclerView = rootView.findViewById(R.id.listado_estadisticas);

        // Configuración del layout
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        // Vista a mostrar cuando no hay datos a mostrar
        emptyView = rootView.findViewById(R.id.sin_estadisticas);

        // Realizamos la petición de las estadísticas
        TeamStatsTask task = new TeamStatsTask();
        // Started after loadingView, recyclerView and emptyView are bound, since the task
        // callbacks use all three.
        task.execute();

        return rootView;
    }

    //---------------------------------------------------------------------------
    // TeamStatsTask
    //---------------------------------------------------------------------------

    /*
     * Tarea asíncrona que se conecta a la API y obtiene las estadísticas de
     * un equipo, accediendo a la URL torneo/estadisticas/equipo
     *
     * Se le pasa por parámetro el id del equipo del cuál obtener las estadísticas.
     */
    private class TeamStatsTask extends BackgroundTask<String, Void, ArrayList<Incidencia>>{

        private final ApiRequest request;

        TeamStatsTask(){
            super();
            request = new ApiRequest("torneo/estadisticas/equipo");
        }

        @Override
        protected ArrayList<Incidencia> doInBackground(String... strings) {
            try {
                // Añadimos el id del equipo
                request.addParam("equipo_id", teamId);

                // Parseamos el resultado
                return ServiceParser.parseTeamSummary(request.send());
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Incidencia> matchesList) {
            // Ocultamos vista de cargando y si hay datos los mostramos
            loadingView.setVisibility(View.GONE);
            // matchesList holds Incidencia items here. Null (failure) and an empty list both lead
            // to the empty view.
            if (matchesList != null && matchesList.size() > 0){
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                // Enlazamos datos al adapter
                PlayerIncidenciasAdapter adapter = new PlayerIncidenciasAdapter(matchesList);
                // Mostramos datos en el listado
                recyclerView.setAdapter(adapter);
            } else {
                // Si no hay datos que mostrar, mostramos el mensaje de sin estadísticas
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            // Mostramos mensaje de cargar y ocultamos el listado
            loadingView.setVisibility(View.VISIBLE);
            // The list stays hidden until onPostExecute chooses between the list and the empty
            // view.
            recyclerView.setVisibility(View.GONE);
        }
    }
}
