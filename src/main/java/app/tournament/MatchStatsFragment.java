/*
 * Shows per-player incident statistics for both teams of one match, fetched from the
 * "torneo/estadisticas/partido" endpoint using the match id passed in the arguments. onCreateView
 * wires the two team buttons, starts LoadMatchStatsTask and marks team 1 as selected. When the
 * task finishes, onPostExecute fills in the team names and player lists and calls showStats for
 * whichever team is selected. Tapping a team button swaps the selection and rebuilds the table
 * from that team's list. In the table, tapping the header row opens a dialog describing the
 * incidents, and tapping a player row opens PerfilJugador for that player.
 */
package app.tournament;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bellarel.app.PerfilJugador;
import com.bellarel.app.R;

import app.adapters.IncidentInfoAdapter;
import app.api.ServiceParser;
import model.Incidencia;
import model.Player;
import request.ApiRequest;
import task.BackgroundTask;
import util.StringUtils;

import java.util.ArrayList;

public class MatchStatsFragment extends Fragment implements View.OnClickListener {
	// UI components
	private LinearLayout contentLayout;
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private ScrollView scrollView;

	private View rootView;
	private Activity activity;

	private ListView incidentsList;
	private IncidentInfoAdapter incidentsAdapter;

	private Button team1Button, team2Button;
	private int matchId;
	private ArrayList<Player> team1Players, team2Players;
	private String team1Name, team2Name;


	/**
	 * Builds a cancelable dialog that lists the first player's incidents. It is only reached from
	 * the header row in showStats, and that row is built only for a non-empty list, so get(0)
	 * always has an element. The list and adapter fields are replaced on every call.
	 */
	private void showIncidentsDialog(ArrayList<Player> players) {
		ArrayList<String> posiciones = new ArrayList<>();
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		LayoutInflater inflater = activity.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.popup_informacion_incidencias, null);
		dialog.setView(dialogView);
		dialog.setCancelable(true);

		incidentsList = (ListView) dialogView.findViewById(R.id.listado_incidencias);
		incidentsAdapter = new IncidentInfoAdapter(activity, players.get(0).getIncidencias());
		incidentsList.setAdapter(incidentsAdapter);
		FrameLayout closeButton = (FrameLayout) dialogView.findViewById(R.id.cerrar_info_incidencias);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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

		Bundle args = getArguments();
		// Without an "id_partido" key, matchId keeps its default of 0, and that value is sent as
		// "juego_id".
		if (args.containsKey("id_partido")) {
			matchId = args.getInt("id_partido");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.estadisticas_partido_fragment, container, false);
		this.activity = getActivity();

		loadingLayout = (LinearLayout) rootView.findViewById(R.id.cargando);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.contenido);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.sin_estadisticas);
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);

		team1Button = (Button) rootView.findViewById(R.id.bt_estadisticas_equipo1);
		team1Button.setOnClickListener(this);
		team2Button = (Button) rootView.findViewById(R.id.bt_estadisticas_equipo2);
		team2Button.setOnClickListener(this);

		// These lists start empty until the task delivers data, so tapping a team button early
		// shows the empty state instead of passing null.
		team1Players = new ArrayList();
		team2Players = new ArrayList();

		LoadMatchStatsTask loadMatchStats = new LoadMatchStatsTask();
		loadMatchStats.execute();

		// Team 1 starts selected, and onPostExecute shows whichever team is selected when it runs.
		team1Button.setSelected(true);

		return this.rootView;
	}

	@Override
	public void onClick(View v) {
		// The selection flags are updated before the table is rebuilt, so a load that is still
		// pending later shows the same team.
		if (v == team1Button) {
			team1Button.setSelected(true);
			team2Button.setSelected(false);
			showStats(team1Players);
		}
		if (v == team2Button) {
			team1Button.setSelected(false);
			team2Button.setSelected(true);
			showStats(team2Players);
		}
	}

	/**
	 * Rebuilds the table from scratch on each call. With a null or empty list it hides the scroll
	 * view and shows the empty layout. Otherwise it adds a header row and then one row per player.
	 * Sizes are dp values scaled by screen density; for example, 10 dp at density 2.0 becomes 20
	 * px of padding.
	 */
	public void showStats(final ArrayList<Player> players) {
		TableLayout tabla = rootView.findViewById(R.id.tabla);
		tabla.removeAllViews();

		float density = activity.getResources().getDisplayMetrics().density;

		if (players == null || players.size() == 0) {
			scrollView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			scrollView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);

			TableRow tablerow;
			tablerow = new TableRow(activity);
			tablerow.setBackgroundResource(R.drawable.borde_inferior);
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
			celda.setSingleLine(true);
			celda.setPadding((int)(5*density), 0, (int)(5*density), 0);
			tablerow.addView(celda);

			// Column titles come only from the first player's incidents, so the columns line up
			// only if every player has the same incidents in the same order.
			for (Incidencia incidence: players.get(0).getIncidencias()) {
				celda = new TextView(activity);
				celda.setText(incidence.getName());
				celda.setTypeface(null, Typeface.BOLD);
				celda.setTextColor(activity.getResources().getColor(R.color.grisNevada));
				celda.setGravity(Gravity.CENTER);
				celda.setSingleLine(true);
				celda.setPadding((int)(5*density), 0, (int)(5*density), 0);
				tablerow.addView(celda);
			}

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

				celda = new TextView(activity);
				if (StringUtils.isNotEmpty(player.getNumber())) {
					celda.setText(player.getNumber() + ". " + player.getName());
				} else {
					celda.setText(player.getName());
				}
				// A status of exactly 1 gets dark text; any other value gets light grey.
				if (player.getStatus() == 1) {
					celda.setTextColor(Color.parseColor("#535353"));
				} else {
					celda.setTextColor(Color.parseColor("#d2d2d2"));
				}
				// Limits the name cell to about 8 ems, so longer names end in an ellipsis on a
				// single line.
				celda.setMaxEms(8);
				celda.setSingleLine(true);
				celda.setEllipsize(TextUtils.TruncateAt.END);
				celda.setHorizontallyScrolling(true);
				celda.setGravity(Gravity.LEFT);
				tablerow.addView(celda);

				for (Incidencia incidence: player.getIncidencias()) {
					celda = new TextView(activity);
					celda.setText(incidence.getValue());
					// A value of exactly "0" is drawn light grey, so that non-zero values stand
					// out; every other value is drawn dark.
					if (StringUtils.isNotEmpty(incidence.getValue()) && incidence.getValue().equals("0")) {
						celda.setTextColor(Color.parseColor("#d2d2d2"));
					} else {
						celda.setTextColor(Color.parseColor("#535353"));
					}
					celda.setGravity(Gravity.CENTER);
					celda.setSingleLine(true);
					celda.setPadding((int)(5*density), 0, (int)(5*density), 0);
					tablerow.addView(celda);
				}

				tabla.addView(tablerow);

				// Each listener captures its own row's player through the final local, so every
				// row opens the matching profile.
				tablerow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle args = new Bundle();
						// parseMatchDetails stores the player's "jugador_id" as the id.
						args.putInt("id", player.getId());
						Intent intent = new Intent(getActivity(), PerfilJugador.class);
						intent.putExtras(args);
						startActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * Sends matchId as "juego_id" and parses the response into a four-element list. Any exception
	 * is printed and turned into null, which onPostExecute shows as the empty state.
	 */
	private class LoadMatchStatsTask extends BackgroundTask<String, Void, ArrayList<Object>> {
		private final ApiRequest request;

		public LoadMatchStatsTask() {
			request = new ApiRequest("torneo/estadisticas/partido");
		}
		@Override
		protected ArrayList<Object> doInBackground(String... params) {
			try {
				request.addParam("juego_id", matchId);
				return ServiceParser.parseMatchDetails(request.send());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Object> result) {
			loadingLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			if (result != null) {
				// The casts rely on the parser's order: index 0 and 1 hold the team names, and
				// index 2 and 3 hold their player lists.
				team1Name = (String) result.get(0);
				team1Button.setText(team1Name);
				team2Name = (String) result.get(1);
				team2Button.setText(team2Name);

				team1Players = (ArrayList<Player>) result.get(2);
				team2Players = (ArrayList<Player>) result.get(3);

				// Shows the team whose button is currently selected.
				showStats(team2Button.isSelected() ? team2Players : team1Players);
			} else {
				// On failure, the buttons keep their layout text and the team lists stay empty, so
				// later taps also show the empty state.
				emptyLayout.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			// The content stays visible while loading, so the team buttons can already be tapped.
			loadingLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
		}
	}
}
