package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellarel.app.R;
import com.bellarel.app.componentes.CircleImageView;
import com.bumptech.glide.Glide;
import model.Level;
import util.StringUtils;

import java.util.ArrayList;

/**
 *
 * Adaptador para la lista de niveles alcanzados
 *
 */

public class NivelAdapter extends RecyclerView.Adapter<NivelAdapter.NivelViewHolder> {

    /**
     * The list is held by reference and getItemCount reads its size on every call, so the count
     * follows changes made to it.
     */
    private final Activity activity;
    private final ArrayList<Level> niveles;

    public NivelAdapter(Activity activity, ArrayList<Level> niveles) {
        super();
        this.activity = activity;
        this.niveles = niveles;
    }

    @Override
    public void onBindViewHolder(NivelViewHolder viewHolder, int position) {
        //Obtiene el nivel en la posicion indicada de la lista
        Level nivel = niveles.get(position);
        if (nivel != null) {
            viewHolder.titulo.setText(nivel.getSportName());
            // With an empty image URL nothing is loaded and the image is cleared, so the recycled
            // holder does not keep the image it last showed.
            if (StringUtils.isNotEmpty(nivel.getImagen())) {
                Glide.with(viewHolder.image).load(nivel.getImagen()).into(viewHolder.image);
            } else {
                viewHolder.image.setImageDrawable(null);
            }
            viewHolder.barra_progreso.setProgress(nivel.getProgreso());
            // Level and progress are joined by a dot, e.g. level 3 with progress 40 shows "3.40".
            viewHolder.nivel_numero.setText(nivel.getNivel()+"."+nivel.getProgreso());
        }

    }

    @Override
    public NivelViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Crea la vista del fila de la lista
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.row_nivel, viewGroup, false);

        return new NivelViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return niveles.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Looks the row's views up once when the holder is created, so each bind only sets values.
     */
    public class NivelViewHolder extends RecyclerView.ViewHolder  {
        TextView titulo;
        CircleImageView image;
        ProgressBar barra_progreso;
        TextView nivel_numero;

        public NivelViewHolder(View itemView) {
            super(itemView);
            //busco los elementos de la fila
            titulo = (TextView) itemView.findViewById(R.id.argumento);
            barra_progreso = (ProgressBar) itemView.findViewById(R.id.p_nivel);
            nivel_numero = ((TextView) itemView.findViewById(R.id.nivel));
            image = (CircleImageView) itemView.findViewById(R.id.image);
        }
    }


}
