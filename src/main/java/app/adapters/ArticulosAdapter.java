/*
 * Lists Article titles in row_articulo rows, inflating a new row on every getView call and never
 * reusing convertView, so no state carries over between rows. The last row hides its normal
 * separator and shows a closing one instead. A tap on a row opens ArticuloActivity with the
 * article's id and title as the extras articulo_id and titulo.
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

import com.bellarel.app.ArticuloActivity;
import com.bellarel.app.R;
import model.Article;

import java.util.List;

/**
 * Adapter para listado de articulos
 */

public class ArticulosAdapter extends ArrayAdapter<Article> {

    private Activity activity;
    private List<Article> articulos;

    public ArticulosAdapter(Activity activity,List<Article> articulos){
        super(activity,R.layout.row_articulo,articulos);

        this.activity = activity;
        this.articulos = articulos;

    }

    /**
     * getItem and getCount read the field directly. It is the same list passed to the superclass,
     * so the adapter and ListView agree on its contents.
     */
    @Override
    public Article getItem(int i) {
        return articulos.get(i);
    }

    @Override
    public int getCount() {
        return articulos.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();

        final Article articulo;

        View view;
        // A null article leaves view null, and null is what getView returns for that position.
        view = null;
        articulo = articulos.get(position);

        if(articulo!=null) {
            // Inflating with a null root ignores the attach flag, and the layout_* attributes on
            // the row's root element are dropped.
            view = inflater.inflate(R.layout.row_articulo, null, true);

            TextView nombre = (TextView) view.findViewById(R.id.nombre_articulo);
            nombre.setText(articulo.getTitle());

            ImageView separador = (ImageView) view.findViewById(R.id.separador);
            ImageView separadorFinal = (ImageView) view.findViewById(R.id.separador_final);
            LinearLayout rowLayout = (LinearLayout) view.findViewById(R.id.row_articulo);

            // Only the last position changes the separators. With 5 articles, position 4 swaps
            // them, and every other row keeps the XML defaults because rows are always inflated
            // new.
            if (position == this.articulos.size() - 1){
                separador.setVisibility(View.GONE);
                separadorFinal.setVisibility(View.VISIBLE);
            }

            // The captured final article ties each row's tap to its own article.
            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ArticuloActivity.class);
                    Bundle params = new Bundle();
                    params.putInt("articulo_id",articulo.getId());
                    params.putString("titulo",articulo.getTitle());
                    intent.putExtras(params);
                    activity.startActivity(intent);
                }
            });
        }

        return view;
    }
}
