/*
 * Feeds a ListView with upcoming matches, drawing each Match in one of four row layouts and
 * letting the user set attendance, like, comment or share from the row itself. getView asks
 * getItemViewType for the layout, reuses recycled rows through a ViewHolder kept as the row tag,
 * then binds that type's fields and click listeners. AttendanceTask and LikeTask change the shared
 * Match array on the UI thread before their request runs, and undo the change when the request
 * fails or is refused, calling refresh() both times so the list redraws. The three share fields
 * are written by a share click and read later by the target dialog that click opens.
 */
package app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import analytics.Analytics;
import app.api.ServiceParser;
import com.bellarel.app.AppBellarel;
import com.bellarel.app.Comentarios;
import com.bellarel.app.ConvocatoriaActivity;
import com.bellarel.app.MeGustaDetalle;
import com.bellarel.app.R;
import com.bellarel.app.componentes.CircleImageView;
import com.bumptech.glide.Glide;
import model.ApiResponse;
import model.Match;
import request.ApiRequest;
import task.BackgroundTask;
import util.AppLog;
import util.StringUtils;

import java.util.List;

/**
 * Rows are addressed by their index in the array. That index is the item id, the value getView
 * captures in its listeners, and the key the tasks use to find their Match again.
 */
public class MatchesAdapter extends BaseAdapter {

	/**
	 * Serves as the inflater source, the resource and string lookup, the context for dialogs and
	 * the starter of every screen opened from a row.
	 */
	private final Activity activity;
	/**
	 * Held by reference and returned as-is by getMatches. Both tasks change its elements in place,
	 * so holders of the array see the new counts. Its length is the row count.
	 */
	private final Match[] matches;
	/**
	 * Written by a share click and read when a target is picked in the dialog that click opened.
	 * All rows share these three fields, so they always hold the text of the most recent share
	 * click.
	 */
	private String shareTitle;
	private String shareDetails;
	private String shareUrl;
	/**
	 * Fetched once in the constructor and reused for every row this adapter inflates.
	 */
	private LayoutInflater inflater;

	/**
	 * Caches the child views of one inflated row so that reuse skips findViewById. Each layout
	 * fills only the fields its type binds: type 0 gets the attendance views and none of the like,
	 * comment or share views; types 1 to 3 get those social views. Only type 2 fills sportType,
	 * and type 3 stores its single image in team1Image. Fields a layout does not fill stay null,
	 * so the binding code for a type must touch only its own fields.
	 */
	private static class ViewHolder {
		CircleImageView sportImage;
		TextView tournamentName;
		ImageView attendIcon;
		TextView attendText;
		ImageView notComeIcon;
		TextView notComeText;
		ImageView notSureIcon;
		TextView notSureText;
		TextView participantsText;
		LinearLayout shareButton;
		LinearLayout commentButton;
		TextView sportType;
		TextView jornadaName;
		TextView dateTime;
		TextView place;
		CircleImageView team1Image;
		CircleImageView team2Image;
		TextView team1Name;
		TextView team2Name;
		TextView vsLabel;
		RelativeLayout participantsButton;
		LinearLayout attendButton;
		LinearLayout notSureButton;
		LinearLayout notComeButton;
		LinearLayout likeButton;
		TextView likeCountText;
		TextView commentCountText;
		LinearLayout likeCountButton;
		LinearLayout commentCountButton;
		ImageView likeIcon;
	}

	/**
	 * The array is kept without copying. The inflater is looked up here so that getView does not
	 * repeat the system service call for every row.
	 */
	public MatchesAdapter(Activity activity, Match[] matches) {
		this.activity = activity;
		this.matches = matches;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Sends one attendance choice for the match at position. state is the new status (1 attending,
	 * 2 maybe, 3 not going, matching the counters in updateCounts). previousState is recorded in
	 * onPreExecute so onPostExecute can restore it. The caller passes the match id as the first
	 * execute argument.
	 */
	private class AttendanceTask extends BackgroundTask<String, Void, ApiResponse> {

		/**
		 * Each task builds its own request, so the parameters added in doInBackground never mix
		 * with those of another tap.
		 */
		private final ApiRequest request = new ApiRequest(
				"juegos/asignar_estado_convocatoria");
		int position;
		int state;
		int previousState;

		public AttendanceTask(int pos, int state) {
			this.position = pos;
			this.state = state;
		}

		@Override
		protected ApiResponse doInBackground(String... params) {
			try {
				// params[0] is the match id, already turned into a string by the click listener
				// ("" + id).
				request.addParam("partido_id", params[0]);
				request.addParam("convocatoria_estado", state);
				return ServiceParser.parseGenericResponse(request.send(5));

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Any exception while building, sending or parsing the request gives null, and
			// onPostExecute then takes the choice back.
			return null;
		}

		@Override
		protected void onPreExecute() {
			// The match is changed here, before the request is sent, and refresh() redraws the
			// list so the new choice shows at once. onPostExecute takes it back if it is not saved.
			Match match = matches[position];
			// Recorded before anything changes. For example, a match with no choice yet (status 0)
			// that is tapped to attend gives previousState 0 and state 1.
			previousState = match.getAttendanceStatus();
			// Must run before setAttendanceStatus because it reads the old status to know which
			// counter to lower. Moving from 2 to 1 with counts maybe 3 and attending 5 gives maybe
			// 2 and attending 6.
			updateCounts(match.getAttendanceStatus(), state, position);
			match.setAttendanceStatus(state);
			refresh();
		}

		@Override
		protected void onPostExecute(ApiResponse response) {
			// Rolls back only while the match still shows this task's state. If the user tapped
			// attend (1) and then not going (3) before the first reply, the status is 3, not 1, so
			// a failed first task leaves the newer choice and its counts alone.
			if ((response == null || !response.isSuccess()) && matches[position].getAttendanceStatus() == state) {
				// Reverses the earlier counter move; for example, state 1 back to previousState 0
				// lowers attending by one and raises nothing.
				updateCounts(state, previousState, position);
				matches[position].setAttendanceStatus(previousState);
				refresh();
			}
		}
	}

	/**
	 * Toggles the current user's like on the match at position and sends it. execute takes the
	 * match id first and the model type second, both as strings.
	 */
	private class LikeTask extends BackgroundTask<String, Void, ApiResponse> {
		private final ApiRequest request = new ApiRequest(
				"usersetiquetas/crear_useretiqueta");
		int position;

		public LikeTask(int pos) {
			this.position = pos;
		}

		@Override
		protected ApiResponse doInBackground(String... params) {
			try {
				request.addParam("modelo_id", params[0]);
				request.addParam("modelo_tipo", params[1]);
				request.addParam("etiqueta_tipo", 1);

				// The reply goes through the same generic parser as attendance, so success is
				// judged only by ApiResponse.isSuccess().
				return ServiceParser.parseGenericResponse(request.send());

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			// A liked value of 0 means not liked; any other value is treated as liked and is
			// turned off. For example, count 4 and liked 0 become count 5 and liked 1.
			if (matches[position].getLiked() == 0) {
				matches[position].setLikeCount(matches[position].getLikeCount() + 1);
				matches[position].setLiked(1);
			} else {
				matches[position].setLikeCount(matches[position].getLikeCount() - 1);
				matches[position].setLiked(0);
			}
			refresh();
		}

		@Override
		protected void onPostExecute(ApiResponse response) {
			// A like that failed or was refused is toggled back.
			if (response == null || !response.isSuccess()) {
				// Running onPreExecute again flips the flag and the count a second time, so count
				// 5 liked returns to count 4 not liked, and the list is refreshed.
				onPreExecute();
			}
		}
	}

	/**
	 * notifyDataSetChanged makes the ListView call getView again for the visible rows, which
	 * reread the Match fields the tasks have just changed.
	 */
	private void refresh() {
		notifyDataSetChanged();
	}

	// Moves one attendance from the old status counter to the new one
	private void updateCounts(int old_status, int new_status, int position) {
		// A status outside 1 to 3, such as 0 for no choice, matches no case and changes no counter
		// in that step. So 0 to 1 only adds one attending, and 1 to 0 only removes one.
		switch (old_status) {
		case 1:
			matches[position].setAttendingCount(matches[position].getAttendingCount() - 1);
			break;
		case 2:
			matches[position].setMaybeCount(matches[position].getMaybeCount() - 1);
			break;
		case 3:
			matches[position].setNotGoingCount(matches[position].getNotGoingCount() - 1);
			break;
		}
		// The increment runs even when old and new status are equal, so a repeated choice lowers
		// and then raises the same counter and leaves it unchanged.
		switch (new_status) {
		case 1:
			matches[position].setAttendingCount(matches[position].getAttendingCount() + 1);
			break;
		case 2:
			matches[position].setMaybeCount(matches[position].getMaybeCount() + 1);
			break;
		case 3:
			matches[position].setNotGoingCount(matches[position].getNotGoingCount() + 1);
			break;
		}
	}

	/**
	 * Returns the adapter's own array, not a copy, so changes made by the tasks are visible
	 * through it.
	 */
	public Match[] getMatches() {
		return matches;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	// Row types: 0 team tournament, 1 people tournament, 2 friendly, 3 event
	@Override
	public int getItemViewType(int position) {

		// Example: a match with competition type 0 returns 2 and gets the friendly layout; type 2
		// returns 0 and gets the team tournament layout; a type such as 7 also returns 0.
		Match match = matches[position];

		// Competition type 0 maps to row type 2 and 2 maps to 0, while 1 and 3 keep their value. Any
		// other type falls back to the team tournament layout 0.
		if (match.getCompetitionType() == 0) {
			return 2;

		} else if (match.getCompetitionType() == 2) {
			return 0;

		} else if (match.getCompetitionType() == 1) {
			return 1;

		} else if (match.getCompetitionType() == 3) {
			return 3;
		}

		return 0;
	}

	@Override
	public int getCount() {
		// One row for each element of the array, so an empty array gives an empty list.
		return matches.length;
	}

	@Override
	public Object getItem(int position) {
		return matches[position];
	}

	@Override
	public long getItemId(int position) {
		// The position itself is the id, so ids follow array order and are not tied to any match.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Both stay null only if the type is outside 0 to 3, which getItemViewType never returns.
		View rowView = null;
		ViewHolder viewHolder = null;

		// Computed once because both inflation and binding branch on it, and it must agree with
		// the value the ListView used to pick convertView.
		int type = getItemViewType(position);

		// No recycled row is available, so a layout for this type is inflated and its views are
		// looked up once into a new holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			if (type == 2) {

				// With a null root, the layout's own root layout parameters are not resolved
				// against the list; the list supplies its own.
				rowView = inflater.inflate(R.layout.row_proximo_partido_amistoso, null);

				viewHolder.sportImage = (CircleImageView) rowView
						.findViewById(R.id.imagen_deporte);
				viewHolder.sportType = (TextView) rowView
						.findViewById(R.id.tipo_deporte);
				viewHolder.tournamentName = (TextView) rowView
						.findViewById(R.id.nombre_torneo);
				viewHolder.dateTime = (TextView) rowView
						.findViewById(R.id.dia_fecha_hora);
				viewHolder.place = (TextView) rowView.findViewById(R.id.lugar);
				viewHolder.team1Image = (CircleImageView) rowView
						.findViewById(R.id.img_eq1);
				viewHolder.team2Image = (CircleImageView) rowView
						.findViewById(R.id.img_eq2);
				viewHolder.team1Name = (TextView) rowView
						.findViewById(R.id.nombre_eq1);
				viewHolder.team2Name = (TextView) rowView
						.findViewById(R.id.nombre_eq2);
				viewHolder.vsLabel = (TextView) rowView
						.findViewById(R.id.vs);
				viewHolder.shareButton = (LinearLayout) rowView
						.findViewById(R.id.bt_compartir);
				viewHolder.commentButton = (LinearLayout) rowView
						.findViewById(R.id.bt_comentar);
				viewHolder.likeButton = (LinearLayout) rowView
						.findViewById(R.id.bt_megusta);
				viewHolder.commentCountText = (TextView) rowView
						.findViewById(R.id.cantidad_comentarios);
				viewHolder.likeCountText = (TextView) rowView
						.findViewById(R.id.cantidad_megusta);
				viewHolder.likeIcon = (ImageView) rowView
						.findViewById(R.id.img_bt_megusta);
				viewHolder.likeCountButton = (LinearLayout) rowView
						.findViewById(R.id.bt_num_megusta);
				viewHolder.commentCountButton = (LinearLayout) rowView
						.findViewById(R.id.bt_num_comentarios);

			} else if (type == 1) {

				// Same views as the friendly row plus nombre_jornada, and no sportType.
				rowView = inflater.inflate(R.layout.row_proximo_partido_torneo_personas, null);

				viewHolder.sportImage = (CircleImageView) rowView
						.findViewById(R.id.imagen_deporte);
				viewHolder.jornadaName = (TextView) rowView
						.findViewById(R.id.nombre_jornada);
				viewHolder.tournamentName = (TextView) rowView
						.findViewById(R.id.nombre_torneo);
				viewHolder.dateTime = (TextView) rowView
						.findViewById(R.id.dia_fecha_hora);
				viewHolder.place = (TextView) rowView.findViewById(R.id.lugar);
				viewHolder.team1Image = (CircleImageView) rowView
						.findViewById(R.id.img_eq1);
				viewHolder.team2Image = (CircleImageView) rowView
						.findViewById(R.id.img_eq2);
				viewHolder.team1Name = (TextView) rowView
						.findViewById(R.id.nombre_eq1);
				viewHolder.team2Name = (TextView) rowView
						.findViewById(R.id.nombre_eq2);
				viewHolder.vsLabel = (TextView) rowView
						.findViewById(R.id.vs);
				viewHolder.shareButton = (LinearLayout) rowView
						.findViewById(R.id.bt_compartir);
				viewHolder.commentButton = (LinearLayout) rowView
						.findViewById(R.id.bt_comentar);
				viewHolder.likeButton = (LinearLayout) rowView
						.findViewById(R.id.bt_megusta);
				viewHolder.commentCountText = (TextView) rowView
						.findViewById(R.id.cantidad_comentarios);
				viewHolder.likeCountText = (TextView) rowView
						.findViewById(R.id.cantidad_megusta);
				viewHolder.likeIcon = (ImageView) rowView
						.findViewById(R.id.img_bt_megusta);
				viewHolder.likeCountButton = (LinearLayout) rowView
						.findViewById(R.id.bt_num_megusta);
				viewHolder.commentCountButton = (LinearLayout) rowView
						.findViewById(R.id.bt_num_comentarios);

			} else if (type == 0) {

				// The only layout with the participants and three attendance buttons, and it has
				// no like, comment or share views.
				rowView = inflater.inflate( R.layout.row_proximo_partido_torneo_equipos, null);

				viewHolder.sportImage = (CircleImageView) rowView
						.findViewById(R.id.imagen_deporte);
				viewHolder.jornadaName = (TextView) rowView
						.findViewById(R.id.nombre_jornada);
				viewHolder.tournamentName = (TextView) rowView
						.findViewById(R.id.nombre_torneo);
				viewHolder.dateTime = (TextView) rowView
						.findViewById(R.id.dia_fecha_hora);
				viewHolder.place = (TextView) rowView.findViewById(R.id.lugar);
				viewHolder.team1Image = (CircleImageView) rowView
						.findViewById(R.id.img_eq1);
				viewHolder.team2Image = (CircleImageView) rowView
						.findViewById(R.id.img_eq2);
				viewHolder.team1Name = (TextView) rowView
						.findViewById(R.id.nombre_eq1);
				viewHolder.team2Name = (TextView) rowView
						.findViewById(R.id.nombre_eq2);
				viewHolder.vsLabel = (TextView) rowView.findViewById(R.id.vs);

				viewHolder.participantsButton = (RelativeLayout) rowView
						.findViewById(R.id.bt_participantes);
				viewHolder.attendButton = (LinearLayout) rowView
						.findViewById(R.id.bt_asistire);
				viewHolder.notSureButton = (LinearLayout) rowView
						.findViewById(R.id.bt_no_lo_se);
				viewHolder.notComeButton = (LinearLayout) rowView
						.findViewById(R.id.bt_no_ire);
				viewHolder.participantsText = (TextView) rowView
						.findViewById(R.id.text_participantes);
				viewHolder.attendIcon = (ImageView) rowView
						.findViewById(R.id.imagen_asistire);
				viewHolder.attendText = (TextView) rowView
						.findViewById(R.id.text_asistire);
				viewHolder.notSureIcon = (ImageView) rowView
						.findViewById(R.id.imagen_no_lo_se);
				viewHolder.notSureText = (TextView) rowView
						.findViewById(R.id.text_no_lo_se);
				viewHolder.notComeIcon = (ImageView) rowView
						.findViewById(R.id.imagen_no_ire);
				viewHolder.notComeText = (TextView) rowView
						.findViewById(R.id.text_no_ire);

			} else if (type == 3) {

				// The event row has one image, looked up as img_jornada and stored in the
				// team1Image slot. It has no second team views.
				rowView = inflater.inflate(
						R.layout.row_proximo_evento_personas, null);

				viewHolder.sportImage = (CircleImageView) rowView
						.findViewById(R.id.imagen_deporte);
				viewHolder.jornadaName = (TextView) rowView
						.findViewById(R.id.nombre_jornada);
				viewHolder.tournamentName = (TextView) rowView
						.findViewById(R.id.nombre_torneo);
				viewHolder.dateTime = (TextView) rowView
						.findViewById(R.id.dia_fecha_hora);
				viewHolder.place = (TextView) rowView.findViewById(R.id.lugar);
				viewHolder.team1Image = (CircleImageView) rowView
						.findViewById(R.id.img_jornada);
				viewHolder.shareButton = (LinearLayout) rowView
						.findViewById(R.id.bt_compartir);
				viewHolder.commentButton = (LinearLayout) rowView
						.findViewById(R.id.bt_comentar);
				viewHolder.likeButton = (LinearLayout) rowView
						.findViewById(R.id.bt_megusta);
				viewHolder.commentCountText = (TextView) rowView
						.findViewById(R.id.cantidad_comentarios);
				viewHolder.likeCountText = (TextView) rowView
						.findViewById(R.id.cantidad_megusta);
				viewHolder.likeIcon = (ImageView) rowView
						.findViewById(R.id.img_bt_megusta);
				viewHolder.likeCountButton = (LinearLayout) rowView
						.findViewById(R.id.bt_num_megusta);
				viewHolder.commentCountButton = (LinearLayout) rowView
						.findViewById(R.id.bt_num_comentarios);

			}

			// The holder travels with the row, so a later reuse of this view finds the same child
			// references through getTag().
			rowView.setTag(viewHolder);

		} else {
			rowView = convertView;
			// The holder is trusted to match this type because the ListView recycles views per
			// view type.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Final so the listeners below can capture it. Every listener is set again on each bind,
		// so a recycled row's buttons act on the match now shown, not the one shown before.
		final Match match = matches[position];

		switch (type) {
		case 0:

			// The drawable is chosen by StringUtils.getSportIcon from the sport id.
			viewHolder.sportImage.setImageResource(StringUtils
					.getSportIcon(match.getSportId()));

			// With jornada "Jornada 3" and tournament "Liga", the two views read "Jornada 3 · "
			// and "Liga". With only one of them, the other view is cleared. With neither, both
			// views keep their current text.
			if (StringUtils.isNotEmpty(match.getJornadaName())
					&& StringUtils.isNotEmpty(match.getTournamentName())) {
				viewHolder.jornadaName.setText(match.getJornadaName() + " "
						+ "\u00b7" + " ");
				viewHolder.tournamentName.setText(match.getTournamentName());

			} else if (StringUtils
					.isNotEmpty(match.getJornadaName())) {
				viewHolder.jornadaName.setText(match.getJornadaName());
				viewHolder.tournamentName.setText("");
			} else if (StringUtils
					.isNotEmpty(match.getTournamentName())) {
				viewHolder.jornadaName.setText("");
				viewHolder.tournamentName.setText(match.getTournamentName());
			}

			if (StringUtils.isNotEmpty(match
					.getPlace())) {
				viewHolder.place.setText(match.getPlace());
			}

			// A non-empty URL is loaded by Glide into the circle view. An empty string picks a
			// placeholder by whether the jornada name is non-null (an empty name still counts as
			// non-null). A null image leaves the view untouched.
			if (match.getTeam1Image() != null) {
				if (match.getTeam1Image().length() > 0) {
					Glide.with(viewHolder.team1Image)
							.load(match.getTeam1Image())
							.into(viewHolder.team1Image);

				} else {
					if (match.getJornadaName() != null) {
						viewHolder.team1Image
								.setImageResource(R.drawable.ic_empty_equipo);

					} else {
						viewHolder.team1Image
								.setImageResource(R.drawable.capitan_b);
					}
				}
			}

			// Same rules as the first team image, applied to the second team.
			if (match.getTeam2Image() != null) {
				if (match.getTeam2Image().length() > 0) {
					Glide.with(viewHolder.team2Image)
							.load(match.getTeam2Image())
							.into(viewHolder.team2Image);

				} else {
					if (match.getJornadaName() != null) {
						viewHolder.team2Image
								.setImageResource(R.drawable.ic_empty_equipo);

					} else {
						viewHolder.team2Image
								.setImageResource(R.drawable.capitan_b);
					}
				}
			}

			// An empty or missing team name shows the pending text instead.
			if (StringUtils.isNotEmpty(match.getTeam1Name())) {
				viewHolder.team1Name.setText(match
						.getTeam1Name());

			} else {
				viewHolder.team1Name
						.setText(activity.getString(R.string.pendiente));
			}

			// Same pending fallback as the first team name.
			if (StringUtils.isNotEmpty(match.getTeam2Name())) {
				viewHolder.team2Name.setText(match
						.getTeam2Name());

			} else {
				viewHolder.team2Name
						.setText(activity.getString(R.string.pendiente));
			}

			// With date and time both set, the text is the formatted date, then ", ", then the raw
			// time. A date alone is formatted, and a time alone is shown raw. If both are empty,
			// the previous text stays.
			if (StringUtils.isNotEmpty(match
					.getDate())
					&& StringUtils.isNotEmpty(match
							.getTime())) {
				viewHolder.dateTime.setText(StringUtils.formatDate(activity,
						match.getDate())
						+ ", " + match.getTime());
			} else if (StringUtils
					.isNotEmpty(match.getDate())) {
				viewHolder.dateTime.setText(StringUtils.formatDate(activity,
						match.getDate()));
			} else if (StringUtils
					.isNotEmpty(match.getTime())) {
				viewHolder
						.dateTime
						.setText(match.getTime());
			}

			if (StringUtils.isNotEmpty(match
					.getPlace())) {
				viewHolder.place.setText(match.getPlace());
			}

			// The icon for the current status is filled and the other two are outlined. Status 1
			// colors its text green and status 3 colors its text red, while status 2 keeps grey
			// text. Any other status, such as 0, shows all three outlined and grey.
			if (match.getAttendanceStatus() == 1) {
				viewHolder.attendIcon
						.setImageResource(R.drawable.ic_asistire_24_filled);
				viewHolder.attendText.setTextColor(activity.getResources()
						.getColor(R.color.verde_bellarel));
				viewHolder.notComeIcon
						.setImageResource(R.drawable.ic_novoy_24_outline);
				viewHolder.notComeText.setTextColor(activity.getResources()
						.getColor(R.color.gris_claro));
				viewHolder.notSureIcon
						.setImageResource(R.drawable.ic_quiza_24_outline);
				viewHolder.notSureText.setTextColor(activity.getResources()
						.getColor(R.color.gris_claro));
			} else if (match.getAttendanceStatus() == 3) {
				viewHolder.attendIcon
						.setImageResource(R.drawable.ic_asistire_24_outline);
				viewHolder.attendText.setTextColor(activity.getResources()
						.getColor(R.color.gris_claro));
				viewHolder.notComeIcon
						.setImageResource(R.drawable.ic_novoy_24_filled);
				viewHolder.notComeText.setTextColor(activity.getResources()
						.getColor(R.color.rojo_google));
				viewHolder.notSureIcon
						.setImageResource(R.drawable.ic_quiza_24_outline);
				viewHolder.notSureText.setTextColor(activity.getResources()
						.getColor(R.color.gris_claro));
			} else if (match.getAttendanceStatus() == 2) {
				viewHolder.attendIcon
						.setImageResource(R.drawable.ic_asistire_24_outline);
				viewHolder.attendText.setTextColor(activity.getResources()
						.getColor(R.color.gris_claro));
				viewHolder.notComeIcon
						.setImageResource(R.drawable.ic_novoy_24_outline);
				viewHolder.notComeText.setTextColor(activity.getResources()
						.getColor(R.color.gris_claro));
				viewHolder.notSureIcon
						.setImageResource(R.drawable.ic_quiza_24_filled);
				viewHolder.notSureText.setTextColor(activity.getResources()
						.getColor(R.color.gris_claro));
			} else {
				viewHolder.attendIcon
						.setImageResource(R.drawable.ic_asistire_24_outline);
				viewHolder.attendText.setTextColor(activity.getResources()
						.getColor(R.color.gris_claro));
				viewHolder.notComeIcon
						.setImageResource(R.drawable.ic_novoy_24_outline);
				viewHolder.notComeText.setTextColor(activity.getResources()
						.getColor(R.color.gris_claro));
				viewHolder.notSureIcon
						.setImageResource(R.drawable.ic_quiza_24_outline);
				viewHolder.notSureText.setTextColor(activity.getResources()
						.getColor(R.color.gris_claro));
			}

			// Summary of the attendance counters, joined with a middle dot
			String participantsSummary = "";
			// Each non-zero counter adds a number and its label, joined by a middle dot with no
			// spaces. For example, attending 4, maybe 2 and not going 0 gives "4 " + asistiran +
			// "·2 " + tal_vez_asistan.
			if (match.getAttendingCount() != 0) {
				participantsSummary = match.getAttendingCount() + " "
						+ activity.getResources().getString(R.string.asistiran);
			}
			if (match.getMaybeCount() != 0) {
				if (StringUtils.isNotEmpty(participantsSummary)) {
					participantsSummary = participantsSummary + "\u00b7"
							+ match.getMaybeCount() + " "
							+ activity.getResources().getString(R.string.tal_vez_asistan);
				} else {
					participantsSummary = match.getMaybeCount() + " "
							+ activity.getResources().getString(R.string.tal_vez_asistan);
				}
			}
			if (match.getNotGoingCount() != 0) {
				if (StringUtils.isNotEmpty(participantsSummary)) {
					participantsSummary = participantsSummary + "\u00b7"
							+ match.getNotGoingCount() + " "
							+ activity.getResources().getString(R.string.no_van);
				} else {
					participantsSummary = match.getNotGoingCount() + " "
							+ activity.getResources().getString(R.string.no_van);
				}
			}
			// When all three counters are zero the summary stays empty, and the ver_convocatoria
			// string is shown instead.
			String participantsLabel = !StringUtils.isNotEmpty(participantsSummary)
					? activity.getResources().getString(R.string.ver_convocatoria)
					: participantsSummary;
			viewHolder.participantsText.setText(participantsLabel);

			viewHolder.attendButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The id is turned into a string because the task takes String arguments. The
					// captured position tells the task which array element to update.
					new AttendanceTask(position, 1)
							.execute(new String[] { "" + match.getId() });
				}
			});

			// Sends status 2, the maybe choice, through the same task.
			viewHolder.notSureButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AttendanceTask(position, 2)
							.execute(new String[] { "" + match.getId() });
				}
			});

			// Sends status 3, the not going choice.
			viewHolder.notComeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AttendanceTask(position, 3)
							.execute(new String[] { "" + match.getId() });
				}
			});

			// Opens ConvocatoriaActivity with the match id under "partido_id". The counts shown in
			// this row are not passed.
			viewHolder.participantsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							ConvocatoriaActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("partido_id", match.getId());
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			});

			break;

		// Person tournament rows share the header, team, date and place binding of type 0, but
		// offer like, comment and share in place of attendance.
		case 1:

			viewHolder.sportImage.setImageResource(StringUtils
					.getSportIcon(match.getSportId()));

			if (StringUtils.isNotEmpty(match.getJornadaName())
					&& StringUtils.isNotEmpty(match.getTournamentName())) {
				viewHolder.jornadaName.setText(match.getJornadaName() + " "
						+ "\u00b7" + " ");
				viewHolder.tournamentName.setText(match.getTournamentName());

			} else if (StringUtils
					.isNotEmpty(match.getJornadaName())) {
				viewHolder.jornadaName.setText(match.getJornadaName());
				viewHolder.tournamentName.setText("");
			} else if (StringUtils
					.isNotEmpty(match.getTournamentName())) {
				viewHolder.jornadaName.setText("");
				viewHolder.tournamentName.setText(match.getTournamentName());
			}

			if (StringUtils.isNotEmpty(match
					.getPlace())) {
				viewHolder.place.setText(match.getPlace());
			}

			if (match.getTeam1Image() != null) {
				if (match.getTeam1Image().length() > 0) {
					Glide.with(viewHolder.team1Image)
							.load(match.getTeam1Image())
							.into(viewHolder.team1Image);

				} else {
					if (match.getJornadaName() != null) {
						viewHolder.team1Image
								.setImageResource(R.drawable.ic_empty_equipo);

					} else {
						viewHolder.team1Image
								.setImageResource(R.drawable.capitan_b);
					}
				}
			}

			if (match.getTeam2Image() != null) {
				if (match.getTeam2Image().length() > 0) {
					Glide.with(viewHolder.team2Image)
							.load(match.getTeam2Image())
							.into(viewHolder.team2Image);

				} else {
					if (match.getJornadaName() != null) {
						viewHolder.team2Image
								.setImageResource(R.drawable.ic_empty_equipo);

					} else {
						viewHolder.team2Image
								.setImageResource(R.drawable.capitan_b);
					}
				}
			}

			if (StringUtils.isNotEmpty(match.getTeam1Name())) {
				viewHolder.team1Name.setText(match
						.getTeam1Name());

			} else {
				viewHolder.team1Name
						.setText(activity.getString(R.string.pendiente));
			}

			if (StringUtils.isNotEmpty(match.getTeam2Name())) {
				viewHolder.team2Name.setText(match
						.getTeam2Name());

			} else {
				viewHolder.team2Name
						.setText(activity.getString(R.string.pendiente));
			}

			if (StringUtils.isNotEmpty(match
					.getDate())
					&& StringUtils.isNotEmpty(match
							.getTime())) {
				viewHolder.dateTime.setText(StringUtils.formatDate(activity,
						match.getDate())
						+ ", " + match.getTime());
			} else if (StringUtils
					.isNotEmpty(match.getDate())) {
				viewHolder.dateTime.setText(StringUtils.formatDate(activity,
						match.getDate()));
			} else if (StringUtils
					.isNotEmpty(match.getTime())) {
				viewHolder
						.dateTime
						.setText(match.getTime());
			}

			if (StringUtils.isNotEmpty(match
					.getPlace())) {
				viewHolder.place.setText(match.getPlace());
			}

			// A liked value of exactly 1 shows the red icon; every other value shows grey.
			if (match.getLiked() == 1) {
				viewHolder.likeIcon
						.setImageResource(R.drawable.ic_like_red_18dp);
			} else {
				viewHolder.likeIcon
						.setImageResource(R.drawable.ic_like_grey_18dp);
			}

			viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Guests get the login prompt and no request or count change. Signed-in users
					// start a LikeTask, which updates the row before the server answers.
					if (!AppBellarel.getInstance()
							.isGuest()) {
						new LikeTask(position)
								.execute(new String[] { ""
										+ match.getId(),
										"" + 2 });
						Analytics.trackEvent("UX",
								"megusta-partido", "");
					} else {
						StringUtils.showLoginRequired(activity);
					}
				}
			});

			// The comment count is a string, so only exactly "0" hides the button.
			if ("0".equals(match.getCommentCount())) {
				viewHolder.commentCountButton
						.setVisibility(View.GONE);
			} else {
				viewHolder.commentCountButton
						.setVisibility(View.VISIBLE);
				viewHolder.commentCountText.setText(match
						.getCommentCount()
						+ "");
			}

			// Opens MeGustaDetalle with the same model id, model type 2 and label type 1 that
			// LikeTask sends, so the screen lists the likes on this match.
			viewHolder.likeCountButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("modelo_id", match.getId());
					bundle.putInt("modelo_tipo", 2);
					bundle.putInt("etiqueta_tipo", 1);
					Intent intent = new Intent(activity,
							MeGustaDetalle.class);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			});

			// A like count of zero hides the count button, so it reappears only after a refresh
			// that sees a non-zero count.
			if (match.getLikeCount() == 0) {
				viewHolder.likeCountButton.setVisibility(View.GONE);
			} else {
				viewHolder.likeCountButton.setVisibility(View.VISIBLE);
				viewHolder.likeCountText.setText(match
						.getLikeCount()
						+ "");
			}

			// The match is stored on the share button; the listener below uses the captured match
			// directly.
			viewHolder.shareButton.setTag(match);
			viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// With jornada "Jornada 3", tournament "Liga", names "Rojos" and "Azules" and
					// scores 2 and 1, the title is "Jornada 3 - Liga\n " and the details are
					// "Rojos 2 - Azules 1". Without a jornada name, the title is partido_de plus
					// the sport name.
					if(StringUtils.isNotEmpty(match.getJornadaName())){
							shareTitle = match.getJornadaName() + " - "+match.getTournamentName() + "\n ";
							shareDetails = "";
							
							// Competition type 3 replaces the score line with the mira_info text,
							// the jornada name, de_la_competicion and the tournament name.
							if (match.getCompetitionType() != 3) {
								shareDetails = match.getTeam1Name() + " "
										+ match.getTeam1Score()
										+ " - "
										+ match.getTeam2Name() + " "
										+ match.getTeam2Score();

							} else {
								shareDetails = activity
										.getString(R.string.mira_info)
										+ " "
										+ match.getJornadaName();
								shareDetails += " "
										+ activity
												.getString(R.string.de_la_competicion)
										+ " "
										+ match.getTournamentName();
							}
						}else{
							shareTitle = activity.getString(R.string.partido_de)+" "+StringUtils.getSportName(activity, match.getSportId())+"\n ";
							shareDetails = match.getTeam1Name() + " "
								+ match.getTeam1Score()
								+ " - "
								+ match.getTeam2Name() + " "
								+ match.getTeam2Score();
						}
					// Uses the match's own share URL when it is non-empty; otherwise it uses the
					// URL returned by the application singleton's getUrl.
					if (StringUtils.isNotEmpty(match
							.getShareUrl()))
						shareUrl = match.getShareUrl();
					else
						shareUrl = AppBellarel.getInstance()
								.getUrl((byte) 0);

					// This intent is only a query: it lists the activities that accept plain text
					// sends, and each one becomes a row in the popup.
					Intent shareIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					final List<ResolveInfo> resolveInfos = activity
							.getPackageManager()
							.queryIntentActivities(shareIntent, 0);
					// A title-less, cancelable dialog that shows the share targets in its list
					// view.
					final Dialog popup = new Dialog(activity);
					popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
					popup.setContentView(R.layout.popup_compartir);
					popup.setCancelable(true);
					ListView mlistado = (ListView) popup
							.findViewById(R.id.listado);
					final ShareTargetsAdapter shareAdapter = new ShareTargetsAdapter(
							activity, R.layout.row_compartir,
							resolveInfos.toArray());
					mlistado.setAdapter(shareAdapter);
					mlistado.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(
								@SuppressWarnings("rawtypes") AdapterView parent,
								View view, int position, long id) {
							// Analytics
							if (!AppLog.debug) {
								// The label lookup and tracking sit in a try with an empty catch,
								// so a failure there never stops the share from going out.
								try {
									ResolveInfo ri = resolveInfos
											.get(position);
									PackageManager pm = activity.getPackageManager();
									String sDestinoCompartir = ri.activityInfo.applicationInfo
											.loadLabel(pm).toString();
									Analytics.trackShare(sDestinoCompartir,
											"Share",
											"actividades-timeline");
								} catch (Exception e) {
								}
							}

							ResolveInfo resolveInfo = (ResolveInfo) shareAdapter
									.getItem(position);
							AppLog.log("compartir", "otro");
							// With the example above, the sent text is "Jornada 3 - Liga\n Rojos 2
							// - Azules 1" plus a space and the share URL.
							String shareBody = shareTitle + shareDetails;
							String body = shareBody + " " + shareUrl;
							Intent i = new Intent(
									android.content.Intent.ACTION_SEND);
							// Naming the chosen activity's package and class sends the text
							// straight to that app, with no system chooser in between.
							i.setClassName(resolveInfo.activityInfo.packageName,
									resolveInfo.activityInfo.name);
							i.putExtra(Intent.EXTRA_TEXT, body);
							i.setType("text/plain");
							activity.startActivity(i);
							// Closed after the target activity is started, so the list cannot send
							// the text twice.
							popup.dismiss();
						}
					});
					popup.show();
				}
			});

			viewHolder.commentButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens Comentarios for this match, with wall type 6 under "tipo_muro_id".
					// Only the extras bundle is attached to the intent.
					Intent intent = new Intent(activity, Comentarios.class);
					Bundle intentExtras = new Bundle();
					Bundle extras = new Bundle();
					extras.putInt("muro_id", match.getId());
					extras.putInt("tipo_muro_id", 6);
					intent.putExtras(extras);
					activity.startActivity(intent);
				}
			});

			// The count button opens the same comments screen with the same extras as the comment
			// button.
			viewHolder.commentCountButton
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity,
									Comentarios.class);
							Bundle intentExtras = new Bundle();
							Bundle extras = new Bundle();
							extras.putInt("muro_id", match.getId());
							extras.putInt("tipo_muro_id", 6);
							intent.putExtras(extras);
							activity.startActivity(intent);
						}
					});

			break;
		// Friendly rows show the sport name and use captain images and names in the team slots.
		// They have no jornada view; the jornada name only picks placeholders and share text.
		case 2:

			viewHolder.sportImage.setImageResource(StringUtils
					.getSportIcon(match.getSportId()));
			viewHolder.sportType.setText(match
					.getSportName());

			if (StringUtils.isNotEmpty(match
					.getPlace())) {
				viewHolder.place.setText(match
						.getPlace());
			}

			// Same image rules as the team rows, but read from the captains; a null image leaves
			// the view as it was.
			if (match.getCaptain1Image() != null) {

				if (match.getCaptain1Image().length() > 0) {
					Glide.with(viewHolder.team1Image)
							.load(match.getCaptain1Image())
							.into(viewHolder.team1Image);
				} else {
					if (match.getJornadaName() != null) {
						viewHolder.team1Image
								.setImageResource(R.drawable.ic_empty_equipo);

					} else {
						viewHolder.team1Image
								.setImageResource((R.drawable.capitan_b));
					}
				}
			}

			if (match.getCaptain2Image() != null) {

				if (match.getCaptain2Image().length() > 0) {
					Glide.with(viewHolder.team2Image)
							.load(match.getCaptain2Image())
							.into(viewHolder.team2Image);
				} else {
					if (match.getJornadaName() != null) {
						viewHolder.team2Image
								.setImageResource(R.drawable.ic_empty_equipo);

					} else {
						viewHolder.team2Image
								.setImageResource((R.drawable.capitan_b));
					}
				}
			}

			// Missing or empty captain names show the pending string.
			if (StringUtils.isNotEmpty(match.getCaptain1Name())) {
				viewHolder.team1Name.setText(match
						.getCaptain1Name());

			} else {
				viewHolder.team1Name
						.setText(activity.getString(R.string.pendiente));
			}

			if (StringUtils.isNotEmpty(match.getCaptain2Name())) {
				viewHolder.team2Name.setText(match
						.getCaptain2Name());

			} else {
				viewHolder.team2Name
						.setText(activity.getString(R.string.pendiente));
			}

			if (StringUtils.isNotEmpty(match
					.getDate())
					&& StringUtils.isNotEmpty(match
							.getTime())) {
				viewHolder.dateTime.setText(StringUtils.formatDate(activity,
						match.getDate())
						+ ", " + match.getTime());
			} else if (StringUtils
					.isNotEmpty(match.getDate())) {
				viewHolder.dateTime.setText(StringUtils.formatDate(activity,
						match.getDate()));
			} else if (StringUtils
					.isNotEmpty(match.getTime())) {
				viewHolder
						.dateTime
						.setText(match.getTime());
			}

			if (StringUtils.isNotEmpty(match
					.getPlace())) {
				viewHolder.place.setText(match.getPlace());
			}

			if (match.getLiked() == 1) {
				viewHolder.likeIcon
						.setImageResource(R.drawable.ic_like_red_18dp);
			} else {
				viewHolder.likeIcon
						.setImageResource(R.drawable.ic_like_grey_18dp);
			}

			viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!AppBellarel.getInstance()
							.isGuest()) {
						new LikeTask(position)
								.execute(new String[] { ""
										+ match.getId(),
										"" + 2 });
						// Unlike the type 1 like button, the tracking call here is skipped when
						// AppLog.debug is set.
						if (!AppLog.debug) {
							Analytics.trackEvent("UX",
									"megusta-partido", "");
						}
					} else {
						StringUtils.showLoginRequired(activity);
					}
				}
			});

			if ("0".equals(match.getCommentCount())) {
				viewHolder.commentCountButton
						.setVisibility(View.GONE);
			} else {
				viewHolder.commentCountButton
						.setVisibility(View.VISIBLE);
				viewHolder.commentCountText.setText(match
						.getCommentCount()
						+ "");
			}

			viewHolder.likeCountButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("modelo_id", match.getId());
					bundle.putInt("modelo_tipo", 2);
					bundle.putInt("etiqueta_tipo", 1);
					Intent intent = new Intent(activity,
							MeGustaDetalle.class);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			});

			if (match.getLikeCount() == 0) {
				viewHolder.likeCountButton.setVisibility(View.GONE);
			} else {
				viewHolder.likeCountButton.setVisibility(View.VISIBLE);
				viewHolder.likeCountText.setText(match
						.getLikeCount()
						+ "");
			}

			viewHolder.shareButton.setTag(match);
			viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if(StringUtils.isNotEmpty(match.getJornadaName())){
							shareTitle = match.getJornadaName() + " - "+match.getTournamentName() + "\n ";
							shareDetails = "";
							
							// Share text for friendlies pairs the captain names with the team
							// scores, for example "Ana 3 - Luis 1".
							if (match.getCompetitionType() != 3) {
								shareDetails = match.getCaptain1Name() + " "
										+ match.getTeam1Score()
										+ " - "
										+ match.getCaptain2Name() + " "
										+ match.getTeam2Score();

							} else {
								shareDetails = activity
										.getString(R.string.mira_info)
										+ " "
										+ match.getJornadaName();
								shareDetails += " "
										+ activity
												.getString(R.string.de_la_competicion)
										+ " "
										+ match.getTournamentName();
							}
						}else{
							shareTitle = activity.getString(R.string.partido_de)+" "+StringUtils.getSportName(activity, match.getSportId())+"\n ";
							shareDetails = match.getCaptain1Name() + " "
								+ match.getTeam1Score()
								+ " - "
								+ match.getCaptain2Name() + " "
								+ match.getTeam2Score();
						}
					if (StringUtils.isNotEmpty(match
							.getShareUrl()))
						shareUrl = match.getShareUrl();
					else
						shareUrl = AppBellarel.getInstance()
								.getUrl((byte) 0);

					Intent shareIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					final List<ResolveInfo> resolveInfos = activity
							.getPackageManager()
							.queryIntentActivities(shareIntent, 0);
					final Dialog popup = new Dialog(activity);
					popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
					popup.setContentView(R.layout.popup_compartir);
					popup.setCancelable(true);
					ListView mlistado = (ListView) popup
							.findViewById(R.id.listado);
					final ShareTargetsAdapter shareAdapter = new ShareTargetsAdapter(
							activity, R.layout.row_compartir,
							resolveInfos.toArray());
					mlistado.setAdapter(shareAdapter);
					mlistado.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(
								@SuppressWarnings("rawtypes") AdapterView parent,
								View view, int position, long id) {
							// Analytics
							if (!AppLog.debug) {
								try {
									ResolveInfo ri = resolveInfos
											.get(position);
									PackageManager pm = activity.getPackageManager();
									String sDestinoCompartir = ri.activityInfo.applicationInfo
											.loadLabel(pm).toString();
									Analytics.trackShare(sDestinoCompartir,
											"Share",
											"actividades-timeline");
								} catch (Exception e) {
								}
							}

							ResolveInfo resolveInfo = (ResolveInfo) shareAdapter
									.getItem(position);
							AppLog.log("compartir", "otro");
							String shareBody = shareTitle + shareDetails;
							String body = shareBody + " " + shareUrl;
							Intent i = new Intent(
									android.content.Intent.ACTION_SEND);
							i.setClassName(resolveInfo.activityInfo.packageName,
									resolveInfo.activityInfo.name);
							i.putExtra(Intent.EXTRA_TEXT, body);
							i.setType("text/plain");
							activity.startActivity(i);
							popup.dismiss();
						}
					});
					popup.show();
				}
			});

			viewHolder.commentButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, Comentarios.class);
					Bundle intentExtras = new Bundle();
					Bundle extras = new Bundle();
					extras.putInt("muro_id", match.getId());
					extras.putInt("tipo_muro_id", 6);
					intent.putExtras(extras);
					activity.startActivity(intent);
				}
			});

			viewHolder.commentCountButton
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity,
									Comentarios.class);
							Bundle intentExtras = new Bundle();
							Bundle extras = new Bundle();
							extras.putInt("muro_id", match.getId());
							extras.putInt("tipo_muro_id", 6);
							intent.putExtras(extras);
							activity.startActivity(intent);
						}
					});

			break;
		// Event rows show one image slot, the tournament name and a jornada name with a pending
		// fallback, plus the like, comment and share actions.
		case 3:

			viewHolder.sportImage.setImageResource(StringUtils
					.getSportIcon(match.getSportId()));

			// Set unconditionally, so an empty tournament name clears the view.
			viewHolder.tournamentName.setText(match.getTournamentName());

			// Expects a non-null jornada name; an empty one shows the pending string instead.
			if (!match.getJornadaName().equals("")) {
				viewHolder.jornadaName.setText(match
						.getJornadaName());
			} else {
				viewHolder.jornadaName
						.setText(activity.getString(R.string.pendiente));
			}

			if (StringUtils.isNotEmpty(match
					.getPlace())) {
				viewHolder.place.setText(match.getPlace());
			}

			if (StringUtils.isNotEmpty(match
					.getDate())
					&& StringUtils.isNotEmpty(match
							.getTime())) {
				viewHolder.dateTime.setText(StringUtils.formatDate(activity,
						match.getDate())
						+ ", " + match.getTime());
			} else if (StringUtils
					.isNotEmpty(match.getDate())) {
				viewHolder.dateTime.setText(StringUtils.formatDate(activity,
						match.getDate()));
			} else if (StringUtils
					.isNotEmpty(match.getTime())) {
				viewHolder
						.dateTime
						.setText(match.getTime());
			}

			if (StringUtils.isNotEmpty(match
					.getPlace())) {
				viewHolder.place.setText(match.getPlace());
			}

			if (match.getLiked() == 1) {
				viewHolder.likeIcon
						.setImageResource(R.drawable.ic_like_red_18dp);
			} else {
				viewHolder.likeIcon
						.setImageResource(R.drawable.ic_like_grey_18dp);
			}

			// Same guest check and optimistic LikeTask as the other social rows, with tracking
			// skipped in debug.
			viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!AppBellarel.getInstance()
							.isGuest()) {
						new LikeTask(position)
								.execute(new String[] { ""
										+ match.getId(),
										"" + 2 });
						if (!AppLog.debug) {
							Analytics.trackEvent("UX",
									"megusta-partido", "");
						}
					} else {
						StringUtils.showLoginRequired(activity);
					}
				}
			});

			if ("0".equals(match.getCommentCount())) {
				viewHolder.commentCountButton
						.setVisibility(View.GONE);
			} else {
				viewHolder.commentCountButton
						.setVisibility(View.VISIBLE);
				viewHolder.commentCountText.setText(match
						.getCommentCount()
						+ "");
			}

			viewHolder.likeCountButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("modelo_id", match.getId());
					bundle.putInt("modelo_tipo", 2);
					bundle.putInt("etiqueta_tipo", 1);
					Intent intent = new Intent(activity,
							MeGustaDetalle.class);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			});

			if (match.getLikeCount() == 0) {
				viewHolder.likeCountButton.setVisibility(View.GONE);
			} else {
				viewHolder.likeCountButton.setVisibility(View.VISIBLE);
				viewHolder.likeCountText.setText(match
						.getLikeCount()
						+ "");
			}

			viewHolder.shareButton.setTag(match);
			viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if(StringUtils.isNotEmpty(match.getJornadaName())){
							shareTitle = match.getJornadaName() + " - "+match.getTournamentName() + "\n ";
							shareDetails = "";
							
							// For event rows the competition type is normally 3, so this branch
							// usually produces the mira_info text rather than a score line.
							if (match.getCompetitionType() != 3) {
								shareDetails = match.getTeam1Name() + " "
										+ match.getTeam1Score()
										+ " - "
										+ match.getTeam2Name() + " "
										+ match.getTeam2Score();

							} else {
								shareDetails = activity
										.getString(R.string.mira_info)
										+ " "
										+ match.getJornadaName();
								shareDetails += " "
										+ activity
												.getString(R.string.de_la_competicion)
										+ " "
										+ match.getTournamentName();
							}
						}else{
							shareTitle = activity.getString(R.string.partido_de)+" "+StringUtils.getSportName(activity, match.getSportId())+"\n ";
							shareDetails = match.getTeam1Name() + " "
								+ match.getTeam1Score()
								+ " - "
								+ match.getTeam2Name() + " "
								+ match.getTeam2Score();
						}
					if (StringUtils.isNotEmpty(match
							.getShareUrl()))
						shareUrl = match.getShareUrl();
					else
						shareUrl = AppBellarel.getInstance()
								.getUrl((byte) 0);

					Intent shareIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					final List<ResolveInfo> resolveInfos = activity
							.getPackageManager()
							.queryIntentActivities(shareIntent, 0);
					final Dialog popup = new Dialog(activity);
					popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
					popup.setContentView(R.layout.popup_compartir);
					popup.setCancelable(true);
					ListView mlistado = (ListView) popup
							.findViewById(R.id.listado);
					final ShareTargetsAdapter shareAdapter = new ShareTargetsAdapter(
							activity, R.layout.row_compartir,
							resolveInfos.toArray());
					mlistado.setAdapter(shareAdapter);
					mlistado.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(
								@SuppressWarnings("rawtypes") AdapterView parent,
								View view, int position, long id) {
							// Analytics
							if (!AppLog.debug) {
								try {
									ResolveInfo ri = resolveInfos
											.get(position);
									PackageManager pm = activity.getPackageManager();
									String sDestinoCompartir = ri.activityInfo.applicationInfo
											.loadLabel(pm).toString();
									Analytics.trackShare(sDestinoCompartir,
											"Share",
											"actividades-timeline");
								} catch (Exception e) {
								}
							}

							ResolveInfo resolveInfo = (ResolveInfo) shareAdapter
									.getItem(position);
							AppLog.log("compartir", "otro");
							String shareBody = shareTitle + shareDetails;
							String body = shareBody + " " + shareUrl;
							Intent i = new Intent(
									android.content.Intent.ACTION_SEND);
							i.setClassName(resolveInfo.activityInfo.packageName,
									resolveInfo.activityInfo.name);
							i.putExtra(Intent.EXTRA_TEXT, body);
							i.setType("text/plain");
							activity.startActivity(i);
							popup.dismiss();
						}
					});
					popup.show();
				}
			});

			viewHolder.commentButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, Comentarios.class);
					Bundle intentExtras = new Bundle();
					Bundle extras = new Bundle();
					extras.putInt("muro_id", match.getId());
					extras.putInt("tipo_muro_id", 6);
					intent.putExtras(extras);
					activity.startActivity(intent);
				}
			});

			viewHolder.commentCountButton
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity,
									Comentarios.class);
							Bundle intentExtras = new Bundle();
							Bundle extras = new Bundle();
							extras.putInt("muro_id", match.getId());
							extras.putInt("tipo_muro_id", 6);
							intent.putExtras(extras);
							activity.startActivity(intent);
						}
					});

			break;

		}

		// The same view that was inflated or recycled, now bound to the match at this position.
		return rowView;
	}
}
