/*
 * Binds each Incidencia's abbreviation, name and value into a row_incidencias_perfil_usuario row;
 * the holder finds its three text views once when created and onBindViewHolder fills them for each
 * position.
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

public class UserIncidenciasAdapter extends RecyclerView.Adapter<UserIncidenciasAdapter.UserIncidenciaHolder> {
	
	/**
	 * Kept by reference; getItemCount reads its current size, so changes need a notify call to
	 * appear.
	 */
	private ArrayList<Incidencia> incidencias;
	
	public UserIncidenciasAdapter(ArrayList<Incidencia> incidencias){
		this.incidencias = incidencias;
	}

	@Override
	public void onBindViewHolder(UserIncidenciaHolder holder, int position) {
		Incidencia incidencia = incidencias.get(position);
		// Null entries are skipped, leaving the holder's views untouched.
		if (incidencia != null) {
			holder.acronimo.setText(incidencia.getAbbreviation());
			holder.incidencia.setText(incidencia.getName());		
			// Concatenating with an empty string turns the value into its text form.
			holder.cantidad.setText(incidencia.getValue()+"");		
		}
	}

	@Override	
	public UserIncidenciaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_incidencias_perfil_usuario, parent, false);
		return new UserIncidenciaHolder(view);
	}
	
	@Override
	public int getItemCount() {
	    return incidencias.size();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
	    super.onAttachedToRecyclerView(recyclerView);
	}

	public class UserIncidenciaHolder extends RecyclerView.ViewHolder {
		TextView incidencia;
		TextView acronimo;
		TextView cantidad;
		
		public UserIncidenciaHolder(View itemView) {
			super(itemView);
			incidencia = (TextView) itemView.findViewById(R.id.incidencia);
			acronimo = (TextView) itemView.findViewById(R.id.incidencia_acronimo);
			cantidad = (TextView) itemView.findViewById(R.id.cantidad);
		}
	}
}
