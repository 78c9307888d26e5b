/*
 * Renders each Team as a new row_equipo view with its name and image, inflating a fresh view on
 * every call rather than reusing contentView.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellarel.app.R;

import com.bumptech.glide.Glide;
import model.Team;

import java.util.ArrayList;

/**
 * Adapter para la lista de equipos
 * 
 */
public class EquipoAdapter extends ArrayAdapter<Team> {
	
	private final Activity activity;
	private final ArrayList<Team> teams;

	public EquipoAdapter(Activity context,ArrayList<Team> teams){
		super(context, R.layout.row_equipo ,teams);
		this.activity = context;
		this.teams = teams;
	}
	
	public View getView(int position, View contentView, ViewGroup parent){
		LayoutInflater inflater = activity.getLayoutInflater();
		View rowView= inflater.inflate(R.layout.row_equipo, null, true);
		
		Team team = teams.get(position);
		
		// A null team leaves the row blank. A null image URL keeps the layout's default image, an
		// empty one shows ic_empty_equipo, and any other value is loaded with Glide.
		if(team != null){
			ImageView imagen = (ImageView) rowView.findViewById(R.id.image);
			
			if(team.getImageUrl() != null){
				if(team.getImageUrl().equals(""))
					imagen.setImageResource(R.drawable.ic_empty_equipo);
				else
					Glide.with(imagen).load(team.getImageUrl()).into(imagen);
			}
				
			TextView txt = (TextView) rowView.findViewById(R.id.argumento);
			
			txt.setText(team.getName());
		}

		return rowView;
	}	
}
