/*
 * Shows a team's players in a list whose row layout is chosen by the caller, with a compact mode
 * that hides the status and lets the name wrap to two lines. Each row shows the name, image,
 * level, shirt number and accepted or pending status, and players with user id 0 show only the
 * name and a placeholder image. The filter matches names and keeps two lists: originalItems holds
 * the full set, and items is replaced by each filter result, which getCount, getItem and getView
 * then read.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellarel.app.R;
import com.bumptech.glide.Glide;
import model.Jugador;
import util.StringUtils;

import java.util.ArrayList;

/**
 * Adaptador para visualizar los jugadores de un equipo
 *
 */
public class ParticipanteAdapter extends BaseAdapter implements Filterable {

    /**
     * Current visible list; publishResults replaces it with each filter result.
     */
    private ArrayList<Jugador> items;
    private final Activity activity;
    private final boolean compact;
    private final int layoutRes;
    /**
     * Guards the swap of items and the reads of originalItems between the filtering and publishing
     * steps.
     */
    private final Object lock = new Object();
    private final int maxCount;
    /**
     * Full unfiltered list. It starts as the same object as items, and since filtering replaces
     * items without changing it, each filter runs on the full set.
     */
    private ArrayList<Jugador> originalItems;

    public ParticipanteAdapter(Activity context, ArrayList<Jugador> items, int numElem, int layoutRes, boolean compact) {
        this.activity = context;
        this.items = items;
        // Both fields refer to the list passed in, until the first published filter result
        // replaces items.
        this.originalItems = items;
        // Este adapter puede usarse con diferentes layout
        this.maxCount = numElem;
        // Any layout used here needs the view ids looked up in getView, since they are cast and
        // used without null checks.
        this.layoutRes = layoutRes;
        this.compact = compact;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when a filter changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate the row layout
        LayoutInflater inflater = activity.getLayoutInflater();
        // A fresh row of the chosen layout is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(layoutRes, null, true);
        //Recibe el jugador de posicion deseada
        Jugador item = items.get(position);
        if (item != null) {
            //Busca los elementos de la row
            RelativeLayout bloque_nivel = ((RelativeLayout) rowView.findViewById(R.id.bloque_nivel));


            TextView nivel = ((TextView) rowView.findViewById(R.id.numeronivelreal));

            TextView dorsal = ((TextView) rowView.findViewById(R.id.dorsal));

            TextView nombre = ((TextView) rowView.findViewById(R.id.argumento));

            nombre.setText(item.getNombre());

            ImageView imageView = ((ImageView) rowView.findViewById(R.id.image));

            // A null image leaves the layout's own image; an empty string shows the placeholder
            // drawable, and any other value is loaded by Glide.
            if (item.getImagen() != null) {
                if (item.getImagen().equals("")) {
                    imageView.setImageResource(R.drawable.capitan_b);
                } else {
                    Glide.with(imageView)
                            .load(item.getImagen())
                            .into(imageView);
                }
            }


            TextView estado = ((TextView) rowView.findViewById(R.id.estado));

            //Muestra o no el bloque de nivel del jugador
            if (item.getLevel() != null) {
                bloque_nivel.setVisibility(View.VISIBLE);
                nivel.setText(item.getLevel());
            } else {
                bloque_nivel.setVisibility(View.GONE);
            }

            // The shirt number shows only when it is non-empty and not "0", and a dot is added
            // after it: "7" is shown as "7.".
            if (StringUtils.isNotEmpty(item.getDorsal())&& !"0".equals(item.getDorsal())) {
                dorsal.setVisibility(View.VISIBLE);
                dorsal.setText(item.getDorsal() + ".");
            } else {
                dorsal.setVisibility(View.GONE);
            }

            // The status starts visible and is hidden again below in compact mode or for a player
            // without a user.
            estado.setVisibility(View.VISIBLE);

            // El nombre ocupa una única línea, salvo en la fila compacta, donde ocupa hasta dos
            nombre.setSingleLine(true);
            // In compact mode the status is hidden and the name gets up to two lines; otherwise it
            // stays on one line and shows the status text.
            if(compact) {
                estado.setVisibility(View.GONE);
                nombre.setSingleLine(false);
                nombre.setMaxLines(2);
            } else {
                // An estado of 0 shows pending; any other value shows accepted.
                if (item.getEstado() == 0) {
                    estado.setText(activity.getString(R.string.pendiente));
                } else {
                    estado.setText(activity.getString(R.string.aceptado));
                }
            }

            // A user id of 0 overrides the settings above: placeholder image, and the level, shirt
            // number and status are all hidden.
            if (item.getIdUsuario() == 0) {
                imageView.setImageResource(R.drawable.capitan_b);
                bloque_nivel.setVisibility(View.GONE);
                dorsal.setVisibility(View.GONE);
                estado.setVisibility(View.GONE);
            }
        }

        return rowView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // items always becomes a new list. With results it is replaced by the filtered
                // list and the list is redrawn; with none it stays empty and the data is marked
                // invalid.
                synchronized (lock) {
                    items = new ArrayList<Jugador>();
                    //Si tengo resultados, rellena el array y lo muestra en el adaptador
                    if (results.count > 0) {
                        items = (ArrayList<Jugador>) results.values;
                        notifyDataSetChanged();
                    } else { //si no, muestra que no hay datos
                        notifyDataSetInvalidated();
                    }
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence contraint) {
                //Crea un array auxiliar
                FilterResults filterResults = new FilterResults();
                ArrayList<Jugador> filtrados = new ArrayList<Jugador>();

                //comprueba el array original
                if (originalItems == null) {
                    // Only used if originalItems is null; it then copies the current items as the
                    // full set.
                    originalItems = new ArrayList<Jugador>(items);
                }

                //si no hay texto introducido muestra todos los datos
                if (contraint == null || contraint.length() == 0) {
                    synchronized (lock) {
                        filterResults.count = originalItems.size();
                        filterResults.values = originalItems;
                    }
                } else {//si hay texto, filtra y muestra los resultados
                    synchronized (lock) {
                        //para cada elemto
                        for (int i = 0; i < originalItems.size(); i++) {
                            Jugador tempEvento = originalItems.get(i);
                            //si contiene la cadena introducida lo anade al array
                            String nombre = StringUtils.normalize(tempEvento.getNombre().trim()).toLowerCase();
                            if (nombre.contains(StringUtils.normalize(contraint.toString().trim()).toLowerCase())) {
                                filtrados.add(originalItems.get(i));
                            }
                        }
                        //Devuelve los resultados
                        filterResults.count = filtrados.size();
                        // Matches keep their order from the original list.
                        filterResults.values = filtrados;
                    }
                }

                return filterResults;
            }
        };
        return filter;
    }

}
