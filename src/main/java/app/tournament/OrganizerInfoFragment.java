/*
 * Loads one organizer's details from the "torneos/organizador" endpoint and fills a screen with up
 * to three optional sections: description, location and files. onCreate reads the organizer id
 * from the arguments, and onCreateView wires the views and starts OrganizerTask. The task's
 * onPreExecute hides the sections and shows the loading view. Its onPostExecute then shows each
 * section whose data is present, or the no-information block when none is present or the request
 * failed. The loaded Organizador is kept in a field so the map click can build a geo URI from its
 * coordinates.
 */
package app.tournament;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bellarel.app.R;

import app.adapters.OrganizerFileAdapter;
import app.api.ServiceParser;
import model.Organizador;
import request.ApiRequest;
import task.BackgroundTask;
import util.StringUtils;

public class OrganizerInfoFragment extends Fragment {

    /**
     * Stays 0 when the arguments lack "organizador_id"; it is sent as-is as the request parameter.
     */
    private int organizadorId;
    /**
     * Null until OrganizerTask succeeds; the map click handler reads its coordinates from here.
     */
    private Organizador organizador;
    private View rootView;
    private Activity activity;
    private ListView ficherosList;
    private LinearLayout loadingView;
    private LinearLayout mapaBlock;
    private LinearLayout ficherosBlock;
    private LinearLayout descripcionBlock;
    private TextView nombreUbicacionText;
    private TextView descripcionText;
    private RelativeLayout miniMapaLayout;
    private LinearLayout sinInformacionBlock;

    public OrganizerInfoFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();

        Bundle args = getArguments();

        // Only the key is checked; a present key overwrites the default id.
        if (args.containsKey("organizador_id")) {
            organizadorId = args.getInt("organizador_id");
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_informacion_organizador, container, false);

        ficherosList = (ListView) rootView.findViewById(R.id.list_ficheros);
        descripcionBlock = (LinearLayout) rootView.findViewById(R.id.bloque_descripcion);
        descripcionText = (TextView) rootView.findViewById(R.id.descripcion);
        ficherosBlock = (LinearLayout) rootView.findViewById(R.id.bloque_ficheros);
        mapaBlock = (LinearLayout) rootView.findViewById(R.id.bloque_mapa);
        nombreUbicacionText = (TextView) rootView.findViewById(R.id.nombre_ubicacion);
        sinInformacionBlock = (LinearLayout) rootView.findViewById(R.id.sin_informacion);
        loadingView = (LinearLayout) rootView.findViewById(R.id.cargando);

        miniMapaLayout = (RelativeLayout) rootView.findViewById(R.id.mapa);
        miniMapaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Coordinates appear both as the geo point and as the query, e.g. 40.4 and -3.7
                // give "geo:40.4,-3.7?q=40.4,-3.7", so a map app can drop a pin there.
                Uri ubicacion = Uri.parse("geo:" + organizador.getLatitude() + "," + organizador.getLongitude() + "?q=" + organizador.getLatitude() + "," + organizador.getLongitude());

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, ubicacion);
                startActivity(browserIntent);
            }
        });

        // A new task is started each time the view is created, so every view recreation fetches
        // the organizer again.
        new OrganizerTask().execute();

        return rootView;
    }

    private class OrganizerTask extends BackgroundTask<String, Void, Organizador> {
        private final ApiRequest request;

        public OrganizerTask () {
            request = new ApiRequest("torneos/organizador");
        }

        @Override
        protected Organizador doInBackground (String... params) {
            try {
                // The parameter is added in doInBackground, so each task instance sends exactly
                // one id.
                request.addParam("organizador_id", organizadorId);

                return ServiceParser.parseOrganizer(request.send(5));
            } catch (Exception e) {
                e.printStackTrace();

                // Any failure, including parsing, yields null, which onPostExecute handles by
                // showing only the no-information block.
                return null;
            }
        }

        @Override
        protected void onPostExecute (Organizador organizador) {
            if (organizador != null) {
                // Stores the result on the outer fragment; the task's parameter shadows the field
                // of the same name.
                OrganizerInfoFragment.this.organizador = organizador;

                if (StringUtils.isNotEmpty(organizador.getDescription())) {
                    descripcionBlock.setVisibility(View.VISIBLE);
                    descripcionText.setText(organizador.getDescription().toString());
                } else {
                    descripcionBlock.setVisibility(View.GONE);
                }

                if (StringUtils.isNotEmpty(organizador.getLocationName())) {
                    mapaBlock.setVisibility(View.VISIBLE);
                    nombreUbicacionText.setText(organizador.getLocationName());
                } else {
                    mapaBlock.setVisibility(View.GONE);
                }

                // A non-empty file list gets an adapter, and setListHeight is called before the
                // block is made visible.
                if (organizador.getFiles().size() != 0) {
                    OrganizerFileAdapter organizerFileAdapter = new OrganizerFileAdapter(activity, organizador.getFiles());
                    ficherosList.setAdapter(organizerFileAdapter);
                    StringUtils.setListHeight(ficherosList);

                    ficherosBlock.setVisibility(View.VISIBLE);
                } else {
                    ficherosBlock.setVisibility(View.GONE);
                }

                // The no-information block is shown only when description, location name and files
                // are all empty; with any content present this branch leaves it as it was.
                if (! StringUtils.isNotEmpty(organizador.getDescription()) && ! StringUtils.isNotEmpty(organizador.getLocationName()) && organizador.getFiles().size() == 0) {
                    sinInformacionBlock.setVisibility(View.VISIBLE);
                }

                loadingView.setVisibility(View.GONE);
            } else {
                // Failed load: all content sections collapse and only the no-information block is
                // shown.
                descripcionBlock.setVisibility(View.GONE);
                mapaBlock.setVisibility(View.GONE);
                ficherosBlock.setVisibility(View.GONE);
                sinInformacionBlock.setVisibility(View.VISIBLE);

                loadingView.setVisibility(View.GONE);
            }
        }

        /**
         * Collapses the three sections and shows the loading view; both branches of onPostExecute
         * hide that view again.
         */
        @Override
        protected void onPreExecute () {
            descripcionBlock.setVisibility(View.GONE);
            mapaBlock.setVisibility(View.GONE);
            ficherosBlock.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }
}
