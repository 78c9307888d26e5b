/*
 * Binds each Anunciante in the list to a row_anunciante row, showing its name, an avatar loaded
 * with Glide, and phone and web buttons that appear only when the matching field is non-empty.
 * getView reuses a recycled row through the holder stored in the row's tag, so every branch writes
 * a value, even an empty one, to keep an earlier advertiser's data from showing. A tap on the
 * phone button opens the dialer with a tel: URI, and a tap on the web button opens the URL with
 * ACTION_VIEW. Both taps log an analytics event unless AppLog.debug is set.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellarel.app.R;
import model.Anunciante;
import com.bumptech.glide.Glide;
import util.AppLog;
import util.StringUtils;
import analytics.Analytics;

import java.util.ArrayList;

/**
 * Adaptador para la lista de anunciantes
 */

public class AnunciantesAdapter extends ArrayAdapter<Anunciante> {

    /**
     * Caches the four row views looked up once per inflated row, so a recycled row skips
     * findViewById.
     */
    private static class AnuncianteHolder {
        TextView nameView;
        ImageView avatarView;
        RelativeLayout phoneLayout;
        RelativeLayout webLayout;
    }

    private final Activity activity;
    private ArrayList<Anunciante> anunciantes;
    private int tournamentId;
    /**
     * Reassigned at the start of every getView call, either to a new holder or to the one in the
     * recycled row's tag, so it carries nothing between calls.
     */
    private AnuncianteHolder holder;

    public AnunciantesAdapter(Activity activity,ArrayList<Anunciante> anunciantes,int tournamentId){
        super(activity, R.layout.row_anunciante,anunciantes);
        this.activity = activity;
        this.anunciantes = anunciantes;
        this.tournamentId = tournamentId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // A null convertView means no recycled row is available. The row is inflated against
        // parent with attachToRoot false, so it gets the parent's layout params and the list
        // attaches it itself.
        if (rowView == null){
            LayoutInflater inflater = LayoutInflater.from(activity);
            rowView = inflater.inflate(R.layout.row_anunciante,parent,false);
            holder = new AnuncianteHolder();
            holder.nameView = (TextView) rowView.findViewById(R.id.nombre_anunciante);
            holder.avatarView  = (ImageView) rowView.findViewById(R.id.avatar_anunciante);
            holder.phoneLayout = (RelativeLayout) rowView.findViewById(R.id.bt_telefono);
            holder.webLayout = (RelativeLayout) rowView.findViewById(R.id.bt_web);

            rowView.setTag(holder);
        } else {
            holder = (AnuncianteHolder)rowView.getTag();
        }

        // Declared final so the click listeners below can capture it. Listeners are set again on
        // every bind, so a recycled row acts on the advertiser it now shows.
        final Anunciante anunciante;
        anunciante = anunciantes.get(position);

        if (anunciante != null){

            if (StringUtils.isNotEmpty(anunciante.getName())){
                holder.nameView.setText(anunciante.getName());
            } else {
                // Blanking the text matters because a recycled row would otherwise keep the
                // previous advertiser's name.
                holder.nameView.setText("");
            }

            if (StringUtils.isNotEmpty(anunciante.getAvatarUrl())){

                Glide.with(holder.avatarView).load(anunciante.getAvatarUrl()).into(holder.avatarView);

            } else {
                // Clearing the drawable stops a recycled row from showing the previous
                // advertiser's avatar.
                holder.avatarView.setImageDrawable(null);
            }

            if (StringUtils.isNotEmpty(anunciante.getPhone())){
                holder.phoneLayout.setVisibility(View.VISIBLE);
            } else {
                holder.phoneLayout.setVisibility(View.GONE);
            }

            if (StringUtils.isNotEmpty(anunciante.getWebUrl())){
                holder.webLayout.setVisibility(View.VISIBLE);
            } else {
                holder.webLayout.setVisibility(View.GONE);
            }

            // The phone is checked again at tap time. An exception from startActivity, such as
            // when no app can handle the intent, is caught and the tap does nothing.
            holder.phoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        if (StringUtils.isNotEmpty(anunciante.getPhone())){

                            if (!AppLog.debug) {
                                // The label joins name and id with a dash, so an advertiser named
                                // "Bar" with id 7 gives "Bar-7".
                                Analytics.trackEvent("ad-match-detail", "phone", anunciante.getName() + "-" + anunciante.getId(),2000L);
                            }

                            // ACTION_DIAL only opens the dialer with the number filled in and does
                            // not place the call.
                            Uri number = Uri.parse("tel:" + anunciante.getPhone());
                            Intent dial = new Intent(Intent.ACTION_DIAL, number);
                            activity.startActivity(dial);

                        }
                    }catch (Exception e){
                    }

                }
            });

            holder.webLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try{
                        if (StringUtils.isNotEmpty(anunciante.getWebUrl())){

                            if (!AppLog.debug) {
                                Analytics.trackEvent("ad-match-detail", "link", anunciante.getName() + "-" + anunciante.getId(),1000L);
                            }

                            // Uri.parse does not validate the URL. If no app can open it, the
                            // resulting exception is caught like any other.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(anunciante.getWebUrl()));
                            activity.startActivity(intent);

                        }
                    }catch (Exception e){
                    }

                }
            });

        }

        return rowView;

    }

}
