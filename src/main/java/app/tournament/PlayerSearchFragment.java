/*
 * Shows search results restricted to code 6 of the usuarios/buscador endpoint. Unlike the other
 * search fragments, it checks the host type first. Under a BuscadorActivity it searches only for a
 * non-empty query, while under any other host it always starts a search with an empty term.
 * onCreate stores the host activity, onCreateView finds the list, loading and empty views, and
 * PlayerSearchTask builds the request, parses SearchResult items and sets which of those views is
 * visible.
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
 * Resultados de la búsqueda de organizadores
 */
public class PlayerSearchFragment extends Fragment {

    private ListView listView;

    private LinearLayout loadingView;
    private LinearLayout emptyView;

    /**
     * Host activity from onCreate. Its type decides whether the query comes from BuscadorActivity
     * or is left empty, and it serves as the adapter's context.
     */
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
        if(activity instanceof BuscadorActivity){
            // Término de búsqueda
            String searchTerm = ((BuscadorActivity) activity).getSearchQuery();
            // Inside a BuscadorActivity an empty query starts nothing, so the list and empty views
            // keep the visibility set by the inflated layout.
            if(StringUtils.isNotEmpty(searchTerm)){
                PlayerSearchTask task = new PlayerSearchTask();
                task.execute(searchTerm);
            }
        }else{
            // Any other host gets a search with an empty term, so the request is still sent, with
            // an empty busqueda parameter.
            PlayerSearchTask task = new PlayerSearchTask();
            task.execute("");
        }

        return rootView;
    }

    //---------------------------------------------------------------------------
    // PlayerSearchTask
    //---------------------------------------------------------------------------

    /*
     * Tarea asíncrona que realiza la búsqueda de organizadores mediante
     * una petición a la API en la URL usuarios/buscador
     */
    private class PlayerSearchTask extends BackgroundTask<String, Void, ArrayList<SearchResult>> {

        private final ApiRequest request;

        PlayerSearchTask() {
            super();
            request = new ApiRequest("usuarios/buscador");
        }

        @Override
        protected ArrayList<SearchResult> doInBackground(String... params) {
            try{
                // Añadimos búsqueda y tipo de info a retornar
                request.addParam("busqueda", params[0]);
                // Sends only code 6, the other of the two codes the combined search sends.
                JSONArray toSearch = new JSONArray();
                toSearch.put(6);
                request.addParam("buscables", toSearch);

                // Exceptions from the request or the parsing are printed and yield null.
                return ServiceParser.parseSearch(request.send(5));
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<SearchResult> userList) {
            loadingView.setVisibility(View.GONE);
            // A null result hides only the loading view; an empty list switches to the empty view.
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
            // Shows the loading indicator and hides the list; onPostExecute hides the indicator
            // again whatever the result.
            loadingView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }
}
