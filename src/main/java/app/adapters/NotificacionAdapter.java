/*
 * Shows notifications as rows and handles taps on them. Each row gets a read or unread background,
 * text, a relative time, an image and accept and reject blocks, all tagged with the notification
 * so onClick can read it back. Taps on a LinearLayout or ImageView open a detail screen chosen by
 * notification type, and tapping a notification with a non-zero aviso id and no click mark also
 * reports the click through ClickNotificacionTask. Taps on other tagged views send an accept or
 * reject request through one of four background tasks, and a rejection is confirmed in a dialog
 * first. These tasks show a progress dialog while they run, parse the reply with ServiceParser,
 * toast its message and call reload on the activity, which is cast to Notificaciones.
 */
package app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Toast;

import com.bellarel.app.AppBellarel;
import com.bellarel.app.EventoTorneoDetalle;
import com.bellarel.app.JugarPartidoDetalle;
import com.bellarel.app.JugarPartidoTorneoDetalle;
import com.bellarel.app.MensajeDetalle;
import com.bellarel.app.Notificaciones;
import com.bellarel.app.R;
import com.bellarel.app.Torneos;
import com.bellarel.app.VideoDetalleActivity;
import com.bumptech.glide.Glide;
import model.ApiResponse;
import model.Notification;
import request.ApiRequest;
import task.BackgroundTask;
import app.api.ServiceParser;
import util.AppLog;
import util.ProgressDialogs;
import util.StringUtils;

import org.json.JSONObject;

/**
 *
 * Adaptador para la lista de avisos
 *
 */

public class NotificacionAdapter extends ArrayAdapter<Notification> implements OnClickListener  {
    /**
     * Used for inflating rows, building intents and starting screens; the tasks also cast it to
     * Notificaciones to reload.
     */
    private final Activity activity;
    /**
     * Backing array, indexed directly by position in getView.
     */
    private final Notification[] notifications;
    /**
     * Overwritten on each getView call, so these two fields only refer to the blocks of the last
     * row built.
     */
    private RelativeLayout bloque_aceptar;
    private RelativeLayout bloque_rechazar;
    /**
     * Set by onClick. The game tasks carry their own ids when they open the detail, so a later
     * click before a task finishes does not change the game it opens.
     */
    private int id;
    /**
     * Holds the sport id of the last tapped notification, read from getDeporteId.
     */
    private int competicion_id;

    /**
     * The same array is given to ArrayAdapter for its count and kept here for direct lookup by
     * position.
     */
    public NotificacionAdapter(Activity context, Notification[] notification) {
        super(context, R.layout.row_notificacion, notification);
        this.activity = context;
        this.notifications = notification;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflate the row layout
        LayoutInflater inflater = activity.getLayoutInflater();
        // A fresh row is inflated for each call instead of reusing convertView.
        View rowView = inflater.inflate(R.layout.row_notificacion, null, true);
        //Recuepra el aviso
        Notification notification = notifications[position];
        // A null entry yields the unfilled row.
        if (notification != null  ) {
            LinearLayout bloque = ((LinearLayout) rowView.findViewById(R.id.notificacion));
            //si no ha sido visto el aviso, lo muestro con diferente fondo
            if(StringUtils.isNotEmpty(notification.getVisto())) {
                // A non-empty visto value means the notification was seen and gets the plain
                // background; otherwise the new-notification background below is used.
                bloque.setBackgroundResource(R.drawable.bt_blanco_liso);
            } else {
                bloque.setBackgroundResource(R.drawable.bt_notificacion_nueva);
            }

            TextView deporte = (TextView)rowView.findViewById(R.id.deporte);
            deporte.setText(notification.getTexto());
            //muestro la fecha como "hace X tiempo"
            TextView fecha = (TextView)rowView.findViewById(R.id.fecha);

            // The notification date and the current time in milliseconds go to getTimeAgo, and its
            // text is placed into the hace_parametro string.
            fecha.setText(activity.getString(R.string.hace_parametro,StringUtils.getTimeAgo(activity,System.currentTimeMillis(),notification.getFecha())));

            // This looks up the same notificacion id as bloque above, so both variables refer to
            // the same view.
            LinearLayout notificacion_bloque = ((LinearLayout) rowView.findViewById(R.id.notificacion));
            // The adapter itself is the listener; onClick treats this LinearLayout as a tap that
            // opens the detail.
            notificacion_bloque.setOnClickListener(this);

            ImageView image = ((ImageView)rowView.findViewById(R.id.image));
            image.setTag(notification);
            // Tags let onClick get the Notification back from whichever view was tapped, since one
            // listener serves all rows.
            notificacion_bloque.setTag(notification);
            // The accept and reject controls carry the notification too and are handled in onClick.
            bloque_aceptar = (RelativeLayout) rowView.findViewById(R.id.bloque_aceptar);
            bloque_rechazar = (RelativeLayout) rowView.findViewById(R.id.bloque_rechazar);
            bloque_aceptar.setTag(notification);
            bloque_rechazar.setTag(notification);
            // These are RelativeLayouts, so in onClick they fall into the accept and reject
            // branch, not the detail branch.
            bloque_aceptar.setOnClickListener(this);
            bloque_rechazar.setOnClickListener(this);
            //muestro la imagen del deporte o la del usuario
            if(!StringUtils.isNotEmpty(notification.getImagen())) {
                // Without a notification image, the icon for its sport id is shown; otherwise
                // Glide loads the image URL.
                image.setImageResource(StringUtils.getSportIcon(notification.getDeporteId()));
            } else {
                Glide.with(image).load(notification.getImagen()).into(image);
            }
            if(notification.getTipo()==15 && !StringUtils.isNotEmpty(notification.getImagen())) {
                // For type 15 with no image, the comment icon replaces the sport icon set just
                // above.
                image.setImageResource(R.drawable.icon_notificacion_comentario);
            }
            if(notification.getTipo()==16 && !StringUtils.isNotEmpty(notification.getImagen())) {
                // For type 16 with no image, the news icon replaces the sport icon in the same
                // way.
                image.setImageResource(R.drawable.ic_noticia);
            }
            //oculto los botones para aceptar/rechazar
            if(notification.getEstado()==1 ) {
                // With estado equal to 1 both blocks are hidden, so no accept or reject taps are
                // possible for that notification.
                try {
                    bloque_aceptar.setVisibility(View.GONE);
                    bloque_rechazar.setVisibility(View.GONE);
                } catch (Exception e) {
                    // los bloques pueden no estar asignados
                }

            }

        }

        return rowView;
    }

    /**
     * The branch depends on the class of the tapped view: ImageView or LinearLayout opens a
     * detail, and any other view with a Notification tag runs accept or reject.
     */
    @Override
    public void onClick(View v) {
        //Si no he pulsado sobre la imagen, ni sobre el aviso en si, permito pulsar sobre los dos botones
        if(!(v instanceof ImageView || v instanceof LinearLayout )) {

            // Views without a Notification tag are ignored in this branch.
            if (v.getTag() instanceof Notification) {
                AppLog.log("notificacion", "not");
                final Notification tag = (Notification) v.getTag();
                // The object id and sport id of the tapped notification are stored in the adapter
                // fields.
                id = tag.getObjetoId();
                competicion_id = tag.getDeporteId();
                //si se ha pulsado rechazar, se pide confirmar el rechazo de la invitacion
                if (v.getId() == R.id.bloque_rechazar) {
                    // Only rejection asks for confirmation. Accepting, in the else branch, starts
                    // its task at once.
                    final Dialog dialog = new Dialog(getContext());
                    // The confirmation dialog has no title bar and can be dismissed with back or
                    // by tapping outside, which sends nothing.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.popup_pregunta);
                    dialog.setCancelable(true);

                    ((TextView) dialog.findViewById(R.id.titulo_popup)).setText(activity.getString(R.string.confirmar));
                    ((TextView) dialog.findViewById(R.id.mensaje_popup)).setText(R.string.rechazarinvitacion);

                    FrameLayout bt_no = (FrameLayout) dialog.findViewById(R.id.no);

                    bt_no.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Choosing no only closes the dialog; no request is sent.
                            dialog.dismiss();
                        }
                    });

                    FrameLayout bt_si = (FrameLayout) dialog.findViewById(R.id.si);

                    bt_si.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Type 10 is a tournament invitation and its task gets only the object
                            // id; any other type goes to the game task with the object id and
                            // sport id, both as strings.
                            if (tag.getTipo() == 10) {
                                new RejectTournamentTask().execute(new String[]{"" + tag.getObjetoId()});
                            } else {
                                new RejectGameTask().execute(new String[]{"" + tag.getObjetoId(), "" + tag.getDeporteId()});
                            }
                            // The task is started before the dialog is dismissed; the task shows
                            // its own progress dialog.
                            dialog.dismiss();
                        }

                    });
                    dialog.show();
                } else {
                    if (tag.getTipo() == 10) {
                        // Same type split as for rejection: type 10 accepts a tournament, any
                        // other type accepts a game.
                        new AcceptTournamentTask().execute(new String[]{"" + tag.getObjetoId()});
                    } else {
                        new AcceptGameTask().execute(new String[]{"" + tag.getObjetoId(), "" + tag.getDeporteId()});
                    }
                }

            }

        } else {
            // Si he pulsado sobre la imagen o sobre el aviso en si, se abre el detalle correspondiente
            Bundle bundle = new Bundle();
            // The Notification is read from the tapped view's tag, set in getView.
            Notification t = (Notification) v.getTag();
            //si el aviso tiene identificador
            if(t.getAvisoId()!=0) {
                if (!StringUtils.isNotEmpty(t.getClic())) {
                    t.setClic("clic");
                    // The click is reported only once per object: the clic field is set before the
                    // task starts, so later taps skip the report while navigation still happens.
                    new ClickNotificacionTask().execute(new String[]{"" + t.getAvisoId()});
                }
                //Segun el tipo de aviso se muestra el detalle correspondiente
                if (!(t.getTipo() == 1 || t.getTipo() == 19 || t.getTipo()==2 || t.getTipo() == 21  || t.getTipo() == 7 || t.getTipo() == 15 || t.getTipo() == 22 || t.getTipo() == 18)) {
                    // Types 4, 9 and 20 open the game or event detail here, without storing the
                    // ids in the adapter.
                    if (t.getTipo() == 4 || t.getTipo() == 9 || t.getTipo() == 20) {
                        //Si es de tipo partido (juego, evento, torneo)
                        if (t.getTipoCompeticion() != 3) {
                            // For competition type 3 the event tournament detail opens; otherwise
                            // a torneo id of 0 opens the plain game detail and any other torneo id
                            // opens the tournament game detail, which also gets the competition
                            // type.
                            if (t.getTorneoId() == 0) {
                                Intent intent = new Intent(this.activity, JugarPartidoDetalle.class);
                                bundle.putBoolean("nuevo", false);
                                bundle.putInt("partido_id", t.getObjetoId());
                                bundle.putInt("deporte_id", t.getDeporteId());
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            } else {
                                Intent intent = new Intent(this.activity, JugarPartidoTorneoDetalle.class);
                                bundle.putBoolean("nuevo", false);
                                bundle.putInt("partido_id", t.getObjetoId());
                                bundle.putInt("deporte_id", t.getDeporteId());
                                bundle.putInt("tipo_competicion", t.getTipoCompeticion());
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(this.activity, EventoTorneoDetalle.class);
                            bundle.putBoolean("nuevo", false);
                            bundle.putInt("evento_id", t.getObjetoId());
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    } else if (t.getTipo() == 10 || t.getTipo() == 14) {
                        //Si es de tipo torneo, se abre la vista de torneos
                        Intent intent = new Intent(this.activity, Torneos.class);
                        // Torneos receives the tournament id as a string, an empty name and
                        // guarda_torneo set to false.
                        bundle.putString("idtorneo", "" + t.getObjetoId());
                        bundle.putString("torneo_nombre", "");
                        bundle.putBoolean("guarda_torneo", false);
                        intent.putExtras(bundle);
                        this.activity.startActivity(intent);
                    } else if ((t.getTipo() == 16) || (t.getTipo() == 49)) {
                        //Si es de tipo noticia, se muestra el detalle de la noticia
                        Intent intent = new Intent(this.activity, MensajeDetalle.class);
                        bundle.putInt("noticia_id", t.getObjetoId());
                        // The wall type depends on the notification type: 16 gives 1, and 49 gives
                        // 13.
                        bundle.putInt("tipo_muro", t.getTipo()==16?1:13);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    } else if (t.getTipo() == 50) {
                        //Si es de tipo video, se muestra el detalle del video
                        Intent intent = new Intent(this.activity, VideoDetalleActivity.class);
                        // Type 50 opens the video detail, using the object id as noticia_id.
                        bundle.putInt("noticia_id", t.getObjetoId());
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    } else if ((t.getTipo() == 28)&&StringUtils.isNotEmpty(t.getUrl())) {
                        // Si es de tipo enlace web, se abre el enlace en el navegador
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Type 28 opens its URL with ACTION_VIEW only when the URL is non-empty;
                        // other unlisted types open nothing, though their click is still reported
                        // above.
                        intent.setData(Uri.parse(t.getUrl()));
                        activity.startActivity(intent);
                    }
                } else {
                    // Same navigation as types 4, 9 and 20 above, but these also store the ids.
                    id = t.getObjetoId();
                    competicion_id = t.getDeporteId();
                    if (t.getTipoCompeticion() != 3) {
                        if (t.getTorneoId() == 0) {
                            Intent intent = new Intent(this.activity, JugarPartidoDetalle.class);
                            bundle.putBoolean("nuevo", false);
                            bundle.putInt("partido_id", t.getObjetoId());
                            bundle.putInt("deporte_id", t.getDeporteId());
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(this.activity, JugarPartidoTorneoDetalle.class);
                            bundle.putBoolean("nuevo", false);
                            bundle.putInt("partido_id", t.getObjetoId());
                            bundle.putInt("deporte_id", t.getDeporteId());
                            bundle.putInt("tipo_competicion", t.getTipoCompeticion());
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(this.activity, EventoTorneoDetalle.class);
                        bundle.putBoolean("nuevo", false);
                        bundle.putInt("evento_id", t.getObjetoId());
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }

                }
            }
        }
    }

    // AsyncTask : Aceptar invitacion juego

    private class AcceptGameTask extends BackgroundTask<String, Void, ApiResponse> {
        /**
         * Created in onPreExecute and cancelled in onPostExecute, whatever the result.
         */
        Dialog progressDialog;
        private final String DIRECCION="juegos/acceptuser";
        private final String PARAM_SESION = "session";
        private final String PARAM_ID = "id";
        private final String PARAM_USER = "user_id";
        /**
         * The session token and user id are read when the task object is created, which happens
         * during the click.
         */
        private final String session = AppBellarel.getInstance().getSession().getToken();
        private final String user = ""+AppBellarel.getInstance().getCurrentUser().getId();

        /**
         * Ids parsed in doInBackground and kept by the task, so onPostExecute opens the game from
         * this request even if other clicks happen meanwhile.
         */
        private int id = 0;
        private int deporte = 0;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialogs.show(activity);
        }

        @Override
        protected ApiResponse doInBackground(String... params) {

            try {

                // The string parameters are turned back into ints; a bad number throws, is caught
                // below, and leads to a null result.
                id = new Integer(params[0]);
                deporte = new Integer(params[1]);

                // Request body: session token, game id, user id as a string, the current user id
                // again as auth_id as a number, and client_id.
                JSONObject json = new JSONObject();
                json.put(PARAM_SESION, session);
                json.put(PARAM_ID, id);
                json.put(PARAM_USER, user);
                json.put("auth_id", AppBellarel.getInstance().getCurrentUser().getId());
                json.put("client_id", 2);

                // The JSON is posted to juegos/acceptuser and the reply is parsed by
                // ServiceParser.parseModeloComprobado.
                String response = ApiRequest.post(DIRECCION, json);
                return ServiceParser.parseModeloComprobado(response);

            } catch (final Exception e) {
                // Any failure while building, sending or parsing ends in a null result.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            // The progress dialog is closed before the result is checked, so it also closes after
            // a failure.
            progressDialog.cancel();
            // Only a non-null result reloads the list, shows the server message and opens the
            // accepted game.
            if (result != null) {
                ((Notificaciones) activity).reload();
                AppLog.log(result.getMessage());
                Toast.makeText(AppBellarel.getInstance().getApplicationContext(), result.getMessage(), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(activity, JugarPartidoDetalle.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("nuevo", false);
                // Uses the task's own parsed id, not the adapter's id from the last click.
                bundle.putInt("partido_id", id);
                bundle.putInt("deporte_id", deporte);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        }
    }

    // AsyncTask : Rechazar invitacion juego

    private class RejectGameTask extends BackgroundTask<String, Void, ApiResponse> {
        /**
         * Mirrors AcceptGameTask, but posts to juegos/rejectuser.
         */
        Dialog progressDialog;
        private final String DIRECCION="juegos/rejectuser";
        private final String PARAM_SESION = "session";
        private final String PARAM_ID = "id";
        private final String PARAM_USER = "user_id";
        private final String session = AppBellarel.getInstance().getSession().getToken();
        private final String user = ""+AppBellarel.getInstance().getCurrentUser().getId();
        private int id = 0;
        private int deporte = 0;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialogs.show(activity);
        }

        @Override
        protected ApiResponse doInBackground(String... params) {

            try {

                // Same parsing as the accept task: a non-numeric parameter leads to a null result
                // and nothing happens after the dialog closes.
                id = new Integer(params[0]);
                deporte = new Integer(params[1]);

                JSONObject json = new JSONObject();
                json.put(PARAM_SESION, session);
                json.put(PARAM_ID, id);
                json.put(PARAM_USER,user);
                json.put("auth_id", AppBellarel.getInstance().getCurrentUser().getId());
                json.put("client_id", 2);

                String response = ApiRequest.post(DIRECCION, json);
                return ServiceParser.parseModeloComprobado(response);

            } catch (final Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            // The dialog closes first; the reload, toast and navigation below need a non-null
            // result.
            progressDialog.cancel();
            if (result != null) {
                ((Notificaciones) activity).reload();
                AppLog.log(result.getMessage());
                Toast.makeText(AppBellarel.getInstance().getApplicationContext(), result.getMessage(), Toast.LENGTH_LONG).show();
                // After a rejection the game detail still opens, with the task's own rejected
                // id.
                Intent intent = new Intent(activity, JugarPartidoDetalle.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("nuevo", false);
                // The detail opens with the id parsed by this task.
                bundle.putInt("partido_id", id);
                bundle.putInt("deporte_id", deporte);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        }
    }

    // AsyncTask : Rechazar invitacion torneo

    private class RejectTournamentTask extends BackgroundTask<String, Void, ApiResponse> {
        Dialog progressDialog;
        /**
         * Each task instance builds its own ApiRequest for the endpoint, so parameters added in
         * one run do not reach another task.
         */
        private final ApiRequest request = new ApiRequest("perfil/torneo/rechazar");
        private int tournament = 0;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialogs.show(activity);
        }

        @Override
        protected ApiResponse doInBackground(String... params) {

            try {
                tournament = new Integer(params[0]);
                // The tournament id is added as the torneo parameter before send.
                request.addParam("torneo",tournament);
                String response = request.send();
                return ServiceParser.parseModeloComprobado(response);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            // Unlike the game tasks, the list is reloaded even when the result is null; only the
            // toast depends on the result.
            progressDialog.cancel();
            if (result != null) {
                AppLog.log(result.getMessage());
                Toast.makeText(AppBellarel.getInstance().getApplicationContext(), result.getMessage(), Toast.LENGTH_LONG).show();
            }
            ((Notificaciones) activity).reload();
        }
    }

    // AsyncTask : Aceptar invitacion torneo

    private class AcceptTournamentTask extends BackgroundTask<String, Void, ApiResponse> {
        Dialog progressDialog;
        /**
         * Mirrors RejectTournamentTask, but sends to perfil/torneo/aceptar.
         */
        private final ApiRequest request = new ApiRequest("perfil/torneo/aceptar");
        private int tournament = 0;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialogs.show(activity);
        }

        @Override
        protected ApiResponse doInBackground(String... params) {

            try {
                tournament = new Integer(params[0]);
                // The parsed tournament id is sent as the torneo parameter.
                request.addParam("torneo",tournament);
                String response = request.send();
                return ServiceParser.parseModeloComprobado(response);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            // The dialog closes and the list reloads whatever the result; the toast only appears
            // for a non-null result.
            progressDialog.cancel();
            if (result != null) {
                AppLog.log(result.getMessage());
                Toast.makeText(AppBellarel.getInstance().getApplicationContext(), result.getMessage(), Toast.LENGTH_LONG).show();
            }
            ((Notificaciones) activity).reload();
        }
    }

    // AsyncTask : Registrar el clic sobre el aviso

    private class ClickNotificacionTask extends BackgroundTask<String, Void, ApiResponse> {
        /**
         * Reports a notification click without a progress dialog; the reply is parsed but nothing
         * uses it.
         */
        private final ApiRequest request = new ApiRequest("usuarios/aviso_clic");
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ApiResponse doInBackground(String... params) {

            try {
                // The aviso id is passed on as the string it arrived as.
                request.addParam("aviso_id",params[0]);
                // The argument of send is passed as given; failures are only printed and the click
                // stays marked locally.
                String response = request.send(5);
                return ServiceParser.parseModeloComprobado(response);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The result is not used, so a failed report leaves nothing visible to the user.
         */
        @Override
        protected void onPostExecute(ApiResponse result) {

        }
    }
}
