/*
 * Backs a sectioned list whose single backing list mixes String rows and Competition rows. addItem
 * appends a competition row; the other add methods append a String and record its index in one of
 * three position sets. getItemViewType turns those sets into view types: 1 for addFavoriteTitle
 * rows, 2 for addPlayingTitle rows, 3 for addNoCompetitionsRow rows and 0 for the rest. getView
 * inflates a layout per type, caches its views in a RowHolder, and casts the item to String or
 * Competition by type, so each item must go in through the add method that matches its class.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellarel.app.R;
import com.bellarel.app.componentes.CircleImageView;
import com.bumptech.glide.Glide;
import model.Competition;
import util.StringUtils;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * <b>Tournaments list adapter.</b>
 */
public class CompetitionListAdapter extends BaseAdapter {
	private Activity mActivity;
	private LayoutInflater inflater = null;

	/**
	 * Holds header strings and Competition objects together. Indexes here are the positions the
	 * three TreeSets refer to; nothing is ever removed, so recorded positions stay valid.
	 */
	private ArrayList<Object> mItems = new ArrayList<>();
	private TreeSet<Integer> mFavoriteTitlePositions = new TreeSet<>();
	private TreeSet<Integer> mPlayingTitlePositions = new TreeSet<>();
	private TreeSet<Integer> mNoCompetitionPositions = new TreeSet<>();

	/**
	 * Only the fields a row type needs are filled; the others stay null in that row's holder.
	 */
	public static class RowHolder {
		public TextView name;
		public TextView sportType;
		public TextView organizer;
		public CircleImageView image;
	}

	public CompetitionListAdapter(Activity a) {
		mActivity = a;
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addItem(Object object) {
		mItems.add(object);
		this.notifyDataSetChanged();
	}

	public void addFavoriteTitle(Object object) {
		mItems.add(object);
		// Records the index of the item just appended, e.g. the third add of any kind records
		// position 2.
		mFavoriteTitlePositions.add(mItems.size() - 1);
		this.notifyDataSetChanged();
	}

	public void addPlayingTitle(Object object) {
		mItems.add(object);
		mPlayingTitlePositions.add(mItems.size() - 1);
		this.notifyDataSetChanged();
	}

	public void addNoCompetitionsRow(Object object) {
		mItems.add(object);
		mNoCompetitionPositions.add(mItems.size() - 1);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns (0 to 3), so the list
		// hands back convertViews inflated for the same type.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// Checked in this order. Each add method records a fresh index, so no position is ever in
		// more than one set.
		if (mFavoriteTitlePositions.contains(position)) {
			return 1;
		} else if (mPlayingTitlePositions.contains(position)) {
			return 2;
		} else if (mNoCompetitionPositions.contains(position)) {
			return 3;
		} else {
			return 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder;
		View vi = convertView;
		int type = getItemViewType(position);

		if (vi == null) {
			holder = new RowHolder();
			switch (type) {
				case 1:
					vi = inflater.inflate(R.layout.row_titulo_favoritos, null);
					isEnabled(position);
					holder.name = (TextView) vi.findViewById(R.id.text);
					break;
				case 3:
					// Uses the same layout as a competition row but binds only the sport-type text
					// and the image.
					vi = inflater.inflate(R.layout.row_mis_competiciones, null);
					holder.sportType = (TextView) vi.findViewById(R.id.tipo_deporte_torneo);
					holder.image = (CircleImageView) vi.findViewById(R.id.foto_torneo);
					break;
				case 2:
					vi = inflater.inflate(R.layout.row_titulo_juegas_en, null);
					holder.name = (TextView) vi.findViewById(R.id.text);
					break;
				case 0:
				default:
					vi = inflater.inflate(R.layout.row_mis_competiciones, null);
					holder.name = (TextView) vi.findViewById(R.id.nombre_torneo);
					holder.sportType = (TextView) vi.findViewById(R.id.tipo_deporte_torneo);
					holder.organizer = (TextView) vi.findViewById(R.id.nombre_organizador_torneo);
					holder.image = (CircleImageView) vi.findViewById(R.id.foto_torneo);
					break;
			}
			// Stored on the view so a recycled convertView of the same type reuses its holder
			// without new findViewById calls.
			vi.setTag(holder);
		} else {
			holder = (RowHolder) vi.getTag();
		}

		switch (type) {
			case 1:
				String favoriteTitle = new String();
				favoriteTitle = (String) mItems.get(position);
				holder.name.setText(favoriteTitle.toString());
				break;
			case 3:
				String noCompetition = new String();
				noCompetition = (String) mItems.get(position);
				holder.sportType.setText(noCompetition.toString());
				// A fixed icon and border color mark this empty-state row in place of a sport
				// image.
				holder.image.setImageResource(R.drawable.ic_sin_mis_competiciones);
				holder.image.setBorderColorResource(R.color.borde_circleview_sin_competiciones);
				break;
			case 2:
				String playingInTitle = new String();
				playingInTitle = (String) mItems.get(position);
				holder.name.setText(playingInTitle.toString());
				break;
			case 0:
			default:
				Competition competition = new Competition();
				competition = (Competition) mItems.get(position);
				holder.name.setText(competition.getName());
				holder.organizer.setText(competition.getOrganizerName());
				holder.sportType.setText(StringUtils.getSportName(mActivity, competition.getSportType()));

				// With no image URL the row shows the icon for the competition's sport type. Every
				// bind sets the image, so a recycled row never keeps an earlier picture.
				if (StringUtils.isNotEmpty(competition.getImageUrl())){
					Glide.with(holder.image).load(competition.getImageUrl()).into(holder.image);
				} else {
					holder.image.setImageResource(StringUtils.getSportIcon(competition.getSportType()));
				}

				break;
		}

		return vi;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only type 1 rows are disabled; rows of types 2 and 3 stay enabled like competition rows.
		return getItemViewType(position) != 1;
	}
}
