/*
 * Binds Match items into RecyclerView rows showing the two team names, their badges, and either
 * the final score or the date, time and place, chosen by the match's state id. Holders are reused
 * across positions, so each bind sets every name's visibility again and clears the date, time and
 * place texts before choosing what to show. A tap on a row whose match id is non-zero opens
 * JugarPartidoTorneoDetalle with the match, sport and competition type as extras.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellarel.app.JugarPartidoTorneoDetalle;
import com.bellarel.app.R;
import model.Match;
import util.StringUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ProximosPartidosAdapter extends RecyclerView.Adapter<ProximosPartidosAdapter.PartidoHolder> {

    /**
     * Looks up the row's views once, when RecyclerView creates the holder, and keeps them for
     * every later bind of that holder.
     */
    public class PartidoHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView timeView;
        TextView dateView;
        TextView placeView;
        TextView resultView;
        LinearLayout dataBlock;
        LinearLayout resultBlock;
        ImageView teamOneBadge;
        ImageView teamTwoBadge;
        public PartidoHolder(View view){
            super(view);
            titleView = (TextView) view.findViewById(R.id.argumento);
            subtitleView = (TextView) view.findViewById(R.id.argumento2);
            timeView = (TextView) view.findViewById(R.id.hora);
            dateView = (TextView) view.findViewById(R.id.fecha);
            placeView = (TextView) view.findViewById(R.id.lugar);
            resultView = (TextView) view.findViewById(R.id.resultado);
            dataBlock = (LinearLayout) view.findViewById(R.id.bloque_datos);
            resultBlock = (LinearLayout) view.findViewById(R.id.bloque_resultado);
            teamOneBadge = (ImageView) view.findViewById(R.id.escudo_1);
            teamTwoBadge = (ImageView) view.findViewById(R.id.escudo_2);
        }
    }


    private final Activity activity;
    private final ArrayList<Match> partidos;

    /**
     * Crea una nueva instancia del adaptador del listado de partidos
     * @param activity Actividad a la que pertenece el listado
     * @param partidos Listado de partidos a traves de un array
     */
    public ProximosPartidosAdapter(Activity activity,ArrayList<Match> partidos){
        // The list is kept by reference. Changes to it show only after the owner calls one of the
        // notify methods.
        super();
        this.activity = activity;
        this.partidos = partidos;
    }

    @Override
    public void onBindViewHolder(PartidoHolder holder, int i) {

        // A null entry skips binding entirely, including the click listener.
        final Match partido = partidos.get(i);

        if (partido != null){

            // Both branches set the name VISIBLE because state 5 may have hidden it during an
            // earlier bind of this holder. An empty name shows the pendiente string.
            if (StringUtils.isNotEmpty(partido.getTeam1Name())){
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setTextColor(Color.parseColor("#202020"));
                holder.titleView.setText(partido.getTeam1Name());
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(activity.getString(R.string.pendiente));
            }

            // Same handling as team one, so a missing second team also reads as pendiente.
            if (StringUtils.isNotEmpty(partido.getTeam2Name())){
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setTextColor(Color.parseColor("#202020"));
                holder.subtitleView.setText(partido.getTeam2Name());
            } else {
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setText(activity.getString(R.string.pendiente));
            }

            // A null or empty image URL falls back to the ic_empty_equipo drawable instead of
            // leaving the previous match's badge.
            if (partido.getTeam1Image() != null && !partido.getTeam1Image().equals("")){
                holder.teamOneBadge.setVisibility(View.VISIBLE);
                Glide.with(holder.teamOneBadge).load(partido.getTeam1Image()).into(holder.teamOneBadge);
            } else {
                holder.teamOneBadge.setVisibility(View.VISIBLE);
                holder.teamOneBadge.setImageResource(R.drawable.ic_empty_equipo);
            }

            // Same handling for the second team's badge.
            if (partido.getTeam2Image() != null && !partido.getTeam2Image().equals("")){
                holder.teamTwoBadge.setVisibility(View.VISIBLE);
                Glide.with(holder.teamTwoBadge).load(partido.getTeam2Image()).into(holder.teamTwoBadge);
            } else {
                holder.teamTwoBadge.setVisibility(View.VISIBLE);
                holder.teamTwoBadge.setImageResource(R.drawable.ic_empty_equipo);
            }

            // Cleared up front so that states which fill only some of these fields never keep text
            // from another match.
            holder.timeView.setText("");
            holder.placeView.setText("");
            holder.dateView.setText("");

            // State 2 shows only the score block. Scores 3 and 1 read "3 - 1".
            if (partido.getStateId() == 2){

                holder.dataBlock.setVisibility(View.GONE);
                holder.resultBlock.setVisibility(View.VISIBLE);

                holder.resultView.setText(partido.getTeam1Score() + " - " + partido.getTeam2Score());

            } else if (partido.getStateId() == 5) {

                // State 5 shows the data block. The date field holds the descansa string when the
                // competition type is 1, and clasificado otherwise.
                holder.dataBlock.setVisibility(View.VISIBLE);
                holder.resultBlock.setVisibility(View.GONE);

                if (partido.getCompetitionType() == 1){
                    holder.dateView.setText(activity.getString(R.string.descansa));
                } else {
                    holder.dateView.setText(activity.getString(R.string.clasificado));
                }

                // In state 5 a team with no name loses both its name and its badge, not just the
                // pendiente text.
                if (!StringUtils.isNotEmpty(partido.getTeam1Name())){
                    holder.titleView.setVisibility(View.GONE);
                    holder.teamOneBadge.setVisibility(View.GONE);
                }

                if (!StringUtils.isNotEmpty(partido.getTeam2Name())){
                    holder.subtitleView.setVisibility(View.GONE);
                    holder.teamTwoBadge.setVisibility(View.GONE);
                }

            } else {

                // Any other state shows time, date and place, each blanked when empty.
                holder.resultBlock.setVisibility(View.GONE);
                holder.dataBlock.setVisibility(View.VISIBLE);

                if (StringUtils.isNotEmpty(partido.getTime())){
                    holder.timeView.setText(partido.getTime());
                } else {
                    holder.timeView.setText("");
                }

                if (StringUtils.isNotEmpty(partido.getDate())){
                    holder.dateView.setText(partido.getDate());
                } else {
                    holder.dateView.setText("");
                }

                if (StringUtils.isNotEmpty(partido.getPlace())){
                    holder.placeView.setText(partido.getPlace());
                } else {
                    holder.placeView.setText("");
                }

            }

            // Set again on every bind, so a reused holder opens the match it now shows. Id 0 is
            // ignored, and the tap does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (partido.getId() != 0){
                        Intent intent = new Intent(activity, JugarPartidoTorneoDetalle.class);
                        Bundle params = new Bundle();
                        // nuevo is always false here, and the ids come from the match captured at
                        // bind time.
                        params.putBoolean("nuevo", false);
                        params.putInt("partido_id", partido.getId());
                        params.putInt("deporte_id", partido.getSportId());
                        params.putInt("tipo_competicion",partido.getCompetitionType());
                        intent.putExtras(params);
                        activity.startActivity(intent);
                    }

                }
            });

        }

    }

    @Override
    public PartidoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated from the parent's context, with attachToRoot false because RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_proximos_partidos_equipo, parent, false);
        return new PartidoHolder(view);
    }

    @Override
    public int getItemCount() {
        // The list must not be null, or this throws.
        return partidos.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only delegates to the superclass.
        super.onAttachedToRecyclerView(recyclerView);
    }

}
