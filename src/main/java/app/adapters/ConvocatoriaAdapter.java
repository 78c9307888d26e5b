/*
 * Shows a match call-up list in a ListView: section header strings and Player rows share one flat
 * items list, and headerPositions records which indices hold headers. getItemViewType sorts each
 * position into one of five row kinds, and getView inflates and binds the matching layout. The
 * logged-in user's row opens a three-choice dialog whose picks run EstadoTask, which posts the
 * chosen state for partidoId and then asks the hosting ConvocatoriaActivity to reload. Rows for
 * players with user id 0 offer an invite button that shares text through an app picked from a
 * custom list.
 */
package app.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellarel.app.AppBellarel;
import com.bellarel.app.ConvocatoriaActivity;
import com.bellarel.app.R;
import com.bellarel.app.componentes.CircleImageView;

import app.api.ServiceParser;
import com.bumptech.glide.Glide;
import model.ApiResponse;
import model.Player;
import request.ApiRequest;
import task.BackgroundTask;
import util.AppLog;
import util.ProgressDialogs;
import util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class ConvocatoriaAdapter extends BaseAdapter{
	/**
	 * Mixed list of header Strings and Player objects; any index not in headerPositions must hold
	 * a Player, because getItemViewType and getView cast it.
	 */
	private ArrayList<Object> items = new ArrayList<Object>(); 

	/**
	 * Indices into items that hold headers, filled only by addHeader, so headers must be added in
	 * display order between the matching addItems calls.
	 */
	private TreeSet<Integer> headerPositions = new TreeSet<Integer>();
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Match id sent with every state change by EstadoTask.
	 */
	private int partidoId;

	public ConvocatoriaAdapter(Activity activity, int partidoId) {
		this.activity = activity;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.partidoId = partidoId;
	}

	/**
	 * Builds the state picker opened from the logged-in user's row; each option starts an
	 * EstadoTask with its own code (bt_asistire 1, bt_quiza_asista 2, bt_no_ire 3) and closes this
	 * dialog at once, while the task shows its own progress dialog.
	 */
	private void showEstadoDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		LayoutInflater inflater = activity.getLayoutInflater();

		View dialogView = inflater.inflate(R.layout.popup_estado_convocatoria, null);

		dialog.setView(dialogView);
		dialog.setCancelable(true);

		LinearLayout btAsistire = (LinearLayout) dialogView.findViewById(R.id.bt_asistire);
		LinearLayout btQuizaAsista = (LinearLayout) dialogView.findViewById(R.id.bt_quiza_asista);
		LinearLayout btNoIre = (LinearLayout) dialogView.findViewById(R.id.bt_no_ire);

		btAsistire.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EstadoTask task = new EstadoTask(1);
				task.execute();
				dialog.cancel();
			}
		});

		btQuizaAsista.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EstadoTask task = new EstadoTask(2);
				task.execute();
				dialog.cancel();
			}
		});

		btNoIre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EstadoTask task = new EstadoTask(3);
				task.execute();
				dialog.cancel();
			}
		});

		dialog.show();

	}

	/**
	 * Appends the players after any existing entries without touching headerPositions, so these
	 * rows are all treated as players.
	 */
	public void addItems(ArrayList<Object> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * The header's index is the last position after appending; e.g. on an empty list it lands at
	 * 0, and after three players are added it lands at 4.
	 */
	public void addHeader(Object header) {
		items.add(header);
		headerPositions.add(items.size() - 1);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Must stay equal to the number of codes getItemViewType returns (0 to 4) so ListView only
	 * recycles a layout into rows of the same kind.
	 */
	@Override
	public int getViewTypeCount() {
		return 5;
	}

	/**
	 * A header at index 0 gets type 0 (plain header layout) and any later header type 1 (separator
	 * layout). A Player whose user id equals the logged-in user's id gets 3, a user id of 0 gets
	 * 4, and any other player 2. With the example above, index 0 is type 0 and index 4 is type 1.
	 */
	@Override
	public int getItemViewType(int position) {
		if (headerPositions.contains(position) && position == 0) {
			return 0;
		} else if (headerPositions.contains(position) && position != 0) {
			return 1;
		}
		else {
			if (((Player)items.get(position)).getUserId() == AppBellarel.getInstance().getCurrentUser().getId())
				return 3;
			else if (((Player)items.get(position)).getUserId() == 0)
				return 4;
			else 
				return 2;
		}
	}


	/**
	 * Header rows (types 0 and 1) cannot be selected or clicked.
	 */
	@Override
	public boolean isEnabled(int position) {
		if (getItemViewType(position) == 0
				|| getItemViewType(position) == 1)
			return false;
		return true;
	}

	/**
	 * Caches a row's child views; each row type fills only the fields its layout has, so the rest
	 * stay null for that row.
	 */
	public static class ViewHolder {
		public CircleImageView avatar;
		public CircleImageView imagenAsiste;		
		public TextView nombre;
		public TextView subtitulo;
		public Button btEditar;
		public Button btInvitar;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int rowType = getItemViewType(position);

		// A recycled view always comes from the same row type, so its tag holds a holder with the
		// fields this type needs.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (rowType) {
			case 0:
				convertView = inflater.inflate(R.layout.row_cabecera_lista,
						null);
				holder.nombre = (TextView) convertView
						.findViewById(R.id.text);
				break;
			case 1:
				convertView = inflater.inflate(
						R.layout.row_cabecera_lista_separador, null);
				holder.nombre = (TextView) convertView
						.findViewById(R.id.text);
				break;
			case 2:
				convertView = inflater.inflate(
						R.layout.row_convocatoria, null);
				holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
				holder.imagenAsiste = (CircleImageView) convertView.findViewById(R.id.imagen_asiste);
				holder.nombre = (TextView) convertView
						.findViewById(R.id.nombre);
				holder.subtitulo = (TextView) convertView
						.findViewById(R.id.subtitulo);
				break;
			case 3:			
				convertView = inflater.inflate(
						R.layout.row_convocatoria_yo, null);
				holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
				holder.imagenAsiste = (CircleImageView) convertView.findViewById(R.id.imagen_asiste);
				holder.btEditar = (Button) convertView.findViewById(R.id.bt_editar_convocatoria);
				holder.nombre = (TextView) convertView
						.findViewById(R.id.nombre);
				holder.subtitulo = (TextView) convertView
						.findViewById(R.id.subtitulo);
				break;
			case 4:			
				convertView = inflater.inflate(
						R.layout.row_convocatoria_no_vinculado, null);
				holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
				holder.nombre = (TextView) convertView
						.findViewById(R.id.nombre);
				holder.btInvitar = (Button) convertView.findViewById(R.id.bt_invitar);
				break;
			}
			convertView.setTag(holder);
		}
		else {			
			holder = (ViewHolder) convertView.getTag();
		}

		switch (rowType) {
		case 0:
		case 1:
			// Header entries are the Strings added through addHeader.
			holder.nombre.setText((String) items.get(position));
			break;
		case 2:     			
			final Player player2 = (Player) items.get(position);
			holder.nombre.setText(player2.getName());
			// For other players the usuario_vinculado label is appended to the subtitle in
			// parentheses.
			holder.subtitulo.setText(player2.getSubtitle()+" ("+activity.getString(R.string.usuario_vinculado)+")");

			// Clearing the avatar when there is no URL keeps a recycled row from showing the
			// previous player's image.
			if (StringUtils.isNotEmpty(player2.getAvatarUrl()))
				Glide.with(holder.avatar).load(player2.getAvatarUrl()).into(holder.avatar);
			else
				holder.avatar.setImageDrawable(null);

			// Status codes 1, 2 and 3 pick the icons for the three answers and 0 the waiting icon;
			// they match the codes EstadoTask sends.
			if (player2.getStatus() == 1) {
				holder.imagenAsiste.setImageResource(R.drawable.ic_asistire_listado24);
			}else if (player2.getStatus() == 2) {
				holder.imagenAsiste.setImageResource(R.drawable.ic_quiza_listado24);
			}else if (player2.getStatus() == 3) {
				holder.imagenAsiste.setImageResource(R.drawable.ic_noasistire_listado24);
			}else if (player2.getStatus() == 0) {
				holder.imagenAsiste.setImageResource(R.drawable.ic_enespera_listado24);
			}
			break;
		case 3:
			final Player player3 = (Player) items.get(position);
			holder.nombre.setText(player3.getName());
			holder.subtitulo.setText(player3.getSubtitle());

			if (StringUtils.isNotEmpty(player3.getAvatarUrl()))
				Glide.with(holder.avatar).load(player3.getAvatarUrl()).into(holder.avatar);
			else
				holder.avatar.setImageDrawable(null);

			if (player3.getStatus() == 1) {
				holder.imagenAsiste.setImageResource(R.drawable.ic_asistire_listado24);
			}else if (player3.getStatus() == 2) {
				holder.imagenAsiste.setImageResource(R.drawable.ic_quiza_listado24);
			}else if (player3.getStatus() == 3) {
				holder.imagenAsiste.setImageResource(R.drawable.ic_noasistire_listado24);
			}else if (player3.getStatus() == 0) {
				holder.imagenAsiste.setImageResource(R.drawable.ic_enespera_listado24);
			}
			// Set again on every bind; the dialog it opens always changes the logged-in user's own
			// state for this match.
			holder.btEditar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showEstadoDialog();
				}
			});
			break;
		case 4:
			final Player player4 = (Player) items.get(position);
			holder.nombre.setText(player4.getName());

			if (StringUtils.isNotEmpty(player4.getAvatarUrl()))
				Glide.with(holder.avatar).load(player4.getAvatarUrl()).into(holder.avatar);
			else
				holder.avatar.setImageDrawable(null);

			// Invite lists every activity that handles a plain-text ACTION_SEND and shows them in
			// a custom dialog through ShareTargetsAdapter.
			holder.btInvitar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(shareIntent, 0);

					final Dialog dialog = new Dialog(activity);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.popup_compartir);
					dialog.setCancelable(true);

					ListView listado = (ListView) dialog.findViewById(R.id.listado);

					final ShareTargetsAdapter shareAdapter = new ShareTargetsAdapter(activity,R.layout.row_compartir, resInfo.toArray());

					listado.setAdapter(shareAdapter);

					listado.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							ResolveInfo chusenInfo  = (ResolveInfo)shareAdapter.getItem(position);
							AppLog.log("compartir","otro");
							String msg = "";

							// The msg_invitar_convocatoria line and a newline are prefixed only
							// when the player has a non-empty invite code; the invite text always
							// follows.
							if(StringUtils.isNotEmpty(player4.getInviteCode()))
								msg = activity.getResources().getString(R.string.msg_invitar_convocatoria) + "\n";

							msg += player4.getInviteText();

							Intent intent = new Intent(android.content.Intent.ACTION_SEND);				
							// Targets the picked app's activity directly by package and class
							// name, so the text goes straight to that app.
							intent.setClassName(chusenInfo.activityInfo.packageName, chusenInfo.activityInfo.name);
							intent.putExtra(Intent.EXTRA_TEXT, msg);
							intent.setType("text/plain");
							activity.startActivity(intent);
							dialog.dismiss();
						}
					});

					dialog.show();
				}
			});
			break;
		}

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Posts the chosen state for partidoId in the background; each instance builds its own
	 * ApiRequest, so parameters from one change never mix with another.
	 */
	private class EstadoTask extends BackgroundTask<String, Void, ApiResponse> {
		Dialog progressDialog;
		private final ApiRequest request = new ApiRequest("juegos/asignar_estado_convocatoria");
		int estado = 0;

		@Override
		protected void onPreExecute() {
			// A non-cancelable progress dialog blocks input until onPostExecute closes it.
			progressDialog = ProgressDialogs.show(activity);
			progressDialog.setCancelable(false);
		}

		public EstadoTask(int estado){
			this.estado = estado;
		}

		@Override
		protected ApiResponse doInBackground(String... params) {
			try {
				request.addParam("partido_id", partidoId);
				request.addParam("convocatoria_estado", estado);

				// Any exception while sending or parsing falls through to the null return below.
				ApiResponse response = ServiceParser.parseGenericResponse(request.send(5));
				return response;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * The progress dialog is closed first in every case. A non-null response, whatever its
		 * code, triggers reloadConvocatoria, and any failure of that call, including a host that
		 * is not a ConvocatoriaActivity, is ignored; a null response shows the noconex toast.
		 */
		@Override
		protected void onPostExecute(ApiResponse response) {
			progressDialog.cancel();
			if(response != null){
				try {
					((ConvocatoriaActivity) activity).reloadConvocatoria();
				} catch (Exception e) {
				}
			} else {
				Toast.makeText(activity, R.string.noconex, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
