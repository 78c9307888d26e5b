/*
 * Binds an organizer's tournaments into a RecyclerView; each row shows the sport name, tournament
 * name, image and a favourite button. Tapping a row opens the tournament screen. For non-guests,
 * tapping the button either marks the tournament favourite at once and posts it through
 * FavoriteTask, or clears it after a confirmation dialog and posts through UnfavoriteTask. The
 * Competition objects are edited in place, so later binds draw their new favourite state. Both
 * tasks set result 1 on the hosting activity when they finish; FavoriteTask does so only on a
 * success code.
 */
package app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellarel.app.AppBellarel;
import com.bellarel.app.R;
import com.bellarel.app.Torneos;
import analytics.Analytics;
import app.api.ServiceParser;
import com.bumptech.glide.Glide;
import model.ApiResponse;
import model.Competition;
import request.ApiRequest;
import task.BackgroundTask;
import util.AppLog;
import util.StringUtils;

import java.util.ArrayList;

public class TournamentOrganizerAdapter extends RecyclerView.Adapter<TournamentOrganizerAdapter.TournamentViewHolder> {

	private Activity activity;
	private ArrayList<Competition> tournaments;

	public TournamentOrganizerAdapter(Activity activity, ArrayList<Competition> tournament) {
		this.activity = activity;
		this.tournaments = tournament;
	}

	@Override
	public void onBindViewHolder(TournamentViewHolder holder, final int position) {

		final Competition competition = tournaments.get(position);
		if (competition != null){
			holder.sportType.setText(StringUtils.getSportName(activity, competition.getSportType()));
			holder.name.setText(competition.getName());
			if(StringUtils.isNotEmpty(competition.getImageUrl())) {
				Glide.with(holder.avatar).load(competition.getImageUrl()).into(holder.avatar);
			}
			// favorite button
			if(competition.getFavoriteState() == 1){
				holder.favoriteButton.setVisibility(View.GONE);
			}else{
				// Not a favorite
				holder.favoriteButton.setBackgroundResource(R.drawable.bt_no_favorito);
				holder.favoriteButton.setVisibility(View.VISIBLE);
			}

			// Marked as favorite
			if (competition.getFavoriteState() == 1){
				holder.favoriteButton.setVisibility(View.VISIBLE);
				holder.favoriteButton.setBackgroundResource(R.drawable.round_button);
			}

			// Set on every bind so a recycled holder's listeners point at the competition bound
			// now, not an earlier one.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Go to Tournament profile
					Intent intent = new Intent(activity, Torneos.class);
					Bundle b = new Bundle();
					// The id travels as a string under idtorneo, e.g. id 15 becomes "15".
					b.putString("idtorneo", "" + competition.getId());
					b.putString("torneo_nombre", competition.getName());
					b.putBoolean("guarda_torneo", false);

					intent.putExtras(b);
					activity.startActivity(intent);
				}
			});

			holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Check guest
					if (AppBellarel.getInstance().isGuest()){
						StringUtils.showLoginRequired(activity);
						return;
					}

					// Only state 0 takes this branch; any other value opens the confirmation
					// dialog. Here the model and background change before the server answers, and
					// FavoriteTask never changes them back.
					if(competition.getFavoriteState() == 0){
						// Mark as favorite
						competition.setFavoriteState(1);
						// Tournament is favorite
						v.setBackgroundResource(R.drawable.round_button);

						// Set tournament favorite in server
						new FavoriteTask().execute(competition.getId() + "");
					}else{
						// Already a favorite -> ask for confirmation
						final Dialog dialog = new Dialog(activity);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.popup_pregunta);
						dialog.setCancelable(true);

						TextView titulo_popup = (TextView) dialog.findViewById(R.id.titulo_popup);
						titulo_popup.setText(activity.getString(R.string.confirmar));

						TextView mensaje_popup = (TextView) dialog.findViewById(R.id.mensaje_popup);
						mensaje_popup.setText(R.string.seguro_dejar_seguir);

						FrameLayout no = (FrameLayout) dialog.findViewById(R.id.no);
						no.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog.dismiss();
							}
						});

						FrameLayout si = (FrameLayout) dialog.findViewById(R.id.si);
						// Confirming clears the state locally and restyles the tapped button v,
						// captured from the outer listener. It then posts the change and closes
						// the dialog.
						si.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Tournament is not favorite
								competition.setFavoriteState(0);
								v.setBackgroundResource(R.drawable.bt_no_favorito);

								// Unset tournament favorite in server
								new UnfavoriteTask().execute(competition.getId() + "");

								dialog.dismiss();
							}
						});

						dialog.show();
					}

				}
			});
		}
	}

	@Override
	public TournamentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated against the parent for its layout params but not attached, because RecyclerView
		// attaches the holder's view itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_torneos_organizador, parent, false);
		return new TournamentViewHolder(view);
	}


	@Override
	public int getItemCount() {
		return tournaments.size();
	}


	class TournamentViewHolder extends RecyclerView.ViewHolder{
		TextView sportType;
		TextView name;
		ImageView avatar;
		View favoriteButton;


		public TournamentViewHolder(View itemView) {
			super(itemView);
			sportType = (TextView) itemView.findViewById(R.id.tipo_deporte);
			name = (TextView) itemView.findViewById(R.id.nombre_torneo);
			avatar = (ImageView) itemView.findViewById(R.id.avatar);
			favoriteButton = itemView.findViewById(R.id.bt_favorito);


		}
	}

	/**
	 * Posts the tournament id with the fixed model and tag types on a background thread. Any
	 * exception is printed and yields null.
	 */
	private class UnfavoriteTask extends BackgroundTask<String, Void, ApiResponse> {
		private final ApiRequest request = new ApiRequest("usersetiquetas/crear_useretiqueta");

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ApiResponse doInBackground(String... arg) {
			try {
				request.addParam("modelo_id", arg[0]);
				request.addParam("modelo_tipo", 3);
				request.addParam("etiqueta_tipo", 2);

				String response = request.send();
				return ServiceParser.parseGenericResponse(response);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ApiResponse response) {
			// Sets the result whether the response is null, an error or a success.
			activity.setResult(1);
		}
	}

	private class FavoriteTask extends BackgroundTask<String, Void, ApiResponse> {
		private final ApiRequest request = new ApiRequest("usersetiquetas/crear_useretiqueta");
		/**
		 * Kept in a field so onPostExecute can build the analytics label, e.g. id 42 gives
		 * "torneo-favorito-42".
		 */
		String tagValue = "";

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ApiResponse doInBackground(String... arg) {
			try {
				tagValue = arg[0];
				request.addParam("modelo_id", tagValue);
				request.addParam("modelo_tipo", 3);
				request.addParam("etiqueta_tipo", 2);

				String response = request.send();
				return ServiceParser.parseGenericResponse(response);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ApiResponse response) {
			if (response != null){
				// Only code 0 records the event and sets the result; a null response or any other
				// code changes nothing.
				if (response.getCode() == 0){
					// Track
					if (!AppLog.debug) {
						Analytics.trackEvent("UX", "favorito", "torneo-favorito-" + tagValue);
					}

					activity.setResult(1);
				}
			}
		}
	}
}
