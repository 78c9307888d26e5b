/*
 * Lists announcement titles in row_anuncio rows, recycling each row through a holder kept in its
 * tag. A tap on a row's content logs an analytics event and opens the Anuncios screen. The screen
 * gets the announcement's id and title and the tournamentId given to the constructor, as extras
 * under anuncio_id, titulo and torneo_id.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellarel.app.Anuncios;
import com.bellarel.app.R;
import model.Anuncio;
import analytics.Analytics;
import util.StringUtils;

import java.util.ArrayList;

/**
 * Adaptador para la lista de anuncios
 */

public class AnunciosAdapter extends ArrayAdapter<Anuncio> {

    private static class AnuncioHolder {
        LinearLayout contentLayout;
        TextView nameView;
    }

    private final Activity activity;
    private ArrayList<Anuncio> anuncios;
    private int tournamentId;
    /**
     * Reassigned on every getView call before use.
     */
    private AnuncioHolder holder;

    public AnunciosAdapter(Activity activity,ArrayList<Anuncio> anuncios,int tournamentId){
        super(activity, R.layout.row_anuncio,anuncios);
        this.activity = activity;
        this.anuncios = anuncios;
        this.tournamentId = tournamentId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        // No recycled row: inflate a new one and store its looked-up views in the tag for later
        // reuse.
        if (rowView == null){
            LayoutInflater inflater = LayoutInflater.from(activity);
            rowView = inflater.inflate(R.layout.row_anuncio,parent,false);
            holder = new AnuncioHolder();
            holder.contentLayout = (LinearLayout) rowView.findViewById(R.id.contenido);
            holder.nameView = (TextView) rowView.findViewById(R.id.nombre_anuncio);
            rowView.setTag(holder);
        } else {
            holder = (AnuncioHolder)rowView.getTag();
        }

        // Final so the click listener can capture it. The listener is replaced on every bind, so a
        // recycled row opens the announcement it now shows.
        final Anuncio anuncio;
        anuncio = anuncios.get(position);

        if (anuncio != null){

            if (StringUtils.isNotEmpty(anuncio.getTitle())){
                holder.nameView.setText(anuncio.getTitle());
            } else {
                // Set to empty so a recycled row never keeps the previous title.
                holder.nameView.setText("");
            }

            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Logged on every tap, with no debug check. The label is title, dash, id, so
                    // id 3 with a null title gives "null-3" through Java string concatenation.
                    Analytics.trackEvent("ad-match","detail",anuncio.getTitle() + "-" + anuncio.getId());

                    Intent intent = new Intent(activity, Anuncios.class);
                    Bundle params = new Bundle();
                    // The extra keys are plain strings, so renaming one here means renaming it
                    // wherever these extras are read.
                    params.putInt("anuncio_id",anuncio.getId());
                    params.putString("titulo",anuncio.getTitle());
                    params.putInt("torneo_id", tournamentId);
                    intent.putExtras(params);
                    activity.startActivity(intent);

                }
            });

        }

        return rowView;

    }
}
