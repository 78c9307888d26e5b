/*
 * Lists calendar rounds in row_calendario rows, with the round's name on the first line and its
 * round range on the second. A new row is inflated on every call and convertView is never reused,
 * so nothing carries over from other positions.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bellarel.app.R;
import model.JornadaCalendario;
import util.StringUtils;

import java.util.ArrayList;

public class CalendarioAdapter extends ArrayAdapter<JornadaCalendario> {

    private final Activity activity;
    private final ArrayList<JornadaCalendario> jornadas;

    /**
     * Crea una nueva instancia del adaptador del listado de jornadas del calendario
     * @param activity Actividad a la que pertenece el listado
     * @param jornadas Listado de jornadas a traves de un array
     */
    public CalendarioAdapter(Activity activity, ArrayList<JornadaCalendario> jornadas){
        super(activity, R.layout.row_calendario,jornadas);
        this.activity = activity;
        this.jornadas = jornadas;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        JornadaCalendario jornada;

        // Inflated with a null root, so the row root's layout_* attributes are ignored.
        View view = inflater.inflate(R.layout.row_calendario, null,true);

        jornada = jornadas.get(position);

        // A null round returns the inflated row with its XML default text.
        if (jornada != null){

            TextView argumentoView = view.findViewById(R.id.argumento);
            argumentoView.setText(jornada.getNombre());

            // Builds the range text. With start "3" and end "5" it gives "3", the a_jornada
            // string, then "5". With start and end both "3" it gives just "3". With no start it
            // stays empty even if an end is set.
            String jugarCadena = "";
            if (StringUtils.isNotEmpty(jornada.getStartRound())){

                jugarCadena = jornada.getStartRound();

                if (StringUtils.isNotEmpty(jornada.getEndRound())){

                    if (!jornada.getStartRound().equals(jornada.getEndRound())){
                        jugarCadena += " " + activity.getString(R.string.a_jornada) + " " + jornada.getEndRound();
                    }

                }

            }

            TextView argumento2View = view.findViewById(R.id.argumento2);
            argumento2View.setText(jugarCadena);

        }

        return view;

    }

}
