/*
 * Shows one tournament match and lets the user act on it. onCreate reads the match id and an
 * optional attendance state from the arguments. onCreateView binds the views and starts
 * LoadMatchTask, which fetches the match from the "juegos" endpoint. Its onPostExecute stores the
 * result in partido and fills the header, place, date, likes, referee, partial scores, ads, teams
 * and attendance block. It then shows the final score or starts ProbabilidadesTask for a
 * prediction. The like and attendance tasks change partido and the views before their request is
 * sent, and reverse those changes when it fails. onClick, the tasks and the result callback all
 * share the partido field.
 */
package app.tournament;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.adapters.AnunciosAdapter;
import app.adapters.ShareTargetsAdapter;
import app.api.ServiceParser;
import analytics.Analytics;
import com.bumptech.glide.Glide;
import model.Jugador;
import model.Match;
import model.Parcial;
import model.ApiResponse;
import model.Probabilidades;
import request.ApiRequest;
import task.BackgroundTask;
import util.AppLog;
import util.StringUtils;

import com.bellarel.app.AppBellarel;
import com.bellarel.app.BuscarLocalizacion;
import com.bellarel.app.ConvocatoriaActivity;
import com.bellarel.app.MeGustaDetalle;
import com.bellarel.app.PerfilJugador;
import com.bellarel.app.R;
import com.bellarel.app.TorneoEquiposDetalle;
import com.bellarel.app.Torneos;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One onClick handles every view registered with this; it tells them apart by comparing view
 * references. The attendance buttons and the participants row get their own anonymous listeners
 * once a match with an active call-up has loaded.
 */
public class MatchFragment extends Fragment implements View.OnClickListener {
    /**
     * Sport id copied from the loaded match; it selects the background image and the fallback
     * action bar title.
     */
    private int idDeporte;
    /**
     * Match id from the "id_partido" argument; it stays 0 when the argument is missing.
     * LoadMatchTask sends it as juego_id and ProbabilidadesTask copies it as a string.
     */
    private int idPartido;
    /**
     * Captured once in onCreate and used afterwards for intents, resources, the package manager
     * and the cast to AppCompatActivity.
     */
    private Activity actividad;
    private View rootView;
    private TextView parciales;
    private ImageView fondoDeporte;
    private LinearLayout contenedorDonde;
    private RelativeLayout btParticipantes;

    /**
     * Equipo 1
     */
    private LinearLayout cabeceraEquipo1;
    private LinearLayout bloqueResultado1;
    private ImageView imagenYo;
    private TextView nombreCapitan1;
    private RelativeLayout bloqueNivelCap1;
    private TextView numeroNivelCap1;

    /**
     * Equipo 2
     */
    private RelativeLayout cabeceraEquipo2;
    private LinearLayout bloqueResultado2;
    private ImageView imagenVisitante;
    private TextView nombreCapitan2;
    private RelativeLayout bloqueNivelCap2;
    private TextView numeroNivelCap2;

    /**
     * Torneo
     */
    private LinearLayout cabeceraTorneo;
    private TextView nombreTorneo;

    private TextView lugar;
    private TextView fecha;
    private TextView hora;
    private LinearLayout botonCompartir;
    /**
     * Bitmap of the share block rendered on each share tap; a later tap replaces it.
     */
    private Bitmap imagenCompartir;
    /**
     * Share text built in the share branch of onClick and read later by the popup's item listener.
     * It stays empty when the match title is null.
     */
    private String textoCompartir;
    private LinearLayout botonMegusta;
    private LinearLayout btNumMegusta;
    private TextView numMegusta;
    private ImageView imagenMegusta;

    private LinearLayout bloqueParciales;

    /**
     * Null until LoadMatchTask succeeds and replaced on each reload. The like and attendance tasks
     * change its counts and flags in place, so the views always read from this object.
     */
    private Match partido;
    private LinearLayout bloquePronostico;
    private RelativeLayout loadingPronostico;
    private TextView victoriaPara;
    private ImageView separadorPronostico;
    private TextView porcentajePronostico;
    private TextView textoPronostico;

    private TextView textoVs;

    private ScrollView scrollView;
    private LinearLayout cargando;

    private LinearLayout bloqueArbitro;
    private TextView nombreArbitro;
    private ImageView imagenArbitro;

    private LinearLayout bloquePublicidad;
    private ListView listadoAnuncios;

    private LinearLayout bloquePublicidadDfp;
    private FrameLayout adPlaceholder;

    private LinearLayout bloqueConvocatoria;
    private TextView textoParticipantes;
    /**
     * Attendance state requested through the arguments, where 0 means none. It is sent after the
     * first load that shows the call-up block and then cleared.
     */
    private int estadoConvocatoria;

    private LinearLayout btAsistire;
    private LinearLayout btNoLoSe;
    private LinearLayout btNoIre;
    private ImageView imagenAsistire;
    private TextView textoAsistire;
    private ImageView imagenNoLoSe;
    private TextView textoNoLoSe;
    private ImageView imagenNoIre;
    private TextView textoNoIre;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, getArguments returns null and containsKey throws. The catch swallows
        // that, so idPartido and estadoConvocatoria keep their default of 0.
        try {
            Bundle datos = getArguments();
            if (datos.containsKey("id_partido")) {
                idPartido = datos.getInt("id_partido");
            }
            if (datos.containsKey("id_partido")) {
                idPartido = datos.getInt("id_partido");
            }
            if (datos.containsKey("asignar_estado_convocatoria")) {
                estadoConvocatoria = datos.getInt("asignar_estado_convocatoria");
            }
        } catch (Exception e) {

        }
        // This reference is kept for the fragment's lifetime; every later handler uses it rather
        // than calling getActivity again.
        actividad = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, because the fragment's container adds the
        // returned view itself.
        rootView = inflater.inflate(R.layout.fragment_partido_torneo, container, false);
        cargando = (LinearLayout) rootView.findViewById(R.id.cargando);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
        textoVs = (TextView) rootView.findViewById(R.id.vs);

        bloqueArbitro = (LinearLayout) rootView.findViewById(R.id.bloque_arbitro);
        nombreArbitro = (TextView) rootView.findViewById(R.id.arbitro_nombre);
        imagenArbitro = (ImageView) rootView.findViewById(R.id.img_arbitro);
        contenedorDonde = (LinearLayout) rootView.findViewById(R.id.contenedor_donde);
        // The share, like and like-count controls all route through this class's onClick.
        botonCompartir = (LinearLayout) rootView.findViewById(R.id.boton_compartir);
        botonCompartir.setOnClickListener(this);
        botonMegusta = (LinearLayout) rootView.findViewById(R.id.boton_megusta_partido);
        botonMegusta.setOnClickListener(this);
        imagenMegusta = (ImageView) rootView.findViewById(R.id.img_bt_megusta_partido);
        btNumMegusta = (LinearLayout) rootView.findViewById(R.id.bt_num_megusta_partido);
        btNumMegusta.setOnClickListener(this);
        numMegusta = (TextView) rootView.findViewById(R.id.num_megusta_partido);

        bloqueParciales = (LinearLayout) rootView.findViewById(R.id.bloque_parciales);
        parciales = (TextView) rootView.findViewById(R.id.parciales);
        victoriaPara = (TextView) rootView.findViewById(R.id.victoria_para);
        separadorPronostico = (ImageView) rootView.findViewById(R.id.separador_pronostico);
        porcentajePronostico = (TextView) rootView.findViewById(R.id.tantopronostico);
        textoPronostico = (TextView) rootView.findViewById(R.id.vc);
        bloquePronostico = (LinearLayout) rootView.findViewById(R.id.bloque_pronostico);
        // This spinner stays visible until ProbabilidadesTask returns. LoadMatchTask does not
        // touch it.
        loadingPronostico = (RelativeLayout) rootView.findViewById(R.id.loading_pronostico);


        /**
         * Equipo 1
         */
        cabeceraEquipo1 = (LinearLayout) rootView.findViewById(R.id.cabecera_equipo1);
        bloqueResultado1 = (LinearLayout) rootView.findViewById(R.id.bloque_resultado1);
        /**
         * Equipo 2
         */
        cabeceraEquipo2 = (RelativeLayout) rootView.findViewById(R.id.cabecera_equipo2);
        // The view id is used exactly as it is spelled in the layout.
        bloqueResultado2 = (LinearLayout) rootView.findViewById(R.id.bloque_resultuado2);

        nombreTorneo = (TextView) rootView.findViewById(R.id.nombre_torneo);
        cabeceraTorneo = (LinearLayout) rootView.findViewById(R.id.cabecera_torneo);
        // Tapping the tournament header opens the tournament once partido is set.
        cabeceraTorneo.setOnClickListener(this);
        lugar = (TextView) rootView.findViewById(R.id.lugar);
        fecha = (TextView) rootView.findViewById(R.id.fecha);
        hora = (TextView) rootView.findViewById(R.id.hora);
        imagenVisitante = (ImageView) rootView.findViewById(R.id.visitante_imagen);
        imagenVisitante.setOnClickListener(this);
        imagenYo = (ImageView) rootView.findViewById(R.id.yo_imagen);
        imagenYo.setOnClickListener(this);
        nombreCapitan1 = (TextView) rootView.findViewById(R.id.nombre_capitan1);
        nombreCapitan2 = (TextView) rootView.findViewById(R.id.nombre_capitan2);

        bloqueNivelCap1 = (RelativeLayout) rootView.findViewById(R.id.bloque_nivel_cap1);
        bloqueNivelCap2 = (RelativeLayout) rootView.findViewById(R.id.bloque_nivel_cap2);

        numeroNivelCap1 = (TextView) rootView.findViewById(R.id.numeronivel_cap1);
        numeroNivelCap2 = (TextView) rootView.findViewById(R.id.numeronivel_cap2);

        fondoDeporte = (ImageView) rootView.findViewById(R.id.fondo_deporte);

        bloquePublicidad = (LinearLayout) rootView.findViewById(R.id.bloque_publicidad);
        listadoAnuncios = (ListView) rootView.findViewById(R.id.listado_anuncios);
        bloquePublicidadDfp = (LinearLayout) rootView.findViewById(R.id.bloque_publicidad_dfp);
        adPlaceholder = (FrameLayout) rootView.findViewById(R.id.fl_adplaceholder);

        bloqueConvocatoria = (LinearLayout) rootView.findViewById(R.id.bloque_convocatoria);
        textoParticipantes = (TextView) rootView.findViewById(R.id.text_participantes_convocatoria);
        btAsistire = (LinearLayout) rootView.findViewById(R.id.bt_asistire);
        btNoLoSe = (LinearLayout) rootView.findViewById(R.id.bt_no_lo_se);
        btNoIre = (LinearLayout) rootView.findViewById(R.id.bt_no_ire);
        imagenAsistire = (ImageView) rootView.findViewById(R.id.imagen_asistire);
        textoAsistire = (TextView) rootView.findViewById(R.id.text_asistire);
        imagenNoLoSe = (ImageView) rootView.findViewById(R.id.imagen_no_lo_se);
        textoNoLoSe = (TextView) rootView.findViewById(R.id.text_no_lo_se);
        imagenNoIre = (ImageView) rootView.findViewById(R.id.imagen_no_ire);
        textoNoIre = (TextView) rootView.findViewById(R.id.text_no_ire);
        btParticipantes = (RelativeLayout) rootView.findViewById(R.id.bt_participantes);

        // A load starts each time the view is created. Its onPreExecute hides the scroll view
        // behind the loading block until the result arrives.
        LoadMatchTask consultarPartidoService = new LoadMatchTask();
        consultarPartidoService.execute();

        // The place row and its text both open the map through the same branch of onClick.
        contenedorDonde.setOnClickListener(this);
        lugar.setOnClickListener(this);
        return rootView;
    }


    /**
     * Opens the Torneos screen with the id and name as strings and guarda_torneo set to true.
     * Analytics records the screen only when AppLog.debug is false. Any exception, including one
     * from startActivity, is logged and the screen does not open.
     */
    public void abrirTorneo(String id_torneo, String nombre_torneo) {

        try {
            Intent actividadAbrir = new Intent(actividad, Torneos.class);
            Bundle bundle = new Bundle();
            bundle.putString("idtorneo", id_torneo);
            bundle.putString("torneo_nombre", nombre_torneo);
            bundle.putBoolean("guarda_torneo", true);

            actividadAbrir.putExtras(bundle);
            startActivity(actividadAbrir);
            if (AppLog.debug == false) {
                /**  Registro Estadisticas*/
                Analytics.trackScreen(2, id_torneo);
                Analytics.trackScreen("torneo");
            }
        } catch (Exception e) {
            AppLog.log("error torneos", "lanza torneo");
            e.printStackTrace();
        }
    }

    /**
     * Maps idDeporte to a drawable through StringUtils, so it must run after idDeporte has been
     * set from the loaded match.
     */
    public void actualizarFondoDeporte() {
        fondoDeporte.setImageResource(StringUtils.getSportBackground(idDeporte));
    }

    /**
     * Needs a non-null partido. Each team's label has up to three values, and each one overrides
     * the last: the "pending" string, then the team name if it is not empty, then the name of the
     * matching captain.
     */
    public void actualizarEquipos() {

        ArrayList<Jugador> jugadoresA = partido.getTeamAList();
        ArrayList<Jugador> jugadoresB = partido.getTeamBList();

        nombreCapitan1.setText(R.string.pendiente);
        if (StringUtils.isNotEmpty(partido.getTeam1Name())) {
            nombreCapitan1.setText(partido.getTeam1Name());
        }

        // A non-null level shows the level block. An empty level leaves the block visible but
        // keeps the layout's number. Only the integer part is shown, so "4.75" displays as "4" and
        // "3" displays as "3".
        if (partido.getNivelCapitan1() != null) {
            bloqueNivelCap1.setVisibility(View.VISIBLE);
            if (StringUtils.isNotEmpty(partido.getNivelCapitan1())) {

                String nivel = partido.getNivelCapitan1();

                if (nivel.contains(".")) {
                    String[] numeroNivel = nivel.split("\\.");
                    numeroNivelCap1.setText(numeroNivel[0]);

                } else
                    numeroNivelCap1.setText(nivel);

            }
        }
        // The captain is the first player whose id or user id equals the team 1 id. The flag stops
        // later matches from overwriting the name and image. If no player matches, the team name
        // and the layout's image stay.
        boolean capitanEncontrado = false;
        for (int i = 0; i < jugadoresA.size(); i++) {
            if (capitanEncontrado == false) {
                /**
                 * Capitán del equipo 1: el jugador cuyo id coincide con el del equipo
                 */
                if (partido.getIdEquipo1() == jugadoresA.get(i).getId() || partido.getIdEquipo1() == jugadoresA.get(i).getIdUsuario()) {
                    capitanEncontrado = true;

                    nombreCapitan1.setText(jugadoresA.get(i).getNombre());


                    // Glide loads the player's image asynchronously into the view; the load is
                    // tied to that view's lifecycle.
                    Glide.with(imagenYo)
                            .load(jugadoresA.get(i).getImagen())
                            .into(imagenYo);
                }
            }


        }


        nombreCapitan2.setText(R.string.pendiente);
        if (StringUtils.isNotEmpty(partido.getTeam2Name())) {
            nombreCapitan2.setText(partido.getTeam2Name());
        }

        // Team 2 follows the same rules as team 1: it uses the same level trimming, so "5.0" shows
        // "5", and the captain is the first player whose id matches.
        if (partido.getNivelCapitan2() != null) {
            bloqueNivelCap2.setVisibility(View.VISIBLE);
            if (StringUtils.isNotEmpty(partido.getNivelCapitan2())) {
                String nivel = partido.getNivelCapitan2();

                if (nivel.contains(".")) {
                    String[] numeroNivel = nivel.split("\\.");
                    numeroNivelCap2.setText(numeroNivel[0]);
                } else
                    numeroNivelCap2.setText(nivel);

            }
        }
        /**
         * Imagen de Capitan 1 Equipo B
         */
        capitanEncontrado = false;

        // The flag is reset above so that the search in team B is independent of the result for
        // team A.
        for (int i = 0; i < jugadoresB.size(); i++) {
            if (capitanEncontrado == false) {
                if (partido.getIdEquipo2() == jugadoresB.get(i).getId() || partido.getIdEquipo2() == jugadoresB.get(i).getIdUsuario()) {
                    capitanEncontrado = true;

                    nombreCapitan2.setText(jugadoresB.get(i).getNombre());

                    Glide.with(imagenVisitante)
                            .load(jugadoresB.get(i).getImagen())
                            .into(imagenVisitante);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The map opens only when a match is loaded, the team 1 id differs from the current user's
        // id, and both coordinates are non-empty. The displayed place text goes along as the
        // address, and editable is false, so the map is only for viewing.
        if (v == lugar || v == contenedorDonde) {
            if (partido != null)
                if (partido.getIdEquipo1() != AppBellarel.getInstance().getCurrentUser().getId() && !partido.getLatitude().equals("") && !partido.getLongitude().equals("")) {
                    AppLog.log("mapa", "ir a mapa");
                    Intent verMapa = new Intent(actividad, BuscarLocalizacion.class);
                    if (partido != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("latitud", partido.getLatitude());
                        bundle.putString("longitud", partido.getLongitude());
                        bundle.putBoolean("editable", false);
                        bundle.putString("direccion", lugar.getText().toString());
                        verMapa.putExtras(bundle);
                    }
                    startActivity(verMapa);
                }
        } else if (v == imagenYo) {
            // An id of 0 means the slot has no participant yet, so nothing opens. Type 2 opens
            // team detail with ide and the tournament id as a string. Type 1 opens the player
            // profile with id. Any other type does nothing.
            if (partido != null)
                if (partido.getIdEquipo1() != 0) {
                    // Tipo de torneo: 2 por equipos, 1 individual
                    if (partido.getTournamentType() == 2) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("ide", partido.getIdEquipo1());
                        bundle.putString("idt", partido.getIdTorneo() + "");
                        Intent intent = new Intent(actividad, TorneoEquiposDetalle.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (partido.getTournamentType() == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", partido.getIdEquipo1());
                        Intent intent = new Intent(actividad, PerfilJugador.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
        } else if (v == imagenVisitante) {
            // The visitor image follows the same rules as the team 1 image, using the team 2 id.
            if (partido != null)
                if (partido.getIdEquipo2() != 0) {
                    if (partido.getTournamentType() == 2) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("ide", partido.getIdEquipo2());
                        bundle.putString("idt", partido.getIdTorneo() + "");
                        Intent intent = new Intent(actividad, TorneoEquiposDetalle.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (partido.getTournamentType() == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", partido.getIdEquipo2());
                        Intent intent = new Intent(actividad, PerfilJugador.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
        } else if (v == cabeceraTorneo && partido != null) {
            // The tournament id is turned into a string because abrirTorneo puts both values into
            // the bundle as strings.
            abrirTorneo(partido.getIdTorneo() + "", partido.getTournamentName());
        } else if (v == botonCompartir) {
            // Guests get the login prompt instead of the share flow.
            if (AppBellarel.getInstance().isGuest()) {
                StringUtils.showLoginRequired(actividad);
            } else {

                try {


                    // The view is looked up in the activity, not in this fragment's root, and
                    // drawn at its current size into an ARGB_8888 bitmap. If the width or height
                    // is 0, createBitmap throws, the outer catch swallows it, and no popup
                    // appears.
                    View view = actividad.findViewById(R.id.bloque_para_compartir);
                    view = (ViewGroup) view;

                    imagenCompartir = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(imagenCompartir);
                    view.draw(canvas);
                    // The PNG goes to the public Pictures directory under a fixed name, so each
                    // share overwrites the previous file. If the write fails, the file is deleted
                    // so that the item listener attaches no stream.
                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    final File archivo = new File(path, "temp.png");
                    try
                    {

                        FileOutputStream out = new FileOutputStream(archivo);
                        imagenCompartir.compress(Bitmap.CompressFormat.PNG, 80, out);
                        out.flush();
                        out.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        archivo.delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                        archivo.delete();
                    }

                    textoCompartir = "";

                    // The text is built only when the match has a title. State 0 (not played)
                    // gives the title, tournament, teams and optional date and time; any other
                    // state gives the scores. Example: "Final - Copa\nLeones 3 - Tigres 1"
                    // followed by the share URL.
                    if (partido.getTitulo() != null) {
                        if (partido.getStateId() == 0) {
                            AppLog.log("estadopartido", "partido torneo sin acabar");
                            textoCompartir = partido.getTitulo() + " - " + partido.getTournamentName() + "\n";
                            textoCompartir = textoCompartir + partido.getTeam1Name() + " " + getString(R.string.y) + " " + partido.getTeam2Name() + " " + getString(R.string.jugaran);
                            if (StringUtils.isNotEmpty(partido.getDate()))
                                textoCompartir = textoCompartir + " " + getString(R.string.el_dia) + " " + fecha.getText().toString();
                            if (StringUtils.isNotEmpty(partido.getTime()))
                                textoCompartir = textoCompartir + " " + getString(R.string.a_las) + " " + partido.getTime();
                        } else {
                            AppLog.log("estadopartido", "partido torneo acabado");
                            textoCompartir = partido.getTitulo() + " - " + partido.getTournamentName() + "\n";
                            textoCompartir = textoCompartir + partido.getTeam1Name() + " " + partido.getTeam1Score() + " - " + partido.getTeam2Name() + " " + partido.getTeam2Score();
                        }
                        textoCompartir = textoCompartir + " " + partido.getShareUrl();
                    }

                    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    imagenCompartir.compress(Bitmap.CompressFormat.PNG, 80, bytes);
                    // This intent only queries which activities accept an image/png ACTION_SEND.
                    // The item listener builds the intent that is actually sent.
                    final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("image/png");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    final List<ResolveInfo> actividades = actividad.getPackageManager().queryIntentActivities(intent, 0);
                    final Dialog popup = new Dialog(actividad);
                    popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    popup.setContentView(R.layout.popup_compartir);
                    popup.setCancelable(true);

                    ListView listado = (ListView) popup.findViewById(R.id.listado);
                    // The adapter shows the ResolveInfo entries returned by the query, in the
                    // order the package manager gave them.
                    final ShareTargetsAdapter adaptador = new ShareTargetsAdapter(actividad, R.layout.row_compartir, actividades.toArray());
                    listado.setAdapter(adaptador);

                    listado.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {


                            // Analytics receives the chosen app's label when not in debug. Any
                            // failure there is ignored so that the share still proceeds.
                            if (AppLog.debug == false) {
                                try {

                                    Analytics.trackShare(actividades.get(position).activityInfo.applicationInfo.loadLabel(actividad.getPackageManager()).toString(), "Share", "partido-torneo");

                                } catch (Exception e) {

                                }

                            }

                            // Taking the item from the adapter at the same position names the
                            // chosen app as an explicit component, so no system chooser appears.
                            final ResolveInfo info = (ResolveInfo) adaptador.getItem(position);
                            AppLog.log("compartir", "otro");
                            final Intent intent2 = new Intent(android.content.Intent.ACTION_SEND);
                            intent2.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                            // The stream is a content URI that the chosen app may read for the
                            // temp.png written above; a failed write deleted it, and the text is
                            // shared alone.
                            if (archivo.exists())
                                intent2.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(actividad, actividad.getPackageName() + ".fileprovider", archivo));
                            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent2.putExtra(Intent.EXTRA_TEXT, textoCompartir);
                            intent2.setType("image/png");
                            startActivity(intent2);
                            // The popup closes only after the share activity has been started.
                            popup.dismiss();
                        }
                    });

                    popup.show();
                } catch (Exception e) {

                }

            }

        } else if (v == btNumMegusta) {
            // Opens the list of likers with the same model and label types that MeGustaTask sends:
            // 2 and 1.
            Bundle args = new Bundle();
            args.putInt("modelo_id", partido.getId());
            args.putInt("modelo_tipo", 2);
            args.putInt("etiqueta_tipo", 1);
            Intent megusta = new Intent(actividad, MeGustaDetalle.class);
            megusta.putExtras(args);
            actividad.startActivity(megusta);

        } else if (v == botonMegusta && partido != null) {
            // Only logged-in users can toggle the like. The count and icon change at once in the
            // task's onPreExecute.
            if (!AppBellarel.getInstance().isGuest()) {
                MeGustaTask darMegusta = new MeGustaTask();
                darMegusta.execute();
                if (AppLog.debug == false) {
                    Analytics.trackEvent("UX", "megusta-partido", "");
                }
            } else {
                StringUtils.showLoginRequired(actividad);
            }
        }
    }

    /**
     * Each load builds a new task and a new request, so parameters from an earlier load are not
     * carried over.
     */
    private class LoadMatchTask extends BackgroundTask<String, Void, Match> {
        private final ApiRequest solicitud = new ApiRequest("juegos");

        @Override
        protected Match doInBackground(String... view) {
            Match partido = null;

            try {
                // Any exception, whether from the network or the parser, leaves partido null;
                // onPostExecute then only logs an error.
                solicitud.addParam("juego_id", idPartido);
                partido = ServiceParser.parseMatch(solicitud.send());

            } catch (Exception error) {
                error.printStackTrace();
            }

            return partido;
        }

        @Override
        protected void onPostExecute(Match partido) {
            // The loader is hidden and the content shown even when the load failed, so a failed
            // load shows the layout's defaults.
            cargando.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);

            if (partido != null) {
                MatchFragment.this.partido = partido;
                // The loaded match is also stored in the app singleton as the current match.
                AppBellarel.getInstance().setCurrentMatch(MatchFragment.this.partido);

                idDeporte = partido.getSportId();
                actualizarFondoDeporte();

                if (StringUtils.isNotEmpty(partido.getDate()))
                    fecha.setText(StringUtils.formatDate(actividad, partido.getDate()));

                if (StringUtils.isNotEmpty(partido.getTime())) {
                    hora.setText("" + partido.getTime());
                }
                // Coordinates are shown as "lat@lng" and then replaced by the address when there
                // is one. Example: "40.41@-3.70" becomes "Calle Mayor 1" if that address is
                // present.
                if (StringUtils.isNotEmpty(partido.getLatitude()) && StringUtils.isNotEmpty(partido.getLongitude())) {
                    lugar.setText(partido.getLatitude() + "@" + partido.getLongitude());
                }
                if (StringUtils.isNotEmpty(partido.getDireccion()))
                    lugar.setText(partido.getDireccion());
                if (StringUtils.isNotEmpty(partido.getTournamentName())) {
                    nombreTorneo.setText(partido.getTournamentName());
                }
                // The action bar title is the match title, or the sport name when there is no
                // title. This needs the host activity to be an AppCompatActivity.
                if (StringUtils.isNotEmpty(partido.getTitulo())) {
                    ((AppCompatActivity) actividad).getSupportActionBar().setTitle(partido.getTitulo());
                } else
                    ((AppCompatActivity) actividad).getSupportActionBar().setTitle(StringUtils.getSportName(actividad, idDeporte));

                // Only a value of 1 counts as liked; any other value shows the grey icon.
                if (partido.getLiked() == 1)
                    imagenMegusta.setImageResource(R.drawable.ic_like_red_18dp);
                else
                    imagenMegusta.setImageResource(R.drawable.ic_like_grey_18dp);
                // The count button appears only for a positive count, so a match with no likes has
                // no link to the likers list.
                if (partido.getLikeCount() > 0) {
                    btNumMegusta.setVisibility(View.VISIBLE);
                    numMegusta.setText("" + partido.getLikeCount());
                } else
                    btNumMegusta.setVisibility(View.GONE);

                // Convocatoria solo en torneos por equipos, partido sin jugar y con convocatoria activa
                if (MatchFragment.this.partido.getTournamentType() == 2 && MatchFragment.this.partido.getStateId() == 0 && MatchFragment.this.partido.getConvocatoriaActiva() == 1) {
                    // The block is drawn from the loaded status and counts before the buttons are
                    // wired.
                    bloqueConvocatoria.setVisibility(View.VISIBLE);
                    actualizarEstadoConvocatoria();
                    // The buttons send states 1, 2 and 3. A reload sets the listeners again and
                    // replaces the earlier ones.
                    btAsistire.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AsistenciaTask asistenciaTask = new AsistenciaTask(1);
                            asistenciaTask.execute();
                        }
                    });
                    btNoLoSe.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AsistenciaTask asistenciaTask = new AsistenciaTask(2);
                            asistenciaTask.execute();
                        }
                    });
                    btNoIre.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AsistenciaTask asistenciaTask = new AsistenciaTask(3);
                            asistenciaTask.execute();
                        }
                    });
                    btParticipantes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent convocatoria = new Intent(actividad, ConvocatoriaActivity.class);
                            Bundle args = new Bundle();
                            args.putInt("partido_id", MatchFragment.this.partido.getId());
                            convocatoria.putExtras(args);
                            // Request code 1 is the one onActivityResult checks, where result 205
                            // triggers a reload.
                            startActivityForResult(convocatoria, 1);
                        }
                    });
                    // A state passed in the arguments is sent once after the first successful
                    // load and then cleared, so the reload after result 205 does not resend it.
                    // A value of 0 sends nothing.
                    if (estadoConvocatoria != 0) {
                        AsistenciaTask asistenciaTask = new AsistenciaTask(estadoConvocatoria);
                        asistenciaTask.execute();
                        estadoConvocatoria = 0;
                    }
                } else {
                    // Reloads can hide the block again if the match no longer meets the
                    // conditions.
                    bloqueConvocatoria.setVisibility(View.GONE);
                }

                // The referee block is shown only when there is a name; nothing here hides it on a
                // reload.
                if (StringUtils.isNotEmpty(partido.getNombreArbitro())) {
                    bloqueArbitro.setVisibility(View.VISIBLE);
                    nombreArbitro.setText(partido.getNombreArbitro());
                    Glide.with(imagenArbitro)
                            .load(partido.getImagenArbitro())
                            .into(imagenArbitro);
                }

                // The partial scores are joined as "tanto1-tanto2 " with a trailing space.
                // Example: sets 6-4 and 3-6 give "6-4 3-6 ".
                if (partido.getParciales() != null && partido.getParciales().size() > 0) {
                    bloqueParciales.setVisibility(View.VISIBLE);
                    parciales.setText("");
                    for (Parcial parcial : partido.getParciales()) {
                        parciales.setText(parciales.getText() + "" + parcial.getTanto1() + "-" + parcial.getTanto2() + " ");
                    }
                } else
                    bloqueParciales.setVisibility(View.GONE);

                if (partido.getAnuncios() != null && partido.getAnuncios().size() > 0) {
                    bloquePublicidad.setVisibility(View.VISIBLE);
                    // The ad adapter also gets the tournament id. StringUtils.setListHeight is
                    // then applied to the list.
                    final AnunciosAdapter listadoAnunciosAdapter = new AnunciosAdapter(actividad, partido.getAnuncios(), partido.getIdTorneo());
                    listadoAnuncios.setAdapter(listadoAnunciosAdapter);
                    StringUtils.setListHeight(listadoAnuncios);

                } else
                    bloquePublicidad.setVisibility(View.GONE);
                // The teams are filled in before the code chooses between showing the result and
                // fetching the prediction.
                actualizarEquipos();
                // State 2 shows both headers, the scores and the sport's score label, and hides
                // the prediction. Any other state starts ProbabilidadesTask.
                if (partido.getStateId() == 2) {
                    cabeceraEquipo1.setVisibility(View.VISIBLE);
                    bloqueResultado1.setVisibility(View.VISIBLE);

                    textoVs.setVisibility(View.VISIBLE);
                    cabeceraEquipo2.setVisibility(View.VISIBLE);
                    bloqueResultado2.setVisibility(View.VISIBLE);

                    // The result views are looked up here rather than cached in fields, because
                    // only this branch uses them.
                    TextView tipoPuntuacionEq1 = (TextView) rootView.findViewById(R.id.tipo_puntuacion1);
                    TextView numeroPuntuacionEq1 = (TextView) rootView.findViewById(R.id.resultado1);
                    TextView tipoPuntuacionEq2 = (TextView) rootView.findViewById(R.id.tipo_puntuacion2);
                    TextView numeroPuntuacionEq2 = (TextView) rootView.findViewById(R.id.resultado2);

                    tipoPuntuacionEq1.setText(StringUtils.getScoreTypeName(actividad, partido.getSportId()));
                    tipoPuntuacionEq2.setText(StringUtils.getScoreTypeName(actividad, partido.getSportId()));

                    numeroPuntuacionEq1.setText("" + MatchFragment.this.partido.getTeam1Score());
                    numeroPuntuacionEq2.setText("" + MatchFragment.this.partido.getTeam2Score());

                    bloquePronostico.setVisibility(View.GONE);

                } else {
                    ProbabilidadesTask probabilidades = new ProbabilidadesTask();
                    probabilidades.execute();
                }
            } else AppLog.error("No hay Partido");
        }

        @Override
        protected void onPreExecute() {
            scrollView.setVisibility(View.GONE);
            cargando.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Highlights the button for status 1 (green), 3 (red) or 2. Any other status, such as 0,
     * leaves the icons as they were. It then rebuilds the summary text from the counts.
     */
    private void actualizarEstadoConvocatoria() {
        if (partido.getAttendanceStatus() == 1) {
            imagenAsistire.setImageResource(R.drawable.ic_asistire_24_filled);
            textoAsistire.setTextColor(actividad.getResources().getColor(R.color.verde_bellarel));
            imagenNoIre.setImageResource(R.drawable.ic_novoy_24_outline);
            textoNoIre.setTextColor(actividad.getResources().getColor(R.color.gris_claro));
            imagenNoLoSe.setImageResource(R.drawable.ic_quiza_24_outline);
            textoNoLoSe.setTextColor(actividad.getResources().getColor(R.color.gris_claro));
        } else if (partido.getAttendanceStatus() == 3) {
            imagenAsistire.setImageResource(R.drawable.ic_asistire_24_outline);
            textoAsistire.setTextColor(actividad.getResources().getColor(R.color.gris_claro));
            imagenNoIre.setImageResource(R.drawable.ic_novoy_24_filled);
            textoNoIre.setTextColor(actividad.getResources().getColor(R.color.rojo_google));
            imagenNoLoSe.setImageResource(R.drawable.ic_quiza_24_outline);
            textoNoLoSe.setTextColor(actividad.getResources().getColor(R.color.gris_claro));
        } else if (partido.getAttendanceStatus() == 2) {
            imagenAsistire.setImageResource(R.drawable.ic_asistire_24_outline);
            textoAsistire.setTextColor(actividad.getResources().getColor(R.color.gris_claro));
            imagenNoIre.setImageResource(R.drawable.ic_novoy_24_outline);
            textoNoIre.setTextColor(actividad.getResources().getColor(R.color.gris_claro));
            imagenNoLoSe.setImageResource(R.drawable.ic_quiza_24_filled);
            textoNoLoSe.setTextColor(actividad.getResources().getColor(R.color.gris_claro));
        }


        // Non-zero counts are joined with "·" in the order attending, maybe, not going. Example: 3
        // attending, 0 maybe and 1 not going gives "3 <asistiran>·1 <no_van>". When every count is
        // 0, the text becomes the "see call-up" string.
        String listadoAsistencia = "";
        if (partido.getAttendingCount() != 0) {
            listadoAsistencia = "" + partido.getAttendingCount() + " " + actividad.getResources().getString(R.string.asistiran);
        }
        if (partido.getMaybeCount() != 0) {
            if (StringUtils.isNotEmpty(listadoAsistencia)) {
                listadoAsistencia = listadoAsistencia + "·" + partido.getMaybeCount() + " " + actividad.getResources().getString(R.string.tal_vez_asistan);
            } else {
                listadoAsistencia = "" + partido.getMaybeCount() + " " + actividad.getResources().getString(R.string.tal_vez_asistan);
            }
        }
        if (partido.getNotGoingCount() != 0) {
            if (StringUtils.isNotEmpty(listadoAsistencia)) {
                listadoAsistencia = listadoAsistencia + "·" + partido.getNotGoingCount() + " " + actividad.getResources().getString(R.string.no_van);
            } else {
                listadoAsistencia = "" + partido.getNotGoingCount() + " " + actividad.getResources().getString(R.string.no_van);
            }
        }
        if (!StringUtils.isNotEmpty(listadoAsistencia)) {
            listadoAsistencia = actividad.getResources().getString(R.string.ver_convocatoria);
        }
        textoParticipantes.setText(listadoAsistencia);
    }


    /**
     * Only result 205 from the call-up screen reloads the whole match; any other result is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 205) {
                LoadMatchTask loadMatchTask = new LoadMatchTask();
                loadMatchTask.execute();
            }
        }
    }

    /**
     * Sends one attendance choice. estado is the requested state. estadoAnterior holds the status
     * that onPreExecute read, so that a failure can return to it.
     */
    private class AsistenciaTask extends BackgroundTask<String, Void, ApiResponse> {
        private final ApiRequest solicitud = new ApiRequest("juegos/asignar_estado_convocatoria");

        int estado;
        int estadoAnterior;

        public AsistenciaTask(int estado) {
            this.estado = estado;
        }

        @Override
        protected ApiResponse doInBackground(String... view) {

            ApiResponse resultado = null;
            try {
                // The request reads partido from the background thread, so it uses the values set
                // by onPreExecute.
                solicitud.addParam("partido_id", partido.getId());
                solicitud.addParam("convocatoria_estado", estado);

                resultado = ServiceParser.parseGenericResponse(solicitud.send(5));

            } catch (Exception error) {
                error.printStackTrace();
            }

            return resultado;
        }

        /**
         * When the request fails or the server refuses it, the counts and state set in
         * onPreExecute are reverted, unless a later choice has replaced them.
         */
        @Override
        protected void onPostExecute(ApiResponse resultado) {
            // The change is reverted only if the model still shows this task's state. If a newer
            // choice has replaced it, the failure does not undo that choice.
            if ((resultado == null || !resultado.isSuccess()) && partido.getAttendanceStatus() == estado) {
                // onPreExecute moves the vote back from the choice taken back to the earlier one.
                estado = estadoAnterior;
                onPreExecute();
                if (estado == 0) {
                    // No button stands for state 0, so the choice taken back is un-highlighted here.
                    imagenAsistire.setImageResource(R.drawable.ic_asistire_24_outline);
                    textoAsistire.setTextColor(actividad.getResources().getColor(R.color.gris_claro));
                    imagenNoIre.setImageResource(R.drawable.ic_novoy_24_outline);
                    textoNoIre.setTextColor(actividad.getResources().getColor(R.color.gris_claro));
                    imagenNoLoSe.setImageResource(R.drawable.ic_quiza_24_outline);
                }
            }
        }

        @Override
        protected void onPreExecute() {

            // Estados: 1 asistiré, 2 quizá, 3 no iré
            estadoAnterior = partido.getAttendanceStatus();
            // Updates the model before the request is sent: it decrements the previous state's
            // count and increments the new one. Example: previous state 1 with 4 attending and new
            // state 3 with 0 not going gives 3 attending and 1 not going. Choosing the same state
            // gives a net change of zero, and a previous state of 0 decrements nothing.
            switch (partido.getAttendanceStatus()) {
                case 1:
                    partido.setAttendingCount(partido.getAttendingCount() - 1);
                    break;
                case 3:
                    partido.setNotGoingCount(partido.getNotGoingCount() - 1);
                    break;
                case 2:
                    partido.setMaybeCount(partido.getMaybeCount() - 1);
                    break;
            }

            switch (estado) {
                case 1:
                    partido.setAttendingCount(partido.getAttendingCount() + 1);
                    break;
                case 3:
                    partido.setNotGoingCount(partido.getNotGoingCount() + 1);
                    break;
                case 2:
                    partido.setMaybeCount(partido.getMaybeCount() + 1);
                    break;
            }

            // The status is stored before the views are redrawn, because
            // actualizarEstadoConvocatoria reads it from partido.
            partido.setAttendanceStatus(estado);
            actualizarEstadoConvocatoria();
        }
    }

    /**
     * The session token and the match id string are read when the task is constructed, on the
     * thread that creates it, not in the background.
     */
    private class ProbabilidadesTask extends BackgroundTask<String, Void, Probabilidades> {
        private final String url = "juegos/probabilidades";
        private final String claveSesion = "session";
        private final String claveId = "id";
        private final String sesion = AppBellarel.getInstance().getSession().getToken();
        private final String idPartido = MatchFragment.this.idPartido + "";

        private ProbabilidadesTask() {
        }

        @Override
        protected Probabilidades doInBackground(String... view) {

            Probabilidades probabilidades = null;
            try {

                // The request body is JSON with the session token, the match id and the user id,
                // posted through ApiRequest.post.
                JSONObject params = new JSONObject();
                params.put(claveSesion, sesion);
                params.put(claveId, idPartido);
                params.put("auth_id", AppBellarel.getInstance().getSession().getUserId());
                probabilidades = ServiceParser.parseProbabilities(ApiRequest.post(url, params));

            } catch (Exception e) {
                e.printStackTrace();
            }

            return probabilidades;
        }

        @Override
        protected void onPostExecute(Probabilidades probabilidades) {
            loadingPronostico.setVisibility(View.GONE);

            // A missing result or match hides the whole block. If either team id is 0, or both
            // percentages are 0, the "no prediction" message replaces the team and percentage.
            if (probabilidades != null && partido != null) {
                if (partido.getIdEquipo1() == 0 || partido.getIdEquipo2() == 0 || (probabilidades.getTeamAPercent() == 0 && probabilidades.getTeamBPercent() == 0)) {
                    victoriaPara.setVisibility(View.GONE);
                    porcentajePronostico.setText("");
                    textoPronostico.setVisibility(View.VISIBLE);
                    textoPronostico.setText(actividad.getString(R.string.nopronostico_torneo));
                } else {
                    // Only team 1 is shown, with its percentage, so 65 displays as "65%". An empty
                    // team 1 name hides the block.
                    if (StringUtils.isNotEmpty(partido.getTeam1Name())) {
                        victoriaPara.setVisibility(View.VISIBLE);
                        victoriaPara.setText(partido.getTeam1Name());

                        textoPronostico.setVisibility(View.VISIBLE);
                        porcentajePronostico.setVisibility(View.VISIBLE);
                        separadorPronostico.setVisibility(View.VISIBLE);
                        porcentajePronostico.setText(probabilidades.getTeamAPercent() + "%");
                    } else
                        bloquePronostico.setVisibility(View.GONE);
                }
            } else {
                bloquePronostico.setVisibility(View.GONE);
            }
        }

        /**
         * Nothing runs before the request, so the spinner shown by the layout stays until
         * onPostExecute.
         */
        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Toggles the like on the match. Liking and unliking both call the same endpoint with model
     * type 2 and label type 1.
     */
    private class MeGustaTask extends BackgroundTask<String, Void, ApiResponse> {
        private final ApiRequest solicitud = new ApiRequest("usersetiquetas/crear_useretiqueta");

        @Override
        protected ApiResponse doInBackground(String... view) {
            ApiResponse resultado = null;
            try {
                solicitud.addParam("modelo_id", partido.getId());
                solicitud.addParam("modelo_tipo", 2);
                solicitud.addParam("etiqueta_tipo", 1);
                resultado = ServiceParser.parseGenericResponse(solicitud.send());

            } catch (Exception error) {
                error.printStackTrace();
            }

            return resultado;
        }

        @Override
        protected void onPostExecute(ApiResponse resultado) {
            // When the request failed or was refused, the toggle is undone and nothing is sent.
            // Otherwise other screens get the count set in onPreExecute.
            if (resultado == null || !resultado.isSuccess()) {
                // Calling onPreExecute again flips the like back. Example: liked 0 with count 4
                // became liked 1 with count 5, and a failure returns it to liked 0 with count 4.
                onPreExecute();
                return;
            }
            // Other screens listening on the local broadcast receive the match id and the updated
            // like count.
            Intent intent = new Intent("com.bellarel.app.update_activity_broadcast");
            intent.putExtra("com.bellarel.app.update_activity_id_extra", partido.getId());
            intent.putExtra("com.bellarel.app.update_likes_quantity_extra", partido.getLikeCount());
            LocalBroadcastManager.getInstance(actividad).sendBroadcast(intent);
        }

        @Override
        protected void onPreExecute() {
            // A value of 0 counts as not liked; any other value is treated as liked and changes to
            // 0, which lowers the count by one.
            if (partido.getLiked() == 0) {
                partido.setLikeCount(partido.getLikeCount() + 1);
                partido.setLiked(1);
			} else {
                partido.setLikeCount(partido.getLikeCount() - 1);
                partido.setLiked(0);
			}

            if (partido.getLiked() == 1)
                imagenMegusta.setImageResource(R.drawable.ic_like_red_18dp);
            else
                imagenMegusta.setImageResource(R.drawable.ic_like_grey_18dp);


            // A count of 0 hides the button that opens the likers list.
            if (partido.getLikeCount() > 0) { //Verificar si existen me gustas
                btNumMegusta.setVisibility(View.VISIBLE);
                numMegusta.setText("" + partido.getLikeCount());
            } else {
                btNumMegusta.setVisibility(View.GONE);
            }
        }
    }
}
