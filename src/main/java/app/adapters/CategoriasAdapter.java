/*
 * Lists categories by name in row_categoria rows, inflating a new row on every call without
 * reusing convertView. The separator is hidden on the last row only. A tap on a row opens
 * CategoriaActivity with the category's id as the extra categoria_id.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellarel.app.CategoriaActivity;
import com.bellarel.app.R;
import model.Categoria;

import java.util.List;

/**
 * Adapter para listado de categorias
 */

public class CategoriasAdapter extends ArrayAdapter<Categoria> {

    private Activity activity;
    private List<Categoria> categorias;

    public CategoriasAdapter(Activity activity,List<Categoria> categorias){
        super(activity,R.layout.row_categoria,categorias);

        this.activity = activity;
        this.categorias = categorias;

    }

    /**
     * getItem and getCount read the same list passed to the superclass, so both views of the data
     * agree.
     */
    @Override
    public Categoria getItem(int i) {
        return categorias.get(i);
    }

    @Override
    public int getCount() {
        return categorias.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();

        final Categoria categoria;

        View view;
        // A null category leaves view null, and getView returns null for that position.
        view = null;
        categoria = categorias.get(position);

        if(categoria!=null) {
            // A null root means the attach flag is ignored and the row root's layout params from
            // XML are dropped.
            view = inflater.inflate(R.layout.row_categoria, null, true);

            TextView nombre = (TextView) view.findViewById(R.id.nombre_categoria);
            nombre.setText(categoria.getName());

            LinearLayout layout = (LinearLayout) view.findViewById(R.id.row_categoria);
            ImageView separador = (ImageView) view.findViewById(R.id.separador);

            // With 3 categories only position 2 loses its separator. Other rows keep it because
            // every row starts from a fresh inflation.
            if (position == this.categorias.size() - 1){
                separador.setVisibility(View.GONE);
            }

            // Only the id is passed on, unlike the article list, which also sends the title.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CategoriaActivity.class);
                    Bundle params = new Bundle();
                    params.putInt("categoria_id",categoria.getId());
                    intent.putExtras(params);
                    activity.startActivity(intent);
                }
            });
        }

        return view;
    }
}
