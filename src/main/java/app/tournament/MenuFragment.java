/*
 * Builds the profile menu: a header with the signed-in user's name and avatar, and buttons that
 * open the profile, help, suggestions and settings screens or a store listing. onCreateView wires
 * every button to this fragment's onClick, shows or hides the tournaments and help entries from
 * boolean config resources, and starts ProfileLoadTask. That task fetches the "perfil" endpoint,
 * caches the parsed profile in the AppBellarel singleton and fills the header. Guests get a login
 * prompt instead of the profile and settings screens.
 */
package app.tournament;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bellarel.app.AppBellarel;
import com.bellarel.app.AyudaActivity;
import com.bellarel.app.ConfiguracionActivity;
import com.bellarel.app.PerfilActivity;
import com.bellarel.app.R;
import com.bellarel.app.Sugerencias;
import com.bellarel.app.componentes.CircleImageView;

import app.api.ServiceParser;
import analytics.Analytics;
import com.bumptech.glide.Glide;
import model.UserProfile;
import request.ApiRequest;
import task.BackgroundTask;
import util.AppLog;
import util.LayoutUtils;
import util.StringUtils;

public class MenuFragment extends Fragment implements OnClickListener {

	private View rootView;
	private LinearLayout profileButton;
	private CircleImageView userImage;
	private TextView userName;
	private LinearLayout createTournamentButton;
	private LinearLayout helpButton;
	private LinearLayout suggestionsButton;
	private LinearLayout settingsButton;
	private Activity activity;

	@Override
	public void onCreate(@Nullable Bundle bundle) {
		super.onCreate(bundle);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_menu,
				container, false);
		// activity is read again here as well as in onCreate; onClick builds its intents and login
		// prompts from it.
		activity = getActivity();

		profileButton = rootView.findViewById(R.id.bt_perfil);
		profileButton.setOnClickListener(this);

		createTournamentButton = rootView.findViewById(R.id.bt_crear_torneo);
		createTournamentButton.setOnClickListener(this);
		LayoutUtils.setVisibleByConfig(rootView.findViewById(R.id.tournaments_container), R.bool.config_profile_tournaments);

		helpButton = rootView.findViewById(R.id.bt_ayuda);
		helpButton.setOnClickListener(this);
		LayoutUtils.setVisibleByConfig(helpButton, R.bool.config_profile_help);

		suggestionsButton = rootView.findViewById(R.id.bt_sugerencias);
		suggestionsButton.setOnClickListener(this);

		settingsButton = rootView.findViewById(R.id.bt_configuracion);
		settingsButton.setOnClickListener(this);

		userImage = rootView.findViewById(R.id.imagen_usuario);
		userName = rootView.findViewById(R.id.nombre_usuario);

		new ProfileLoadTask().execute();

		return rootView;
	}
	
	/**
	 * Screen tracking runs only when the fragment becomes visible, debug logging is off and the
	 * activity field has been set; any exception from analytics is ignored so it cannot affect the
	 * menu.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		if (isVisibleToUser) {
			try {
				if(!AppLog.debug && activity !=null) {
					Analytics.init();
					Analytics.trackScreen("Profile");
				}
			}catch (Exception e) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch compares the clicked view by reference with one of the stored buttons.
		if (v == profileButton) {
			if (!AppBellarel.getInstance().isGuest()){
				startActivity(new Intent(activity, PerfilActivity.class));
			}else{
				StringUtils.showLoginRequired(activity);
			}
		}
		if (v == createTournamentButton) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Opens a store page through ACTION_VIEW; when no installed app handles the market
			// URI, the ActivityNotFoundException is only printed and the click does nothing.
			intent.setData(Uri.parse("market://details?id=com.example.manager"));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (v == helpButton) {
			startActivity(new Intent(activity, AyudaActivity.class));
		}
		if (v == suggestionsButton) {
			startActivity(new Intent(new Intent(activity, Sugerencias.class)));
		}
		if (v == settingsButton) {
			if (!AppBellarel.getInstance().isGuest()){
				startActivity(new Intent(new Intent(activity, ConfiguracionActivity.class)));
			}else{
				StringUtils.showLoginRequired(activity);
			}
		}
	}

	private class ProfileLoadTask extends BackgroundTask<String, Void, UserProfile> {

		private final ApiRequest request;

		ProfileLoadTask() {
			request = new ApiRequest("perfil");
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected UserProfile doInBackground(String... arg0) {
			try {
				// Any exception from sending or parsing yields null, so onPostExecute leaves the
				// name unchanged and keeps the previously cached profile.
				return ServiceParser.parseFriend(request.send(), true);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(UserProfile result) {
			if (result != null) {
				// The profile cached here is the one read back below for the avatar; WallFragment
				// also reads this cached profile for the name, avatar and id of the comments it
				// posts.
				AppBellarel.getInstance().setUserProfile(result);
				userName.setText(result.getName());
			}

			// The image is loaded from the cached profile even when the fetch failed. A guest has
			// none.
			UserProfile profile = AppBellarel.getInstance().getUserProfile();
			if (profile != null) {
				Glide.with(userImage).load(profile.getAvatar()).into(userImage);
			}
		}
	}

}
