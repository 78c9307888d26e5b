/*
 * Builds each row of a participant ranking list, choosing a plain name-and-image row when a
 * participant has no position, games or time, and a ranking row otherwise. Each row it builds also
 * shows or hides the activity's shared ranking header, so the most recently built row decides
 * whether the header is visible. addItems appends to the list the rows read from and then
 * refreshes the list.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellarel.app.R;
import com.bumptech.glide.Glide;
import model.Participant;
import util.StringUtils;

import java.util.ArrayList;

/**
 * Muestra la clasificacion del evento / competicion actual
 */

public class ClasificacionAdapter extends LoadingFooterAdapter<Participant> {

    private final Activity activity;
    /**
     * Same list object that is handed to the parent constructor, so items added here are the ones
     * createRowView reads by position.
     */
    private ArrayList<Participant> items;

    public ClasificacionAdapter(Activity context, ArrayList<Participant> items) {
        super(context,items);
        this.activity = context;
        this.items = items;
    }

    @Override
    public View createRowView(int position, View convertView, ViewGroup parent) {
        // Inflate the row layout
        LayoutInflater inflater = activity.getLayoutInflater();
        // This first inflate is replaced in both branches below, so it is only returned as an
        // empty row when the participant at this position is null.
        View rowView = inflater.inflate(R.layout.row_participantes_evento, null, true);

        Participant item = items.get(position);
        if (item != null) {
            //si el participante no tiene ningun dato de ranking, muestra solo nombre e imagen
            if (!StringUtils.isNotEmpty(item.getPosicion())
                    && !StringUtils.isNotEmpty(item.getPartidos())
                    && !StringUtils.isNotEmpty(item.getTiempo())) {

                    //Si no hay ningun dato no muestra los datos del ranking
                    rowView = inflater.inflate(R.layout.row_participantes_evento, null, true);

                    // In the plain row only the name and image are filled; the ranking fields stay
                    // as the layout defines them.
                    TextView nombre = ((TextView) rowView.findViewById(R.id.argumento));
                    nombre.setText(item.getNombre());

                    // The header is looked up in the activity, not in the row, so it is hidden for
                    // the whole screen.
                    activity.findViewById(R.id.head_clasificacion).setVisibility(View.GONE);

                    ImageView imageView = ((ImageView) rowView.findViewById(R.id.image));

                    // Without an image URL a fixed placeholder drawable is shown; otherwise Glide
                    // loads the URL into the view.
                    if(!StringUtils.isNotEmpty(item.getImagen())) {
                        imageView.setImageResource(R.drawable.capitan_b);
                    } else {
                        Glide.with(imageView)
                                .load(item.getImagen())
                                .into(imageView);
                    }

            } else {
                // Having any one of position, games or time is enough to use the ranking row
                // layout.
                rowView = inflater.inflate(R.layout.row_clasificacion_evento, null, true);
                //encuentra los campos de la row
                TextView nombre = ((TextView) rowView.findViewById(R.id.argumento));
                nombre.setText(item.getNombre());

                // Makes the activity's header visible again, undoing a hide done by an earlier
                // plain row.
                activity.findViewById(R.id.head_clasificacion).setVisibility(View.VISIBLE);


                TextView posicion = ((TextView) rowView.findViewById(R.id.posicion));
                posicion.setText(item.getPosicion());

                TextView partidos = ((TextView) rowView.findViewById(R.id.p));
                partidos.setText(item.getPartidos());

                TextView tiempo = ((TextView) rowView.findViewById(R.id.tiempo));
                // The time is formatted with StringUtils.formatTime only when present; when it is
                // empty the field is hidden rather than left blank.
                if (StringUtils.isNotEmpty(item.getTiempo())) {
                    tiempo.setText(StringUtils.formatTime(item.getTiempo()));
                } else {
                    tiempo.setVisibility(View.GONE);
                }

            }
        }
        return rowView;
    }

    /**
     * Appends to the end of the list and notifies the adapter so the new rows are drawn.
     */
    public void addItems(ArrayList<Participant> participantes) {
        items.addAll(participantes);
        notifyDataSetChanged();
    }
}
