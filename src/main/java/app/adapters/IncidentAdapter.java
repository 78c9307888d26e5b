/*
 * Lists a player's incidents as rows of abbreviation and amount, inflating a new row for each
 * position on every call.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bellarel.app.R;

import java.util.ArrayList;

import model.Incidencia;

public class IncidentAdapter extends ArrayAdapter<Incidencia> {

    private final Activity activity;
    private ArrayList<Incidencia> incidents;

    public IncidentAdapter(Activity activity, ArrayList<Incidencia> incidents) {
        super(activity, R.layout.row_incidencias_perfil_jugador, incidents);
        this.activity = activity;
        this.incidents = incidents;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflar layout
        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.row_incidencias_perfil_jugador, null, true);

        // Hacer referencia a los campos correspondientes
        Incidencia indicencia = incidents.get(position);
        // A null entry leaves the row with its layout's default texts.
        if (indicencia != null) {
            TextView nombre = (TextView) rowView.findViewById(R.id.incidencia);
            nombre.setText(indicencia.getAbbreviation());
            TextView cantidad = (TextView) rowView.findViewById(R.id.cantidad);
            // Concatenating with "" turns the value into its string form before it is displayed.
            cantidad.setText(indicencia.getValue() + "");
        }
        return rowView;
    }

}
