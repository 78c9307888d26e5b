/*
 * Shows each incident as a row holding an abbreviation of its name next to the full name. Every
 * row is inflated from the same layout, and both texts come from the incident's name.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bellarel.app.R;
import model.Incidencia;
import util.StringUtils;

import java.util.ArrayList;

/**
 * Adaptador para visualizar las incidencias
 *
 */
public class IncidenciaAdapter extends ArrayAdapter<Incidencia> {
    private final Activity activity;
    private final ArrayList<Incidencia> items;
    /**
     * The row and text-view fields are overwritten on every getView call and only hold the views
     * of the last row built.
     */
    private View rowView;
    private TextView nombre;
    private TextView abreviacion;

    public IncidenciaAdapter(Activity context, ArrayList<Incidencia> items) {
        super(context, R.layout.row_incidencias_info, items);
        this.activity = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflate the row layout
        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on each call; convertView is not reused.
        rowView = inflater.inflate(R.layout.row_incidencias_info, null, true);
        //Recupera la incidencia de la posicion deseada
        Incidencia incidencia = items.get(position);
        // A null incident is returned as the empty inflated row.
        if (incidencia != null) {
            //Busca los elementos en la row
            abreviacion = ((TextView) rowView.findViewById(R.id.abreviacion_incidencia));
            nombre = ((TextView) rowView.findViewById(R.id.nombre_incidencia));

            //Muestra los valores de la incidencia
            abreviacion.setText(StringUtils.abbreviate(incidencia.getName()));
            // The abbreviation above and this full name both come from getName, so they always
            // describe the same text.
            nombre.setText(incidencia.getName());

        }

        return rowView;
    }

}
