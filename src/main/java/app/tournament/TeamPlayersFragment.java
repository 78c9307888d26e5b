/*
 * Lists the players of one team, fetched from "torneo/jugadores/equipo" with the "id_equipo"
 * argument, as a one-column table of avatar-and-name rows. onCreateView starts
 * LoadTeamPlayersTask. Its onPreExecute hides the content and shows the loading layout, and its
 * onPostExecute reverses that, then either calls showPlayers or shows the empty layout on failure.
 * In the table, the header row opens a dialog listing the first player's incidents, and each
 * player row opens PerfilJugador with that player's id.
 */
package app.tournament;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bellarel.app.PerfilJugador;
import com.bellarel.app.R;

import app.adapters.IncidenciaAdapter;
import app.api.ServiceParser;
import com.bumptech.glide.Glide;
import model.Player;
import request.ApiRequest;
import task.BackgroundTask;
import util.StringUtils;

import java.util.ArrayList;

public class TeamPlayersFragment extends Fragment implements View.OnClickListener {
	// UI components
	private LinearLayout contentLayout;
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;

	private View rootView;
	private Activity activity;

	private ListView incidentsList;
	private IncidenciaAdapter incidentsAdapter;

	private int teamId;

	/**
	 * Only reachable from the header row, which showPlayers builds only for a non-empty list, so
	 * get(0) always exists. The list and adapter fields are replaced on every call.
	 */
	private void showIncidentsDialog(ArrayList<Player> players) {
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		LayoutInflater inflater = activity.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.popup_informacion_incidencias, null);
		dialog.setView(dialogView);
		dialog.setCancelable(true);

		incidentsList = (ListView) dialogView.findViewById(R.id.listado_incidencias);
		incidentsAdapter = new IncidenciaAdapter(activity, players.get(0).getIncidencias());
		incidentsList.setAdapter(incidentsAdapter);
		FrameLayout closeButton = (FrameLayout) dialogView.findViewById(R.id.cerrar_info_incidencias);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Keeps the soft keyboard hidden when focus returns to the activity after the
				// dialog closes.
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			Bundle args = getArguments();
			if (args.containsKey("id_equipo")) {
				teamId = args.getInt("id_equipo");
			}
		} catch (Exception e) {
			// without arguments teamId stays 0
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.estadisticas_jugadores_equipo_fragment, container, false);
		this.activity = getActivity();

		loadingLayout = (LinearLayout) rootView.findViewById(R.id.cargando);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.contenido);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.sin_estadisticas);

		LoadTeamPlayersTask loadTeamPlayers = new LoadTeamPlayersTask();
		loadTeamPlayers.execute();

		return this.rootView;
	}

	/**
	 * Clears the table and rebuilds it from the given list, so calling it again never duplicates
	 * rows. With a null or empty list, only the empty layout is shown over the cleared table.
	 */
	public void showPlayers(final ArrayList<Player> players) {
		TableLayout tabla = rootView.findViewById(R.id.tabla);
		tabla.removeAllViews();
		// All columns both stretch and shrink, so the single name column fills the width and long
		// names shrink to fit instead of overflowing.
		tabla.setColumnStretchable(0, true);
		tabla.setShrinkAllColumns(true);
		tabla.setStretchAllColumns(true);

		float density = activity.getResources().getDisplayMetrics().density;

		if (players == null || players.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);

			TableRow tablerow;
			tablerow = new TableRow(activity);
			tablerow.setBackgroundResource(R.drawable.borde_inferior);
			// Sizes are dp scaled by density; for example, 10 dp at density 3.0 becomes 30 px of
			// padding.
			tablerow.setPadding((int)(10*density), (int)(10*density), (int)(10*density), (int)(10*density));

			tablerow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showIncidentsDialog(players);
				}
			});

			TextView celda;
			celda = new TextView(activity);
			celda.setText(activity.getString(R.string.plantilla));
			celda.setTypeface(null, Typeface.BOLD);
			celda.setTextColor(activity.getResources().getColor(R.color.grisNevada));
			celda.setGravity(Gravity.LEFT);
			tablerow.addView(celda);

			tabla.addView(tablerow);

			for (int i = 0; i < players.size(); i++) {
				final Player player = players.get(i);

				tablerow = new TableRow(activity);
				tablerow.setBackgroundResource(R.drawable.borde_inferior);
				tablerow.setPadding((int)(10*density), (int)(10*density), (int)(10*density), (int)(10*density));
				tablerow.setGravity(Gravity.CENTER_VERTICAL);
				TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);

				params.setMargins(0, (int)(5*density), 0, 0);
				tablerow.setLayoutParams(params);

				// Each player row holds one horizontal LinearLayout with the avatar first and the
				// name second.
				LinearLayout innerLayout = new LinearLayout(activity);

				ImageView imagen = new ImageView(activity);
				innerLayout.addView(imagen);

				// The image must be added first: addView gives it default layout params, and
				// reading them before that would return null. These params are then resized to a
				// 20 dp square.
				ViewGroup.LayoutParams layoutParams  = imagen.getLayoutParams();
				layoutParams.height = (int)(20*density);
				layoutParams.width = (int)(20*density);
				imagen.setLayoutParams(layoutParams);

				// With no avatar URL nothing is loaded, but the empty 20 dp image still keeps the
				// names aligned.
				if (StringUtils.isNotEmpty(player.getAvatarUrl())) {
					Glide.with(imagen).load(player.getAvatarUrl()).into(imagen);
				}

				celda = new TextView(activity);
				if (StringUtils.isNotEmpty(player.getNumber())) {
					celda.setText(player.getNumber() + ". " + player.getName());
				} else {
					celda.setText(player.getName());
				}
				celda.setSingleLine(true);
				celda.setEllipsize(TextUtils.TruncateAt.END);
				celda.setHorizontallyScrolling(false);
				celda.setGravity(Gravity.LEFT);
				innerLayout.addView(celda);

				// The cast works because LinearLayout's default child params are margin params;
				// the 10 dp left margin separates the name from the avatar.
				ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) celda.getLayoutParams();
				layout.setMargins((int)(10*density), 0, 0, 0);
				celda.setLayoutParams(layout);

				tablerow.addView(innerLayout);

				tabla.addView(tablerow);

				// The final local lets each row's listener open the profile of its own player.
				tablerow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle args = new Bundle();
						args.putInt("id", player.getId());
						Intent intent = new Intent(getActivity(), PerfilJugador.class);
						intent.putExtras(args);
						startActivity(intent);
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	private class LoadTeamPlayersTask extends BackgroundTask<String, Void, ArrayList<Player>> {
		private final ApiRequest request;

		public LoadTeamPlayersTask() {
			request = new ApiRequest("torneo/jugadores/equipo");
		}
		@Override
		protected ArrayList<Player> doInBackground(String... params) {
			try {
				// Sends teamId, which is 0 if no "id_equipo" argument was given. Any exception is
				// printed and returned as null.
				request.addParam("equipo_id", teamId);
				return ServiceParser.parseSquadPlayers(request.send());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Player> result) {
			loadingLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			// A null result shows the empty layout directly. An empty list reaches showPlayers,
			// which also shows the empty layout.
			if (result != null) {
				showPlayers(result);
			} else {
				emptyLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);
			// The content is hidden until the load finishes, so no stale or partly built table is
			// visible.
			contentLayout.setVisibility(View.GONE);
		}
	}
}
