/*
 * Adapts a mixed List<Object> in which only Game items can be drawn, each bound into a row_juegos
 * row through JuegoViewHolder with the context and the two extra ints from the constructor. The
 * constructor gives each distinct item class its own view type, once, from the list as it is then.
 * getItemViewType and getViewTypeCount answer from that frozen map, so recycled rows are only
 * handed to items of the same class.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.bellarel.app.R;
import model.Game;
import com.bellarel.app.holders.JuegoViewHolder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JuegosAdapter extends ArrayAdapter<Object> {

    private final Context context;
    private final Map<Class<?>, Integer> viewTypes;

    private int extraA;
    private int extraB;

    /**
     * Crea una nueva instancia de JuegosAdapter
     * @param context Contexto del adaptador
     * @param resource Recurso
     * @param objects Objetos
     */
    public JuegosAdapter(Context context,int resource, List<Object> objects,int extraA,int extraB) {
        super(context, resource, objects);

        this.context = context;

        this.extraA = extraA;
        this.extraB = extraB;

        // Un tipo de vista por cada clase distinta presente en la lista
        Map<Class<?>, Integer> viewTypes = new HashMap<>();
        int currentViewType = 0;
        // Numbers are handed out in order of first appearance, so a list [Game, String, Game] maps
        // Game to 0 and String to 1. A null item would throw on getClass().
        for (Object item : objects) {

            if (!viewTypes.containsKey(item.getClass())) {
                viewTypes.put(item.getClass(), currentViewType++);
            }

        }

        // Frozen after construction. Every class added later must already appear here, or
        // getItemViewType unboxes a null and throws a NullPointerException.
        this.viewTypes = Collections.unmodifiableMap(viewTypes);
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypes.get(getItem(position).getClass());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Object item=getItem(position);

        // Any item that is not a Game fails fast, with its class name in the message.
        if (!(item instanceof Game))
            throw new IllegalArgumentException(String.format("Adapter can't handle getView() for list item of type %s", item.getClass().getName()));

        // The cast requires row_juegos to have a LinearLayout root, or reused rows from the list
        // must also be LinearLayouts.
        LinearLayout view=(LinearLayout)convertView;

        // A holder is created only with a new row, and a recycled row reuses the holder in its
        // tag.
        if (view==null)
        {
            LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view=(LinearLayout) inflater.inflate(R.layout.row_juegos, parent, false);
            JuegoViewHolder viewHolder = JuegoViewHolder.create(view);
            view.setTag(viewHolder);
        }

        Game juego=(Game)item;

        JuegoViewHolder holder = (JuegoViewHolder) view.getTag();
        holder.bind(context,juego,extraA,extraB);

        return view;
    }



    @Override
    public int getViewTypeCount() {
        // Returns the number of distinct classes, so one class gives 1 and every type is 0. An
        // empty initial list gives 2.
        return viewTypes != null && viewTypes.size() > 0 ? viewTypes.size() : 2;
    }
}
