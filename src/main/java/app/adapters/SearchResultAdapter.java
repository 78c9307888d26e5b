/*
 * Shows search results of two kinds in one list: results with type 1 are tournaments with a
 * favourite toggle, any other type is an organiser. getView inflates a new row on each call and
 * stores the SearchResult as the tag of the row's clickable layout, and onClick reads that tag to
 * open the tournament or organiser screen. The favourite button updates the result and its own
 * background at once, then FavoriteTask or UnfavoriteTask sends the change and can set the hosting
 * activity's result to 1.
 */
package app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellarel.app.AppBellarel;
import com.bellarel.app.OrganizadorActivity;
import com.bellarel.app.R;
import com.bellarel.app.Torneos;

import analytics.Analytics;
import app.api.ServiceParser;
import com.bumptech.glide.Glide;
import model.ApiResponse;
import model.Competition;
import model.SearchResult;
import request.ApiRequest;
import task.BackgroundTask;
import util.AppLog;
import util.StringUtils;

import java.util.ArrayList;

/**
 * Adapter para el listado de torneos y organizadores en el buscador
 * 
 */

public class SearchResultAdapter extends ArrayAdapter<SearchResult> implements OnClickListener {

	private final Activity activity;
	private ArrayList<SearchResult> items;
	/**
	 * Overwritten by every getView call, so they hold only the latest row's views; click handling
	 * reads tags and captured values instead.
	 */
	private LinearLayout elementLayout;
	private RelativeLayout favoriteLayout;

	/**
	 * Constructor que obtiene una instancia de la actividad donde se muestra el listado.
	 */
	public SearchResultAdapter(Activity context,ArrayList<SearchResult> items){
		super(context, R.layout.row_buscador_torneo ,items);
		this.activity = context;
		this.items = items;
	}

	/**
	 * Retorno la vista del item segun la posicion de items a mostrar, inicializo todos los componentes de la vista.
	 */
	public View getView(final int position, View view, ViewGroup parent){
		// Tournament rows get the favourite toggle; organiser rows use a layout without it.
		final SearchResult result = items.get(position);

		if(result.getType() == 1){
			LayoutInflater inflater = activity.getLayoutInflater();
			View rowView = inflater.inflate(R.layout.row_buscador_torneo, null, true);

			elementLayout = (LinearLayout) rowView.findViewById(R.id.elemento_buscador);
			elementLayout.setTag(result);
			elementLayout.setOnClickListener(this);

			Competition competition = new Competition();
			competition.setId(result.getId());

			favoriteLayout = (RelativeLayout) rowView.findViewById(R.id.bt_favorito);
			favoriteLayout.setTag(result);
			favoriteLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Guests get the login prompt and nothing changes.
					if(AppBellarel.getInstance().isGuest()){
						StringUtils.showLoginRequired(activity);
					}else{
						Competition competition = new Competition();
						competition.setId(result.getId());

						// Favouriting needs no confirmation: the flag and the button change before
						// the request is sent. Removing a favourite goes through a yes/no dialog
						// first.
						if(result.getFavorite() == 0){									
							result.setFavorite(1);
							items.set(position, result);
							v.setBackgroundResource(R.drawable.round_button);

							FavoriteTask task = new FavoriteTask();
							task.execute(""+result.getId());
						}else{
							final Dialog dialog = new Dialog(getContext());
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.popup_pregunta);
							dialog.setCancelable(true);

							TextView titulo = (TextView) dialog.findViewById(R.id.titulo_popup);
							titulo.setText(getContext().getString(R.string.confirmar));

							TextView mensaje = (TextView) dialog.findViewById(R.id.mensaje_popup);
							mensaje.setText(R.string.seguro_dejar_seguir);

							FrameLayout bt_no = (FrameLayout) dialog.findViewById(R.id.no);
							bt_no.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();				
								}
							});

							FrameLayout bt_si = (FrameLayout) dialog.findViewById(R.id.si);
							bt_si.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View button) {
									// Only the yes button resets the background and flag and
									// starts UnfavoriteTask; no or cancelling leaves the favourite
									// as it was.
									v.setBackgroundResource(R.drawable.bt_no_favorito);
									result.setFavorite(0);
									UnfavoriteTask task = new UnfavoriteTask();
									task.execute(""+result.getId());
									dialog.dismiss();				
								}
							});

							dialog.show();	
						}	 
					}
				}
			});

			TextView titulo = (TextView) rowView.findViewById(R.id.titulo);
			TextView subtitulo = (TextView) rowView.findViewById(R.id.subtitulo);
			TextView subtitulo2 = (TextView) rowView.findViewById(R.id.subtitulo_2);
			ImageView imagen = (ImageView) rowView.findViewById(R.id.imagen);

			// Without an image URL the category's icon is shown instead.
			if(StringUtils.isNotEmpty(result.getImageUrl()))
				Glide.with(imagen).load(result.getImageUrl()).into(imagen);
			else
				imagen.setImageResource(StringUtils.getCategoryIcon(result.getCategory()));

			titulo.setText(result.getName());
			String categoria = StringUtils.getCategoryName(activity,result.getCategory());

			// E.g. a category name N with subtitle S becomes "N (S)".
			if(result.getSubtitle() != null && result.getSubtitle().length() > 0)
				categoria += " ("+result.getSubtitle()+")";

			subtitulo.setText(categoria);

			if(StringUtils.isNotEmpty(result.getSecondSubtitle())){					
				subtitulo2.setVisibility(View.VISIBLE);
				subtitulo2.setText(result.getSecondSubtitle());
			}else{
				subtitulo2.setVisibility(View.GONE);					
			}

			// Results with inHome 1 hide the toggle, but a favourite is always shown with the
			// filled round_button background; e.g. inHome 1 and favorite 1 gives a visible filled
			// button, inHome 0 and favorite 0 a visible empty one.
			if(result.getInHome() == 1){
				favoriteLayout.setVisibility(View.GONE);
			}else{
				favoriteLayout.setBackgroundResource(R.drawable.bt_no_favorito);
				favoriteLayout.setVisibility(View.VISIBLE);
			}

			if(result.getFavorite() == 1){
				favoriteLayout.setVisibility(View.VISIBLE);
				favoriteLayout.setBackgroundResource(R.drawable.round_button);
			}				

			return rowView;

		}else{
			LayoutInflater inflater = activity.getLayoutInflater();
			View rowView = inflater.inflate(R.layout.row_buscador_organizador, null, true);

			elementLayout = (LinearLayout) rowView.findViewById(R.id.elemento_buscador);
			elementLayout.setTag(result);
			elementLayout.setOnClickListener(this);

			TextView titulo = (TextView) rowView.findViewById(R.id.titulo);
			TextView subtitulo1 = (TextView) rowView.findViewById(R.id.subtitulo);
			TextView subtitulo2 = (TextView) rowView.findViewById(R.id.subtitulo_2);
			ImageView imagen = (ImageView) rowView.findViewById(R.id.imagen);

			if(StringUtils.isNotEmpty(result.getImageUrl()))
				Glide.with(imagen).load(result.getImageUrl()).into(imagen);
			else
				imagen.setImageResource(StringUtils.getCategoryIcon(result.getCategory()));

			titulo.setText(result.getName());			

			if(StringUtils.isNotEmpty(result.getSubtitle())){
				subtitulo1.setVisibility(View.VISIBLE);
				subtitulo1.setText(result.getSubtitle());
			}else{
				subtitulo1.setVisibility(View.GONE);
			}

			if(StringUtils.isNotEmpty(result.getSecondSubtitle())){
				subtitulo2.setVisibility(View.VISIBLE);
				subtitulo2.setText(result.getSecondSubtitle());
			}else{
				subtitulo2.setVisibility(View.GONE);
			}


			return rowView;
		}
	}

	/**
	 * Only the LinearLayout rows set up in getView carry a SearchResult tag, so other views are
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		if(v instanceof LinearLayout){
			SearchResult result = (SearchResult) v.getTag();

			if(result.getType() == 1){
				Intent intent = new Intent(activity, Torneos.class);

				Bundle b = new Bundle();
				// The tournament id goes as a String, unlike the organiser id below, which is an
				// int.
				b.putString("idtorneo", ""+result.getId());
				b.putString("torneo_nombre", result.getName());
				b.putBoolean("guarda_torneo", false);

				intent.putExtras(b); //Envio los datos

				activity.startActivity(intent);

				// Analytics events are sent only when AppLog.debug is false.
				if(!AppLog.debug)
					Analytics.trackEvent("UX", "view-tournament-search",""+result.getId());

			}else{
				Intent intent = new Intent(activity, OrganizadorActivity.class);

				Bundle b = new Bundle();
				b.putInt("organizador_id", result.getId());
				intent.putExtras(b); //Envio los datos

				if(!AppLog.debug)
					Analytics.trackEvent("UX", "view-organizer-search",""+result.getId());

				// Started with request code 3, so the hosting activity's onActivityResult receives
				// the result under that code.
				activity.startActivityForResult(intent, 3);
			}
		}		
	}

	/**
	 * torneoId is kept from doInBackground so onPostExecute can label the analytics event.
	 */
	private class FavoriteTask extends BackgroundTask<String, Void, ApiResponse> {
		String torneoId = "";
		private final ApiRequest request = new ApiRequest("usersetiquetas/crear_useretiqueta");

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ApiResponse doInBackground(String... params) {
			try {
				torneoId = params[0];
				request.addParam("modelo_id", torneoId);
				request.addParam("modelo_tipo", 3); // MODELO 3 torneo
				request.addParam("etiqueta_tipo", 2); // etiqueta 2 megusta
				ApiResponse response = ServiceParser.parseGenericResponse(request.send());
				return response;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ApiResponse response) {
			if(response != null){
				// Only response code 0 counts as success: it logs the event and sets result 1 for
				// whatever started this activity for a result.
				if(response.getCode() == 0){
					if(!AppLog.debug)
						Analytics.trackEvent("UX", "favorito", "torneo-favorito-"+torneoId);
					activity.setResult(1);
				}
			}
		}
	}

	/**
	 * Sends the same endpoint and parameters as FavoriteTask for the given tournament id.
	 */
	private class UnfavoriteTask extends BackgroundTask<String, Void, ApiResponse> {
		private final ApiRequest request = new ApiRequest("usersetiquetas/crear_useretiqueta");

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ApiResponse doInBackground(String... params) {
			try {
				request.addParam("modelo_id", params[0]);
				request.addParam("modelo_tipo", 3); // torneo
				request.addParam("etiqueta_tipo", 2); // etiqueta 2 megusta
				ApiResponse response = ServiceParser.parseGenericResponse(request.send());
				return response;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ApiResponse response) {
			// Sets result 1 whatever the response, including null after a failure.
			activity.setResult(1);				
		}
	}

}
