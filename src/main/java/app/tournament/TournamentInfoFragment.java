/*
 * Shows four buttons for one tournament, identified by the "id_torneo" argument. Info and
 * documents open detail screens with that id. Poster and venue run a background request under a
 * progress dialog, then open an image screen or a map screen, or show a toast when nothing usable
 * comes back. Without an id, the fragment redirects to Splash and finishes its host activity. The
 * screen is reported to Analytics when the tab becomes visible.
 */
package app.tournament;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bellarel.app.BuscarLocalizacion;
import com.bellarel.app.FicherosDetalle;
import com.bellarel.app.ImagenDetalle;
import com.bellarel.app.InformacionDetalle;
import com.bellarel.app.R;
import com.bellarel.app.Splash;

import java.util.ArrayList;

import analytics.Analytics;
import app.api.ServiceParser;
import request.ApiRequest;
import task.BackgroundTask;
import util.AppLog;
import util.ProgressDialogs;
import util.StringUtils;

public final class TournamentInfoFragment extends Fragment implements View.OnClickListener {
	/**
	 * The tournament this tab was opened for, from the "id_torneo" argument.
	 */
	private String tournamentId;

	private Activity activity;
	private View rootView;
	private LinearLayout infoButton, posterButton, venueButton, documentsButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host activity is kept for the tasks, which use it as the context for dialogs,
		// intents and toasts after a request returns.
		activity = getActivity();
		Bundle args = getArguments();

		// getArguments() must be non-null here. If the key is absent, the id stays null.
		if (args.containsKey("id_torneo"))
			tournamentId = args.getString("id_torneo");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_torneo_informacion, container, false);

		// Each button sends its clicks to onClick, which tells them apart by reference.
		infoButton = (LinearLayout) rootView.findViewById(R.id.bt_informacion);
		infoButton.setOnClickListener(this);
		posterButton = (LinearLayout) rootView.findViewById(R.id.bt_cartel);
		posterButton.setOnClickListener(this);
		venueButton = (LinearLayout) rootView.findViewById(R.id.bt_sede);
		venueButton.setOnClickListener(this);
		documentsButton = (LinearLayout) rootView.findViewById(R.id.bt_documentos);
		documentsButton.setOnClickListener(this);

		// Without a tournament id the fragment sends the user to Splash and finishes the host. The
		// inflated view is still returned.
		if (tournamentId == null) {
			Intent splashIntent = new Intent(activity, Splash.class);
			this.startActivity(splashIntent);
			activity.finish();
		}

		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Tracking happens only when the tab becomes visible, never while AppLog.debug is set, and
		// not before onCreate has set activity. Analytics errors are swallowed.
		if (isVisibleToUser) {
			try {
				if (AppLog.debug || activity == null)
					return;

				Analytics.init();
				Analytics.trackScreen("Tournament Info");
			}
			catch (Exception e) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The checks are separate ifs, but a view matches at most one button. Info and documents
		// pass the id straight on, while poster and venue fetch data first.
		if (v == infoButton) {
			Bundle mBundle = new Bundle();
			mBundle.putString("id_torneo", tournamentId);
			Intent infoIntent = new Intent(activity, InformacionDetalle.class);
			infoIntent.putExtras(mBundle);
			this.startActivity(infoIntent);
		}

		// Each tap builds a fresh task, and with it a fresh ApiRequest, so parameters never pile
		// up across taps.
		if (v == posterButton)
			new LoadPosterTask().execute();

		if (v == venueButton)
			new LoadVenueTask().execute();

		if (v == documentsButton) {
			Bundle mBundle = new Bundle();
			mBundle.putString("id_torneo", tournamentId);
			Intent infoIntent = new Intent(activity, FicherosDetalle.class);
			infoIntent.putExtras(mBundle);
			this.startActivity(infoIntent);
		}
	}

	/* TASKS ******************************************************************/

	private class LoadVenueTask extends BackgroundTask<String, Void, ArrayList<String>> {
		Dialog dialog;
		private final ApiRequest request = new ApiRequest("torneo/sede");

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			try {
				// The id is added in doInBackground just before sending, not when the task is
				// built.
				request.addParam("torneo_id", tournamentId);
				String response = request.send();
				return ServiceParser.parseLocation(response);
			}
			catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialogs.show(activity);
		}

		@Override
		protected void onPostExecute(ArrayList<String> location) {
			// The parsed list must hold at least three entries: latitude, longitude and address,
			// in that order.
			dialog.cancel();
			if (location != null) {
				String latitud = location.get(0);
				String longitud = location.get(1);
				String direccion = location.get(2);

				// Both coordinates must be non-empty to open the map, while the address may be
				// empty. For example, ["40.1", "", "x"] shows the no-venue toast.
				if (StringUtils.isNotEmpty(latitud) && StringUtils.isNotEmpty(longitud)) {
					Intent rutaIntent = new Intent(activity, BuscarLocalizacion.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("latitud", latitud);
					mBundle.putString("longitud", longitud);
					mBundle.putBoolean("editable", false);
					mBundle.putString("direccion", direccion);
					rutaIntent.putExtras(mBundle);
					startActivity(rutaIntent);
				}
				else {
					Toast.makeText(activity, getString(R.string.no_hay_sede), Toast.LENGTH_LONG).show();
				}
			}
			else {
				// A failed request or parse arrives here as null and shows the same toast as
				// missing coordinates.
				Toast.makeText(activity, getString(R.string.no_hay_sede), Toast.LENGTH_LONG).show();
			}
		}
	}

	private class LoadPosterTask extends BackgroundTask<String, Void, String> {
		Dialog dialog;
		private final ApiRequest request = new ApiRequest("torneo/cartel");

		@Override
		protected String doInBackground(String... params) {
			try {
				request.addParam("torneo_id", tournamentId);
				String response = request.send();
				return ServiceParser.parseBillboard(response);
			}
			catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialogs.show(activity);
		}

		@Override
		protected void onPostExecute(String url) {
			dialog.cancel();
			// Any non-null result is taken as the poster's image URL. Null covers both a failure
			// and the parser returning nothing.
			if (url != null) {
				Intent imagenIntent = new Intent(activity, ImagenDetalle.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("url_imagen", url);
				imagenIntent.putExtras(mBundle);
				startActivity(imagenIntent);
			}
			else {
				Toast.makeText(activity, getString(R.string.no_hay_cartel), Toast.LENGTH_LONG).show();
			}
		}
	}
}
