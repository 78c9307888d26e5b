/*
 * Loads one user's incident summary from "usuarios/estadisticas", using the "id_amigo" argument as
 * "user_id", and shows it in a RecyclerView. The loading layout is visible while the request runs,
 * and the empty layout replaces the list when the request fails or returns nothing. The layout
 * manager is set before the task starts, so the adapter assigned in onPostExecute can be laid out
 * at once.
 */
package app.tournament;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellarel.app.R;

import app.adapters.UserIncidenciasAdapter;
import app.api.ServiceParser;
import model.Incidencia;
import request.ApiRequest;
import task.BackgroundTask;

import java.util.ArrayList;

public class PlayerStatsFragment extends Fragment {
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;

	private RecyclerView recyclerView;

	private View rootView;

	private int userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// Without an "id_amigo" key, userId keeps its default of 0.
		if (args.containsKey("id_amigo")) {
			userId = args.getInt("id_amigo");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		rootView =
			inflater.inflate(R.layout.fragment_estadisticas_perfil, container, false);
		recyclerView = rootView.findViewById(R.id.recyclerview);
		loadingLayout = rootView.findViewById(R.id.cargando);
		emptyLayout = rootView.findViewById(R.id.sin_estadisticas);
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

		new LoadPlayerStatsTask().execute();
		return rootView;
	}

	private class LoadPlayerStatsTask extends BackgroundTask<String, Void, ArrayList<Incidencia>> {
		private final ApiRequest request;

		public LoadPlayerStatsTask() {
			request = new ApiRequest("usuarios/estadisticas");
		}
		@Override
		protected ArrayList<Incidencia> doInBackground(String... params) {
			try {
				// Any exception during the request or parsing becomes null.
				request.addParam("user_id", userId);
				return ServiceParser.parseTeamSummary(request.send(5));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Incidencia> result) {
			loadingLayout.setVisibility(View.GONE);
			// A null result and an empty list both lead to the empty layout.
			if (result != null && result.size() > 0) {
				recyclerView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				UserIncidenciasAdapter adapter = new UserIncidenciasAdapter(result);

				recyclerView.setAdapter(adapter);
			} else {
				recyclerView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}
	}
}
