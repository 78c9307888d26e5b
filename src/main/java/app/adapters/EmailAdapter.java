/*
 * Lists strings in popup rows, styling each non-empty entry by whether it matches Android's
 * Patterns.EMAIL_ADDRESS: matches get the user icon and light grey text, anything else the add
 * icon and dark grey text.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellarel.app.R;

import util.StringUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailAdapter extends ArrayAdapter<String> {
	private ArrayList<String> emails;
	private Context context;
	/**
	 * Scratch reference reassigned on every getView call; it carries no state between rows.
	 */
	private EmailViewHolder holder;
	final Pattern emailPattern;
	
	public EmailAdapter(Activity context,ArrayList<String> emails){
		super(context, R.layout.row_email_popup ,emails);
		this.context = context;
		this.emails = emails;
		emailPattern = Patterns.EMAIL_ADDRESS;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){

		if (convertView == null) {

			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.row_email_popup, parent, false);

			holder = new EmailViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.img_registro_otro);
			holder.emailText = (TextView) convertView.findViewById(R.id.txt_email);
			convertView.setTag(holder);

		} else {
			holder = (EmailViewHolder) convertView.getTag();
		}

		String email = emails.get(position);
		
		// Null or empty entries clear the recycled row's text and icon.
		holder.emailText.setText("");
		holder.icon.setImageDrawable(null);
		// Icon and colour are set on every bind, so a recycled row that had the add style returns
		// to the user style; e.g. an entry with no @ fails the match and switches to ic_add.
		if(StringUtils.isNotEmpty(email)){
			holder.emailText.setText(email+"");
			
			holder.icon.setImageResource(R.drawable.ic_user);		
			holder.emailText.setTextColor(context.getResources().getColor(R.color.gris_claro));
			
			Matcher m = emailPattern.matcher(email);
			if(!m.matches()){
				holder.icon.setImageResource(R.drawable.ic_add);		
				holder.emailText.setTextColor(context.getResources().getColor(R.color.gris_oscuro));
			}
		}			
		return convertView;
	}
	
	private static class EmailViewHolder{
		ImageView icon;
		TextView emailText;
	}

}
