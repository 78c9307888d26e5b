/*
 * Builds one row per Comment: the author's avatar or a default icon, the author name, and the
 * message rendered from HTML with tappable links. It then fills a date line from the comment's
 * status. Comments with status 99 or 2 are drawn in a greyed text color and get a sending or
 * pending-moderation label. Other comments show a relative time when they carry a non-zero
 * timestamp.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellarel.app.R;
import com.bumptech.glide.Glide;
import model.Comment;
import util.StringUtils;

import java.util.ArrayList;

public class CommentAdapter extends ArrayAdapter<Comment> {

	private final Activity activity;
	private ArrayList<Comment> comments;

	public CommentAdapter(Activity activity, ArrayList<Comment> items) {
		super(activity, R.layout.row_comentario, items);
		this.activity = activity;
		this.comments = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// A new row is inflated on every call and convertView is never reused, so no view state
		// carries over between positions.
		View rowView = inflater.inflate(R.layout.row_comentario, null, true);
		ImageView userAvatar = null;
		TextView commentDate = null;
		TextView commentAuthor = null;
		TextView commentText = null;

		// Get data to display
		Comment comment = comments.get(position);

		// Get views
		userAvatar = (ImageView) rowView.findViewById(R.id.imagen_creador);
		commentAuthor = (TextView) rowView.findViewById(R.id.creador_comentario);
		commentText = (TextView) rowView.findViewById(R.id.mensaje_comentario);
		commentDate = (TextView) rowView.findViewById(R.id.fecha_comentario);

		// Set data to views

		if (comment.getUserImage() != null && !comment.getUserImage().equals("")){
			Glide.with(userAvatar).load(comment.getUserImage()).into(userAvatar);
		} else {
			userAvatar.setImageResource(R.drawable.ic_user);
		}

		commentAuthor.setText(comment.getUserName());

		commentText.setText(Html.fromHtml(comment.getMessage()));
		commentText.setMovementMethod(LinkMovementMethod.getInstance());
		commentText.setTextColor(Color.parseColor("#616161"));

		// Cleared first, so a comment with timestamp 0 and an ordinary status shows an empty date
		// line.
		commentDate.setText("");
		// Status 99: comment is still being sent
		if (comment.getStatus() == 99) {
			commentDate.setText(activity.getString(R.string.enviando));
			commentText.setTextColor(Color.parseColor("#d2d2d2"));
		} else {
			if (comment.getTimestamp() != 0) {
				commentDate.setText(getContext().getString(R.string.hace_parametro, StringUtils.getTimeAgo(activity, System.currentTimeMillis(), comment.getTimestamp())));
			}

			// Status 2: comment pending moderation
			if (comment.getStatus() == 2) {
				// Appends to whatever the date line already holds. With a timestamp it becomes the
				// time-ago text followed by the parenthesised label; with timestamp 0 it starts
				// with a space before the parenthesis.
				commentDate.setText(commentDate.getText() + " (" + activity.getString(R.string.pendiente_moderar) + ")");
				commentText.setTextColor(Color.parseColor("#d2d2d2"));
			}
		}

		return rowView;
	}

}
