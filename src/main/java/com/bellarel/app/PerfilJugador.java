/*
 * Shows a player's profile screen. It reads a player id from the launching intent, loads that
 * player from the API in a background task, and fills in the name, avatar, team, level, incident
 * statistics and a competitions spinner. When the player is tied to a user account, a second task
 * fetches that user's competitions. Picking one in the spinner swaps id_jugador to that
 * competition's player and reloads the profile. A third task asks the server to link the current
 * user to the player and falls back to an email dialog on one response code, while the click
 * handlers work from the last loaded player held in jugador.
 */
package com.bellarel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.adapters.IncidentAdapter;
import app.adapters.ShareTargetsAdapter;
import analytics.Analytics;
import app.api.ServiceParser;
import com.bumptech.glide.Glide;
import model.Competition;
import model.ApiResponse;
import model.Player;
import request.ApiRequest;
import task.BackgroundTask;
import util.AppLog;
import util.ProgressDialogs;
import util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for every button-like view and as the listener for the overflow
 * popup menu, so onClick tells sources apart by view identity and onMenuItemClick by item id.
 */
public class PerfilJugador extends AppCompatActivity implements OnClickListener, PopupMenu.OnMenuItemClickListener {

	private ImageView perfil_imagen;
	private TextView perfil_nombre;
	private TextView perfil_equipo;
	private TextView text_nivel;
	private TextView numeronivelreal;
	
	private Button b_boton_Vincular, b_boton_Compartir;
	
	private FrameLayout b_boton_popup_menu;
	
	private Spinner listado_torneos;
	/**
	 * Competitions of the linked user, in the same order as the spinner entries, so a spinner
	 * position indexes straight into it; null until LoadCompetitionsTask returns a non-empty list,
	 * and only ever replaced, so later reloads reuse it.
	 */
	private ArrayList<Competition> list_torneos;
	private ListView listado_estadisticas;
	
	private LinearLayout bloque_estadisticas;
	
	/**
	 * Rebuilt on each successful load, so its items match the current player; null until the first
	 * load succeeds.
	 */
	private PopupMenu popup;
	private LinearLayout cargando, contenido;
	private LinearLayout boton_ir_torneo;
	
	/**
	 * Last player loaded successfully; a failed reload keeps the previous one, and the click, menu
	 * and share handlers all read from it.
	 */
	private Player jugador;
	/**
	 * Player id sent by LoadPlayerTask and LinkPlayerTask; starts as the "id" extra and is
	 * replaced when the user picks another competition.
	 */
	private int id_jugador;
	
	private Activity activity;
	private CollapsingToolbarLayout collapsingToolbar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.perfil_jugador_activity);
		activity = this;
		
		collapsingToolbar = findViewById(R.id.collapsing_toolbar);
		collapsingToolbar.setTitleEnabled(false);
		collapsingToolbar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Desactive expanded scroll
				return true;
			}
		});
		setupToolbar();
		
		Bundle extras = getIntent().getExtras();
		// When the intent has no "id" extra, id_jugador keeps its default 0 and the first load
		// asks for player 0.
		if(extras.containsKey("id")) {
			id_jugador = extras.getInt("id");
		}
		
		text_nivel = (TextView) findViewById(R.id.text_nivel);
		
		cargando = (LinearLayout) findViewById(R.id.cargando);
		contenido = (LinearLayout) findViewById(R.id.contenido);
		
		img_perfil_ml = (ImageView) findViewById(R.id.img_perfil_ml);
		nombre_perfil_ml = (TextView) findViewById(R.id.nombre_perfil_ml);
		bloque_estadisticas = (LinearLayout) findViewById(R.id.bloque_estadisticas_jugador);
		
		aux_perfil_ml = (LinearLayout) findViewById(R.id.aux_perfil_ml);
		aux_perfil_ml.setOnClickListener(this);
		
		perfil_imagen = (ImageView) findViewById(R.id.perfil_imagen);
		perfil_imagen.setOnClickListener(this);
		perfil_nombre = (TextView) findViewById(R.id.perfil_nombre);
		perfil_equipo = (TextView) findViewById(R.id.perfil_equipo);
		numeronivelreal = (TextView) findViewById(R.id.numeronivelreal);
		
		b_boton_Vincular = (Button) findViewById(R.id.bt_vincular_perfil);
		b_boton_Vincular.setOnClickListener(this);
		
		b_boton_Compartir = (Button) findViewById(R.id.bt_invitar_vincular);
		b_boton_Compartir.setOnClickListener(this);
		
		b_boton_popup_menu = (FrameLayout) findViewById(R.id.bt_popup_menu);
		b_boton_popup_menu.setOnClickListener(this);
		
		boton_ir_torneo = (LinearLayout) findViewById(R.id.bt_ir_torneo);
		boton_ir_torneo.setOnClickListener(this);
		
		// Spinner
		listado_torneos = (Spinner) findViewById(R.id.listado_torneos);
		// Marks that the user, not code, is driving the spinner; returning false lets the spinner
		// still handle the touch and open its dropdown.
		listado_torneos.setOnTouchListener(new View.OnTouchListener() {
			@Override
	    	public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					activitySpinner = true;
	            } else if (event.getAction() == MotionEvent.ACTION_UP) {
	            	activitySpinner = true;
	            }
	            return false;
	    	}
		});
		listado_torneos.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// Selections caused by setAdapter or setSelection arrive with the flag false and
				// are ignored, so only a touch-started choice triggers a reload; the flag is
				// cleared after that reload.
				if(activitySpinner) {
					if(list_torneos != null && list_torneos.get(position) != null) {
						// The player of the selected competition becomes id_jugador, and the whole
						// profile is reloaded with it.
						id_jugador = list_torneos.get(position).getPlayerId();
						new LoadPlayerTask().execute();
					}
					activitySpinner = false;
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		listado_estadisticas = (ListView) findViewById(R.id.listado_estadisticas);
		
		// First load; the loading block stays up until LoadPlayerTask, and for linked players
		// LoadCompetitionsTask, finishes.
		new LoadPlayerTask().execute();
	}
	
	/**
	 * Set by the spinner's touch listener and consumed by its selection listener.
	 */
	private boolean activitySpinner;
	
	/**
	 * Block for the user account linked to the player, made visible only when the loaded player
	 * has a positive user id.
	 */
	private LinearLayout aux_perfil_ml;
	private ImageView img_perfil_ml;
	private TextView nombre_perfil_ml;
	
	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // Set activity title
        getSupportActionBar().setTitle(getResources().getString(R.string.ficha));
        // Disable shadows
        getSupportActionBar().setElevation(0f);
	}
	
	@Override
	public void onClick(View v) {
		// A positive user id means the player is linked to an account, and tapping the block opens
		// that account's profile with its id.
		if(v == aux_perfil_ml) {
			if(jugador.getUserId() > 0) {
				Intent i;
				i = new Intent(activity, PerfilAmigo.class);

				Bundle bundle = new Bundle();
				bundle.putInt("id", jugador.getUserId());

				i.putExtras(bundle);
				startActivity(i);
			}
		}
		
		// popup holds items 1 and 2, plus 3 when the signed-in user owns this player;
		// onMenuItemClick handles those ids.
		if(v == b_boton_popup_menu) {
			popup.setOnMenuItemClickListener(this);
			popup.show();
		}
		
		if(v == b_boton_Vincular) {
			// The confirmation dialog appears only while the current user has no linked player;
			// otherwise a notice is shown instead.
			if(!AppBellarel.getInstance().isLinkedPlayer()) {
				Dialog mensajePopUp = new Dialog(this);
				mensajePopUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mensajePopUp.setContentView(R.layout.popup_pregunta);
				mensajePopUp.setCancelable(true);
				
				TextView titulo = (TextView) mensajePopUp.findViewById(R.id.titulo_popup);
				TextView mensaje = (TextView) mensajePopUp.findViewById(R.id.mensaje_popup);
				titulo.setText(getString(R.string.eres_este_deportista));
				mensaje.setTextSize(14);
				mensaje.setText(R.string.popup_vincular);
				
				FrameLayout boton_no = (FrameLayout) mensajePopUp.findViewById(R.id.no);
				boton_no.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						mensajePopUp.dismiss();
					}
				});
				
				FrameLayout boton_si = (FrameLayout) mensajePopUp.findViewById(R.id.si);
				boton_si.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						// Tracking is skipped in debug builds.
						if(!AppLog.debug) {
							Analytics.trackEvent("UX", "perfil-jugador", "soy-yo", 2L);
						}
						
						// Started with no argument, so this first link request carries no email.
						new LinkPlayerTask().execute();
						mensajePopUp.dismiss();
					}
				});
				mensajePopUp.show();
			}
			else {
				StringUtils.showAlreadyLinked(activity);
			}
		}
		
		if(v == b_boton_Compartir) {
			// Lists every installed activity that accepts plain-text ACTION_SEND and shows them in
			// a custom dialog instead of the system chooser.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
			final PackageManager pm = activity.getPackageManager();
			final List<ResolveInfo> listado = pm.queryIntentActivities(intent, 0);
			
			final Dialog mensajePopUp = new Dialog(this);
			mensajePopUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mensajePopUp.setContentView(R.layout.popup_compartir);
			mensajePopUp.setCancelable(true);
			
			ListView listadoPopUp = (ListView) mensajePopUp.findViewById(R.id.listado);
			
			final ShareTargetsAdapter adapter = new ShareTargetsAdapter(activity, R.layout.row_compartir, listado.toArray());
			listadoPopUp.setAdapter(adapter);
			
			listadoPopUp.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
				int position, long i) {
					ResolveInfo info = (ResolveInfo) adapter.getItem(position);
					AppLog.log("compartir", "otro");
					
					String texto = "";
					// The invitation line is prepended only when the player has a team name, and
					// the share link is always appended. Example: with a team the text is the
					// invite, a newline, then the link; with no team it is the link alone.
					if(StringUtils.isNotEmpty(jugador.getTeamName())) {
						texto = getString(R.string.texto_invitar_vincular)+"\n";
					}
					texto += jugador.getShareLink();
					
					Intent share = new Intent(Intent.ACTION_SEND);
					// Targets the picked activity explicitly by package and class name, so no
					// chooser is shown.
					share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				    share.putExtra(Intent.EXTRA_TEXT, texto);
					share.setType("text/plain");
					startActivity(share);
					
					mensajePopUp.dismiss();
				}

			});
			mensajePopUp.show();
		}
		
		if(v == perfil_imagen) {
			if(jugador != null) {
				Intent i;
				i = new Intent(activity, ImagenDetalle.class);
				Bundle bundle = new Bundle();
				bundle.putString("url_imagen", jugador.getAvatarUrl());
				i.putExtras(bundle);
				startActivity(i);
			}
		}
		
		// The tournament id is sent as a string, built by appending an empty string, along with
		// the tournament name and guarda_torneo set to false.
		if(v == boton_ir_torneo) {
			if(jugador != null) {
				Intent i;
				i = new Intent(activity, Torneos.class);

				Bundle bundle = new Bundle();
				bundle.putString("idtorneo", jugador.getTournamentId()+"");
				bundle.putString("torneo_nombre", jugador.getTournamentName());
				bundle.putBoolean("guarda_torneo", false);

				i.putExtras(bundle);
				startActivity(i);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.perfil_jugador_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		// Ids 1 to 3 are the ones added to popup in LoadPlayerTask.onPostExecute.
		switch (menuItem.getItemId()) {
		case 1:
			Dialog mensajePopUp = new Dialog(this);
			mensajePopUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mensajePopUp.setContentView(R.layout.popup_pregunta);
			mensajePopUp.setCancelable(true);
			
			TextView titulo = (TextView) mensajePopUp.findViewById(R.id.titulo_popup);
			TextView mensaje = (TextView) mensajePopUp.findViewById(R.id.mensaje_popup);
			titulo.setText(getString(R.string.menu_popup_1));
			mensaje.setTextSize(14);
			mensaje.setText(R.string.popup_que_es_vincular);
			
			RelativeLayout botones_popup = (RelativeLayout) mensajePopUp.findViewById(R.id.botones_popup);
			// Info only: with the button row hidden, the dialog closes by back or an outside
			// touch, since it is cancelable.
			botones_popup.setVisibility(View.GONE);
			
			mensajePopUp.show();
			break;
		case 2:
			// Items 2 and 3 open the same request screen for this player and differ only in the
			// text and title extras.
			Intent i;
			i = new Intent(activity, SolicitarDesvincular.class);
			Bundle bundle = new Bundle();
			bundle.putInt("jugador_id", jugador.getPlayerId());
			bundle.putString("texto", getString(R.string.popup_uso_indebido));
			bundle.putString("titulo", getString(R.string.uso_indebido));
			i.putExtras(bundle);
			startActivity(i);
			break;
		case 3:
			i = new Intent(activity, SolicitarDesvincular.class);
			bundle = new Bundle();
			bundle.putInt("jugador_id", jugador.getPlayerId());
			bundle.putString("texto", getString(R.string.popup_desvincular_perfil));
			bundle.putString("titulo", getString(R.string.desvincular_mi_perfil));
			i.putExtras(bundle);
			startActivity(i);
			break;
		}
		// Returns false in every case, reporting the click as not consumed.
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
        	return true;
		}
		
		// Returns early while no player has loaded, since the share text is built from jugador.
		if (id == R.id.action_compartir) {
			if(jugador == null) {
				return true;
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
			final PackageManager pm = activity.getPackageManager();
			final List<ResolveInfo> listado = pm.queryIntentActivities(intent, 0);
			
			final Dialog mensajePopUp = new Dialog(this);
			mensajePopUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mensajePopUp.setContentView(R.layout.popup_compartir);
			mensajePopUp.setCancelable(true);
			
			ListView listadoPopUp = (ListView) mensajePopUp.findViewById(R.id.listado);
			
			final ShareTargetsAdapter adapter = new ShareTargetsAdapter(activity, R.layout.row_compartir, listado.toArray());
			listadoPopUp.setAdapter(adapter);
			
			listadoPopUp.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
				int position, long i) {
					ResolveInfo info = (ResolveInfo) adapter.getItem(position);
					AppLog.log("compartir", "otro");
					
					String texto = "";
					// Two templates: with a team, the message names the player, team and
					// tournament; without one, it names the player and tournament. Both end with a
					// newline and then the share link.
					if(StringUtils.isNotEmpty(jugador.getTeamName())) {
						texto = getString(R.string.texto_compartir_jugador, jugador.getName(), jugador.getTeamName(), jugador.getTournamentName())+"\n";
					}
					else {
						texto = getString(R.string.texto_compartir_jugador_evento, jugador.getName(), jugador.getTournamentName())+"\n";
					}
					
					texto += jugador.getShareLink();
					
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				    share.putExtra(Intent.EXTRA_TEXT, texto);
					share.setType("text/plain");
					startActivity(share);
					
					mensajePopUp.dismiss();
				}

			});
			mensajePopUp.show();
			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	// API tasks
	private class LoadPlayerTask extends BackgroundTask<String, Void, Player> {
		/**
		 * Each task instance builds its own request, so every reload creates a new LoadPlayerTask
		 * rather than reusing one.
		 */
		private final ApiRequest request = new ApiRequest("perfil/jugador");
		
		@Override
		protected void onPreExecute() {
			// Hides the content while loading; onPostExecute or LoadCompetitionsTask shows it
			// again.
			cargando.setVisibility(View.VISIBLE);
			contenido.setVisibility(View.GONE);
		}
		
		@Override
		protected Player doInBackground(String... params) {
			// Any failure in sending or parsing is printed and turned into null, which
			// onPostExecute treats as a failed load.
			try {
				request.addParam("jugador_id", id_jugador);
				
				return ServiceParser.parsePlayer(request.send());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Player result) {
			// On a failed load (null), no field is touched: the loading view goes, an earlier
			// player stays shown, and a toast says so.
			if (result != null) {
				jugador = result;
				
				// Items 1 and 2 are always added; item 3 is added below only for the signed-in
				// user's own player.
				popup = new PopupMenu(activity, b_boton_popup_menu);
				popup.getMenu().add(0, 1, 0, getString(R.string.menu_popup_1));
				popup.getMenu().add(0, 2, 0, getString(R.string.menu_popup_2));
				
				perfil_nombre.setText(result.getName());
				
				perfil_imagen.setAnimation(null);
				Glide.with(perfil_imagen).load(result.getAvatarUrl()).into(perfil_imagen);
				
				if(StringUtils.isNotEmpty(result.getTeamName())) {
					perfil_equipo.setText(result.getTeamName());
					perfil_equipo.setVisibility(View.VISIBLE);
				}
				else {
					perfil_equipo.setVisibility(View.GONE);
				}
				// An empty level leaves the two level views with their earlier text.
				if(StringUtils.isNotEmpty(result.getLevel())) {
					if(result.getLevel().contains(".")) {
						text_nivel.setText(getResources().getString(R.string.nivel));
						numeronivelreal.setText(result.getLevel());
					}
					else {
						text_nivel.setText(getResources().getString(R.string.nivel));
						numeronivelreal.setText(result.getLevel());
					}
				}
				
				if(result.getActivities() != null && result.getActivities().size() > 0) {
					bloque_estadisticas.setVisibility(View.VISIBLE);
					IncidentAdapter adapter = new IncidentAdapter(activity, result.getActivities());
					listado_estadisticas.setAdapter(adapter);
					// Called after the adapter is set, so the height helper works on the new rows.
					StringUtils.setListHeight(listado_estadisticas);
				}
				else {
					bloque_estadisticas.setVisibility(View.GONE);
				}
				
				// Linked players hide the link and share buttons and show the linked account's
				// name and avatar instead.
				if(result.getUserId() > 0) {
					b_boton_Vincular.setVisibility(View.GONE);
					b_boton_Compartir.setVisibility(View.GONE);

					aux_perfil_ml.setVisibility(View.VISIBLE);
					nombre_perfil_ml.setText(result.getLinkedName());
					Glide.with(img_perfil_ml).load(result.getLinkedAvatarUrl()).into(img_perfil_ml);
				}

				// Item 3 appears only when the player's user id equals the session's user id.
				if(result.getUserId() == AppBellarel.getInstance().getSession().getUserId()) {
					popup.getMenu().add(0, 3, 0, getString(R.string.menu_popup_3));
				}
				
				// Linked players fetch competitions once. If list_torneos already holds entries
				// from an earlier load, the content is shown at once and the spinner is left as it
				// is; otherwise the loading view stays up until LoadCompetitionsTask finishes.
				if(jugador.getUserId() > 0) {
					if(list_torneos != null && list_torneos.size() > 0) {
						cargando.setVisibility(View.GONE);
						contenido.setVisibility(View.VISIBLE);
					}
					else {
						new LoadCompetitionsTask().execute();
					}
				}
				else {
					cargando.setVisibility(View.GONE);
					contenido.setVisibility(View.VISIBLE);
					
					// Unlinked players get a one-entry spinner holding only their own tournament
					// name.
					String [] nombre_torneo = {jugador.getTournamentName()};
					ArrayAdapter<String> adapter_torneo = new ArrayAdapter(activity,
							R.layout.textview_spinner_blanco,
							nombre_torneo);
					adapter_torneo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					listado_torneos.setAdapter(adapter_torneo);
					
					// No se deja cambiar de torneo
					listado_torneos.setEnabled(false);
				}
			} else {
				cargando.setVisibility(View.GONE);
				if (jugador != null) contenido.setVisibility(View.VISIBLE);
				Toast.makeText(activity, R.string.no_cargar_info, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Fetches the competitions of the player's linked user; each entry carries its own player id,
	 * which the spinner listener loads on selection.
	 */
	private class LoadCompetitionsTask extends BackgroundTask<String, Void, ArrayList<Competition>> {
		private final ApiRequest request = new ApiRequest("perfil/competiciones");
		
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected ArrayList<Competition> doInBackground(String... params) {
			try {
				// Reads jugador on the background thread; it was set just before this task was
				// started.
				request.addParam("usuario_id", jugador.getUserId());
				
				return ServiceParser.parseTournaments(request.send());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Competition> result) {
			// The content is shown whether or not the fetch worked; on null or an empty list, the
			// spinner keeps its previous adapter.
			cargando.setVisibility(View.GONE);
			contenido.setVisibility(View.VISIBLE);
			if(result != null && result.size() > 0) {
				list_torneos = new ArrayList<Competition>(result);
				
				ArrayList<String> nombre_torneo = new ArrayList<String>();
				int i_torneo = 0;
				
				// i_torneo ends at the last competition whose name equals the player's tournament
				// name, or 0 with no match. Example: names A, B, A with tournament A give 2, and
				// names B, C give 0.
				for(int i = 0; i < result.size(); i++) {
					nombre_torneo.add(result.get(i).getName());
					if(result.get(i).getName().equals(jugador.getTournamentName())) {
						i_torneo = i;
					}
				}
				
				ArrayAdapter<String> adapter_torneo = new ArrayAdapter<String>(activity,
						R.layout.textview_spinner_blanco,
						nombre_torneo);
				adapter_torneo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				listado_torneos.setAdapter(adapter_torneo);
				
				// activitySpinner is normally false at this point, so the listener ignores this
				// programmatic selection and no reload starts.
				listado_torneos.setSelection(i_torneo, false);
			}
		}
	}
	
	/**
	 * Asks the server to link the signed-in user to player id_jugador, optionally with an email,
	 * and reacts to the response.
	 */
	private class LinkPlayerTask extends BackgroundTask<String, Void, ApiResponse> {
		Dialog loading;
		private final ApiRequest request = new ApiRequest("usuarios/vincular_jugador");
		
		@Override
		protected void onPreExecute() {
			// Blocking progress dialog, cancelled in onPostExecute whatever the result.
			loading = ProgressDialogs.show(PerfilJugador.this);
		}
		
		@Override
		protected ApiResponse doInBackground(String... params) {
			try {
				request.addParam("vincular_id", id_jugador);
				
				// An email is added only when a non-empty first argument is given, as
				// showLinkEmailDialog does.
				if(params.length > 0) {
					if(StringUtils.isNotEmpty(params[0])) {
						request.addParam("email", params[0]);
					}
				}
				
				return ServiceParser.parseGenericResponse(request.send(5));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(ApiResponse result) {
			loading.cancel();

			// Success shows the server's message, and code 13 opens the email dialog, whose
			// confirm button starts another LinkPlayerTask; a null result or any other failure
			// code shows nothing.
			if(result != null) {
				if(result.isSuccess()) {
					Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
				}
				else {
					if(result.getCode() == 13) {
						showLinkEmailDialog();
					}
				}
			}
		}
	}
	
	/**
	 * Collects an email and retries the link with it; an empty field just closes the dialog
	 * without sending a request.
	 */
	private void showLinkEmailDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		View dialogLayout = activity.getLayoutInflater().inflate(R.layout.popup_email_vincular, null);
		dialog.setView(dialogLayout);
		dialog.setCancelable(true);
		
		final EditText emailInput = (EditText) dialogLayout.findViewById(R.id.edt_email);
		
		// Dialog buttons
		FrameLayout cancelButton = (FrameLayout) dialogLayout.findViewById(R.id.no);
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Hides the keyboard through the window's soft input mode before closing.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				dialog.dismiss();
			}
		});
		
		FrameLayout confirmButton = (FrameLayout) dialogLayout.findViewById(R.id.si);
		confirmButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				String email = emailInput.getText().toString();
				
				if(StringUtils.isNotEmpty(email)) {
					new LinkPlayerTask().execute(email);
				}
				
				// Hide the keyboard and dismiss popup
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

	/**
	 * Adds nothing to the default resume; data loads only from onCreate and from spinner changes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
}
