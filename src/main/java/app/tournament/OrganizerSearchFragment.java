/*
 * Shows search results for a single buscables code, using the term held by the hosting
 * BuscadorActivity, and can show a promotional message that opens a market details intent.
 * onCreateView inflates the search layout and wires both message views to this fragment's onClick.
 * It shows the message only when the config_tournament_organize resource is true and the flag read
 * from AppBellarel allows it, then starts SearchTask for a non-empty term. onClick either hides
 * the message and clears that flag through setMensajeOrganizador(false), or launches the intent.
 * SearchTask's result switches the list, loading and empty views.
 */
package app.tournament;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.bellarel.app.AppBellarel;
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
 * Resultados de la búsqueda de competiciones
 */
public class OrganizerSearchFragment extends Fragment implements View.OnClickListener {

    private Activity activity;

    private ListView listView;

    private LinearLayout loadingView;
    private LinearLayout emptyView;

    // Mensaje para promocionar app de organizador de torneos
    private RelativeLayout closeMessageView;
    /**
     * Only ever made visible in onCreateView; tapping it launches the market intent, and the close
     * button hides it.
     */
    private LinearLayout organizerMessageView;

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

        // Mensaje de promoción para organizar torneos
        organizerMessageView = rootView.findViewById(R.id.mensaje_organizador);
        // Both the message and its close button report to onClick, which tells them apart by
        // reference.
        organizerMessageView.setOnClickListener(this);
        closeMessageView = rootView.findViewById(R.id.bt_cerrar_msg_organizador);
        closeMessageView.setOnClickListener(this);

        Resources resources = getResources();
        // Two gates must both pass: the compiled boolean resource and the flag kept by
        // AppBellarel. If either is false, the message keeps the visibility the inflated layout
        // gives it.
        if(resources.getBoolean(R.bool.config_tournament_organize)){
            AppBellarel app = AppBellarel.getInstance();
            if(app.isMensajeOrganizadorEnabled()) {
                organizerMessageView.setVisibility(View.VISIBLE);
            }
        }

        // Comprobamos si tenemos término de búsqueda
        searchTerm = ((BuscadorActivity) activity).getSearchQuery();
        // As with the cast above, a host that is not a BuscadorActivity throws ClassCastException;
        // an empty term starts no search.
        if(StringUtils.isNotEmpty(searchTerm)){
            SearchTask task = new SearchTask();
            task.execute(searchTerm);
        }

        return rootView;
    }

    /*
     * Cliclks sobre vistas
     */
    @Override
    public void onClick(View view) {

        // Cerramos el mensaje
        if(view == closeMessageView) {
            // Hides the message at once, then clears the flag that onCreateView checks before
            // showing it.
            organizerMessageView.setVisibility(View.GONE);

            // Guardamos preferencia
            AppBellarel app = AppBellarel.getInstance();
            app.setMensajeOrganizador(false);
        }

        // Ir a app de organizador de torneos
        if(view == organizerMessageView){
            // The intent uses the market scheme. On a device with no activity for it,
            // startActivity throws ActivityNotFoundException, which is only printed, so the tap
            // does nothing visible.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.manager"));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    //---------------------------------------------------------------------------
    // SearchTask
    //---------------------------------------------------------------------------

    /*
     * Tarea asíncrona que realiza la búsqueda mediante
     * una petición a la API en la URL usuarios/buscador
     */
    private class SearchTask extends BackgroundTask<String, Void, ArrayList<SearchResult>> {

        private final ApiRequest request;

        SearchTask(){
            super();
            request = new ApiRequest("usuarios/buscador");
        }

        @Override
        protected ArrayList<SearchResult> doInBackground(String... params) {
            try{
                // Añadimos búsqueda y tipo de info a retornar
                request.addParam("busqueda", params[0]);
                // Sends only code 1, one of the two codes the combined search sends.
                JSONArray toSearch = new JSONArray();
                toSearch.put(1);
                request.addParam("buscables", toSearch);

                // Any failure in the request or the parsing is printed and returned as null.
                return ServiceParser.parseSearch(request.send(5));
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<SearchResult> userList) {
            loadingView.setVisibility(View.GONE);
            // A null result only hides the loading view; the empty view is shown only for a parsed
            // but empty list.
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
            loadingView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

}
