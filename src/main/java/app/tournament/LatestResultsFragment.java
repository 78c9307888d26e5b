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
import app.adapters.ProximosPartidosAdapter;
import model.Match;
import request.ApiRequest;
import task.BackgroundTask;

/**
 * Últimos partidos de un equipo
 */
public class LatestResultsFragment extends Fragment {

    // Equipo
    private int teamId;

    // Listado de últimos partidos
    private RecyclerView recyclerView;
    private ProximosPartidosAdapter adapter;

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
     * Configuración del fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtenemos datos de configuración a través de los argumentos del fragment
        Bundle bundle = this.getArguments();
        // Arguments must be set, because getArguments() is dereferenced directly. Without
        // "id_equipo", teamId stays 0 and the request is still sent with equipo_id 0.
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

        // Obtenemos vista contenedora y listado donde se van a mostrar los últimos partidos
        rootView = inflater.inflate(R.layout.fragment_ultimos_resultados_equipo, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerview);

        // Definimos layout
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        // Vista cuando no hay datos
        emptyView = rootView.findViewById(R.id.sin_datos);

        // Vista de cargando
        loadingView = rootView.findViewById(R.id.cargando);

        // Petición de datos
        LatestResultsTask task = new LatestResultsTask();
        // Started only after inflation, because the task callbacks use loadingView, recyclerView
        // and emptyView, which are assigned just above.
        task.execute();

        return rootView;
    }

    //---------------------------------------------------------------------------
    // LatestResultsTask
    //---------------------------------------------------------------------------

    /*
     * Tarea asíncrona que realiza una petición a la API, en la URL:
     *
     * torneos/ultimos_partidos_equipo
     *
     * Se le pasa por parámetro la id del equipo el cuál se quiere obtener sus últimos partidos.
     *
     */
    private class LatestResultsTask extends BackgroundTask<String, Void, ArrayList<Match>> {

        private final ApiRequest request;

        LatestResultsTask(){
            super();
            request = new ApiRequest("torneos/ultimos_partidos_equipo");
        }

        /**
         * The varargs are ignored. The only input is teamId, read when the task runs.
         */
        @Override
        protected ArrayList<Match> doInBackground(String... strings) {
            try {
                // Añadimos parámetros (id del equipo)
                request.addParam("equipo_id", teamId);

                // Realizamos la petición y parseamos respuesta
                return ServiceParser.parseMatches(request.send(5));
            }catch (Exception exception){
                exception.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Match> matchesList) {
            // Ocultamos vista de cargando y si hay datos los mostramos
            loadingView.setVisibility(View.GONE);
            // A null list (request or parsing failed) and an empty list both end on the empty
            // view. The search fragments instead leave the empty view untouched on null.
            if (matchesList != null && matchesList.size() > 0){
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                // Enlazamos datos al adapter
                adapter = new ProximosPartidosAdapter(getActivity(), matchesList);

                // Mostramos datos en el listado
                recyclerView.setAdapter(adapter);
            } else {
                // Si no hay datos que mostrar, mostramos el mensaje de sin datos
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            // Mostramos mensaje de cargar y ocultamos el listado
            loadingView.setVisibility(View.VISIBLE);
            // The list stays hidden until onPostExecute picks either the list or the empty view,
            // so both are never shown together.
            recyclerView.setVisibility(View.GONE);
        }
    }
}
