/*
 * Renders AnnouncementDetail rows in row_anuncio_detalle, where only entries of type 1 show
 * content and every other type hides the whole container. A type 1 entry shows its title, an
 * optional message, and its advertisers in a ListView nested in the row, filled by a new
 * AnunciantesAdapter that receives this adapter's activity and tournamentId. Rows are recycled
 * through a holder kept in the view tag, so each visible part is set or hidden on every bind.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellarel.app.R;
import model.AnnouncementDetail;
import util.StringUtils;

import java.util.ArrayList;

public class AnuncioDetalleAdapter extends ArrayAdapter<AnnouncementDetail> implements View.OnClickListener {

    private static class AnuncioDetalleHolder {
        LinearLayout container;
        TextView titleView;
        TextView messageView;
        ListView adsList;
    }

    private final Activity activity;
    private ArrayList<AnnouncementDetail> anuncios;
    private int tournamentId;
    /**
     * Reassigned on every getView call from either a new holder or the recycled row's tag.
     */
    private AnuncioDetalleHolder holder;

    public AnuncioDetalleAdapter(Activity activity,ArrayList<AnnouncementDetail> anuncios,int tournamentId){
        super(activity, R.layout.row_anuncio_detalle,anuncios);
        this.activity = activity;
        this.anuncios = anuncios;
        this.tournamentId = tournamentId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        // No recycled row: inflate one, look up its views once and store them in the tag for later
        // reuse.
        if (rowView == null){
            LayoutInflater inflater = LayoutInflater.from(activity);
            rowView = inflater.inflate(R.layout.row_anuncio_detalle,parent,false);
            holder = new AnuncioDetalleHolder();
            holder.container = (LinearLayout) rowView.findViewById(R.id.anuncio_lista);
            holder.titleView = (TextView) rowView.findViewById(R.id.titulo_lista);
            holder.messageView = (TextView) rowView.findViewById(R.id.texto_mensaje);
            holder.adsList = (ListView) rowView.findViewById(R.id.listado_anuncios);

            rowView.setTag(holder);
        } else {
            holder = (AnuncioDetalleHolder) rowView.getTag();
        }

        AnnouncementDetail anuncio = anuncios.get(position);

        if (anuncio != null){

            // Type 1 is the only value shown. Any other type still returns the row, but with its
            // container GONE.
            if (anuncio.getType() == 1){

                holder.container.setVisibility(View.VISIBLE);

                if (StringUtils.isNotEmpty(anuncio.getTitle())){
                    holder.titleView.setText(anuncio.getTitle());
                } else {
                    // Cleared rather than left alone, because a recycled row would keep an earlier
                    // title.
                    holder.titleView.setText("");
                }



                // A null or empty advertiser list hides the nested list. Otherwise a new
                // AnunciantesAdapter is built on every bind, so a recycled row never shows the
                // previous entry's advertisers.
                if (anuncio.getAdvertisers() != null && anuncio.getAdvertisers().size() > 0){

                    AnunciantesAdapter adapter = new AnunciantesAdapter(activity,anuncio.getAdvertisers(),tournamentId);
                    holder.adsList.setAdapter(adapter);
                    holder.adsList.setVisibility(View.VISIBLE);

                    // Runs only after the new adapter is set and the list made visible, so it
                    // works from the current rows.
                    StringUtils.setListHeight(holder.adsList);

                } else {
                    holder.adsList.setVisibility(View.GONE);
                }

                if (StringUtils.isNotEmpty(anuncio.getMessage())){
                    holder.messageView.setVisibility(View.VISIBLE);
                    holder.messageView.setText(anuncio.getMessage());
                } else {
                    // With no message the view is hidden, not blanked, so it takes no space.
                    holder.messageView.setVisibility(View.GONE);
                }

            } else {
                holder.container.setVisibility(View.GONE);
            }

        }

        return rowView;

    }

    @Override
    public void onClick(View v) {


    }

}
