/*
 * Binds the tournaments shown on a user's profile into a RecyclerView. Each row shows the
 * tournament name, an optional team name, the organizer name, and an image that falls back to the
 * sport icon. Tapping a row opens the player screen for that entry's player id when the id is not
 * 0.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellarel.app.PerfilJugador;
import com.bellarel.app.R;
import com.bumptech.glide.Glide;
import model.Competition;
import util.StringUtils;

import java.util.ArrayList;

/**
 * <b>Adapter del Recycler View des torneos en perfil d'un usuari.</b>
 */
public class TournamentProfileAdapter extends RecyclerView.Adapter<TournamentProfileAdapter.ProfileTournamentHolder> {

	private final Activity activity;
	private final ArrayList<Competition> tournaments;

	public TournamentProfileAdapter(Activity activity, ArrayList<Competition> tournaments) {
		this.activity = activity;
		this.tournaments = tournaments;
	}

	@Override
	public void onBindViewHolder(ProfileTournamentHolder holder, final int position) {

		final Competition competition = tournaments.get(position);
		if (competition != null) {
			holder.tournamentName.setText(competition.getName());
			// Visibility is set in both branches because holders are recycled. Otherwise a row
			// without a team name could keep a previous row's visible team.
			if (StringUtils.isNotEmpty(competition.getTeamName())) {
				holder.teamName.setVisibility(View.VISIBLE);
				holder.teamName.setText(competition.getTeamName());
			} else {
				holder.teamName.setVisibility(View.GONE);
			}

			holder.organizerName.setText(competition.getOrganizerName());

			// Both branches set the image, so a recycled holder never shows another tournament's
			// picture.
			if (StringUtils.isNotEmpty(competition.getImageUrl())) {
				Glide.with(holder.image).load(competition.getImageUrl()).into(holder.image);
			} else {
				holder.image.setImageResource(StringUtils.getSportIcon(competition.getSportType()));
			}
		}

		// The listener captures this bind's competition, and reattaching it on each bind keeps
		// recycled rows pointing at the right entry.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (competition.getPlayerId() != 0) {
					Bundle b = new Bundle();
					b.putInt("id", competition.getPlayerId());
					Intent intent = new Intent(activity, PerfilJugador.class);
					intent.putExtras(b);
					activity.startActivity(intent);
				}
			}
		});
	}

	@Override
	public TournamentProfileAdapter.ProfileTournamentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated against the parent for its layout params without attaching it; RecyclerView
		// attaches the holder's view.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_torneo_perfil, parent, false);
		return new ProfileTournamentHolder(view);
	}


	@Override
	public int getItemCount() {

			return tournaments.size();

	}


	public class ProfileTournamentHolder extends RecyclerView.ViewHolder {
		TextView tournamentName;
		TextView teamName;
		TextView organizerName;
		ImageView image;


		public ProfileTournamentHolder(View itemView) {
			super(itemView);
			tournamentName = (TextView) itemView.findViewById(R.id.nombre_torneo);
			teamName = (TextView) itemView.findViewById(R.id.equipo_torneo);
			organizerName = (TextView) itemView.findViewById(R.id.organizador_torneo);
			image = (ImageView) itemView.findViewById(R.id.imagen_torneo);

		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);

	}

}
