/*
 * Shows each Group as a row with its title and an icon chosen from its competition type. Every
 * getView call inflates a fresh row and does not reuse the recycled view.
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

import java.util.ArrayList;

import model.Group;

public class GroupAdapter extends ArrayAdapter<Group> {

    private final Activity activity;
    private final ArrayList<Group> groups;

    public GroupAdapter(Activity activity, ArrayList<Group> groups) {
        super(activity, R.layout.row_grupo, groups);
        this.activity = activity;
        this.groups = groups;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.row_grupo, null, true);

        // Hacer referencia a los campos correspondientes
        Group grupo = groups.get(position);
        // A null entry returns the freshly inflated row with its layout defaults.
        if (grupo != null) {
            TextView name = (TextView) rowView.findViewById(R.id.nombre_grupo);
            name.setText(grupo.getTitle());
            // Types 2 and 1 each get their own icon; any other value, such as 0 or a negative
            // number, falls back to the third icon.
            ImageView img = (ImageView) rowView.findViewById(R.id.imagen_grupo);
            // Icono según el tipo de grupo
            if (grupo.getCompetitionType() == 2)
                img.setImageResource(R.drawable.ic_eliminatoria);
            else if (grupo.getCompetitionType() == 1)
                img.setImageResource(R.drawable.ic_liga);
            else img.setImageResource(R.drawable.ic_tlc);
        }
        return rowView;
    }

}
