/*
 * Shows one user's levels in a vertical RecyclerView. onCreate reads the user id from the "id"
 * argument. onCreateView inflates the layout and starts LevelsLoadTask, which asks the
 * "usuarios/niveles" endpoint for that user's levels and parses them. While the task runs only the
 * loading layout is visible; afterwards either the list or the empty layout is shown.
 */
package app.tournament;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellarel.app.R;

import java.util.ArrayList;

import app.api.ServiceParser;
import app.adapters.NivelAdapter;
import model.Level;
import request.ApiRequest;
import task.BackgroundTask;

public class LevelsFragment extends Fragment {
	
	
	private Context context;
	
	private View rootView;
	private RecyclerView levelsList;
	private LinearLayout emptyLayout;
	private LinearLayout loadingLayout;
	/**
	 * Stays 0 when the arguments carry no "id" key, and that 0 is then sent as user_id.
	 */
	private int userId;
	private NivelAdapter levelsAdapter;

	@Override
	public void onCreate(@Nullable Bundle bundle) {
		super.onCreate(bundle);
		
		context=getActivity();
		Bundle args = getArguments();
		if (args.containsKey("id")) {
			userId= args.getInt("id");
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_niveles,container, false);
		loadingLayout = rootView.findViewById(R.id.cargando);
		levelsList = rootView.findViewById(R.id.recyclerview);
		emptyLayout = rootView.findViewById(R.id.sin_competiciones);

		levelsList.setLayoutManager(new LinearLayoutManager(levelsList.getContext()));
		
		// The task reads userId, so onCreate must have run first, and its pre and post steps use
		// the views found just above.
		new LevelsLoadTask().execute();
		return rootView;
	}
	
	
	private class LevelsLoadTask extends BackgroundTask<String, Void, ArrayList<Level>> {

		private final ApiRequest request;

		public LevelsLoadTask() {
			request = new ApiRequest("usuarios/niveles");
		}

		@Override
		protected void onPreExecute() {
			levelsList.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<Level> doInBackground(String... arg0) {
			try {
				request.addParam("user_id", userId);
				
				// Any failure in sending or parsing returns null, which onPostExecute shows the
				// same way as an empty result.
				return	ServiceParser.parseLevels(request.send(5)) ;
				
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Level> result) {
			loadingLayout.setVisibility(View.GONE);
			// A null result and an empty list both end on the empty layout; a new adapter is built
			// on every successful load.
			if(result!=null && result.size()>0){
				levelsList.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				levelsAdapter = new NivelAdapter((Activity) context, result);
				levelsList.setAdapter(levelsAdapter);
				
			}else{
				levelsList.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}
		}


	}

}
