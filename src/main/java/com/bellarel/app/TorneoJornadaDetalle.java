/*
 * Shows the games of one tournament round as a list and lets the user open a match or event or
 * share the round as text. onCreate reads the round's identifiers from the launching intent and,
 * when caching is enabled, shows games already stored in AppDatabase. It then starts
 * JornadaPartidosTask, which fetches and parses the round over the API off the main thread.
 * onPostExecute either swaps in the fresh list or jumps straight to a detail screen when the round
 * holds a single game. Item clicks and the share menu read the same fields filled in onCreate.
 */
package com.bellarel.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import analytics.Analytics;

import app.api.ServiceParser;

import app.adapters.JuegosAdapter;
import app.adapters.ShareTargetsAdapter;

import app.storage.AppDatabase;

import model.Game;

import request.ApiRequest;

import task.BackgroundTask;

import util.AppLog;
import util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TorneoJornadaDetalle extends AppCompatActivity{

	/**
	 * Filled only from intent extras in onCreate; any missing key leaves the int default of 0.
	 */
	private int jornadaId, groupType, competitionType;
	private Context context;
	private Activity activity;
	private ListView gamesList;
	private JuegosAdapter adapter;
    /**
     * jornadaName starts as an empty string so the title and share text never receive null, while
     * tournamentId, url and tournamentName stay null when their extras are absent.
     */
    private String jornadaName, tournamentId, url, tournamentName;
    /**
     * Set from the guarda_torneo extra; it decides both whether cached games are shown at startup
     * and whether fetched games are written back to the database.
     */
    private boolean saveTournament;
    private AppDatabase database;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.torneo_jornada_detalle_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context=this;
        activity=this;


        database = AppDatabase.getInstance(this);
        jornadaName = "";
        // Any failure here, such as a null extras bundle making containsKey throw, is swallowed,
        // so the screen still opens with default field values.
        try{
            Bundle params = getIntent().getExtras();
            if (params.containsKey("idj")) {
                jornadaId = params.getInt("idj");
            }
            if(params.containsKey("idt")){
                tournamentId = params.getString("idt");
            }
            if(params.containsKey("jornada_nombre")){
                jornadaName = params.getString("jornada_nombre");
            }
            if(params.containsKey("url")){
                url = params.getString("url");
            }
            if(params.containsKey("torneo_nombre")){
                tournamentName = params.getString("torneo_nombre");
            }
            if(params.containsKey("tipo_grupo")){
                groupType = params.getInt("tipo_grupo");
            }
            if(params.containsKey("tipo_competicion")){
                competitionType = params.getInt("tipo_competicion");
            }
            if(params.containsKey("guarda_torneo")){
                saveTournament = params.getBoolean("guarda_torneo");
            }
        }catch (Exception e){}


		gamesList = (ListView)findViewById(R.id.listado_jornada);
        // Show the locally stored games while the fresh list is loading
        if(saveTournament){
            // Cached games are looked up by round id, so when no idj extra was given this queries
            // round 0.
            ArrayList<Game> list = database.getGames(jornadaId);
            if(list!=null && list.size()>0){
                adapter = new JuegosAdapter(context, R.layout.row_juegos, new ArrayList<>(list), groupType, competitionType);
                gamesList.setAdapter(adapter);
            }

        }

        // The task is started after the cached adapter is set, so its result replaces the cached
        // list rather than the other way round.
        new JornadaPartidosTask().execute();

		gamesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// The adapter's items are generic objects, so the type is checked before casting.
				if(gamesList.getAdapter().getItem(pos) instanceof Game){
					Game game = (Game)gamesList.getAdapter().getItem(pos);
                    if(game!=null && game.getType()==2 || game.getType()==1){
                        if(game!=null && StringUtils.isNotEmpty(game.getHomeTeam()) && StringUtils.isNotEmpty(game.getAwayTeam())) {
							final Intent intent = new Intent(context, JugarPartidoTorneoDetalle.class);
							final Bundle bundle = new Bundle();
							bundle.putInt("partido_id", game.getId());
							bundle.putInt("tipo_competicion", competitionType);
							intent.putExtras(bundle);
							startActivity(intent);
                        }
                    }else if(game.getType()==3) {
                        final Intent intent = new Intent(context, EventoTorneoDetalle.class);
                        final Bundle bundle = new Bundle();
                        bundle.putInt("evento_id", game.getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
				}
			}
		});

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.torneo_jornada_detalle_activity, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
	    case android.R.id.home:
	        finish();
	        return true;
	        
        case R.id.action_compartir:
            // A bare ACTION_SEND text intent is used only to ask the package manager which apps
            // can receive shared text; the real share intent is built after one is picked.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(shareIntent, 0);
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_compartir);
            dialog.setCancelable(true);
            ListView targetsListView = (ListView) dialog.findViewById(R.id.listado);

            // Each ResolveInfo returned by the query becomes one row in the popup.
            final ShareTargetsAdapter shareAdapter = new ShareTargetsAdapter(activity, R.layout.row_compartir, resInfo.toArray());
            targetsListView.setAdapter(shareAdapter);
            targetsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int which, long arg3) {
                    ResolveInfo setected = (ResolveInfo) shareAdapter.getItem(which);
                    AppLog.log("compartir", "otro");
                    String shareBody = "";
                    // The share text is the formatted round and tournament names, a newline, then
                    // the round url; a missing url extra is appended as the text "null".
                    shareBody = getString(R.string.texto_compartir_jornada, jornadaName, tournamentName)+"\n";
                    shareBody = shareBody + url;
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    // Targeting the chosen activity's package and class sends the text directly to
                    // it instead of showing the system chooser.
                    shareIntent.setClassName(setected.activityInfo.packageName, setected.activityInfo.name);
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                    dialog.dismiss();
                }
            });
            dialog.show();
            return true;

	    }
		
	    return super.onOptionsItemSelected(item);
	}
	

	/**
	 * Runs the network request in doInBackground and applies the result to the UI in
	 * onPostExecute; a null result means the request or parsing failed.
	 */
	private class JornadaPartidosTask extends BackgroundTask<String, Void, ArrayList<Game>>{
		
		/**
		 * The request object is created once per task instance, so each load needs a new task, as
		 * onCreate does.
		 */
		private final ApiRequest request = new ApiRequest("perfil/torneo/obtenerpartidosjornada");


		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected ArrayList<Game> doInBackground(String... list) {
			ArrayList<Game> games;
			try{
				// Only the round id is sent; the tournament id is used solely when saving locally.
				request.addParam("jornada_id", jornadaId);
				games = ServiceParser.parseRoundGames(request.send());
                // Games are saved only with caching on and more than one game, so a round of
                // exactly one game is never stored; Integer.parseInt throws if tournamentId is
                // null or non-numeric, and that exception lands in the catch below, discarding the
                // fetched list.
                if(saveTournament && games!=null && games.size()>1)database.saveGames(games, jornadaId,  Integer.parseInt(tournamentId));
			}catch(Exception e){
				e.printStackTrace();
				games = null;
			}

			return games;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Game> result) {

			// On failure the cached list from onCreate, if any, stays on screen and only the title
			// is set.
			if(result!=null){
                // A single playable game or event opens its detail screen directly
                if(result.size()==1){
                    Game game = result.get(0);
                    if(game.getType()==2 || game.getType()==1) {
                        if (StringUtils.isNotEmpty(game.getHomeTeam()) && StringUtils.isNotEmpty(game.getAwayTeam())) {
                            final Intent intent = new Intent(activity, JugarPartidoTorneoDetalle.class);
                            final Bundle bundle = new Bundle();
                            bundle.putInt("partido_id", game.getId());
                            bundle.putInt("tipo_competicion", game.getType());
                            // Together with overridePendingTransition(0, 0) and finish(), this
                            // replaces this screen with the detail screen without a visible
                            // transition, so Back skips the one-game list.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finish();
                        }else{
                           getSupportActionBar().setTitle(jornadaName);
                            adapter = new JuegosAdapter(activity, R.layout.row_juegos, new ArrayList<Object>(result), groupType, competitionType);
                            gamesList.setAdapter(adapter);
                        }
                    }else if(game.getType()==3){
                        final Intent intent = new Intent(activity, EventoTorneoDetalle.class);
                        final Bundle bundle = new Bundle();
                        bundle.putInt("evento_id", game.getId());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }else{
                    getSupportActionBar().setTitle(jornadaName);
                    ArrayList<Object> games = new ArrayList<Object>(result);
                    adapter = new JuegosAdapter(activity, R.layout.row_juegos, games, groupType, competitionType);
                    gamesList.setAdapter(adapter);
                }
			}else{
				getSupportActionBar().setTitle(jornadaName);
			}
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}


	@Override
	public void onStart() {
		super.onStart();

		// Sent on every onStart, including returns from the detail screens, with the tournament id
		// from the intent, which may be null.
		Analytics.trackScreen(2, tournamentId);
	}

	

}
