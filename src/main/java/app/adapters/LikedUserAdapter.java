/*
 * Lists the users who gave a like, one inflated row per UserProfile showing its argument text and
 * avatar. Each row's container is tagged with its UserProfile and sends taps to onClick. onClick
 * reads the user back from the tag and opens the profile screen with the user id under the key
 * "id".
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellarel.app.PerfilAmigo;
import com.bellarel.app.R;
import com.bumptech.glide.Glide;
import model.UserProfile;
import util.StringUtils;

import java.util.ArrayList;

/**
 * Adapter used to display the users who gave a like.
 */
public class LikedUserAdapter extends ArrayAdapter<UserProfile> implements View.OnClickListener {

	private final Activity activity;
	private final ArrayList<UserProfile> likedUsers;

	public LikedUserAdapter(Activity a, ArrayList<UserProfile> objects) {
		super(a, R.layout.row_usuario_megusta, objects);
		this.activity = a;
		this.likedUsers = objects;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = activity.getLayoutInflater();
		// A fresh row is inflated on every call, so a null user leaves the row as the layout
		// defines it.
		View rowView = inflater.inflate(R.layout.row_usuario_megusta, null, true);

		// Get data to display
		UserProfile user = likedUsers.get(position);

		if (user != null) {

			TextView argument = (TextView) rowView.findViewById(R.id.argumento);
			argument.setText(user.getArgument());

			// Set user as tag of the layout and add click listener
			LinearLayout conten = (LinearLayout) rowView.findViewById(R.id.conten);
			// onClick receives only the view, so this tag is how it learns which user was tapped.
			conten.setTag(user);
			conten.setOnClickListener(this);

			// Load user_image
			final ImageView image = (ImageView) rowView.findViewById(R.id.image);
			// There is no else branch: with an empty avatar URL the image keeps whatever the
			// layout defines.
			if (StringUtils.isNotEmpty(user.getAvatar())){
				Glide.with(image).load(user.getAvatar()).into(image);
			}
		}

		return rowView;
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			// Check instance type
			if (v instanceof ImageView || v instanceof LinearLayout) {
				// Get user to open
				UserProfile user = (UserProfile) v.getTag();
				// A user id of 0 is treated as having no profile, and the tap is ignored.
				if (user.getId() != 0){
					Bundle b = new Bundle();
					b.putInt("id", user.getId());
					Intent intent = new Intent(activity, PerfilAmigo.class);
					intent.putExtras(b);
					activity.startActivity(intent);
				}
			}
		}
	}

}
