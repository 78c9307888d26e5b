/*
 * Shows a list of activity items in a RecyclerView, switching between a loading layout, an empty
 * layout and the list. onCreate reads the "cargar_guardadas" and "id_amigo" arguments and, on the
 * saved path, loads cached activities from AppDatabase. onCreateView shows that cache at once,
 * then starts one background task. The saved path sends the "actividades" request, while the other
 * path posts a JSON body with the session token and friendId. Each task parses the reply with
 * ServiceParser and sets the adapter and view visibility in onPostExecute.
 */
package app.tournament;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellarel.app.AppBellarel;
import com.bellarel.app.R;

import java.util.ArrayList;

import org.json.JSONObject;

import app.adapters.ActivityFeedAdapter2;
import app.api.ServiceParser;
import model.ActividadItem;
import request.ApiRequest;
import app.storage.AppDatabase;
import task.BackgroundTask;

public class ActivitiesFragment extends Fragment implements View.OnClickListener {
	private AppDatabase database;
	private Activity activity;
	private View rootView;
	private LinearLayout loadingLayout, emptyLayout;
	private ArrayList<ActividadItem> activities;
	private boolean loadSaved;
	private int friendId;
	private RecyclerView recyclerView;
	private ActivityFeedAdapter2 adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getActivity();
		Bundle mBundle = getArguments();

		// getArguments() must be non-null. Absent keys leave loadSaved false and friendId 0, so a
		// bare bundle takes the friend path with id 0.
		if (mBundle.containsKey("cargar_guardadas"))
			loadSaved = mBundle.getBoolean("cargar_guardadas");

		if (mBundle.containsKey("id_amigo"))
			friendId = mBundle.getInt("id_amigo");

		// The database is opened only on the saved path; otherwise both database and activities
		// stay null.
		if (loadSaved) {
			database = AppDatabase.getInstance(activity);
			activities = database.getUserActivities();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_actividades_perfil, container, false);

		loadingLayout = (LinearLayout) rootView.findViewById(R.id.cargando);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.sin_actividades);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

		// Cached activities are shown at once, so the list is not blank while the refresh below
		// runs. An empty cache shows nothing until the task ends.
		if (activities != null && activities.size() != 0 && loadSaved) {
			ActivityFeedAdapter2 adapter = new ActivityFeedAdapter2(activity, false, activities, AppBellarel.getInstance().getSession().getUserId());
			recyclerView.setAdapter(adapter);
		}

		// Exactly one of the two tasks starts each time the view is created.
		if (loadSaved)
			new LoadSavedActivitiesTask().execute();
		else
			new LoadActivitiesTask().execute();

		return rootView;
	}

	@Override
	public void onClick(View v) {
	}

	private class LoadSavedActivitiesTask extends BackgroundTask<String, Void, ArrayList<ActividadItem>> {
		private final ApiRequest request = new ApiRequest("actividades");

		@Override
		protected ArrayList<ActividadItem> doInBackground(String... p) {
			try {
				// Any exception during sending or parsing yields null, which onPostExecute treats
				// as a failure rather than as an empty list.
				String response = request.send(5);
				return ServiceParser.parseActivities(response);
			}
			catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(ArrayList<ActividadItem> a) {
			loadingLayout.setVisibility(View.GONE);

			// A non-empty reply replaces whatever adapter the cache set up. The activity check
			// guards only this branch.
			if (a != null && a.size() > 0) {
				if (activity != null) {
					recyclerView.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);

					adapter = new ActivityFeedAdapter2(activity, false, a, AppBellarel.getInstance().getSession().getUserId());
					recyclerView.setAdapter(adapter);
				}
			}
			else if (a != null || recyclerView.getAdapter() == null) {
				// An empty reply hides the cached list shown earlier; a failed one keeps it.
				recyclerView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private class LoadActivitiesTask extends BackgroundTask<String, Void, ArrayList<ActividadItem>> {
		private final String endpoint = "actividades";
		private final String sessionKey = "session";
		private final String idKey = "id";
		/**
		 * Field initializers run when the task is constructed on the calling thread. The session
		 * token and friendId are captured then, and getCurrentUser() must be non-null.
		 */
		private final String sessionToken = AppBellarel.getInstance().getSession().getToken();
		/**
		 * Built as a string at construction, so friendId 42 is sent as "42", and a missing
		 * argument sends "0".
		 */
		private final String friendIdParam = ("" + friendId);

		@Override
		protected ArrayList<ActividadItem> doInBackground(String... p) {
			try {
				// The body carries the token and id captured above, plus the current user's id,
				// which is read only when doInBackground runs.
				JSONObject json = new JSONObject();
				json.put(sessionKey, sessionToken);
				json.put(idKey, friendIdParam);
				json.put("auth_id", AppBellarel.getInstance().getCurrentUser().getId());
				json.put("client_id", 2);

				String response = ApiRequest.post(endpoint, json);
				return ServiceParser.parseActivities(response);
			}
			catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPreExecute() {
			recyclerView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(ArrayList<ActividadItem> a) {
			loadingLayout.setVisibility(View.GONE);

			if (a != null && a.size() > 0) {
				// This task only starts when loadSaved is false, so the adapter gets false here.
				// It is given friendId, where the saved path passes the session user id.
				adapter = new ActivityFeedAdapter2(activity, loadSaved, a, friendId);
				recyclerView.setAdapter(adapter);
				recyclerView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
			}
			else {
				recyclerView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}
		}
	}
}
