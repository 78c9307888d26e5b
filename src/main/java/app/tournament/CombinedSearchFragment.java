/*
 * Shows the results of a search against the API's usuarios/buscador endpoint for the term held by
 * the hosting BuscadorActivity. onCreate stores the host activity. onCreateView inflates the
 * search layout, finds the list, loading and empty views, and starts CombinedSearchTask only when
 * the term is non-empty, so an empty term leaves the layout untouched. The task sends the term
 * with a two-code buscables array, parses the reply into SearchResult items and switches the three
 * views according to the result.
 */
package app.tournament;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bellarel.app.BuscadorActivity;
import com.bellarel.app.R;

import java.util.ArrayList;

import org.json.JSONArray;

import app.api.ServiceParser;
import app.adapters.SearchResultAdapter;
import model.SearchResult;
import request.ApiRequest;
import task.BackgroundTask;
import util.StringUtils;

/**
 * Resultados de la búsqueda combinada de varios tipos.
 */
public class CombinedSearchFragment extends Fragment {

    /**
     * Host activity captured in onCreate; used for the BuscadorActivity cast and as the adapter's
     * context.
     */
    private Activity activity;

    private ListView listView;

    /**
     * Shown while a request is pending and hidden once any result arrives, including null.
     */
    private LinearLayout loadingView;
    /**
     * Made visible only when the parsed list is empty, never on a null result.
     */
    private LinearLayout emptyView;

    // Vista contenedora
    private View rootView;

    // Término de búsqueda
    private String searchTerm;

    //---------------------------------------------------------------------------
    // Interfaz Fragment
    //---------------------------------------------------------------------------

    /*
     * Configura el fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    /*
     * Mostramos el listado con resultados
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Vista contenedora
        rootView = inflater.inflate(R.layout.buscador_fragment, container, false);

        // Listado de resultados
        listView = rootView.findViewById(R.id.listado_busqueda);

        // Vista a mostrar cuando no haya resultados
        emptyView = rootView.findViewById(R.id.sin_resultados);

        // Vista de cargando
        loadingView = rootView.findViewById(R.id.cargando);

        // Comprobamos si tenemos término de búsqueda
        searchTerm = ((BuscadorActivity) activity).getSearchQuery();
        // The cast above throws ClassCastException if the host is not a BuscadorActivity. With an
        // empty term no task is started, so no request is made.
        if(StringUtils.isNotEmpty(searchTerm)){
            CombinedSearchTask task = new CombinedSearchTask();
            task.execute(searchTerm);
        }

        return rootView;
    }

    //---------------------------------------------------------------------------
    // CombinedSearchTask
    //---------------------------------------------------------------------------

    /*
 * Tarea asíncrona que realiza la búsqueda combinada mediante
 * una petición a la API en la URL usuarios/buscador
 */
    private class CombinedSearchTask extends BackgroundTask<String, Void, ArrayList<SearchResult>> {

        private final ApiRequest request;

        CombinedSearchTask() {
            super();
            request = new ApiRequest("usuarios/buscador");
        }

        @Override
        protected ArrayList<SearchResult> doInBackground(String... params) {
            try{
                // Añadimos búsqueda y tipos de info a retornar
                request.addParam("busqueda", params[0]);
                // The buscables array carries two codes, 6 then 1, in this order; the single-type
                // search fragments each send one of them.
                JSONArray toSearch = new JSONArray();
                toSearch.put(6);
                toSearch.put(1);
                request.addParam("buscables", toSearch);

                // Any exception from building, sending or parsing is printed and turned into a
                // null result.
                return ServiceParser.parseSearch(request.send(5));
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<SearchResult> userList) {
            loadingView.setVisibility(View.GONE);
            // A null result changes only the loading view; the list stays as onPreExecute left it.
            if (userList != null){
                if(userList.size() > 0){
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    SearchResultAdapter adapter = new SearchResultAdapter(activity, userList);
                    listView.setAdapter(adapter);
                }else{
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Hides the list while the indicator shows; onPostExecute hides the indicator again
            // whatever the result.
            loadingView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

}
