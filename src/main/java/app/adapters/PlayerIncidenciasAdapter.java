/*
 * RecyclerView adapter that shows each Incidencia's abbreviation and value in a
 * row_incidencias_perfil_jugador row; onCreateViewHolder inflates the row, the holder looks up its
 * two text views once, and onBindViewHolder fills them for each position.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellarel.app.R;

import model.Incidencia;

import java.util.ArrayList;

public class PlayerIncidenciasAdapter extends RecyclerView.Adapter<PlayerIncidenciasAdapter.PlayerIncidenciaHolder> {

	/**
	 * Held by reference, so getItemCount follows the caller's list; changes need the usual notify
	 * call to show.
	 */
	private ArrayList<Incidencia> incidencias;

	public PlayerIncidenciasAdapter(ArrayList<Incidencia> incidencias){
		this.incidencias = incidencias;
	}

	@Override
	public void onBindViewHolder(PlayerIncidenciaHolder holder, int position) {
		Incidencia incidencia = incidencias.get(position);
		// Null entries are skipped without touching the holder's views.
		if (incidencia != null) {
			holder.incidencia.setText(incidencia.getAbbreviation());			
			// Concatenating with an empty string turns the value into its text form.
			holder.cantidad.setText(incidencia.getValue()+"");		
		}
	}

	@Override	
	public PlayerIncidenciaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_incidencias_perfil_jugador, parent, false);
		return new PlayerIncidenciaHolder(view);
	}

	@Override
	public int getItemCount() {
		return incidencias.size();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	public class PlayerIncidenciaHolder extends RecyclerView.ViewHolder {
		TextView incidencia;
		TextView cantidad;

		public PlayerIncidenciaHolder(View itemView) {
			super(itemView);
			incidencia = (TextView) itemView.findViewById(R.id.incidencia);
			cantidad = (TextView) itemView.findViewById(R.id.cantidad);
		}
	}
}
