/*
 * Shows the squad called up for one match and lets the user share the match details. onCreate
 * reads the match id from the intent and starts LoadConvocatoriaTask, which fetches the players,
 * groups them by status under counted headers, and then always starts LoadGameTask to fetch the
 * match itself. The loading layout stays visible until LoadGameTask finishes, and only then is
 * matchDetail filled, which the share menu item depends on. Tapping a player row opens
 * PerfilJugador, and reloadConvocatoria runs the whole load chain again.
 */
package com.bellarel.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.adapters.ConvocatoriaAdapter;
import app.adapters.ShareTargetsAdapter;
import app.api.ServiceParser;

import model.Match;
import model.Player;

import java.util.ArrayList;
import java.util.List;

import request.ApiRequest;
import task.BackgroundTask;
import util.AppLog;
import util.StringUtils;

public class ConvocatoriaActivity extends AppCompatActivity {

    // Atributos privados
    private Activity activity;
    /**
     * Read from the "partido_id" extra and 0 when that extra is absent; it is sent as the id
     * parameter of both requests and also passed to ConvocatoriaAdapter.
     */
    private int matchId;
    private TextView matchDataView;
    private LinearLayout loadingLayout;
    private LinearLayout contentLayout;
    private ListView convocatoriaList;
    /**
     * Replaced by a new adapter on every successful squad load, so rows from an earlier load never
     * carry over.
     */
    private ConvocatoriaAdapter convocatoriaAdapter;
    /**
     * Null until LoadGameTask succeeds; while it is null the share item is not handled here and
     * falls through to super.onOptionsItemSelected.
     */
    private Match matchDetail;

    // Pinta el listado de jugadores convocados
    public void reloadConvocatoria() {
        (new LoadConvocatoriaTask()).execute(new String[0]);
        // The result code is set on every reload, so when this activity finishes, a caller that
        // started it for a result receives 205 instead of the default code.
        this.setResult(205);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convocatoria_activity);

        // Se recuperan los datos de la intent
        Bundle bundle = getIntent().getExtras();
        // Without a "partido_id" extra, matchId keeps its default value of 0.
        if(bundle.containsKey("partido_id"))
            this.matchId = bundle.getInt("partido_id");

        // Se enlazan las variables con los elementos visuales
        matchDataView = (TextView) findViewById(R.id.datos_partido);
        // These views are bound before the task is started below, because the task's onPreExecute
        // changes the visibility of loadingLayout and contentLayout.
        convocatoriaList = (ListView) findViewById(R.id.listado_convocatoria);
        loadingLayout = (LinearLayout) findViewById(R.id.cargando);
        contentLayout = (LinearLayout) findViewById(R.id.contenido);
        this.activity = this;

        // Se muestra la barra superior
        getSupportActionBar().setTitle(this.activity.getResources().getString(R.string.convocatoria));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Se dispara la tarea encargada de descargarse y renderizar la convocatoria del partido
        (new LoadConvocatoriaTask()).execute(new String[0]);

        // Listener cuando se clica en una fila del listado
        convocatoriaList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                // Evitar acceso a las cabeceras
                if(convocatoriaList.getAdapter().getItem(position) instanceof Player) {
                    // Only Player rows pass the check above, and the profile screen receives the
                    // player's id under the "id" extra.
                    Player user = (Player) convocatoriaList.getAdapter().getItem(position);
                    Intent detalleUsuarioIntent = new Intent(activity, PerfilJugador.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", user.getId());
                    detalleUsuarioIntent.putExtras(bundle);
                    startActivity(detalleUsuarioIntent);
                }
            }
        });
    }

    // Muestra el botón de compartir
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.convocatoria_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // Controla los eventos al seleccionar un elemento del menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Se controla el botón Atrás mostrado en la barra superior
            finish();
            return true;
        } else if (id == R.id.action_compartir) {
            // Si desde el listado se clica en el botón de compartir de la barra superior
            if(matchDetail != null) {
                // Se prepara la intent con el fin de lanzarla para compartir algo
                final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Finds every activity that accepts plain-text ACTION_SEND; these become the rows
                // of the picker dialog, so an app appears only if it matched this query.
                final List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(shareIntent, 0);

                // Se prepara el dialog
                final Dialog compartirDialog = new Dialog(this);
                compartirDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                compartirDialog.setContentView(R.layout.popup_compartir);
                compartirDialog.setCancelable(true);

                // Se prepara el listado que contendrá los recursos compatibles con la opción compartir
                final ListView compartirDialogIntentList = (ListView) compartirDialog.findViewById(R.id.listado);
                // The adapter holds the ResolveInfo objects as a plain array, and the click
                // handler casts each item back to ResolveInfo by position.
                final ShareTargetsAdapter shareAdapter = new ShareTargetsAdapter(this, R.layout.row_compartir, resolveInfoList.toArray());
                compartirDialogIntentList.setAdapter(shareAdapter);
                compartirDialogIntentList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                        boolean debug = AppLog.debug;
                        ResolveInfo resolveInfo = (ResolveInfo) shareAdapter.getItem(position);
                        // Builds the message; for tournament T, category C, teams A and B, date D
                        // and time H it reads "T - C", a newline, then A, the y string, B and the
                        // jugaran string, followed by the el_dia string with D, the a_las string
                        // with H and finally the notes. The date and time parts are skipped when
                        // they are empty.
                        String tittleText = matchDetail.getTournamentName() + " - " + matchDetail.getCategory() + "\n";
                        String shareText = tittleText + matchDetail.getTeam1Name() + " " + getString(R.string.y) + " " + matchDetail.getTeam2Name() + " " + getString(R.string.jugaran);
                        if (StringUtils.isNotEmpty(matchDetail.getDate())) {
                            shareText += " " + getString(R.string.el_dia) + " " + matchDetail.getDate();
                        }
                        if (StringUtils.isNotEmpty(matchDetail.getTime())) {
                            shareText += " " + getString(R.string.a_las) + " " + matchDetail.getTime() + " ";
                        }
                        shareText += matchDetail.getNotes();

                        Intent shareToApp = new Intent(android.content.Intent.ACTION_SEND);
                        // setClassName targets the exact activity the user picked, so the intent
                        // goes straight to that app without a system chooser.
                        shareToApp.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                        shareToApp.putExtra(Intent.EXTRA_TEXT, shareText);
                        shareToApp.setType("text/plain");
                        startActivity(shareToApp);

                        // Dismissed after the launch so the picker is not left open behind the
                        // chosen app.
                        compartirDialog.dismiss();
                    }
                });

                // Se dispara el dialog
                compartirDialog.show();
                // Marks the share item as handled, which happens only once matchDetail has been
                // loaded.
                return true;

            }
        }
        return super.onOptionsItemSelected(item);
    }

    // Tarea asíncrona encargada de recuperar la información y el listado de asistentes a un partido
    private class LoadConvocatoriaTask extends BackgroundTask<String, Void, ArrayList<Player>> {
        /**
         * Each task instance builds its own request, so addParam runs once on a fresh request
         * every time a load is started.
         */
        private final ApiRequest apiRequest = new ApiRequest("juegos/convocatoria");
        @Override
        protected void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
            // The content hidden here is shown again only by LoadGameTask.onPostExecute, which
            // this task always starts.
            contentLayout.setVisibility(View.GONE);
        }
        @Override
        protected ArrayList<Player> doInBackground(String... params) {
            try {
                apiRequest.addParam("partido_id", matchId);
                // Any exception, including one raised while parsing, ends in null, and
                // onPostExecute treats null as nothing to show.
                return ServiceParser.parseSquadPlayers(apiRequest.send(5));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(final ArrayList<Player> convocatoria) {
            // Ordena a los jugadores en los diferentes grupos y se pintan en el orden adecuado
            if (convocatoria != null) {
                ArrayList<Player> asistiran = new ArrayList<Player>();
                ArrayList<Player> noVan = new ArrayList<Player>();
                ArrayList<Player> talVez = new ArrayList<Player>();
                ArrayList<Player> enEspera = new ArrayList<Player>();

                for (Player userDTO : convocatoria) {
                    // Status 1 goes to asistiran, 2 to talVez, 3 to noVan and 0 to enEspera, and
                    // any other status is left out. For example, statuses 1, 0, 3, 2, 1 give
                    // header counts of 2, 1 and 2.
                    if (userDTO.getStatus() == 1) {
                        asistiran.add(userDTO);
                    } else if (userDTO.getStatus() == 2) {
                        talVez.add(userDTO);
                    } else if (userDTO.getStatus() == 3) {
                        noVan.add(userDTO);
                    } else if (userDTO.getStatus() == 0) {
                        enEspera.add(userDTO);
                    }
                }

                // The section order is fixed: attending, maybe, then one combined section that
                // lists the noVan players before the enEspera players.
                convocatoriaAdapter = new ConvocatoriaAdapter(activity, matchId);
                convocatoriaAdapter.addHeader(activity.getResources().getString(R.string.asistiran) + " (" + asistiran.size() + ")");
                convocatoriaAdapter.addItems(new ArrayList<Object>(asistiran));
                convocatoriaAdapter.addHeader(activity.getResources().getString(R.string.tal_vez_asistan) + " (" + talVez.size() + ")");
                convocatoriaAdapter.addItems(new ArrayList<Object>(talVez));
                // The combined header shows the sum of both groups, for example 2 noVan plus 1
                // enEspera gives "(3)".
                convocatoriaAdapter.addHeader(activity.getResources().getString(R.string.no_van) + "/" + activity.getResources().getString(R.string.en_espera) + " (" + (noVan.size() + enEspera.size()) + ")");
                convocatoriaAdapter.addItems(new ArrayList<Object>(noVan));
                convocatoriaAdapter.addItems(new ArrayList<Object>(enEspera));

                // On a null result this line is skipped, so the list keeps whichever adapter it
                // already had.
                convocatoriaList.setAdapter(convocatoriaAdapter);
            }

            (new LoadGameTask()).execute(new String[0]);
        }
    }

    // Tarea asíncrona encargada de recuperar la información genérica de un partido
    private class LoadGameTask extends BackgroundTask<String, Void, Match> {
        /**
         * Uses a separate endpoint, and the same matchId is sent under "juego_id" instead of
         * "partido_id".
         */
        private final ApiRequest apiRequest = new ApiRequest("juegos");
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Match doInBackground(String... params) {
            try {
                apiRequest.addParam("juego_id", matchId);
                return ServiceParser.parseMatch(apiRequest.send());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(final Match juego) {
            // Oculta el loading
            loadingLayout.setVisibility(View.GONE);
            // Runs even when the match failed to load, ending the loading state that
            // LoadConvocatoriaTask began.
            contentLayout.setVisibility(View.VISIBLE);

            // Si se ha recuperado información se pinta
            if (juego != null) {
                // Stored before the summary text is built, which enables the share action from
                // this point on.
                matchDetail = juego;

                String activityData = "";

                // Día, hora y campo donde se celebra el partido
                if(StringUtils.isNotEmpty(matchDetail.getDate())) {
                    // The formatted date is followed by a space so that a time, when present, is
                    // appended after it.
                    activityData += StringUtils.formatDate(activity, matchDetail.getDate()) + " ";
                }
                if(StringUtils.isNotEmpty(matchDetail.getTime())) {
                    activityData += matchDetail.getTime();
                }
                // Place is joined with " | " only if a date or time came first. For example, date
                // D, time H and place P give "formatted D, H | P", while place P alone gives just
                // "P".
                if(StringUtils.isNotEmpty(activityData) && StringUtils.isNotEmpty(matchDetail.getPlace())) {
                    activityData += " | " + matchDetail.getPlace();
                } else if(StringUtils.isNotEmpty(matchDetail.getPlace())) {
                    activityData = matchDetail.getPlace();
                }

                // When date, time and place are all empty, the view keeps whatever text it already
                // shows.
                if(StringUtils.isNotEmpty(activityData)) {
                    matchDataView.setText(activityData);
                }
            }
        }
    }
}
