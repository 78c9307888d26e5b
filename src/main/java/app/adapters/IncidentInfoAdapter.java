/*
 * Shows a legend of incidents, with each row pairing an abbreviation and its full name. Every call
 * inflates a new row and ignores the recycled layoutView.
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

public class IncidentInfoAdapter extends ArrayAdapter<Incidencia> {

    private final Activity activity;
    private final ArrayList<Incidencia> incidents;

    /**
     * These view fields are overwritten on each getView call and only refer to the last row bound.
     */
    private View view;
    private TextView abbreviationView;
    private TextView nameView;

    public IncidentInfoAdapter(Activity activity, ArrayList<Incidencia> incidents) {
        super(activity, R.layout.row_incidencias_info, incidents);
        this.activity = activity;
        this.incidents = incidents;
    }

    @Override
    public View getView(int position, View layoutView, ViewGroup parent) {
        // Inflar layout
        LayoutInflater inflater = activity.getLayoutInflater();
        // With a null parent there is nothing to attach to, so the inflated row root itself is
        // returned.
        view = inflater.inflate(R.layout.row_incidencias_info, null, true);

        // Hacer referencia a los campos correspondientes
        Incidencia indicencia = incidents.get(position);
        // For a null entry the row is returned unfilled, keeping the layout's default texts.
        if (indicencia != null) {
            abbreviationView = (TextView) view.findViewById(R.id.abreviacion_incidencia);
            nameView = (TextView) view.findViewById(R.id.nombre_incidencia);
            abbreviationView.setText(indicencia.getAbbreviation());
            nameView.setText(indicencia.getName());
        }
        return view;
    }

}
