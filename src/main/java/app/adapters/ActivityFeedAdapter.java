/*
 * Turns ActividadItem feed entries into list rows, with a separate layout for each view type.
 * getItemViewType maps an item's type and subtype to a view type. createRowView inflates the
 * matching layout once, keeps its widgets in a RowHolder, and then binds text, images, counters
 * and click handlers on every call. Like and attendance taps start LikeTask or
 * SetConvocatoriaTask, which change the item in feedItems and redraw at once, then revert the
 * change when the request fails. share composes a message in three fields and lets the user pick a
 * target app from a dialog.
 */
package app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellarel.app.AppBellarel;
import com.bellarel.app.BuscadorActivity;
import com.bellarel.app.Comentarios;
import com.bellarel.app.ConvocatoriaActivity;
import com.bellarel.app.Jugar;
import com.bellarel.app.MeGustaDetalle;
import com.bellarel.app.MensajeDetalle;
import com.bellarel.app.Principal;
import com.bellarel.app.R;

import analytics.Analytics;
import app.api.ServiceParser;
import com.bumptech.glide.Glide;
import model.ActividadItem;
import model.ApiResponse;
import request.ApiRequest;
import app.storage.AppDatabase;
import task.BackgroundTask;
import util.AppLog;
import util.LayoutUtils;
import util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows are built by the createRowView override of LoadingFooterAdapter. getItemViewType and
 * getViewTypeCount decide which recycled views the list may hand back for a position, and the
 * RowHolder kept in each view depends on that match. The item list is shared with the caller, so
 * changes made here are visible there too.
 */
public class ActivityFeedAdapter extends LoadingFooterAdapter<ActividadItem> {

    /**
     * Fetched from the activity once in the constructor and used for every row inflation, so
     * createRowView does not look up the system service for each new row.
     */
    private LayoutInflater inflater;
    /**
     * The same list object that was handed to the constructor and the superclass. Adapter
     * positions index straight into it, and LikeTask and SetConvocatoriaTask change its items by
     * the position they were given.
     */
    private ArrayList<ActividadItem> feedItems;
    /**
     * The three share fields are written by share and read later by the dialog's item click
     * listener. That listener joins them as header, text, one space and link. They keep their
     * values from one share call to the next.
     */
    private String shareText;
    private String shareLink;
    private String shareHeader;
    private int rowMode;

    /**
     * feedItems keeps the same list reference that is passed to the superclass, and every position
     * lookup in this class reads from it.
     */
    public ActivityFeedAdapter(Activity activity, ArrayList<ActividadItem> items, int rowMode) {
        super(activity, items);

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        feedItems = items;
        this.rowMode = rowMode;
        setEmptyHint(activity.getString(R.string.empty_actividades));
    }

    /**
     * Redraws the visible rows from feedItems. The background tasks call it after changing an
     * item, so the new counts and icons show before the server answers.
     */
    private void refresh() {
        notifyDataSetChanged();
    }

    // Moves one attendance vote from the previous state (1 yes, 2 maybe, 3 no) to the new one
    private void adjustCounters(int castPreviousAction, int castNextAction, int i) {
        // Each switch changes at most one counter, and a value other than 1, 2 or 3 matches no
        // case, so that side changes nothing. Going from 0 to 1 only raises attendingCount. Going
        // from 1 to 3 lowers attendingCount and raises notGoingCount. Going from 2 to 2 lowers and
        // then raises the maybe count, leaving it unchanged. SetConvocatoriaTask calls this again
        // with the two states swapped to undo its own change.
        switch (castPreviousAction) {
            case 1:
                feedItems.get(i).setAttendingCount(feedItems.get(i).getAttendingCount() - 1);
                break;
            case 2:
                feedItems.get(i).setMaybeCount(feedItems.get(i).getMaybeCount() - 1);
                break;
            case 3:
                feedItems.get(i).setNotGoingCount(feedItems.get(i).getNotGoingCount() - 1);
                break;
        }

        switch (castNextAction) {
            case 1:
                feedItems.get(i).setAttendingCount(feedItems.get(i).getAttendingCount() + 1);
                break;
            case 2:
                feedItems.get(i).setMaybeCount(feedItems.get(i).getMaybeCount() + 1);
                break;
            case 3:
                feedItems.get(i).setNotGoingCount(feedItems.get(i).getNotGoingCount() + 1);
                break;
        }
    }

    @Override
    public View createRowView(final int i, View convertView, ViewGroup parent) {

        // The same viewType drives both the inflation switch and the binding switch. A case added
        // to one needs a matching case in the other, because the holder only carries the widgets
        // that the inflation branch looked up.
        final int viewType = getItemViewType(i);
        RowHolder holder;

        // Final, so that the click listeners created below refer to this item. Each bind sets new
        // listeners on the reused widgets, replacing those of the item the view showed before.
        final ActividadItem item = feedItems.get(i);

        // A layout is inflated only when no recycled view is given. Otherwise the holder saved
        // with setTag returns the widgets without any findViewById calls.
        if (convertView == null) {
            holder = new RowHolder();

            switch (viewType) {
                // Any view type without its own case, including 0 and the -1 that getItemViewType
                // returns for unlisted item types, gets this generic row. The binding switch has
                // no case for these types either, so the row stays as inflated.
                default:
                    convertView = inflater.inflate(R.layout.row_actividad_desconocida, null);
                    break;
                // View types 12, 6 and 13 inflate three different layouts that share one set of
                // widget ids, so a single block fills the holder. Only 12 looks up
                // numImagenesAlbum. Type 13 skips the two image-count widgets, which its own
                // binding branch never touches.
                case 12:
                case 6:
                case 13:
                   if (viewType == 12) {
                        convertView = inflater.inflate(R.layout.row_actividad_album, null);
                        holder.numImagenesAlbum = (TextView) convertView.findViewById(R.id.num_imagenes_album);
                    } else if (viewType == 6) {
                        convertView = inflater.inflate(R.layout.row_actividad_noticia, null);
                    } else {
                        convertView = inflater.inflate(R.layout.row_actividad_video, null);
                    }
                    holder.horaMensaje = (TextView) convertView.findViewById(R.id.hora_mensaje);
                    holder.textoMensaje = (TextView) convertView.findViewById(R.id.texto_mensaje);
                    holder.titulo = (TextView) convertView.findViewById(R.id.titulo);
                    holder.nombreTorneo = (TextView) convertView.findViewById(R.id.nombre_torneo);
                    holder.imagenNoticia = (ImageView) convertView.findViewById(R.id.imagen_noticia);
                    holder.botonCompartirNoticia = (LinearLayout) convertView.findViewById(R.id.boton_compartir_noticia);
                    holder.botonComentarNoticia = (LinearLayout) convertView.findViewById(R.id.boton_comentar_noticia);
                    holder.botonMegustaNoticia = (LinearLayout) convertView.findViewById(R.id.boton_megusta_noticia);
                    holder.numComentariosNoticia = (TextView) convertView.findViewById(R.id.num_comentarios_noticia);
                    if (viewType != 13)
                        holder.numImagenesNoticia = (TextView) convertView.findViewById(R.id.num_imagenes_noticia);
                    holder.numMegustaNoticia = (TextView) convertView.findViewById(R.id.num_megusta_noticia);
                    holder.imgBtMegustaNoticia = (ImageView) convertView.findViewById(R.id.img_bt_megusta_noticia);

                    holder.btNumComentariosNoticia =  (LinearLayout) convertView.findViewById(R.id.bt_num_comentarios_noticia);
                    if (viewType != 13)
                        holder.btNumImagenesNoticia =  (LinearLayout) convertView.findViewById(R.id.bt_num_imagenes_noticia);
                    holder.btNumMegustaNoticia = (LinearLayout) convertView.findViewById(R.id.bt_num_megusta_noticia);
                    break;
                case 7:
                    // View type 7 keeps only the widgets its binding uses: the clickable
                    // publicidad container, the advertiser name, the description text, and a
                    // header image and a background image.
                    convertView = inflater.inflate(R.layout.row_actividad_publicidad, null);
                    holder.publicidad = (LinearLayout) convertView.findViewById(R.id.publicidad);
                    holder.nombreAnunciante = (TextView) convertView.findViewById(R.id.nombre_anunciante);
                    holder.textoPublicidad = (TextView) convertView.findViewById(R.id.texto_publicidad);
                    holder.imagenCabeceraPublicidad = (ImageView) convertView.findViewById(R.id.imagen_cabecera_publicidad);
                    holder.fondoPublicidad = (ImageView) convertView.findViewById(R.id.fondo_publicidad);
                    break;
                case 9:
                    // View type 9 is the only type that looks up the attendance widgets:
                    // btAsistire, btNoLoSe and btNoIre with their icons and labels, plus
                    // btParticipantes and textParticipantes. Its binding takes the subtype 2
                    // branch, which is the only code that uses them.
                    convertView = inflater.inflate(R.layout.row_actividad_proximo_partido_equipos, null);

                    holder.bloqueProximoPartido = (LinearLayout) convertView.findViewById(R.id.bloque_proximo_partido);
                    holder.nombreTorProximoPartido = (TextView) convertView.findViewById(R.id.nombre_tor_proximo_partido);
                    holder.datosProximoPartido = (TextView) convertView.findViewById(R.id.datos_proximo_partido);
                    holder.nombreEq1Proximo = (TextView) convertView.findViewById(R.id.nombre_eq1_proximo);
                    holder.nombreEq2Proximo = (TextView) convertView.findViewById(R.id.nombre_eq2_proximo);
                    holder.imgEq1Proximo = (ImageView) convertView.findViewById(R.id.img_eq1_proximo);
                    holder.imgEq2Proximo = (ImageView) convertView.findViewById(R.id.img_eq2_proximo);

                    holder.botonCompartirPartidoProximo =  (LinearLayout) convertView.findViewById(R.id.boton_compartir_partido_proximo);
                    holder.botonComentarPartidoProximo = (LinearLayout) convertView.findViewById(R.id.boton_comentar_partido_proximo);
                    holder.botonMegustaPartidoProximo = (LinearLayout) convertView.findViewById(R.id.boton_megusta_partido_proximo);
                    holder.numComentariosProximo = (TextView) convertView.findViewById(R.id.num_comentarios_proximo);
                    holder.numMegustaPartidoProximo = (TextView) convertView.findViewById(R.id.num_megusta_partido_proximo);
                    holder.imgBtMegustaPartidoProximo = (ImageView) convertView.findViewById(R.id.img_bt_megusta_partido_proximo);

                    holder.btNumMegustaPartidoProximo = (LinearLayout) convertView.findViewById(R.id.bt_num_megusta_partido_proximo);
                    holder.btNumComentariosProximo = (LinearLayout) convertView.findViewById(R.id.bt_num_comentarios_proximo);
                    holder.btVerTodos = (FrameLayout) convertView.findViewById(R.id.bt_ver_todos);
                    holder.txtBtVerTodos = (TextView) convertView.findViewById(R.id.txt_bt_ver_todos);

                    holder.btParticipantes = (RelativeLayout) convertView.findViewById(R.id.bt_participantes);
                    holder.bloqueProximoPartidoSocial = (RelativeLayout) convertView.findViewById(R.id.bloque_proximo_partido_social);
                    holder.bloqueProximoPartidoConvocatoria = (LinearLayout) convertView.findViewById(R.id.bloque_proximo_partido_convocatoria);
                    holder.btAsistire = (LinearLayout) convertView.findViewById(R.id.bt_asistire);
                    holder.imagenAsistire = (ImageView) convertView.findViewById(R.id.imagen_asistire);
                    holder.textAsistire = (TextView) convertView.findViewById(R.id.text_asistire);
                    holder.btNoLoSe = (LinearLayout) convertView.findViewById(R.id.bt_no_lo_se);
                    holder.imagenNoLoSe = (ImageView) convertView.findViewById(R.id.imagen_no_lo_se);
                    holder.textNoLoSe = (TextView) convertView.findViewById(R.id.text_no_lo_se);
                    holder.btNoIre = (LinearLayout) convertView.findViewById(R.id.bt_no_ire);
                    holder.imagenNoIre = (ImageView) convertView.findViewById(R.id.imagen_no_ire);
                    holder.textNoIre = (TextView) convertView.findViewById(R.id.text_no_ire);
                    holder.textParticipantes = (TextView) convertView.findViewById(R.id.text_participantes);
                    break;
                case 10:
                    // View type 10 looks up imgDeporteProximo and nombreProximoEvento instead of
                    // the two team names and images. This matches the subtype 3 branch of the
                    // shared binding for types 8, 9 and 10.
                    convertView = inflater.inflate(R.layout.row_actividad_proximo_evento, null);

                    holder.bloqueProximoEvento = (LinearLayout) convertView.findViewById(R.id.bloque_proximo_evento);
                    holder.imgDeporteProximo = (ImageView) convertView.findViewById(R.id.img_deporte_proximo);
                    holder.nombreProximoEvento = (TextView) convertView.findViewById(R.id.nombre_proximo_evento);
                    holder.nombreTorProximoPartido = (TextView) convertView.findViewById(R.id.nombre_tor_proximo_partido);
                    holder.datosProximoPartido = (TextView) convertView.findViewById(R.id.datos_proximo_partido);

                    holder.botonCompartirPartidoProximo =  (LinearLayout) convertView.findViewById(R.id.boton_compartir_partido_proximo);
                    holder.botonComentarPartidoProximo = (LinearLayout) convertView.findViewById(R.id.boton_comentar_partido_proximo);
                    holder.botonMegustaPartidoProximo = (LinearLayout) convertView.findViewById(R.id.boton_megusta_partido_proximo);
                    holder.numComentariosProximo = (TextView) convertView.findViewById(R.id.num_comentarios_proximo);
                    holder.numMegustaPartidoProximo = (TextView) convertView.findViewById(R.id.num_megusta_partido_proximo);
                    holder.imgBtMegustaPartidoProximo = (ImageView) convertView.findViewById(R.id.img_bt_megusta_partido_proximo);

                    holder.btNumMegustaPartidoProximo = (LinearLayout) convertView.findViewById(R.id.bt_num_megusta_partido_proximo);
                    holder.btNumComentariosProximo = (LinearLayout) convertView.findViewById(R.id.bt_num_comentarios_proximo);
                    holder.btVerTodos = (FrameLayout) convertView.findViewById(R.id.bt_ver_todos);
                    holder.txtBtVerTodos = (TextView) convertView.findViewById(R.id.txt_bt_ver_todos);

                    holder.bloqueProximoPartidoSocial = (RelativeLayout) convertView.findViewById(R.id.bloque_proximo_partido_social);
                    break;
                case 8:
                    // View type 8 has the team widgets and the social block but no attendance
                    // widgets. Its binding must therefore take the branch for subtypes other than
                    // 2 and 3, which getItemViewType guarantees.
                    convertView = inflater.inflate(R.layout.row_actividad_proximo_partido_amistoso, null);

                    holder.bloqueProximoPartido = (LinearLayout) convertView.findViewById(R.id.bloque_proximo_partido);
                    holder.nombreTorProximoPartido = (TextView) convertView.findViewById(R.id.nombre_tor_proximo_partido);
                    holder.datosProximoPartido = (TextView) convertView.findViewById(R.id.datos_proximo_partido);
                    holder.nombreEq1Proximo = (TextView) convertView.findViewById(R.id.nombre_eq1_proximo);
                    holder.nombreEq2Proximo = (TextView) convertView.findViewById(R.id.nombre_eq2_proximo);
                    holder.imgEq1Proximo = (ImageView) convertView.findViewById(R.id.img_eq1_proximo);
                    holder.imgEq2Proximo = (ImageView) convertView.findViewById(R.id.img_eq2_proximo);

                    holder.botonCompartirPartidoProximo =  (LinearLayout) convertView.findViewById(R.id.boton_compartir_partido_proximo);
                    holder.botonComentarPartidoProximo = (LinearLayout) convertView.findViewById(R.id.boton_comentar_partido_proximo);
                    holder.botonMegustaPartidoProximo = (LinearLayout) convertView.findViewById(R.id.boton_megusta_partido_proximo);
                    holder.numComentariosProximo = (TextView) convertView.findViewById(R.id.num_comentarios_proximo);
                    holder.numMegustaPartidoProximo = (TextView) convertView.findViewById(R.id.num_megusta_partido_proximo);
                    holder.imgBtMegustaPartidoProximo = (ImageView) convertView.findViewById(R.id.img_bt_megusta_partido_proximo);

                    holder.btNumMegustaPartidoProximo = (LinearLayout) convertView.findViewById(R.id.bt_num_megusta_partido_proximo);
                    holder.btNumComentariosProximo = (LinearLayout) convertView.findViewById(R.id.bt_num_comentarios_proximo);
                    holder.btVerTodos = (FrameLayout) convertView.findViewById(R.id.bt_ver_todos);
                    holder.txtBtVerTodos = (TextView) convertView.findViewById(R.id.txt_bt_ver_todos);

                    holder.bloqueProximoPartidoSocial = (RelativeLayout) convertView.findViewById(R.id.bloque_proximo_partido_social);
                    break;
                case 11:
                    convertView = inflater.inflate(R.layout.row_actividad_ayuda_inicial, null);

                    holder.ayudaTorneo = (LinearLayout) convertView.findViewById(R.id.ayuda_torneo);
                    holder.ayudaCrear = (LinearLayout) convertView.findViewById(R.id.ayuda_crear);
                    holder.cerrarAyuda = (FrameLayout) convertView.findViewById(R.id.cerrar_ayuda);

                    // The create shortcut and its separator are shown or hidden from a boolean
                    // resource here, at inflation only, not on each bind. A recycled help row
                    // keeps the visibility it got when it was inflated.
                    LayoutUtils.setVisibleByConfig(holder.ayudaCrear, R.bool.config_help_create_match);
                    LayoutUtils.setVisibleByConfig(convertView.findViewById(R.id.ayuda_crear_separador), R.bool.config_help_create_match);
                    break;
                case 2:
                case 3:
                case 4:
                    // View type 2 uses row_actividad_partido_amistoso, while types 3 and 4 share
                    // row_actividad_partido_equipos. Only the second layout's tournament name and
                    // jornada fields are looked up, so those two holder fields stay null for type
                    // 2, and the binding checks viewType before using them.
                    convertView = inflater.inflate(viewType == 2
                            ? R.layout.row_actividad_partido_amistoso
                            : R.layout.row_actividad_partido_equipos, null);
                    if (viewType != 2) {
                        holder.nombreTor = (TextView) convertView.findViewById(R.id.nombre_tor);
                        holder.jornada = (TextView) convertView.findViewById(R.id.jornada);
                    }

                    holder.imagenCabecera = (ImageView) convertView.findViewById(R.id.imagen_cabecera);
                    holder.jugador1 = (TextView) convertView.findViewById(R.id.jugador_1);
                    holder.jugadorY = (TextView) convertView.findViewById(R.id.jugador_y);
                    holder.jugador2 = (TextView) convertView.findViewById(R.id.jugador_2);
                    holder.nombreDeporte = (TextView) convertView.findViewById(R.id.nombre_deporte);
                    holder.fechaPartido = (TextView) convertView.findViewById(R.id.fecha_partido);
                    holder.fondoDeporte = (ImageView) convertView.findViewById(R.id.fondo_deporte);
                    holder.imagenCapitan1 = (ImageView) convertView.findViewById(R.id.imagen_capitan1);
                    holder.imagenCapitan2 = (ImageView) convertView.findViewById(R.id.imagen_capitan2);
                    holder.tipoPuntuacion1 = (TextView) convertView.findViewById(R.id.tipo_puntuacion1);
                    holder.tipoPuntuacion2 = (TextView) convertView.findViewById(R.id.tipo_puntuacion2);
                    holder.resultado1 = (TextView) convertView.findViewById(R.id.resultado1);
                    holder.resultado2 = (TextView) convertView.findViewById(R.id.resultado2);
                    holder.nombreCapitan1 = (TextView) convertView.findViewById(R.id.nombre_capitan1);
                    holder.nombreCapitan2 = (TextView) convertView.findViewById(R.id.nombre_capitan2);
                    holder.botonCompartir = (LinearLayout) convertView.findViewById(R.id.boton_compartir);
                    holder.botonComentar = (LinearLayout) convertView.findViewById(R.id.boton_comentar);
                    holder.botonMegustaPartido = (LinearLayout) convertView.findViewById(R.id.boton_megusta_partido);
                    holder.numComentarios = (TextView) convertView.findViewById(R.id.num_comentarios);
                    holder.numMegustaPartido =  (TextView) convertView.findViewById(R.id.num_megusta_partido);
                    holder.imgBtMegustaPartido = (ImageView) convertView.findViewById(R.id.img_bt_megusta_partido);
                    holder.btNumMegustaPartido =  (LinearLayout) convertView.findViewById(R.id.bt_num_megusta_partido);
                    holder.btNumComentarios = (LinearLayout) convertView.findViewById(R.id.bt_num_comentarios);
                    break;
                case 5:
                    // View type 5 has its own widget ids with an Evento suffix, so none of the
                    // match-row holder fields are set for it.
                    convertView = inflater.inflate(R.layout.row_actividad_evento, null);

                    holder.nombreEvento = (TextView) convertView.findViewById(R.id.nombre_evento);
                    holder.imagenCabeceraEvento = (ImageView) convertView.findViewById(R.id.imagen_cabecera_evento);
                    holder.jugador1Evento = (TextView) convertView.findViewById(R.id.jugador_1_evento);
                    holder.jugadorYEvento = (TextView) convertView.findViewById(R.id.jugador_y_evento);
                    holder.jugador2Evento = (TextView) convertView.findViewById(R.id.jugador_2_evento);
                    holder.nombreDeporteEvento = (TextView) convertView.findViewById(R.id.nombre_deporte_evento);
                    holder.fechaEvento = (TextView) convertView.findViewById(R.id.fecha_evento);
                    holder.nombreTorEvento = (TextView) convertView.findViewById(R.id.nombre_tor_evento);
                    holder.fondoEvento = (ImageView) convertView.findViewById(R.id.fondo_evento);
                    holder.botonCompartirEvento = (LinearLayout) convertView.findViewById(R.id.boton_compartir_evento);
                    holder.botonComentarEvento = (LinearLayout) convertView.findViewById(R.id.boton_comentar_evento);
                    holder.botonMegustaEvento = (LinearLayout) convertView.findViewById(R.id.boton_megusta_evento);
                    holder.numComentariosEvento = (TextView) convertView.findViewById(R.id.num_comentarios_evento);
                    holder.numMegustaEvento =  (TextView) convertView.findViewById(R.id.num_megusta_evento);
                    holder.imgBtMegustaEvento = (ImageView) convertView.findViewById(R.id.img_bt_megusta_evento);
                    holder.btNumMegustaEvento =  (LinearLayout) convertView.findViewById(R.id.bt_num_megusta_evento);
                    holder.btNumComentariosEvento = (LinearLayout) convertView.findViewById(R.id.bt_num_comentarios_evento);
                    break;
            }

            // The holder travels with the view. When the list recycles the view, the binding below
            // reuses these references, which assumes that the recycled view was built for the same
            // view type.
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }

        // A null item leaves the row as inflated, or as it was last bound, with no text or
        // listeners changed.
        if (item != null) {

            switch (viewType) {
                case 2:
                case 3:
                case 4:
                    if (viewType != 2) {
                        holder.nombreTor.setText(item.getTournamentName());
                        holder.jornada.setText(item.getEventName());
                    }
                    // With a user name the row leads with that name and a friend count. Without
                    // one it names both teams. The friend count is a String: "1" gives "1 " plus
                    // amigomas, "0" hides the second name and the joining word, and any other
                    // value such as "4" gives "4 " plus maspersonas.
                    if (StringUtils.isNotEmpty(item.getUserName())) {
                        holder.jugador1.setText(item.getUserName());
                        if (item.getFriendCount().equals("1")) {
                            holder.jugador2.setVisibility(View.VISIBLE);
                            holder.jugadorY.setVisibility(View.VISIBLE);
                            holder.jugador2.setText(item.getFriendCount() + " " + activity.getString(R.string.amigomas));
                        } else if (item.getFriendCount().equals("0")) {
                            holder.jugador2.setVisibility(View.GONE);
                            holder.jugadorY.setVisibility(View.GONE);
                        } else {
                            holder.jugador2.setVisibility(View.VISIBLE);
                            holder.jugadorY.setVisibility(View.VISIBLE);
                            holder.jugador2.setText(item.getFriendCount() + " " + activity.getString(R.string.maspersonas));
                        }
                    } else {
                        holder.jugador1.setText(item.getTeam1Name());
                        holder.jugador2.setText(item.getTeam2Name());
                        holder.jugador2.setVisibility(View.VISIBLE);
                        holder.jugadorY.setVisibility(View.VISIBLE);
                    }
                    // The captain labels show the team names whichever text the headline above
                    // used, and both score labels get the same text, derived only from the sport
                    // id.
                    holder.nombreCapitan1.setText(item.getTeam1Name());
                    holder.nombreCapitan2.setText(item.getTeam2Name());

                    holder.tipoPuntuacion1.setText(StringUtils.getScoreTypeName(activity, item.getSportId()));
                    holder.tipoPuntuacion2.setText(StringUtils.getScoreTypeName(activity, item.getSportId()));
                    holder.resultado1.setText(item.getResult1());
                    holder.resultado2.setText(item.getResult2());

                    holder.fondoDeporte.setImageResource(StringUtils.getSportBackground(item.getSportId()));

                    if (StringUtils.isNotEmpty(item.getUserName())) {
                        // Only an empty image string gets the placeholder icon. Any other value,
                        // null included, goes to Glide unchanged.
                        if (item.getUserImage() != null && item.getUserImage().equals("")) {
                            holder.imagenCabecera.setImageResource(R.drawable.ic_user);
                        } else {
                            Glide.with(holder.imagenCabecera).load(item.getUserImage()).into(holder.imagenCabecera);
                        }
                    } else {
                        // Without a user name the header shows the sport's icon instead of a user
                        // photo.
                        holder.imagenCabecera.setImageResource(StringUtils.getSportIcon(item.getSportId()));
                    }

                    // The like-list screen gets model type 2 here, the same value LikeTask sends
                    // for these rows, and label type 1, the same etiqueta_tipo that LikeTask
                    // posts.
                    holder.btNumMegustaPartido.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("modelo_id", item.getId());
                            bundle.putInt("modelo_tipo", 2);
                            bundle.putInt("etiqueta_tipo", 1);
                            Intent intent = new Intent(activity, MeGustaDetalle.class);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    });

                    holder.botonCompartir.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            share(item);
                        }
                    });

                    // The comment count arrives as a String, so only the exact text "0" hides the
                    // count button. Any other text, an empty string included, is shown as it is.
                    if ("0".equals(item.getCommentCount())) {
                        holder.btNumComentarios.setVisibility(View.GONE);
                    } else {
                        holder.btNumComentarios.setVisibility(View.VISIBLE);
                        holder.numComentarios.setText(""+item.getCommentCount());
                    }
                    // Both the comment button and the count open the same Comentarios screen with
                    // the item's wall id and wall type 6. News-style rows instead pass the item id
                    // with wall type 7.
                    holder.botonComentar.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, Comentarios.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("muro_id", item.getWallId());
                            bundle.putInt("tipo_muro_id", 6);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    });

                    holder.btNumComentarios.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, Comentarios.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("muro_id", item.getWallId());
                            bundle.putInt("tipo_muro_id", 6);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }

                    });

                    // A like count of zero hides the tappable total. Setting VISIBLE in the other
                    // branch matters because a recycled row may have had the total hidden for an
                    // earlier item.
                    if (item.getLikeCount() == 0) {
                        holder.btNumMegustaPartido.setVisibility(View.GONE);
                    } else {
                        holder.btNumMegustaPartido.setVisibility(View.VISIBLE);
                        holder.numMegustaPartido.setText(""+item.getLikeCount());
                    }
                    if (item.getLiked() == 1) {
                        holder.imgBtMegustaPartido.setImageResource(R.drawable.ic_like_red_18dp);
                    } else {
                        holder.imgBtMegustaPartido.setImageResource(R.drawable.ic_like_grey_18dp);
                    }

                    holder.botonMegustaPartido.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Guests are sent to the login prompt. Others start a LikeTask for
                            // position i, which flips the like at once and reverts it if the
                            // request fails. The analytics event is skipped when AppLog.debug is
                            // set.
                            if (!AppBellarel.getInstance().isGuest()) {
                                new LikeTask(i).execute(new String[]{""+ item.getId(), ""+2});
                                if (!AppLog.debug) {
                                    Analytics.trackEvent("UX", "megusta-partido", "");
                                }
                            } else {
                                StringUtils.showLoginRequired(activity);
                            }
                        }
                    });

                    holder.nombreDeporte.setText(StringUtils.getSportName(activity, item.getSportId()));
                    // Elapsed time is measured from the current clock to the item's timestamp at
                    // bind time, so the label changes only when the row is bound again.
                    holder.fechaPartido.setText(activity.getString(R.string.hace_parametro,StringUtils.getTimeAgo(activity, System.currentTimeMillis(), item.getTimestamp())));


                    // A missing image is cleared rather than skipped, so a recycled row does not
                    // keep a picture from a previous item.
                    if (StringUtils.isNotEmpty(item.getImage1Url())) {
                        Glide.with(holder.imagenCapitan1).load(item.getImage1Url()).into(holder.imagenCapitan1);
                    } else {
                        holder.imagenCapitan1.setImageDrawable(null);
                    }
                    if (StringUtils.isNotEmpty(item.getImage2Url())) {
                        Glide.with(holder.imagenCapitan2).load(item.getImage2Url()).into(holder.imagenCapitan2);
                    } else {
                        holder.imagenCapitan2.setImageDrawable(null);
                    }
                    break;
                case 5:

                    // View type 5 repeats the match logic with its own widgets. Likes, comments
                    // and the like list use the same wall type 6 and model type 2 as match rows.
                    if ("0".equals(item.getCommentCount())) {
                        holder.btNumComentariosEvento.setVisibility(View.GONE);
                    } else {
                        holder.btNumComentariosEvento.setVisibility(View.VISIBLE);
                        holder.numComentariosEvento.setText(""+item.getCommentCount());
                    }

                    holder.fechaEvento.setText(activity.getString(R.string.hace_parametro,StringUtils.getTimeAgo(activity, System.currentTimeMillis(), item.getTimestamp())));

                    if (StringUtils.isNotEmpty(item.getUserName())) {
                        if (item.getUserImage() != null && item.getUserImage().equals("")) {
                            holder.imagenCabeceraEvento.setImageResource(R.drawable.ic_user);
                        } else {
                            Glide.with(holder.imagenCabeceraEvento).load(item.getUserImage()).into(holder.imagenCabeceraEvento);
                        }
                    } else {
                        holder.imagenCabeceraEvento.setImageResource(StringUtils.getSportIcon(item.getSportId()));
                    }

                    holder.nombreEvento.setText(item.getEventName());
                    holder.nombreDeporteEvento.setText(StringUtils.getSportName(activity, item.getSportId()));
                    // Only a null tournament name hides this line. An empty name leaves the line
                    // visible but blank.
                    if (item.getTournamentName() != null) {
                        holder.nombreTorEvento.setVisibility(View.VISIBLE);
                        holder.nombreTorEvento.setText(item.getTournamentName());
                    } else {
                        holder.nombreTorEvento.setVisibility(View.GONE);
                    }

                    if (StringUtils.isNotEmpty(item.getUserName())) {
                        holder.jugador1Evento.setText(item.getUserName());
                        if (item.getFriendCount().equals("1")) {
                            holder.jugador2Evento.setVisibility(View.VISIBLE);
                            holder.jugadorYEvento.setVisibility(View.VISIBLE);
                            holder.jugador2Evento.setText(item.getFriendCount() + " " + activity.getString(R.string.amigomas));
                        } else if (item.getFriendCount().equals("0")) {
                            holder.jugador2Evento.setVisibility(View.GONE);
                            holder.jugadorYEvento.setVisibility(View.GONE);
                        } else {
                            holder.jugador2Evento.setVisibility(View.VISIBLE);
                            holder.jugadorYEvento.setVisibility(View.VISIBLE);
                            holder.jugador2Evento.setText(item.getFriendCount() + " " + activity.getString(R.string.maspersonas));
                        }
                    } else {
                        // Match rows fall back to the two team names, but an event row without a
                        // user name shows the event name alone and hides the second name and the
                        // joining word.
                        holder.jugador1Evento.setText(item.getEventName());
                        holder.jugador2Evento.setVisibility(View.GONE);
                        holder.jugadorYEvento.setVisibility(View.GONE);
                    }

                    holder.fondoEvento.setImageResource(StringUtils.getSportBackground(item.getSportId()));

                    holder.botonCompartirEvento.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            share(item);
                        }
                    });

                    holder.botonComentarEvento.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, Comentarios.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("muro_id", item.getWallId());
                            bundle.putInt("tipo_muro_id", 6);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    });

                    holder.btNumComentariosEvento.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, Comentarios.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("muro_id", item.getWallId());
                            bundle.putInt("tipo_muro_id", 6);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }

                    });

                    holder.btNumMegustaEvento.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("modelo_id", item.getId());
                            bundle.putInt("modelo_tipo", 2);
                            bundle.putInt("etiqueta_tipo", 1);
                            Intent intent = new Intent(activity, MeGustaDetalle.class);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    });

                    if (item.getLiked() == 1) {
                        holder.imgBtMegustaEvento.setImageResource(R.drawable.ic_like_red_18dp);
                    } else {
                        holder.imgBtMegustaEvento.setImageResource(R.drawable.ic_like_grey_18dp);
                    }
                    if (item.getLikeCount() == 0) {
                        holder.btNumMegustaEvento.setVisibility(View.GONE);
                    } else {
                        holder.btNumMegustaEvento.setVisibility(View.VISIBLE);
                        holder.numMegustaEvento.setText(""+item.getLikeCount());
                    }

                    holder.botonMegustaEvento.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!AppBellarel.getInstance().isGuest()) {
                                new LikeTask(i).execute(new String[]{""+ item.getId(), ""+2});
                                if (!AppLog.debug) {
                                    Analytics.trackEvent("UX", "megusta-evento", "");
                                }
                            } else {
                                StringUtils.showLoginRequired(activity);
                            }
                        }
                    });
                    break;
                case 6:
                case 12:

                    // View types 6 and 12 share this branch. They differ only in the album caption
                    // written further down.
                    holder.titulo.setText(item.getTitle());
                    holder.horaMensaje.setText(activity.getResources().getString(R.string.hace_parametro, StringUtils.getTimeAgo(activity, System.currentTimeMillis(), item.getTimestamp())));

                    if (StringUtils.isNotEmpty(item.getText())) {
                        // Html.fromHtml parses the markup and toString drops the styling, leaving
                        // plain text. An empty or missing text clears the field, so a recycled row
                        // does not show old text.
                        holder.textoMensaje.setText(Html.fromHtml(item.getText()).toString());
                    } else {
                        holder.textoMensaje.setText("");
                    }
                    holder.nombreTorneo.setText(item.getTournamentName());

                    // Without a URL the picture is hidden entirely instead of showing an empty
                    // frame. It is made visible again when a later item has one.
                    if (StringUtils.isNotEmpty(item.getImage1Url())) {
                        holder.imagenNoticia.setVisibility(View.VISIBLE);
                        Glide.with(holder.imagenNoticia).load(item.getImage1Url()).into(holder.imagenNoticia);
                    } else {
                        holder.imagenNoticia.setVisibility(View.GONE);
                    }

                    holder.botonCompartirNoticia.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            share(item);
                        }
                    });

                    holder.botonComentarNoticia.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, Comentarios.class);
                            Bundle bundle = new Bundle();
                            // These rows open comments by item id with wall type 7, unlike match
                            // and event rows, which use the wall id with type 6.
                            bundle.putInt("muro_id", item.getId());
                            bundle.putInt("tipo_muro_id", 7);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    });

                    if (item.getLiked() == 1) {
                        holder.imgBtMegustaNoticia.setImageResource(R.drawable.ic_like_red_18dp);
                    } else {
                        holder.imgBtMegustaNoticia.setImageResource(R.drawable.ic_like_grey_18dp);
                    }

                    holder.botonMegustaNoticia.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!AppBellarel.getInstance().isGuest()) {
                                // Model type 1 is sent for these rows, the same modelo_tipo that
                                // is passed to MeGustaDetalle from the like total below.
                                new LikeTask(i).execute(new String[]{""+ item.getId(), ""+1});
                                if (!AppLog.debug) {
                                    Analytics.trackEvent("UX", "megusta-noticia", "");
                                }
                            } else {
                                StringUtils.showLoginRequired(activity);
                            }
                        }
                    });

                    // numImagenesNoticia is looked up for both view types 6 and 12, so it can be
                    // set here without a type check. View type 13 has its own branch because its
                    // layout lacks this widget.
                    holder.numImagenesNoticia.setText(""+item.getPhotoCount());

                    if (viewType == 12) {
                        // The album caption uses the singular string only for exactly one photo. A
                        // count of 1 gives "1 " plus fotografia, while 0 and 7 give the plural
                        // fotografias.
                        holder.numImagenesAlbum.setText((""+item.getPhotoCount())
                                + " "
                                + activity.getResources().getString((item.getPhotoCount() == 1) ? R.string.fotografia : R.string.fotografias));
                    }
                    holder.btNumImagenesNoticia.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, MensajeDetalle.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("noticia_id", item.getId());
                            // Item type 8 opens the detail screen with tipo_muro 1, and any other
                            // type that reaches here, such as 14, uses 13. abrir_galeria is always
                            // true from this button.
                            bundle.putInt("tipo_muro", (item.getType() == 8) ? 1 : 13);
                            bundle.putBoolean("abrir_galeria", true);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    });

                    // The photo button is hidden when there are no photos, although its listener
                    // stays attached.
                    if (item.getPhotoCount() == 0) {
                        holder.btNumImagenesNoticia.setVisibility(View.GONE);
                    } else {
                        holder.btNumImagenesNoticia.setVisibility(View.VISIBLE);
                    }

                    if ("0".equals(item.getCommentCount())) {
                        holder.btNumComentariosNoticia.setVisibility(View.GONE);
                    } else {
                        holder.btNumComentariosNoticia.setVisibility(View.VISIBLE);
                        holder.numComentariosNoticia.setText(""+item.getCommentCount());
                    }
                    holder.btNumComentariosNoticia.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, Comentarios.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("muro_id", item.getId());
                            bundle.putInt("tipo_muro_id", 7);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }

                    });

                    holder.btNumMegustaNoticia.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("modelo_id", item.getId());
                            bundle.putInt("modelo_tipo", 1);
                            bundle.putInt("etiqueta_tipo", 1);
                            Intent intent = new Intent(activity, MeGustaDetalle.class);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    });

                    if (item.getLikeCount() == 0) {
                        holder.btNumMegustaNoticia.setVisibility(View.GONE);
                    } else {
                        holder.btNumMegustaNoticia.setVisibility(View.VISIBLE);
                        holder.numMegustaNoticia.setText(""+item.getLikeCount());
                    }
                    break;
                case 13:

                    // View type 13 repeats the news binding without the photo-count widgets, which
                    // were never looked up for its layout.
                    holder.titulo.setText(item.getTitle());
                    holder.horaMensaje.setText(activity.getResources().getString(R.string.hace_parametro, StringUtils.getTimeAgo(activity, System.currentTimeMillis(), item.getTimestamp())));

                    if (StringUtils.isNotEmpty(item.getText())) {
                        holder.textoMensaje.setText(Html.fromHtml(item.getText()).toString());
                    } else {
                        holder.textoMensaje.setText("");
                    }
                    holder.nombreTorneo.setText(item.getTournamentName());

                    if (StringUtils.isNotEmpty(item.getImage1Url())) {
                        holder.imagenNoticia.setVisibility(View.VISIBLE);
                        Glide.with(holder.imagenNoticia).load(item.getImage1Url()).into(holder.imagenNoticia);
                    } else {
                        holder.imagenNoticia.setVisibility(View.GONE);
                    }

                    holder.botonCompartirNoticia.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            share(item);
                        }
                    });

                    holder.botonComentarNoticia.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, Comentarios.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("muro_id", item.getId());
                            bundle.putInt("tipo_muro_id", 7);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    });

                    if (item.getLiked() == 1) {
                        holder.imgBtMegustaNoticia.setImageResource(R.drawable.ic_like_red_18dp);
                    } else {
                        holder.imgBtMegustaNoticia.setImageResource(R.drawable.ic_like_grey_18dp);
                    }

                    holder.botonMegustaNoticia.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!AppBellarel.getInstance().isGuest()) {
                                new LikeTask(i).execute(new String[]{""+ item.getId(), ""+1});
                                if (!AppLog.debug) {
                                    Analytics.trackEvent("UX", "megusta-noticia", "");
                                }
                            } else {
                                StringUtils.showLoginRequired(activity);
                            }
                        }
                    });

                    if ("0".equals(item.getCommentCount())) {
                        holder.btNumComentariosNoticia.setVisibility(View.GONE);
                    } else {
                        holder.btNumComentariosNoticia.setVisibility(View.VISIBLE);
                        holder.numComentariosNoticia.setText(""+item.getCommentCount());
                    }
                    holder.btNumComentariosNoticia.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, Comentarios.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("muro_id", item.getId());
                            bundle.putInt("tipo_muro_id", 7);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }

                    });

                    holder.btNumMegustaNoticia.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("modelo_id", item.getId());
                            bundle.putInt("modelo_tipo", 1);
                            bundle.putInt("etiqueta_tipo", 1);
                            Intent intent = new Intent(activity, MeGustaDetalle.class);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    });

                    if (item.getLikeCount() == 0) {
                        holder.btNumMegustaNoticia.setVisibility(View.GONE);
                    } else {
                        holder.btNumMegustaNoticia.setVisibility(View.VISIBLE);
                        holder.numMegustaNoticia.setText(""+item.getLikeCount());
                    }
                    break;
                case 9:
                case 8:
                case 10:
                    // View types 8, 9 and 10 all come from item type 13, so the subtype checks
                    // below agree with the view type: subtype 3 gives 10, subtype 2 gives 9 and
                    // any other subtype gives 8. Each branch touches only widgets that its layout
                    // has. Without a tournament name the header falls back to the partido_amistoso
                    // string.
                    if (StringUtils.isNotEmpty(item.getTournamentName())) {
                        holder.nombreTorProximoPartido.setText(item.getTournamentName());
                    } else {
                        holder.nombreTorProximoPartido.setText(activity.getString(R.string.partido_amistoso));
                    }

                    if (item.getSubtype() == 3) {

                        holder.imgDeporteProximo.setImageResource(StringUtils.getSportIcon(item.getSportId()));

                        if (StringUtils.isNotEmpty(item.getEventName())) {
                            holder.nombreProximoEvento.setText(item.getEventName());
                        } else {
                            holder.nombreProximoEvento.setText("");
                        }

                    } else {

                        // Team names that are not yet known show the pendiente string. Missing
                        // crests are cleared, so a recycled row does not keep old ones.
                        if (StringUtils.isNotEmpty(item.getTeam1Name())) {
                            holder.nombreEq1Proximo.setText(item.getTeam1Name());
                        } else {
                            holder.nombreEq1Proximo.setText(activity.getString(R.string.pendiente));
                        }

                        if (StringUtils.isNotEmpty(item.getTeam2Name())) {
                            holder.nombreEq2Proximo.setText(item.getTeam2Name());
                        } else {
                            holder.nombreEq2Proximo.setText(activity.getString(R.string.pendiente));
                        }

                        if (StringUtils.isNotEmpty(item.getImage1Url())) {
                            Glide.with(holder.imgEq1Proximo).load(item.getImage1Url()).into(holder.imgEq1Proximo);
                        } else {
                            holder.imgEq1Proximo.setImageDrawable(null);
                        }

                        if (StringUtils.isNotEmpty(item.getImage2Url())) {
                            Glide.with(holder.imgEq2Proximo).load(item.getImage2Url()).into(holder.imgEq2Proximo);
                        } else {
                            holder.imgEq2Proximo.setImageDrawable(null);
                        }
                    }

                    // Date, time and venue are joined when present. A date adds its formatted form
                    // plus a space, the time is appended, and a venue follows " | ". Time 18:00
                    // and venue "Field 3" with no date give "18:00 | Field 3". A venue alone gives
                    // just the venue, and a date alone keeps its trailing space.
                    String fecha = "";
                    if (StringUtils.isNotEmpty(item.getDate())) {
                        fecha = StringUtils.formatDate(activity, item.getDate()) + " ";
                    }

                    if (StringUtils.isNotEmpty(item.getTime())) {
                        fecha += item.getTime();
                    }

                    if (StringUtils.isNotEmpty(fecha) && StringUtils.isNotEmpty(item.getVenue())) {
                        fecha += " | " + item.getVenue();
                    } else if (StringUtils.isNotEmpty(item.getVenue())) {
                        fecha = item.getVenue();
                    }

                    // An empty result still writes "", so a recycled row loses the previous item's
                    // details.
                    if (StringUtils.isNotEmpty(fecha)) {
                        holder.datosProximoPartido.setText(fecha);
                    } else {
                        holder.datosProximoPartido.setText("");
                    }

                    // The button assumes the host activity is Principal and moves its pager to
                    // index 2. Any exception, such as a failed cast under another host, is caught
                    // and ignored, and the tap then does nothing.
                    holder.btVerTodos.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                ((Principal)activity).getViewPager().setCurrentItem(2);
                            } catch (Exception ex) {

                            }

                        }
                    });
                    // With a pending count of 4, the label reads the ver_todos_may string followed
                    // by " (4)".
                    holder.txtBtVerTodos.setText(activity.getString(R.string.ver_todos_may) + " (" +item.getPendingMatchCount() + ")");

                    // Only subtype 2 rows, which are view type 9, get the attendance controls.
                    // States 1, 3 and 2 each fill one icon, and any other state shows all three
                    // outlined.
                    if (item.getSubtype() == 2) {
                        // State 1 gives the btAsistire label the verde_bellarel colour, and state
                        // 3 gives the btNoIre label rojo_google. State 2 fills the btNoLoSe icon
                        // but keeps its label gris_claro. Each branch sets all three icons and
                        // labels, so a recycled row loses its earlier colours.
                        if (item.getAttendanceState() == 1) {
                            holder.imagenAsistire.setImageResource(R.drawable.ic_asistire_24_filled);
                            holder.textAsistire.setTextColor(activity.getResources().getColor(R.color.verde_bellarel));
                            holder.imagenNoIre.setImageResource(R.drawable.ic_novoy_24_outline);
                            holder.textNoIre.setTextColor(activity.getResources().getColor(R.color.gris_claro));
                            holder.imagenNoLoSe.setImageResource(R.drawable.ic_quiza_24_outline);
                            holder.textNoLoSe.setTextColor(activity.getResources().getColor(R.color.gris_claro));
                        } else if (item.getAttendanceState() == 3) {
                            holder.imagenAsistire.setImageResource(R.drawable.ic_asistire_24_outline);
                            holder.textAsistire.setTextColor(activity.getResources().getColor(R.color.gris_claro));
                            holder.imagenNoIre.setImageResource(R.drawable.ic_novoy_24_filled);
                            holder.textNoIre.setTextColor(activity.getResources().getColor(R.color.rojo_google));
                            holder.imagenNoLoSe.setImageResource(R.drawable.ic_quiza_24_outline);
                            holder.textNoLoSe.setTextColor(activity.getResources().getColor(R.color.gris_claro));
                        } else if (item.getAttendanceState() == 2) {
                            holder.imagenAsistire.setImageResource(R.drawable.ic_asistire_24_outline);
                            holder.textAsistire.setTextColor(activity.getResources().getColor(R.color.gris_claro));
                            holder.imagenNoIre.setImageResource(R.drawable.ic_novoy_24_outline);
                            holder.textNoIre.setTextColor(activity.getResources().getColor(R.color.gris_claro));
                            holder.imagenNoLoSe.setImageResource(R.drawable.ic_quiza_24_filled);
                            holder.textNoLoSe.setTextColor(activity.getResources().getColor(R.color.gris_claro));
                        } else {
                            holder.imagenAsistire.setImageResource(R.drawable.ic_asistire_24_outline);
                            holder.textAsistire.setTextColor(activity.getResources().getColor(R.color.gris_claro));
                            holder.imagenNoIre.setImageResource(R.drawable.ic_novoy_24_outline);
                            holder.textNoIre.setTextColor(activity.getResources().getColor(R.color.gris_claro));
                            holder.imagenNoLoSe.setImageResource(R.drawable.ic_quiza_24_outline);
                            holder.textNoLoSe.setTextColor(activity.getResources().getColor(R.color.gris_claro));
                        }

                        // Non-zero counters are joined with a middle dot, and zero counters are
                        // left out. Attending 4, maybe 0 and not going 2 give "4 " plus asistiran,
                        // a dot, then "2 " plus no_van. When all three counters are zero, the
                        // label falls back to the ver_convocatoria string.
                        String textParticipantes = "";

                        if (item.getAttendingCount() != 0) {
                            textParticipantes = item.getAttendingCount() + " " + activity.getResources().getString(R.string.asistiran);
                        }

                        if (item.getMaybeCount() != 0) {
                            if (StringUtils.isNotEmpty(textParticipantes))
                                textParticipantes += "·" + item.getMaybeCount() + " " + activity.getResources().getString(R.string.tal_vez_asistan);
                            else
                                textParticipantes = "" + item.getMaybeCount() + " " + activity.getResources().getString(R.string.tal_vez_asistan);
                        }

                        if (item.getNotGoingCount() != 0) {
                            if (StringUtils.isNotEmpty(textParticipantes))
                                textParticipantes += "·" + item.getNotGoingCount() + " " + activity.getResources().getString(R.string.no_van);
                            else
                                textParticipantes = "" + item.getNotGoingCount() + " " + activity.getResources().getString(R.string.no_van);
                        }

                        if (!StringUtils.isNotEmpty(textParticipantes)){
                            textParticipantes = activity.getResources().getString(R.string.ver_convocatoria);
                        }

                        holder.textParticipantes.setText(textParticipantes);

                        if (StringUtils.isNotEmpty(textParticipantes)) {

                        }
                        // Each choice starts a SetConvocatoriaTask for position i with state 1, 2
                        // or 3. The task updates the counters and icons at once and reverts them
                        // if the request fails. Tapping the current state again resends it, and
                        // the counters net to zero.
                        holder.btAsistire.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                new SetConvocatoriaTask(i, 1).execute(
                                        new String[]{""+item.getId()});
                            }
                        });

                        holder.btNoLoSe.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                new SetConvocatoriaTask(i, 2).execute(
                                        new String[]{""+item.getId()});
                            }
                        });

                        holder.btNoIre.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                new SetConvocatoriaTask(i, 3).execute(
                                        new String[]{""+item.getId()});
                            }
                        });

                        // The participants area opens ConvocatoriaActivity with the item id under
                        // the key partido_id.
                        holder.btParticipantes.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, ConvocatoriaActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("partido_id", item.getId());
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            }
                        });
                    } else {

                        // View types 8 and 10 land here, with comment and like totals and share,
                        // comment and like buttons. View type 9 takes the attendance branch, so
                        // its copies of these widgets are not bound.
                        if ("0".equals(item.getCommentCount())) {
                            holder.btNumComentariosProximo.setVisibility(View.GONE);
                        } else {
                            holder.btNumComentariosProximo.setVisibility(View.VISIBLE);
                            holder.numComentariosProximo.setText(""+item.getCommentCount());
                        }

                        // Upcoming match rows use model type 2 for the like list and for LikeTask,
                        // and wall type 6 for comments, the same as finished match rows.
                        holder.btNumMegustaPartidoProximo.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("modelo_id", item.getId());
                                bundle.putInt("modelo_tipo", 2);
                                bundle.putInt("etiqueta_tipo", 1);
                                Intent intent = new Intent(activity, MeGustaDetalle.class);
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            }
                        });

                        if (item.getLikeCount() == 0) {
                            holder.btNumMegustaPartidoProximo.setVisibility(View.GONE);
                        } else {
                            holder.btNumMegustaPartidoProximo.setVisibility(View.VISIBLE);
                            holder.numMegustaPartidoProximo.setText(""+item.getLikeCount());
                        }

                        holder.botonCompartirPartidoProximo.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                share(item);
                            }
                        });

                        holder.botonComentarPartidoProximo.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, Comentarios.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("muro_id", item.getWallId());
                                bundle.putInt("tipo_muro_id", 6);
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            }
                        });

                        holder.btNumComentariosProximo.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, Comentarios.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("muro_id", item.getWallId());
                                bundle.putInt("tipo_muro_id", 6);
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            }

                        });

                        holder.botonMegustaPartidoProximo.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!AppBellarel.getInstance().isGuest()) {
                                    new LikeTask(i).execute(new String[]{""+ item.getId(), ""+2});
                                    if (!AppLog.debug) {
                                        Analytics.trackEvent("UX", "megusta-partido", "");
                                    }
                                } else {
                                    StringUtils.showLoginRequired(activity);
                                }
                            }
                        });

                        if (item.getLiked() == 1) {
                            holder.imgBtMegustaPartidoProximo.setImageResource(R.drawable.ic_like_red_18dp);
                        } else {
                            holder.imgBtMegustaPartidoProximo.setImageResource(R.drawable.ic_like_grey_18dp);
                        }
                    }

                    break;
                case 7:
                    // For view type 7 the item title fills the advertiser name, and the two image
                    // URLs fill the header and background images. Each image is cleared when its
                    // URL is empty, so recycled rows do not show another item's images.
                    holder.nombreAnunciante.setText(item.getTitle());

                    if (StringUtils.isNotEmpty(item.getImage1Url())) {
                        Glide.with(holder.imagenCabeceraPublicidad).load(item.getImage1Url()).into(holder.imagenCabeceraPublicidad);
                    } else {
                        holder.imagenCabeceraPublicidad.setImageDrawable(null);
                    }
                    if (StringUtils.isNotEmpty(item.getImage2Url())) {
                        Glide.with(holder.fondoPublicidad).load(item.getImage2Url()).into(holder.fondoPublicidad);
                    } else {
                        holder.fondoPublicidad.setImageDrawable(null);
                    }

                    // Removing the listener when there is no URL matters for recycled rows, which
                    // would otherwise open the previous item's link. A click logs an analytics
                    // event, unless AppLog.debug is set, and then opens the URL with ACTION_VIEW.
                    if (StringUtils.isNotEmpty(item.getUrl())) {
                        holder.publicidad.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!AppLog.debug) {
                                    Analytics.trackEvent("ad-timeline", "info", item.getTitle() + "-" + item.getId(), 1000L);
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
                                activity.startActivity(intent);
                            }
                        });
                    } else {
                        holder.publicidad.setOnClickListener(null);
                    }

                    if (StringUtils.isNotEmpty(item.getDescription())) {
                        holder.textoPublicidad.setVisibility(View.VISIBLE);
                        holder.textoPublicidad.setText(item.getDescription());
                    } else {
                        holder.textoPublicidad.setVisibility(View.GONE);
                    }
                    // The view event is logged on every bind, so scrolling the same row out and
                    // back in logs it again.
                    if (!AppLog.debug) {
                        Analytics.trackEvent("ad-timeline", "view", item.getTitle() + "-" + item.getId(), 1L);
                    }
                    break;
                case 11:
                    // Removes index 0, which relies on the help item (activity type 0, view type
                    // 11) being the first entry of feedItems. The shortened list is then stored so
                    // the help row does not come back from the local copy, and the flag turns it
                    // off for later loads.
                    holder.cerrarAyuda.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            feedItems.remove(0);
                            ActividadItem[] array = feedItems.toArray(new ActividadItem[feedItems.size()]);
                            AppDatabase ad = AppDatabase.getInstance(activity);
                            ad.saveActivities(array);
                            notifyDataSetChanged();
                            AppBellarel.getInstance().setAyudaInicial(false);
                        }
                    });

                    // The two help shortcuts open BuscadorActivity and Jugar. The create shortcut
                    // may already be hidden by the configuration read at inflation.
                    holder.ayudaTorneo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, BuscadorActivity.class);
                            activity.startActivity(intent);
                        }
                    });

                    holder.ayudaCrear.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, Jugar.class);
                            activity.startActivity(intent);
                        }
                    });
                    break;
            }
        }

        // The same view is returned whether it was new or recycled, and whether or not it was
        // bound.
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {

        // Positions at or past the end of feedItems report type 0 without touching the list, so this
        // is called safely for any extra trailing row.
        if (position >= feedItems.size()) {
            return 0;
        }
        // Type 3 gives view type 3 for subtype 2, 4 for subtype 1, 5 for subtype 3 and 2
        // otherwise. Type 13 gives 9 for subtype 2, 10 for subtype 3 and 8 otherwise. Types 8, 12,
        // 15, 0 and 14 give 6, 7, 13, 11 and 12. Any other item type gets -1.
        switch (feedItems.get(position).getType()) {
            case 3:
                if (feedItems.get(position).getSubtype() == 2)
                    return 3;
                else if (feedItems.get(position).getSubtype() == 1)
                    return 4;
                else if (feedItems.get(position).getSubtype() == 3)
                    return 5;
                else
                    return 2;
            case 8:
                return 6;
            case 13:
                if (feedItems.get(position).getSubtype() == 2)
                    return 9;
                else if (feedItems.get(position).getSubtype() == 3)
                    return 10;
                else
                    return 8;
            case 12:
                return 7;
            case 15:
                return 13;
            case 0:
                return 11;
            case 14:
                return 12;
        }
        return -1;
    }

    /**
     * Appends to feedItems, the list handed to the constructor, so callers that still hold that list
     * see these items as well.
     */
    public void addItems(ArrayList<ActividadItem> itemsMas) {
        // Appending does not shift earlier items, so positions already held by running LikeTask or
        // SetConvocatoriaTask instances still point at the same items.
        feedItems.addAll(itemsMas);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy. A caller that changes it has to trigger
     * notifyDataSetChanged itself, and copyItems gives a separate list.
     */
    public ArrayList<ActividadItem> getItems() {
        return feedItems;
    }

    /**
     * Guests get the login prompt, and a null item does nothing. Otherwise the message parts are
     * stored in the share fields, and a dialog lists the activities returned for a plain-text
     * ACTION_SEND intent.
     */
    public void share (ActividadItem item) {
        HashMap<Integer, String> typeSource   = new HashMap<>();
        typeSource.put(3, "Match");
        typeSource.put(13, "Match");
        typeSource.put(8, "News");
        typeSource.put(14, "Album");
        typeSource.put(15, "Video");

        if (!AppBellarel.getInstance().isGuest()) {
            if (item != null) {
                switch (item.getType()) {
                    case 3:
                    case 13:
                        // For item types 3 and 13 with an event name, the header joins the event
                        // and tournament names. Event "Round 2", tournament "Spring Cup" and teams
                        // A and B with results 3 and 1 give the header "Round 2 - Spring Cup\n "
                        // and the text "A 3 - B 1". Subtype 3 replaces the score with the
                        // mira_info and de_la_competicion strings around the two names.
                        if (item.getEventName() != null) {
                            shareHeader = item.getEventName() + " - " + item.getTournamentName() + "\n ";
                            shareText = "";
                            if (item.getSubtype() != 3) {
                                shareText = item.getTeam1Name() + " " + item.getResult1() + " - " + item.getTeam2Name() + " " + item.getResult2();
                            } else {
                                shareText = activity.getString(R.string.mira_info) + " " + item.getEventName();
                                shareText += " " + activity.getString(R.string.de_la_competicion) + " " + item.getTournamentName();
                            }
                        } else {
                            // Without an event name, the header is partido_de plus the sport name,
                            // and the text is the score line.
                            shareHeader = activity.getString(R.string.partido_de) + " " + StringUtils.getSportName(activity, item.getSportId()) + "\n ";
                            shareText = item.getTeam1Name() + " " + item.getResult1() + " - " + item.getTeam2Name() + " " + item.getResult2();
                        }

                        // The item's own URL is preferred. Otherwise the link comes from the
                        // application object's getUrl.
                        if (StringUtils.isNotEmpty(item.getUrl())) {
                            shareLink = item.getUrl();
                        } else {
                            shareLink = AppBellarel.getInstance().getUrl((byte) 0);
                        }
                        break;
                    case 8:
                    case 14:
                    case 15:
                        // Item types 8, 14 and 15 fill the texto_compartir_noticia template with
                        // the title. A positive photo count is added in brackets, with 1 using
                        // fotografia and 3 using fotografias. The text ends with " - ", the item
                        // URL becomes the link and the header is empty.
                        shareText = activity.getString(R.string.texto_compartir_noticia, item.getTitle());
                        if (item.getPhotoCount() > 0) {
                            if (item.getPhotoCount() == 1) {
                                shareText += " (" + item.getPhotoCount() + " " + activity.getString(R.string.fotografia) + ")";
                            } else {
                                shareText += " (" + item.getPhotoCount() + " " + activity.getString(R.string.fotografias) + ")";
                            }
                        }
                        shareText += " - ";
                        shareLink = item.getUrl();
                        shareHeader = "";
                        break;
                }

                // This intent is only used to query the possible targets. The intent that is
                // actually sent is built for the chosen target in the click listener.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                PackageManager pm = activity.getPackageManager();
                final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

                // A cancellable dialog without a title holds the target list, and it is dismissed
                // after a target has been started.
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_compartir);
                dialog.setCancelable(true);

                ListView listView = (ListView) dialog.findViewById(R.id.listado);

                // The adapter gets the ResolveInfo list as an Object array. The click listener
                // reads the items back by position and casts them to ResolveInfo.
                final ShareTargetsAdapter shareAdapter = new ShareTargetsAdapter(activity, R.layout.row_compartir, resolveInfos.toArray());

                listView.setAdapter(shareAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                        if (!AppLog.debug) {
                            // The app label is used only for analytics. Any error while loading it
                            // is swallowed, so the share still goes ahead.
                            try {
                                Analytics.trackShare(resolveInfos.get(which).activityInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString(), "Share", "actividades-timeline");
                            } catch (Exception ex) {

                            }
                        }
                        ResolveInfo info = (ResolveInfo) shareAdapter.getItem(which);
                        // The message is header, text, one space and link. For the match example
                        // above it becomes "Round 2 - Spring Cup\n A 3 - B 1 " followed by the
                        // link.
                        String textoCompartir = shareHeader + shareText;

                        textoCompartir = textoCompartir + " " + shareLink;

                        Intent share = new Intent(Intent.ACTION_SEND);
                        // Naming the package and class makes the intent explicit, so the chosen
                        // app opens directly without a second chooser.
                        share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        share.putExtra(Intent.EXTRA_TEXT, textoCompartir);
                        share.setType("text/plain");

                        activity.startActivity(share);

                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        } else {
            StringUtils.showLoginRequired(activity);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must be greater than the largest view type that getItemViewType returns, which is 13, so
        // the list keeps separate recycled-view pools for types 0 to 13.
        return 14;
    }

    /**
     * Caches the widgets of one inflated row. Only the fields looked up for the row's view type
     * are set and the rest stay null, so a binding branch may touch only the fields of its own
     * type.
     */
    private static class RowHolder {
        LinearLayout ayudaCrear;
        FrameLayout btVerTodos;
        FrameLayout cerrarAyuda;
        ImageView fondoDeporte;
        ImageView fondoEvento;

        ImageView fondoPublicidad;
        ImageView imagenAsistire;
        ImageView imagenCabecera;
        ImageView imagenCabeceraEvento;
        ImageView imagenCabeceraPublicidad;
        ImageView imagenCapitan1;
        ImageView imagenCapitan2;
        ImageView imagenNoIre;
        ImageView imagenNoLoSe;
        ImageView imagenNoticia;
        ImageView imgBtMegustaEvento;
        ImageView imgBtMegustaNoticia;
        ImageView imgBtMegustaPartido;
        ImageView imgBtMegustaPartidoProximo;
        ImageView imgDeporteProximo;
        ImageView imgEq1Proximo;
        ImageView imgEq2Proximo;

        LinearLayout ayudaTorneo;
        LinearLayout bloqueProximoEvento;
        LinearLayout bloqueProximoPartido;
        LinearLayout botonCompartir;
        LinearLayout botonCompartirEvento;
        LinearLayout botonCompartirNoticia;
        LinearLayout botonCompartirPartidoProximo;
        LinearLayout botonComentar;
        LinearLayout botonComentarEvento;
        LinearLayout botonComentarNoticia;
        LinearLayout botonComentarPartidoProximo;
        LinearLayout botonMegustaEvento;
        LinearLayout botonMegustaNoticia;
        LinearLayout botonMegustaPartido;
        LinearLayout botonMegustaPartidoProximo;
        LinearLayout btAsistire;
        LinearLayout btNoIre;
        LinearLayout btNoLoSe;
        LinearLayout btNumComentarios;
        LinearLayout btNumComentariosEvento;
        LinearLayout btNumComentariosNoticia;
        LinearLayout btNumComentariosProximo;
        LinearLayout btNumImagenesNoticia;
        LinearLayout btNumMegustaEvento;
        LinearLayout btNumMegustaNoticia;
        LinearLayout btNumMegustaPartido;
        LinearLayout btNumMegustaPartidoProximo;
        LinearLayout publicidad;
        TextView datosProximoPartido;
        LinearLayout bloqueProximoPartidoConvocatoria;
        TextView textAsistire;
        RelativeLayout bloqueProximoPartidoSocial;
        RelativeLayout btParticipantes;
        TextView horaMensaje;
        TextView jornada;
        TextView jugador1;
        TextView jugador1Evento;
        TextView jugador2;
        TextView jugador2Evento;
        TextView jugadorY;
        TextView jugadorYEvento;
        TextView nombreAnunciante;
        TextView nombreCapitan1;
        TextView nombreCapitan2;
        TextView nombreDeporte;
        TextView nombreDeporteEvento;
        TextView nombreEq1Proximo;
        TextView nombreEq2Proximo;
        TextView nombreEvento;
        TextView nombreProximoEvento;
        TextView nombreTor;
        TextView nombreTorEvento;
        TextView nombreTorProximoPartido;
        TextView nombreTorneo;
        TextView numComentarios;
        TextView numComentariosEvento;
        TextView numComentariosNoticia;
        TextView numComentariosProximo;
        TextView numImagenesNoticia;
        TextView numImagenesAlbum;
        TextView numMegustaEvento;
        TextView numMegustaNoticia;
        TextView numMegustaPartido;
        TextView numMegustaPartidoProximo;
        TextView resultado1;
        TextView resultado2;
        TextView textoMensaje;
        TextView textoPublicidad;
        TextView titulo;
        TextView fechaPartido;
        TextView fechaEvento;
        TextView tipoPuntuacion1;
        TextView tipoPuntuacion2;
        TextView textNoIre;
        TextView textNoLoSe;
        TextView textParticipantes;
        TextView txtBtVerTodos;
    }

    /**
     * Sends a like for one item and keeps the item's local liked flag and count in step. The
     * position is fixed when the task is created, so the task changes whatever item sits at that
     * index in feedItems when its hooks run.
     */
    private class LikeTask extends BackgroundTask<String, Void, ApiResponse> {

        /**
         * Created for each task instance, so parameters added for one tap are not carried into
         * another.
         */
        private final ApiRequest request = new ApiRequest("usersetiquetas/crear_useretiqueta");
        int position;

        public LikeTask (int position) {
            this.position = position;
        }

        @Override
        protected ApiResponse doInBackground(String... params) {
            // Any exception while sending or parsing leaves the result null, which onPostExecute
            // treats as a failure. params[0] and params[1] are the item id and the model type as
            // strings, supplied by the row's click handler, and the label type is fixed at 1.
            ApiResponse estado = null;
            try {
                request.addParam("modelo_id", params[0]);
                request.addParam("modelo_tipo", params[1]);
                request.addParam("etiqueta_tipo", 1);
                String result = request.send();

                estado = ServiceParser.parseGenericResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return estado;
        }

        // Toggles the like locally before the request completes
        @Override
        protected void onPreExecute() {
            // With liked 0 and a count of 4, the item becomes liked 1 with a count of 5. With
            // liked 1 and a count of 5, it returns to 0 and 4. Any liked value other than 0 is
            // treated as liked and decremented.
            if (feedItems.get(position).getLiked() == 0) {
                feedItems.get(position).setLikeCount(feedItems.get(position).getLikeCount() + 1);
                feedItems.get(position).setLiked(1);
            } else {
                feedItems.get(position).setLikeCount(feedItems.get(position).getLikeCount() - 1);
                feedItems.get(position).setLiked(0);
            }

            refresh();
        }

        @Override
        protected void onPostExecute(ApiResponse estado) {
            // A like that failed or was refused is toggled back.
            if (estado == null || !estado.isSuccess()) {
                onPreExecute();
            }
        }
    }

    /**
     * Posts an attendance choice for a match item. The item's state and counters are changed
     * before the request and restored if it fails.
     */
    private class SetConvocatoriaTask extends BackgroundTask<String, Void, ApiResponse> {

        private final ApiRequest request = new ApiRequest("juegos/asignar_estado_convocatoria");
        int position;
        int estado;
        /**
         * The state seen just before this task's change. It is recorded in onPreExecute and used
         * to undo the change.
         */
        int previousState;

        public SetConvocatoriaTask (int position, int estado) {
            this.position = position;
            this.estado = estado;
        }

        @Override
        protected ApiResponse doInBackground(String... params) {
            ApiResponse estado = null;
            try {
                request.addParam("partido_id", params[0]);
                request.addParam("convocatoria_estado", this.estado);
                // Unlike LikeTask's plain send(), this request passes 5 to send. The parsed
                // response, or null after any exception, goes to onPostExecute.
                String result = request.send(5);

                estado = ServiceParser.parseGenericResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return estado;
        }

        @Override
        protected void onPreExecute() {
            // Moving from state 1 to 3, attendingCount drops by one and notGoingCount rises by one
            // before the new state is saved and the rows are redrawn.
            previousState = feedItems.get(position).getAttendanceState();
            adjustCounters(previousState, estado, position);
            feedItems.get(position).setAttendanceState(estado);
            refresh();
        }

        @Override
        protected void onPostExecute(ApiResponse estado) {
            // The undo runs only if the item still shows this task's state. If a later tap changed
            // the state in the meantime, reverting would overwrite the newer choice and its
            // counters.
            if ((estado == null || !estado.isSuccess()) && feedItems.get(position).getAttendanceState() == this.estado) {
                adjustCounters(this.estado, previousState, position);
                feedItems.get(position).setAttendanceState(previousState);
                refresh();
            }
        }
    }

    /**
     * A new list holding the same item objects. Adding or removing entries in it does not affect
     * feedItems, but changing an item's fields does.
     */
    public ArrayList<ActividadItem> copyItems() {
        return new ArrayList<ActividadItem>(feedItems);
    }
}
