/*
 * Ranks players for one incident type. Each row shows the 1-based position, the player's name, the
 * team name when present, and the value of the incident whose id equals incidentId. The same
 * players list is passed to LoadingFooterAdapter as its items, so when addPlayers grows this list,
 * the count, footer included, grows with it.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellarel.app.R;

import java.util.ArrayList;

import model.Incidencia;
import model.Player;
import util.StringUtils;

public class PlayerStatsAdapter extends LoadingFooterAdapter<Player> {

    private ArrayList<Player> players;
    int incidentId;

    private PlayerStatsAdapter.StandingsViewHolder holder;

    public PlayerStatsAdapter(Activity activity, ArrayList<Player> players, int incidentId) {
        super(activity, players);
        this.players = players;
        this.incidentId = incidentId;
    }

    @Override
    public View createRowView(int position, View convertView, ViewGroup parent) {
        holder = new PlayerStatsAdapter.StandingsViewHolder();
        // Only convertViews tagged with this holder are reused; a footer view from the base class
        // carries no such tag, so a fresh row is inflated.
        if (convertView != null && convertView.getTag() instanceof PlayerStatsAdapter.StandingsViewHolder) {
            holder = (PlayerStatsAdapter.StandingsViewHolder) convertView.getTag();
        } else {
            // Inflar layout
            android.view.LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.row_estadisticas_torneo, null);

            // Relacionar elementos
            holder = new PlayerStatsAdapter.StandingsViewHolder();
            holder.position = (TextView) convertView.findViewById(R.id.posicion);
            holder.name = (TextView) convertView.findViewById(R.id.nombre);
            holder.teamName = (TextView) convertView.findViewById(R.id.equipo_nombre);
            holder.value = (TextView) convertView.findViewById(R.id.valor);
            convertView.setTag(holder);
        }

        // Propiedades de cada fila
        Player j = players.get(position);
        // The rank comes from the list position alone: index 0 shows "1", index 9 shows "10".
        holder.position.setText(""+(position + 1));
        if (StringUtils.isNotEmpty(j.getName()))
            holder.name.setText(j.getName());
        else holder.name.setText("");
        // An empty team name hides the view rather than leaving a blank line.
        if (StringUtils.isNotEmpty(j.getTeamName())) {
            holder.teamName.setVisibility(View.VISIBLE);
            holder.teamName.setText(j.getTeamName());
        } else holder.teamName.setVisibility(View.GONE);
        // Cleared first, so a player with no matching incident shows nothing; if several incidents
        // match, the last one's value is kept.
        holder.value.setText("");
        if (j.getIncidencias() != null) {
            for (Incidencia incidencia : j.getIncidencias()) {
                if (incidencia.getId() == incidentId) {
                    holder.value.setText(incidencia.getValue() + "");
                }
            }
        }

        return convertView;
    }

    /**
     * Appends another page of results and notifies the list so the new rows and the footer are
     * redrawn.
     */
    public void addPlayers(ArrayList<Player> resultados) {
        this.players.addAll(resultados);
        notifyDataSetChanged();
    }

    private class StandingsViewHolder {
        TextView position;
        TextView name;
        TextView teamName;
        TextView value;
    }
}
