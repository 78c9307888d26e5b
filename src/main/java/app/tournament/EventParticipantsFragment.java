/*
 * Shows the participants of one tournament event in a list fetched from the "evento/participantes"
 * endpoint, with paging and a text search. The event id comes from the fragment arguments in
 * onCreate. onCreateView wires the views and starts InitialLoadTask, which requests the first 50
 * rows. When a full page of 50 arrives, an endless scroll listener calls loadMore, and its
 * LoadMoreTask appends further rows to the shared adapter field. Pressing Enter with text runs
 * SearchTask, which puts its own adapter on the list. The clear button puts back an empty adapter
 * and reruns the first load.
 */
package app.tournament;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.bellarel.app.PerfilJugador;
import com.bellarel.app.R;

import java.util.ArrayList;

import app.api.ServiceParser;
import app.adapters.ClasificacionAdapter;
import app.adapters.LoadingFooterAdapter;
import model.Participant;
import request.ApiRequest;
import task.BackgroundTask;
import task.EndlessScrollListener;
import util.ProgressDialogs;
import util.StringUtils;

public class EventParticipantsFragment extends Fragment {


    /**
     * Read from the "id_evento" argument and sent as evento_id with every request.
     */
    private int eventId;
    /**
     * Cached in onCreate and used as the adapter context, the intent source and the source of the
     * input method service.
     */
    private Activity activity;
    private View rootView;
    /**
     * The adapter that InitialLoadTask and LoadMoreTask append to; its item count drives the
     * paging offsets.
     */
    private ClasificacionAdapter adapter;
    private ListView listView;
    private ImageView clearButton;
    /**
     * Toggled by InitialLoadTask: the loading block shows while it fetches, then either the
     * participants block or the empty block shows.
     */
    private LinearLayout loadingBlock,participantsBlock,emptyBlock;
    private EditText searchInput;
    private RelativeLayout searchContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Requires arguments to be set before the fragment is created; getInt gives 0 if the key
        // is absent.
        eventId = args.getInt("id_evento");

        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView =inflater.inflate(R.layout.fragment_participantes_evento_torneo, container, false);

        loadingBlock=(LinearLayout) rootView.findViewById(R.id.cargando);
        participantsBlock=(LinearLayout) rootView.findViewById(R.id.bloque_participantes);
        emptyBlock=(LinearLayout) rootView.findViewById(R.id.sin_participantes);
        listView=(ListView) rootView.findViewById(R.id.listado_participantes);
        clearButton = (ImageView) rootView.findViewById(R.id.cancelar_buscador);
        searchContainer=(RelativeLayout) rootView.findViewById(R.id.bloque_buscador);

        searchInput = (EditText) rootView.findViewById(R.id.buscador);


        clearButton.setOnClickListener(new View.OnClickListener() {//Clic en el boton borrar en buscador, limpia el buscador
            @Override
            public void onClick(View view) {
                clearButton.setVisibility(View.GONE);
                searchInput.setText("");
                // Search results replaced the list adapter; show a fresh one for the reload
                adapter = new ClasificacionAdapter(activity, new ArrayList<Participant>());
                listView.setAdapter(adapter);
                // Restarts from offset 0, so the list shows the first page again instead of the
                // last search result.
                new InitialLoadTask().execute();
            }
        });

        searchInput.setOnKeyListener(new View.OnKeyListener()
        {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes the event even when nothing is searched.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Only non-empty text starts a search, and the clear button appears so the
                    // user can go back to the full list.
                    if (searchInput.getText()!=null&&StringUtils.isNotEmpty(searchInput.getText().toString())){

                        clearButton.setVisibility(View.VISIBLE);
                        new SearchTask().execute();

                    }
                    return true;
                }
                return false;

            }
        });

        // Starts empty; InitialLoadTask fills it through addItems.
        adapter = new ClasificacionAdapter(activity, new ArrayList<Participant>());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Reads from listView.getAdapter() rather than the field, so taps resolve against
                // whichever adapter is showing, paged list or search result.
                Participant participant= (Participant) listView.getAdapter().getItem(position);
                // Rows whose player id is 0 ignore taps; the others open PerfilJugador with the id
                // under the key "id".
                if (participant.getPlayerId()!=0){

                    Intent intent = new Intent(activity,PerfilJugador.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id",participant.getPlayerId());

                    intent.putExtras(bundle);

                    startActivity(intent);


                }

            }
        });


        new InitialLoadTask().execute();

        // setOnKeyListener keeps a single listener, so this one replaces the handler set above;
        // both behave the same way.
        searchInput.setOnKeyListener(new View.OnKeyListener()
        {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
                    if (searchInput.getText()!=null&&StringUtils.isNotEmpty(searchInput.getText().toString())){

                        clearButton.setVisibility(View.VISIBLE);
                        new SearchTask().execute();

                    }
                    return true;
                }
                return false;
            }
        });

        return rootView;

    }


    /**
     * The page number from the scroll listener is not used; LoadMoreTask takes its offsets from
     * the adapter's current count.
     */
    public void loadMore(int page){
        new LoadMoreTask().execute();

    }


    private class InitialLoadTask extends BackgroundTask<String, Void,ArrayList<Participant>> {

        /**
         * Each task instance builds its own request, so parameters added in one execution never
         * carry over into another.
         */
        private final ApiRequest request = new ApiRequest("evento/participantes");

        @Override
        protected void onPreExecute() {
            loadingBlock.setVisibility(View.VISIBLE);
            participantsBlock.setVisibility(View.GONE);

        }

        @Override
        protected ArrayList<Participant> doInBackground(String... strings) {
            try {

                request.addParam("evento_id",eventId);
                request.addParam("desde",0);
                request.addParam("hasta",50);

                return ServiceParser.parseParticipants(request.send());
            } catch (Exception e) {
                e.printStackTrace();
                // A null result marks failure; onPostExecute treats it the same as an empty list
                // and shows the empty block.
                return null;
            }

        }

        @Override
        protected void onPostExecute(ArrayList<Participant> participants) {
            loadingBlock.setVisibility(View.GONE);


            if (participants != null && participants.size()>0) {

                participantsBlock.setVisibility(View.VISIBLE);
                emptyBlock.setVisibility(View.GONE);

                adapter.addItems(participants);

                // Exactly 50 rows fills the requested page, so a scroll near the end triggers
                // loadMore; a shorter page means there is nothing more to fetch.
                if(participants.size()==50){

                    listView.setOnScrollListener(new EndlessScrollListener() {
                        @Override
                        public void onLoadMore(int page, int totalItemsCount) {
                            loadMore(page);
                        }
                    });
                }
                else{
                    listView.setOnScrollListener(null);
                    // Called whenever no further page will be requested.
                    adapter.setLoadingEnabled(true);
                }



            }

            else{
                participantsBlock.setVisibility(View.GONE);
                emptyBlock.setVisibility(View.VISIBLE);

            }

        }
    }

    private class LoadMoreTask extends BackgroundTask<String, Void,ArrayList<Participant>> {

        private final ApiRequest request = new ApiRequest("evento/participantes");

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ArrayList<Participant> doInBackground(String... strings) {


            try {

                request.addParam("evento_id",eventId);
                // With 50 rows loaded, this asks for desde=49 and hasta=99.
                request.addParam("desde",adapter.getCount()-1);
                request.addParam("hasta",adapter.getCount()+49);


                return ServiceParser.parseParticipants(request.send());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(ArrayList<Participant> participants) {



            // A non-empty page is appended. A failed or empty page ends paging by removing the
            // scroll listener, so no further LoadMoreTask starts.
            if (participants != null && participants.size()>0) {

                adapter.addItems(participants);

            }

            else{

                listView.setOnScrollListener(null);
                adapter.setLoadingEnabled(true);

            }

        }
    }

    private class SearchTask extends BackgroundTask<String, Void,ArrayList<Participant>> {

        /**
         * Shown before the request and cancelled in onPostExecute, whether or not results arrived.
         */
        Dialog progressDialog;
        private final ApiRequest request = new ApiRequest("evento/participantes");

        @Override
        protected void onPreExecute() {

            progressDialog = ProgressDialogs.show(activity);
        }

        @Override
        protected ArrayList<Participant> doInBackground(String... strings) {
            try {

                request.addParam("evento_id",eventId);
                // The text is read on the background thread when the task runs, not when Enter was
                // pressed.
                request.addParam("buscar",searchInput.getText().toString());

                return ServiceParser.parseParticipants(request.send());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(ArrayList<Participant> participants) {

            progressDialog.cancel();

            // On failure (null) the current list stays; an empty result still replaces it with an
            // empty adapter.
            if (participants != null) {

                // This local adapter is separate from the field adapter, which LoadMoreTask still
                // appends to.
                LoadingFooterAdapter<Participant> adapter=new ClasificacionAdapter(activity,participants);
                listView.setAdapter(adapter);
                adapter.setLoadingEnabled(true);

                // Hides the keyboard only after a search returned a list.
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow((searchInput).getWindowToken(), 0);

            }


        }

    }






}
