/*
 * Lists the user's linked competitions, in progress or finished, followed by the competitions they
 * follow, in one ListView. LoadLinkedTournamentsTask rebuilds the adapter under the current title
 * and then starts LoadFavoritesTask. That task stores the favorites in AppDatabase, appends them,
 * and settles whether the list or the empty view shows. The title field and linkedTournaments are
 * shared between the click handlers and these tasks. A long press on a removable competition asks
 * for confirmation, deletes it locally, sends a tag request through SaveTagTask and reloads the
 * in-progress list. Guests see the empty view, and no request is made.
 */
package app.tournament;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.bellarel.app.AppBellarel;
import com.bellarel.app.R;
import com.bellarel.app.Torneos;

import java.util.ArrayList;

import app.adapters.CompetitionListAdapter;
import analytics.Analytics;
import app.api.ServiceParser;
import model.ApiResponse;
import model.Competition;
import request.ApiRequest;
import app.storage.AppDatabase;
import task.BackgroundTask;
import util.AppLog;

public class TournamentsFragment extends Fragment {
	private View rootView;
	private Activity activity;
	/**
	 * Holds the last result of the linked-tournaments load, null after a failure. isNotLinked
	 * reads it.
	 */
	private ArrayList<Competition> linkedTournaments;
	private AppDatabase database;
	private PopupMenu popupMenu;
	private CompetitionListAdapter adapter;
	private LinearLayout loadingLayout;
	private ListView listView;
	private RelativeLayout emptyView;
	/**
	 * Header text for the linked section. Each menu choice and SaveTagTask set it before starting
	 * a load, and that load's onPostExecute reads it.
	 */
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this.getActivity();
		database = AppDatabase.getInstance(activity);
		Resources res = activity.getResources();
		// Starts as the in-progress title to match the first load, which asks for state "1".
		title = res.getString(R.string.mis_competiciones) + ": " + res.getString(R.string.en_curso);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_torneos, container, false);

		emptyView = (RelativeLayout) rootView.findViewById(R.id.contenedor_sinpendientes);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.cargando);
		listView = (ListView) rootView.findViewById(R.id.list);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Competition rows open the tournament screen. The request is started on the host
				// activity with code 2, so its result goes to the activity's onActivityResult, not
				// to this fragment's.
				if (listView.getAdapter().getItem(position) instanceof Competition) {
					Competition competition = (Competition) listView.getAdapter().getItem(position);

					Intent competitionIntent = new Intent(activity, Torneos.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("idtorneo", "" + competition.getId());
					mBundle.putString("torneo_nombre", competition.getName());
					mBundle.putBoolean("guarda_torneo", true);
					competitionIntent.putExtras(mBundle);
					activity.startActivityForResult(competitionIntent, 2);
				}

				// Rows of view type 2 open a menu. Item id 1 reloads with state "1" and the
				// in-progress title; item id 2 reloads with state "2" and the finished title.
				if (listView.getAdapter().getItemViewType(position) == 2) {
					popupMenu = new PopupMenu(activity, v);
					popupMenu.getMenu().add(0, 1, 0, getString(R.string.en_curso));
					popupMenu.getMenu().add(0, 2, 0, getString(R.string.finalizadas));
					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
							case 1:
								Resources res = activity.getResources();
								title = res.getString(R.string.mis_competiciones) + ": " + res.getString(R.string.en_curso);
								new LoadLinkedTournamentsTask().execute("1");
								break;
							case 2:
								Resources res2 = activity.getResources();
								title = res2.getString(R.string.mis_competiciones) + ": " + res2.getString(R.string.finalizadas);
								new LoadLinkedTournamentsTask().execute("2");
								break;
							}
							return false;
						}
					});
					popupMenu.show();
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				if (listView.getAdapter().getItem(position) instanceof Competition) {
					final Competition competition = (Competition) listView.getAdapter().getItem(position);
					// Only competitions with a non-zero id can be removed, and only when they are
					// not among the linked ones. Linked ones get a toast instead.
					if (competition.getId() != 0) {
						if (isNotLinked(competition)) {
							final Dialog dialog = new Dialog(v.getContext());
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.popup_pregunta);
							dialog.setCancelable(true);
							TextView titulo = (TextView) dialog.findViewById(R.id.titulo_popup);
							titulo.setText(v.getContext().getString(R.string.confirmar));
							TextView mensaje = (TextView) dialog.findViewById(R.id.mensaje_popup);
							mensaje.setText(R.string.seguro_dejar_seguir);

							FrameLayout layout = (FrameLayout) dialog.findViewById(R.id.no);
							layout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});

							layout = (FrameLayout) dialog.findViewById(R.id.si);
							layout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The local row is deleted at once. SaveTagTask then sends the
									// tag and reloads the list, whatever the reply.
									AppDatabase.getInstance(activity).deleteTournament(competition.getId());
									new SaveTagTask().execute("" + competition.getId());
									dialog.dismiss();
								}
							});
							dialog.show();
						}
						else {
							Toast.makeText(v.getContext(), v.getContext().getString(R.string.no_eliminartorneo), Toast.LENGTH_LONG).show();
						}
					}
				}
				// Returning true consumes the long press, so onItemClick does not also fire for
				// the same touch.
				return true;
			}
		});

		// Guests get the empty view, and no request is sent.
		if (AppBellarel.getInstance().isGuest()) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		else
			new LoadLinkedTournamentsTask().execute("1");

		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			try {
				if (AppLog.debug || activity == null)
					return;

				Analytics.init();
				Analytics.trackScreen("Favorites");
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Uses contains, so matching follows Competition's equals. With a null list every competition
	 * counts as not linked, so removal is offered.
	 */
	public boolean isNotLinked(Competition competition) {
		// The linked list is null when loading it failed
		return linkedTournaments == null || !linkedTournaments.contains(competition);
	}

	private class SaveTagTask extends BackgroundTask<String, Void, ApiResponse> {
		private final ApiRequest request = new ApiRequest("usersetiquetas/crear_useretiqueta");

		@Override
		protected ApiResponse doInBackground(String... params) {
			try {
				// params[0] is the competition id as a string, passed by the confirm handler.
				request.addParam("modelo_id", params[0]);
				request.addParam("modelo_tipo", 3);
				request.addParam("etiqueta_tipo", 2);
				String response = request.send();
				return ServiceParser.parseGenericResponse(response);
			}
			catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(ApiResponse model) {
			// The reply is ignored, even when null. The title resets to in-progress and the list
			// reloads with state "1", leaving a finished view.
			Resources res = activity.getResources();
			title = res.getString(R.string.mis_competiciones) + ": " + res.getString(R.string.en_curso);
			new LoadLinkedTournamentsTask().execute("1");
		}
	}

	private class LoadLinkedTournamentsTask extends BackgroundTask<String, Void, ArrayList<Competition>> {
		private final ApiRequest request = new ApiRequest("usuarios/torneos_vinculados");

		@Override
		protected ArrayList<Competition> doInBackground(String... params) {
			try {
				request.addParam("usuario_id", AppBellarel.getInstance().getCurrentUser().getId());
				// params[0] is the state string, "1" or "2" as passed by the callers in this file.
				request.addParam("torneo_estado", params[0]);
				String response = request.send(5);
				return ServiceParser.parseTournaments(response);
			}
			catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPreExecute() {
			// The list stays hidden until LoadFavoritesTask ends, since that task decides the
			// final visibility.
			listView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(ArrayList<Competition> competitions) {
			linkedTournaments = competitions;

			// A new adapter is built on every load, so rows from a previous load, favorites
			// included, are discarded. The title row always comes first.
			listView.setAdapter(null);
			adapter = new CompetitionListAdapter(activity);
			listView.setAdapter(adapter);
			adapter.addPlayingTitle(title);

			if (competitions != null && competitions.size() > 0) {
				for (Competition c : competitions) {
					adapter.addItem(c);
				}
				listView.setAdapter(adapter);
			}
			else {
				// Null and empty results both add the no-competitions row, so a failure looks like
				// an empty list.
				adapter.addNoCompetitionsRow(activity.getResources().getString(R.string.no_hay_competiciones));
			}

			// Favorites always load after the linked list, whether or not it succeeded, and are
			// appended to the same adapter.
			new LoadFavoritesTask().execute();
		}
	}

	private class LoadFavoritesTask extends BackgroundTask<String, Void, ArrayList<Competition>> {
		private final ApiRequest request = new ApiRequest("perfil/competiciones_favoritas");

		@Override
		protected ArrayList<Competition> doInBackground(String... params) {
			try {
				String response = request.send();
				return ServiceParser.parseTournaments(response);
			}
			catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPreExecute() {
			// The user id is added in onPreExecute, so doInBackground only sends.
			request.addParam("usuario_id", AppBellarel.getInstance().getCurrentUser().getId());
		}

		@Override
		protected void onPostExecute(ArrayList<Competition> competitions) {
			if (competitions != null && competitions.size() > 0) {
				// On a non-empty reply, deleteNonOwnFavorites runs first, then each returned
				// competition is saved with a final argument of 0. An empty or failed reply leaves
				// the database untouched and adds no section.
				database.deleteNonOwnFavorites();

				if (competitions.size() > 0) {
					for (Competition c : competitions) {
						database.saveFavoriteTournament(c.getId(), c.getName(), 0);
					}
				}

				// The favorites section gets its own title row, placed after the linked rows and
				// before its items.
				String siguiendo = activity.getResources().getString(R.string.siguiendo);
				adapter.addFavoriteTitle(siguiendo);

				for (Competition c : competitions) {
					adapter.addItem(c);
				}

				loadingLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}

			// Loading is hidden on every path. The list shows whenever the adapter has any row;
			// otherwise the empty view shows.
			loadingLayout.setVisibility(View.GONE);

			if (adapter.getCount() != 0) {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
			else {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}
}
