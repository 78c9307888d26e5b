/*
 * Turns the server's JSON envelope (code, op, message and a content object) into app model objects
 * and lists, with one static entry point per kind of response. Each entry point first builds the
 * envelope, then reads a named key out of the content, and most hand each JSON object to the
 * matching model constructor. Building the envelope also acts on the shared application singleton.
 * A code of 99 wipes the stored user, alerts, session, teams and followed teams and restarts at
 * the login screen, and any other non-zero code shows the server message as a toast. A few parsers
 * also write results back into that singleton: the session, the badge counters, the cached
 * tournament groups and the user's levels.
 */
package app.api;

import android.content.Intent;
import android.widget.Toast;

import com.bellarel.app.AppBellarel;
import com.bellarel.app.login.PreLogin;

import model.ActividadItem;
import model.AlertSetting;
import model.AnnouncementDetail;
import model.ApiResponse;
import model.Article;
import model.AuthResponse;
import model.Categoria;
import model.Comment;
import model.Competition;
import model.Event;
import model.FileItem;
import model.Game;
import model.Group;
import model.Incidencia;
import model.IncidentType;
import model.Information;
import model.Jugador;
import model.JornadaCalendario;
import model.Level;
import model.Match;
import model.Notification;
import model.Organizador;
import model.Participant;
import model.Player;
import model.Probabilidades;
import model.SearchResult;
import model.Team;
import model.UserProfile;
import app.match.MinuteEvent;
import util.AppLog;
import util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Static parsers from raw server responses to model objects. All of them except
 * parsePendingGamesQuiet go through parseModel, so any call can trigger the code-99 logout or the
 * error toast. Most call isSuccess() directly on the envelope, so they expect a non-empty JSON
 * response. List parsers that create their list inside the try return null when the array itself is
 * malformed. Those that create it before the try return an empty list instead. Both kinds return
 * the items read so far when one item fails.
 */
public class ServiceParser {

    /**
     * Builds the envelope from raw text. It returns null for null or empty input and when the text
     * is not a JSON object. If the object parses but "code", "op" or "message" is missing, the
     * exception is logged and the partly filled ApiResponse is still returned, because it was
     * created before those reads.
     */
    private static ApiResponse parseModel(String response) {
        ApiResponse model = null;

        // The raw response is logged before any check, so every body passing through here is
        // written to the log under this tag.
        AppLog.log("ServicioParser", "getModelo", response);
        if (response != null && response.length() > 0) {

            if (response.length() == 0)
                return null;

            try {
                JSONObject objResponse = new JSONObject(response);
                model = new ApiResponse();
                model.setCode(objResponse.getInt("code"));
                model.setOp(objResponse.getInt("op"));
                model.setMessage(objResponse.getString("message"));

                // "content" is read as text and parsed again as an object, so an absent key, a
                // JSON null or an empty string all leave content null. Content that is not an
                // object, such as an array, throws here, so the model is returned without
                // setContent being called.
                if (!objResponse.isNull("content") && objResponse.getString("content").length() > 0) {
                    model.setContent(new JSONObject(objResponse.getString("content")));
                } else {
                    model.setContent(null);
                }

                // Code 99: clear the stored user data and go back to the login screen
                if (model.getCode()==99){
                    // The stored state is cleared before the login screen starts, so nothing
                    // opened after the restart sees the old user, alerts, session or teams.
                    AppBellarel.getInstance().setUserProfile(null);
                    AppBellarel.getInstance().setAlerts(null);
                    AppBellarel.getInstance().setSession(null);
                    AppBellarel.getInstance().setAlguien(false);
                    AppBellarel.getInstance().clearSession();
                    AppBellarel.getInstance().setTeams(null);
                    AppBellarel.getInstance().setFollowedTeams(null);
                    // The activity is started from the application context, which Android allows
                    // only with FLAG_ACTIVITY_NEW_TASK. FLAG_ACTIVITY_CLEAR_TASK removes the
                    // activities already in the task, so back navigation cannot return to the
                    // earlier screens.
                    Intent i = new Intent(AppBellarel.getInstance().getApplicationContext(), PreLogin.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    AppBellarel.getInstance().getApplicationContext().startActivity(i);
                } else if (model.getCode() != 0) {
                    final String message = model.getMessage();
                    if (StringUtils.isNotEmpty(message)) {
                        // The toast is posted with runOnUiThread so it can be shown even when this
                        // parse runs on a worker thread.
                        AppBellarel.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                 Toast.makeText(AppBellarel.getInstance().getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

            } catch (JSONException e) {
                AppLog.error("getModelo", "Ex: " + e.toString());
            }
        }

        return model;
    }

    /**
     * Checked variant that returns the envelope only when it exists and reports success. It
     * returns null for empty input, unparseable text or any failure code.
     */
    public static ApiResponse parseModeloComprobado(String response) {
        ApiResponse modelo = parseModel(response);
        if (modelo == null || !modelo.isSuccess()) {
            return null;
        }
        return modelo;
    }

    /**
     * Reads the "niveles" array into Level objects. The list is created only after the array text
     * parses, so a malformed array gives null; a failure inside an item keeps the levels read
     * before it.
     */
    public static ArrayList<Level> parseLevels(String response) {
        ApiResponse modelo = parseModel(response);
        if (!modelo.isSuccess()) {
            return null;
        }

        String niveles = modelo.getString("niveles");
        ArrayList<Level> resultados = null;
        try {
            JSONArray jsonArray = new JSONArray(niveles);
            resultados = new ArrayList<Level>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objectItem = jsonArray.getJSONObject(i);
                Level nivel = new Level(objectItem);

                resultados.add(nivel);
            }

        } catch (JSONException e) {
            AppLog.error("parseaNiveles", e.toString());
        }

        return resultados;
    }

    // First item: comments status (2 unless sent), second item: the comment list
    public static ArrayList<Object> parseComments(String response) {
        ApiResponse modelo = parseModel(response);
        if (!modelo.isSuccess()) {
            return null;
        }

        ArrayList<Object> resultado = new ArrayList<Object>();
        ArrayList<Comment> comentarios = new ArrayList<Comment>();
        // The status is replaced only when "estado_comentarios" is a non-empty string, so a null
        // content returns the pair [2, empty list]. A JSONException partway keeps whatever status
        // and comments were read before it.
        int estado = 2;
        try {
            if (modelo.getContent() != null) {
                String strEstado = modelo.getString("estado_comentarios");
                if (StringUtils.isNotEmpty(strEstado)) {
                    estado = Integer.parseInt(strEstado);
                }

                String str;
                str = modelo.getString("comentarios");

                JSONArray jsonComentarios = new JSONArray(str);

                for (int i = 0; i < jsonComentarios.length(); i++) {
                    JSONObject objComentario = jsonComentarios.getJSONObject(i);
                    Comment comentario = new Comment(objComentario);
                    comentarios.add(comentario);
                }
            }
        } catch (JSONException e) {
            AppLog.warn("parseaComentario" + e.toString());
        }

        resultado.add(estado);
        resultado.add(comentarios);
        return resultado;
    }

    /**
     * Builds an AuthResponse from the envelope and keeps the app's stored session in step with it.
     * A failure code or a construction error clears the stored session. The built object is
     * returned even for a failure code, so the caller still receives it while the stored session
     * is emptied.
     */
    public static AuthResponse parseSession(String sessionJson) {
        ApiResponse response = parseModel(sessionJson);
        AuthResponse postRepsonse = null;

        try {
            // The AuthResponse is built before the success check, so a failure response still
            // produces one. If its constructor throws, the method returns null and the session is
            // cleared.
            postRepsonse = new AuthResponse(response);
        } catch (JSONException e) {
            AppBellarel.getInstance().setSession(null);
            AppLog.error("parseaSesion", "Ex: " + e.toString());
        }

        if (!response.isSuccess()) {
            AppBellarel.getInstance().setSession(null);
        }

        // Only a successful login is stored as the session.
        if (response.isSuccess()) {
            AppBellarel.getInstance().setSession(postRepsonse);
        }
        return postRepsonse;
    }

    /**
     * Returns the envelope unfiltered, including failure codes and null for empty input, after
     * parseModel's logout or toast handling has run.
     */
    public static ApiResponse parseGenericResponse(String response) {
        return parseModel(response);
    }

    /**
     * Reads "torneos" into Competition objects. It gives null for a failure code or a malformed
     * array, and a partial list when one tournament fails.
     */
    public static ArrayList<Competition> parseTournaments(String response) {
        ApiResponse modelo = parseModel(response);
        if (!modelo.isSuccess()) {
            return null;
        }

        String noticias = modelo.getString("torneos");
        ArrayList<Competition> resultados = null;
        try {
            JSONArray jsonArray = new JSONArray(noticias);
            resultados = new ArrayList<Competition>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objectItem = jsonArray.getJSONObject(i);
                Competition torneo = new Competition(objectItem);

                resultados.add(torneo);
            }

        } catch (JSONException e) {
            AppLog.error("parseaTorneos", e.toString());
        }

        return resultados;
    }

    /**
     * Reads whichever article array the content holds. The list exists before the try, so a null
     * content or a JSON error yields an empty or partial list rather than null.
     */
    public static ArrayList<Article> parseArticlesList(String response) {
        ApiResponse modelo = parseModel(response);
        if (!modelo.isSuccess()) {
            return null;
        }

        ArrayList<Article> resultados = new ArrayList<Article>();

        try {
            if (modelo.getContent() != null) {
                String articulos = null;

                // The three keys are checked in order and each later match overwrites the earlier
                // one, so the priority is "resultados", then "articulos", then "destacados". For
                // content holding both "destacados" and "resultados", only "resultados" is parsed.
                if (modelo.getContent().has("destacados")) {
                    articulos = modelo.getString("destacados");
                }

                if (modelo.getContent().has("articulos")) {
                    articulos = modelo.getString("articulos");
                }

                if (modelo.getContent().has("resultados")) {
                    articulos = modelo.getString("resultados");
                }

                JSONArray jsonPosits = new JSONArray(articulos);

                for (int i = 0; i < jsonPosits.length(); i++) {
                    JSONObject objPosit = jsonPosits.getJSONObject(i);
                    Article articulo = new Article(objPosit);
                    resultados.add(articulo);
                }
            }
        } catch (JSONException e) {
            AppLog.warn("parseaArticulos" + e.toString());
        }

        return resultados;
    }

    /**
     * Parses the single "articulo" object. It gives null on a failure code or when the object text
     * or the Article construction throws.
     */
    public static Article parseArticle(String response) {
        ApiResponse modelo = parseModel(response);
        if (!modelo.isSuccess()) {
            return null;
        }

        String articulo = modelo.getString("articulo");
        JSONObject objArticulo = null;
        Article resultado = null;
        try {
            objArticulo = new JSONObject(articulo);
            resultado = new Article(objArticulo);

        } catch (JSONException e) {
            AppLog.error("parseaArticulo", e.toString());
        }

        return resultado;
    }

    /**
     * Reads "usuarios" into UserProfile objects. It gives null for a malformed array and keeps the
     * users read so far when one item fails.
     */
    public static ArrayList<UserProfile> parseUsers(String userJson) {
        ApiResponse modelo = parseModel(userJson);
        if (!modelo.isSuccess()) {
            return null;
        }

        String users = modelo.getString("usuarios");
        ArrayList<UserProfile> usuarios = null;
        try {
            JSONArray jsonUsers = new JSONArray(users);
            usuarios = new ArrayList<UserProfile>();
            for (int i = 0; i < jsonUsers.length(); i++) {
                JSONObject objUser = jsonUsers.getJSONObject(i);
                UserProfile usuario = new UserProfile(objUser);

                usuarios.add(usuario);
            }

        } catch (JSONException e) {
            AppLog.error("parseaUsuarios", e.toString());
        }

        return usuarios;
    }

    /**
     * Reads "equipos" into Team objects. The list is created up front, so once the response is a
     * success, a null content or an unparseable array gives an empty list, never null.
     */
    public static ArrayList<Team> parseTeams(String equiposJson) {
        ApiResponse modelo = parseModel(equiposJson);
        if (!modelo.isSuccess()) {
            return null;
        }

        ArrayList<Team> equipos = new ArrayList<Team>();

        try {
            if (modelo.getContent() != null) {
                String participantes = modelo.getString("equipos");

                JSONArray jsonPosits = new JSONArray(participantes);

                for (int i = 0; i < jsonPosits.length(); i++) {
                    JSONObject objPosit = jsonPosits.getJSONObject(i);
                    Team participante = new Team(objPosit);
                    equipos.add(participante);
                }
            }
        } catch (JSONException e) {
            AppLog.warn("parseaEquiposGrupo" + e.toString());
        }

        return equipos;
    }

    /**
     * Reads the "juegos" array into Game objects. It gives null when the array text does not
     * parse.
     */
    public static ArrayList<Game> parseRoundGames(String juegosJson) {
        ApiResponse modelo = parseModel(juegosJson);
        if (!modelo.isSuccess()) {
            return null;
        }

        String juegos = modelo.getString("juegos");
        ArrayList<Game> resultados = null;
        try {
            JSONArray jsonArray = new JSONArray(juegos);
            resultados = new ArrayList<Game>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objectItem = jsonArray.getJSONObject(i);
                Game juego = new Game(objectItem);

                resultados.add(juego);
            }

        } catch (JSONException e) {
            AppLog.error("parseaJuegosJornada", e.toString());
        }

        return resultados;
    }

    /**
     * Same shape as parseTeams but reads the "clasificacion" key, and the list keeps the server's
     * order. It logs under the same tag as parseTeams, so warnings from the two cannot be told
     * apart in the log.
     */
    public static ArrayList<Team> parseStandingsList(String equiposJson) {
        ApiResponse modelo = parseModel(equiposJson);
        if (!modelo.isSuccess()) {
            return null;
        }

        ArrayList<Team> equipos = new ArrayList<Team>();

        try {
            if (modelo.getContent() != null) {
                String participantes = modelo.getString("clasificacion");

                JSONArray jsonPosits = new JSONArray(participantes);

                for (int i = 0; i < jsonPosits.length(); i++) {
                    JSONObject objPosit = jsonPosits.getJSONObject(i);
                    Team participante = new Team(objPosit);
                    equipos.add(participante);
                }
            }
        } catch (JSONException e) {
            AppLog.warn("parseaEquiposGrupo" + e.toString());
        }

        return equipos;
    }

    /**
     * Reads "partidos" into Match objects. It gives null on a malformed array and a partial list
     * when one match fails.
     */
    public static ArrayList<Match> parseMatches(String torneosJson) {
        ApiResponse modelo = parseModel(torneosJson);
        if (!modelo.isSuccess()) {
            return null;
        }

        String partidos = modelo.getString("partidos");
        ArrayList<Match> resultados = null;
        try {
            JSONArray jsonArray = new JSONArray(partidos);
            resultados = new ArrayList<Match>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objectItem = jsonArray.getJSONObject(i);
                Match partido = new Match(objectItem);

                resultados.add(partido);
            }

        } catch (JSONException e) {
            AppLog.error("parseaPartidos", e.toString());
        }

        return resultados;
    }

    /**
     * Returns the "noticia" object as Information. It gives null when content is missing or when
     * the object text or its construction fails.
     */
    public static Information parseNotice(String response) {
        ApiResponse modelo = parseModel(response);
        if (!modelo.isSuccess()) {
            return null;
        }

        Information informacion = null;
        try {
            if (modelo.getContent() != null) {
                String str = modelo.getString("noticia");

                JSONObject jsonInformacion = new JSONObject(str);
                informacion = new Information(jsonInformacion);
            }
        } catch (JSONException e) {
            AppLog.warn("parseaMensaje" + e.toString());
            informacion = null;
        }

        return informacion;
    }

    /**
     * Returns the raw "cartel" value as text with no further parsing. It gives null on a failure
     * code or absent content.
     */
    public static String parseBillboard(String response) {
        ApiResponse modelo = parseModel(response);
        if (!modelo.isSuccess()) {
            return null;
        }
        if (modelo.getContent() != null) {
            return modelo.getString("cartel");
        }

        return null;
    }

    /**
     * Reads "minuto_minuto" into MinuteEvent objects in server order. It gives an empty list when
     * content is null or the array is malformed.
     */
    public static ArrayList<MinuteEvent> parseMinuteByMinute(String eventosJson) {
        ApiResponse modelo = parseModel(eventosJson);
        if (!modelo.isSuccess()) {
            return null;
        }

        ArrayList<MinuteEvent> eventos = new ArrayList<MinuteEvent>();
        try {
            if (modelo.getContent() != null) {
                String str = modelo.getString("minuto_minuto");

                JSONArray jsonEventos = new JSONArray(str);

                for (int i = 0; i < jsonEventos.length(); i++) {
                    JSONObject objEvento = jsonEventos.getJSONObject(i);
                    MinuteEvent evento = new MinuteEvent(objEvento);
                    eventos.add(evento);
                }
            }
        } catch (JSONException e) {
            AppLog.warn("parseaMinuto" + e.toString());
        }

        return eventos;
    }

    /**
     * Reads "resultados" into SearchResult objects. It gives an empty list rather than null on
     * missing content or bad JSON.
     */
    public static ArrayList<SearchResult> parseSearch(String response) {
        ApiResponse modelo = parseModel(response);
        if (!modelo.isSuccess()) {
            return null;
        }

        ArrayList<SearchResult> resultados = new ArrayList<SearchResult>();
        try {
            if (modelo.getContent() != null) {
                String str = modelo.getString("resultados");

                JSONArray jsonResultados = new JSONArray(str);

                for (int i = 0; i < jsonResultados.length(); i++) {
                    JSONObject objResultado = jsonResultados.getJSONObject(i);
                    SearchResult resultado = new SearchResult(objResultado);
                    resultados.add(resultado);
                }
            }
        } catch (JSONException e) {
            AppLog.warn("parseaBusqueda" + e.toString());
        }

        return resultados;
    }

    /**
     * Parses the single "organizador" object. It gives null on a failure code or a parse error.
     */
    public static Organizador parseOrganizer(String organizadorJson) {
        ApiResponse modelo = parseModel(organizadorJson);
        if (!modelo.isSuccess()) {
            return null;
        }

        String organizador = modelo.getString("organizador");
        JSONObject objOrganizador = null;
        Organizador resultado = null;
        try {
            objOrganizador = new JSONObject(organizador);
            resultado = new Organizador(objOrganizador);

        } catch (JSONException e) {
            AppLog.error("parseaOrganizador", e.toString());
        }

        return resultado;
    }

    /**
     * Reads "participantes" into Participant objects. It gives an empty or partial list on missing
     * content or a JSON error.
     */
    public static ArrayList<Participant> parseParticipants(String inscritosJson) {
        ApiResponse modelo = parseModel(inscritosJson);
        if (!modelo.isSuccess()) {
            return null;
        }

        ArrayList<Participant> participantes = new ArrayList<Participant>();
        try {
            if (modelo.getContent() != null) {
                String str = modelo.getString("participantes");

                JSONArray jsonParticipantes = new JSONArray(str);

                for (int i = 0; i < jsonParticipantes.length(); i++) {
                    JSONObject objParticipante = jsonParticipantes.getJSONObject(i);
                    Participant participante = new Participant(objParticipante);
                    participantes.add(participante);
                }
            }
        } catch (JSONException e) {
            AppLog.warn("parseaParticipantes" + e.toString());
        }

        return participantes;
    }

    /**
     * Reads "estadisticas" into Incidencia objects, logs a warning on a JSON error and returns
     * what was read before it.
     */
    public static ArrayList<Incidencia> parseTeamSummary(String estadisticasJson) {
        ApiResponse modelo = parseModel(estadisticasJson);
        if (!modelo.isSuccess()) {
            return null;
        }

        ArrayList<Incidencia> estadisticas = new ArrayList<Incidencia>();
        try {
            if (modelo.getContent() != null) {
                String str = modelo.getString("estadisticas");

                JSONArray jsonEstadisticas = new JSONArray(str);

                for (int i = 0; i < jsonEstadisticas.length(); i++) {
                    JSONObject objEstadistica = jsonEstadisticas.getJSONObject(i);
                    Incidencia estadistica = new Incidencia(objEstadistica);
                    estadisticas.add(estadistica);
                }
            }
        } catch (JSONException e) {
            AppLog.warn("parseaIncidenciasEquipo" + e.toString());
        }

        return estadisticas;
    }

    /**
     * Gives the same result as parseTeamSummary without the warning log. It still goes through
     * parseModel, so the code-99 logout and the error toast still happen.
     */
    public static ArrayList<Incidencia> parseTeamSummaryQuiet(String estadisticasJson) {
        ApiResponse modelo = parseModel(estadisticasJson);
        if (!modelo.isSuccess()) {
            return null;
        }

        ArrayList<Incidencia> estadisticas = new ArrayList<Incidencia>();
        try {
            if (modelo.getContent() != null) {
                String str = modelo.getString("estadisticas");

                JSONArray jsonEstadisticas = new JSONArray(str);

                for (int i = 0; i < jsonEstadisticas.length(); i++) {
                    JSONObject objEstadistica = jsonEstadisticas.getJSONObject(i);
                    Incidencia estadistica = new Incidencia(objEstadistica);
                    estadisticas.add(estadistica);
                }
            }
        } catch (JSONException e) {
            // parse errors are ignored here
        }

        return estadisticas;
    }

    /**
     * Reads "notificaciones" into an array sized to the JSON array. Unlike the list parsers, a
     * failing item leaves its slot and all later slots null instead of shortening the result. With
     * 5 entries and a bad third one, indexes 2 to 4 are null.
     */
    public static Notification[] parseNotifications(String response) {
        ApiResponse modelo = parseModel(response);
        if (!modelo.isSuccess()) {
            return null;
        }

        String notificaciones = modelo.getString("notificaciones");
        Notification[] resultados = null;
        try {
            JSONArray jsonArray = new JSONArray(notificaciones);
            resultados = new Notification[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objectItem = jsonArray.getJSONObject(i);

                Notification notificacion = new Notification(objectItem);

                resultados[i] = notificacion;
            }

        } catch (JSONException e) {
            AppLog.error("parseaNotificaciones", e.toString());
        }

        return resultados;
    }

    /**
     * Parses the single "torneo" object into a Competition. It gives null on a failure code or a
     * parse error.
     */
    public static Competition parseTournament(String torneoJson) {
        ApiResponse modelo = parseModel(torneoJson);
        if (!modelo.isSuccess()) {
            return null;
        }

        String torneo = modelo.getString("torneo");
        JSONObject objTorneo = null;
        Competition resultado = null;
        try {
            objTorneo = new JSONObject(torneo);
            resultado = new Competition(objTorneo);

        } catch (JSONException e) {
            AppLog.error("parseaTorneo", e.toString());
        }

        return resultado;
    }

    /**
     * Reads "actividades" into ActividadItem objects. It gives null on a malformed array.
     */
    public static ArrayList<ActividadItem> parseActivities(String response) {
        ApiResponse modelo = parseModel(response);
        if (!modelo.isSuccess()) {
            return null;
        }

        String notificaciones = modelo.getString("actividades");
        ArrayList<ActividadItem> resultados = null;
        try {
            JSONArray jsonArray = new JSONArray(notificaciones);
            resultados = new ArrayList<ActividadItem>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objectItem = jsonArray.getJSONObject(i);

                ActividadItem notificacion = new ActividadItem(objectItem);

                resultados.add(notificacion);
            }

        } catch (JSONException e) {
            AppLog.error("parseaActividades", e.toString());
        }

        return resultados;
    }

    /**
     * Reads "actividades" without checking isSuccess, so the key is read from a failure envelope
     * as well.
     */
    public static ArrayList<ActividadItem> parseTournamentActivities(String response, int tournament) {
        ApiResponse modelo = parseModel(response);

        String notificaciones = modelo.getString("actividades");
        ArrayList<ActividadItem> resultados = null;
        try {
            JSONArray jsonArray = new JSONArray(notificaciones);
            resultados = new ArrayList<ActividadItem>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objectItem = jsonArray.getJSONObject(i);

                ActividadItem notificacion = new ActividadItem(objectItem);

                resultados.add(notificacion);
            }

        } catch (JSONException e) {
            AppLog.error("parseaActividadesTorneo", e.toString());
        }

        return resultados;
    }

    /**
     * Reads "jornadas" without a success check. The list is created before the envelope is parsed,
     * so a malformed array returns an empty list and an item failure returns the rounds read so
     * far.
     */
    public static ArrayList<JornadaCalendario> parseGroupRounds(String response) {
        ArrayList<JornadaCalendario> resultados = new ArrayList<JornadaCalendario>();

        ApiResponse modelo = parseModel(response);

        String notificaciones = modelo.getString("jornadas");

        try {
            JSONArray jsonArray = new JSONArray(notificaciones);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objectItem = jsonArray.getJSONObject(i);

                JornadaCalendario notificacion = new JornadaCalendario(objectItem);

                resultados.add(notificacion);
            }

        } catch (JSONException e) {
            AppLog.error("parseaJornadasGrupo", e.toString());
        }

        return resultados;
    }

    /**
     * Reads "juegos" into a fixed-size Match array. As in parseNotifications, a failing item
     * leaves its slot and the later ones null.
     */
    public static Match[] parsePendingGames(String juegosJson) {
        ApiResponse modelo = parseModel(juegosJson);
        if (!modelo.isSuccess()) {
            return null;
        }

        Match[] jugados = null;

        String juegos = modelo.getString("juegos");

        try {
            JSONArray jsonArray = new JSONArray(juegos);

            jugados = new Match[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objectItem = jsonArray.getJSONObject(i);
                Match partido = new Match(objectItem);

                jugados[i] = partido;
            }

        } catch (JSONException e) {
            AppLog.error("parseaJuegosPendientes", e.toString());
        }

        return jugados;
    }

    /**
     * Builds a UserProfile from "usuario" plus its "nivel" array. On failure, a code of 99 returns
     * a placeholder profile with status -1, and parseModel has already started the logout; any
     * other failure returns null, so the caller can tell the two apart. When persist is true, the
     * parsed levels are also written to the app singleton.
     */
    public static UserProfile parseFriend(String jugadorJson, boolean persist) {
        ApiResponse modelo = parseModel(jugadorJson);

        // The raw body and the code are logged at error level on every call, not only on failure.
        AppLog.error("parseaAmigo", jugadorJson);
        AppLog.error("modelocodigo", "" + modelo.getCode());
        if (!modelo.isSuccess()) {
            if (modelo.getCode() == 99) {
                UserProfile usuario = new UserProfile();
                usuario.setStatus(-1);
                return usuario;
            }
            return null;
        }

        UserProfile usuario = null;
        try {
            JSONObject objUsuario = new JSONObject(modelo.getString("usuario"));

            usuario = new UserProfile(objUsuario);

            ArrayList<Level> niveles;
            niveles = new ArrayList<Level>();
            // getString throws if "nivel" is absent. That skips to the outer catch and returns the
            // profile without levels and without persisting.
            String strNiveles = objUsuario.getString("nivel");

            if (strNiveles != null) {
                try {
                    JSONArray jsonNiveles = new JSONArray(strNiveles);
                    for (int i = 0; i < jsonNiveles.length(); i++) {
                        JSONObject objNivel = jsonNiveles.getJSONObject(i);
                        Level nivel = new Level(objNivel);

                        niveles.add(nivel);
                    }

                    // Levels are attached only after the whole array parses, so a bad level leaves
                    // the profile's levels unset.
                    usuario.setLevels(niveles);
                } catch (JSONException e) {
                    AppLog.error("parseaAmigo-Niveles", e.toString());
                }

            }

            // This step runs even after a level failed to parse, so the app can receive an empty
            // or partial list. If "nivel" holds text that is not an array, niveles stays empty and
            // updateLevels receives an empty list.
            if (persist) {
                AppBellarel.getInstance().updateLevels(niveles);
            }
        } catch (JSONException e) {
            AppLog.error("parseaAmigo", e.toString());
        }

        return usuario;
    }

    /**
     * Reads "anunciosdetalles" into AnnouncementDetail objects. It gives an empty list on missing
     * content or bad JSON.
     */
    public static ArrayList<AnnouncementDetail> parseAnnouncementDetails(String inscritosJson) {
        ApiResponse modelo = parseModel(inscritosJson);
        if (!modelo.isSuccess()) {
            return null;
        }

        ArrayList<AnnouncementDetail> anunciosDetalles = new ArrayList<AnnouncementDetail>();
        try {
            if (modelo.getContent() != null) {
                String str = modelo.getString("anunciosdetalles");

                JSONArray jsonAnunciosDetalles = new JSONArray(str);

                for (int i = 0; i < jsonAnunciosDetalles.length(); i++) {
                    JSONObject objAnuncioDetalle = jsonAnunciosDetalles.getJSONObject(i);
                    AnnouncementDetail anuncioDetalle = new AnnouncementDetail(objAnuncioDetalle);
                    anunciosDetalles.add(anuncioDetalle);
                }
            }
        } catch (JSONException e) {
            AppLog.warn("parseaAnunciosDetalles" + e.toString());
        }

        return anunciosDetalles;
    }

    /**
     * Returns the "latitud", "longitud" and "lugar" strings at positions 0, 1 and 2, so a caller
     * must read them by position. It gives null on a failure code or absent content.
     */
    public static ArrayList<String> parseLocation(String locationJson) {
        ApiResponse modelo = parseModel(locationJson);
        if (!modelo.isSuccess()) {
            return null;
        }

        if (modelo.getContent() != null) {

            ArrayList<String> resultados = new ArrayList<>();

            String latitud = modelo.getString("latitud");
            String longitud = modelo.getString("longitud");
            String lugar = modelo.getString("lugar");
            resultados.add(latitud);
            resultados.add(longitud);
            resultados.add(lugar);

            return resultados;
        } else {
            return null;
        }
    }

    // Builds the response model without the logging and error handling of parseModel
    public static Match[] parsePendingGamesQuiet(String response) {
        ApiResponse modelo;
        Match[] jugados = null;

        modelo = null;
        if (response != null && response.length() > 0) {

            if (response.length() == 0)
                return null;

            try {
                JSONObject objResponse = new JSONObject(response);
                modelo = new ApiResponse();
                modelo.setCode(objResponse.getInt("code"));
                modelo.setOp(objResponse.getInt("op"));
                modelo.setMessage(objResponse.getString("message"));

                if (!objResponse.isNull("content") && objResponse.getString("content").length() > 0) {
                    modelo.setContent(new JSONObject(objResponse.getString("content")));
                } else {
                    modelo.setContent(null);
                }

            } catch (JSONException e) {
                AppLog.error("getModelo", "Ex: " + e.toString());
            }
        }

        // Failure codes, 99 included, only return null here, so the stored session and the current
        // screen are left untouched.
        if (!modelo.isSuccess()) {
            return null;
        }

        // From here on, "juegos" is read exactly as in parsePendingGames, including the null slots
        // left after a failing item.
        String juegos = modelo.getString("juegos");

        try {
            JSONArray jsonArray = new JSONArray(juegos);
            jugados = new Match[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objectItem = jsonArray.getJSONObject(i);

                jugados[i] = new Match(objectItem);
            }

        } catch (JSONException e) {
            AppLog.error("parseaJuegosPendientes", e.toString());
        }

        return jugados;
    }

    /**
     * Parses the "jugador" object into a Player. It gives null on a failure code or a parse error.
     */
    public static Player parsePlayer(String playerJson) {
        ApiResponse modelo = parseModel(playerJson);
        if (!modelo.isSuccess()) {
            return null;
        }

        Player jugador = null;
        try {
            JSONObject objJugador = new JSONObject(modelo.getString("jugador"));
            jugador = new Player(objJugador);
        } catch (JSONException e) {
            AppLog.error("parseaJugador", e.toString());
        }

        return jugador;
    }

    /**
     * Builds a Match from "juego", then attaches the players of "equipo1" as team A, each flagged
     * home, and those of "equipo2" as team B, each flagged away. The steps run in order: an error
     * in "juego" returns null, while an error in "equipo2" returns the match with team A set and
     * team B missing.
     */
    public static Match parseMatch(String partidoJson) {
        ApiResponse model = parseModel(partidoJson);
        if (!model.isSuccess()) {
            return null;
        }

        Match partido = null;
        try {
            JSONObject objMatch = new JSONObject(model.getString("juego"));
            partido = new Match(objMatch);

            JSONArray strVisitant = new JSONArray(model.getString("equipo1"));
            ArrayList<Jugador> jugadoresHome = new ArrayList<Jugador>();
            for (int i = 0; i < strVisitant.length(); i++) {
                JSONObject objVisitant = strVisitant.getJSONObject(i);
                Jugador jugador = new Jugador(objVisitant);
                jugador.setHome(true);

                jugadoresHome.add(jugador);
            }
            partido.setTeamAList(jugadoresHome);

            JSONArray strLocal = new JSONArray(model.getString("equipo2"));
            ArrayList<Jugador> jugadoresAway = new ArrayList<Jugador>();
            for (int i = 0; i < strLocal.length(); i++) {
                JSONObject objLocal = strLocal.getJSONObject(i);
                Jugador jugador = new Jugador(objLocal);
                jugador.setAway(true);
                jugadoresAway.add(jugador);
            }
            partido.setTeamBList(jugadoresAway);

        } catch (JSONException e) {
            AppLog.error("parseaJuego", e.toString());
        }

        return partido;
    }

    /**
     * Returns the "informacion" object as Information. It gives null on a failure code, missing
     * content or any parse error.
     */
    public static Information parseInfo(String informacionJson) {
        ApiResponse modelo = parseModel(informacionJson);
        if (!modelo.isSuccess()) {
            return null;
        }

        Information informaciones = null;
        try {
            if (modelo.getContent() != null) {
                String str = modelo.getString("informacion");
                JSONObject jsonInformaciones = new JSONObject(str);

                informaciones = new Information(jsonInformaciones);

            }
        } catch (JSONException e) {
            AppLog.warn("parseaInformacionTorneo" + e.toString());
            informaciones = null;
        }

        return informaciones;
    }

    /**
     * Reads "configuracion" into AlertSetting objects. It gives an empty list on missing content
     * or bad JSON.
     */
    public static ArrayList<AlertSetting> parseAlertSettings(String response) {
        ApiResponse modelo = parseModel(response);
        if (!modelo.isSuccess()) {
            return null;
        }

        ArrayList<AlertSetting> configAvisos = new ArrayList<AlertSetting>();
        try {
            if (modelo.getContent() != null) {
                String str = modelo.getString("configuracion");

                JSONArray jsonEventos = new JSONArray(str);

                for (int i = 0; i < jsonEventos.length(); i++) {
                    JSONObject objEvento = jsonEventos.getJSONObject(i);
                    AlertSetting config = new AlertSetting(objEvento);

                    configAvisos.add(config);
                }
            }
        } catch (JSONException e) {
            AppLog.warn("parseaConfiguracionAvisos" + e.toString());
        }

        return configAvisos;
    }

    /**
     * Parses the single "equipo" object into a Team. It gives null on a failure code or a parse
     * error.
     */
    public static Team parseTeam(String equipoJson) {
        ApiResponse model = parseModel(equipoJson);
        if (!model.isSuccess()) {
            return null;
        }
        Team equipo = null;
        try {
            JSONObject objEquipo = new JSONObject(model.getString("equipo"));
            equipo = new Team(objEquipo);

        } catch (JSONException e) {
            AppLog.error("parseaEquipo", e.toString());
        }

        return equipo;
    }

    /**
     * Returns the envelope only when it reports success, otherwise null.
     */
    public static ApiResponse parseResponse(String response) {
        ApiResponse model = parseModel(response);
        if (!model.isSuccess()) {
            return null;
        }

        return model;
    }

    /**
     * Stores the notification and pending-game counts from "num_notificaciones" and "num_juegos"
     * in the app singleton, then returns the envelope. Empty input and failure codes return null
     * and leave the stored counts as they were.
     */
    public static ApiResponse parseBadge(String response) {
        ApiResponse model = parseModel(response);

        if (model == null)
            return null;

        if (!model.isSuccess())
            return null;

        AppBellarel.getInstance().setNotificationCount(model.getInt("num_notificaciones"));
        AppBellarel.getInstance().setPendingCount(model.getInt("num_juegos"));
        return model;
    }

    /**
     * Returns four entries: the two team names, then the two player lists. With a null content the
     * result is two empty names and two empty lists. Any JSON error discards everything and
     * returns null.
     */
    public static ArrayList<Object> parseMatchDetails(String estadisticasJson) {
        ApiResponse model = parseModel(estadisticasJson);
        if (!model.isSuccess()) {
            return null;
        }

        ArrayList<Object> detalles = new ArrayList<Object>();
        ArrayList<Player> equipo1 = new ArrayList<Player>();
        ArrayList<Player> equipo2 = new ArrayList<Player>();
        ArrayList<String> incidentesTipo = new ArrayList<String>();
        ArrayList<String> incidentesNombre = new ArrayList<String>();
        try {
            JSONObject obj = model.getContent();
            String strEquipo1 = "";
            String strEquipo2 = "";

            if (obj != null) {
                String str = model.getString("estadisticas");
                JSONObject equipos = new JSONObject(str);

                // "incidencias" and "incidencias_nombre" are match-level columns: position j of
                // each gives the type and the name for the j-th value in every player's own
                // "incidencias" array.
                JSONArray incidencias = equipos.getJSONArray("incidencias");
                if(incidencias != null){
                    for (int i = 0; i < incidencias.length(); i++) {
                        String value = (String) incidencias.get(i);
                        incidentesTipo.add(value);
                    }
                }


                JSONArray incidencias_nombre = equipos.getJSONArray("incidencias_nombre");
                if(incidencias_nombre != null){
                    for (int i = 0; i < incidencias_nombre.length(); i++) {
                        String value = (String) incidencias_nombre.get(i);
                        incidentesNombre.add(value);
                    }
                }

                JSONObject jsonEquipo1 = equipos.getJSONObject("equipo_1");
                strEquipo1 = jsonEquipo1.getString("equipo_nombre");
                JSONArray jsonJugadores1 = jsonEquipo1.getJSONArray("jugadores");
                if(jsonJugadores1 != null){
                    for (int i=0; i< jsonJugadores1.length(); i++){
                        JSONObject jugadorJSON = jsonJugadores1.getJSONObject(i);

                        Player jugador = new Player();
                        jugador.setId(jugadorJSON.getInt("jugador_id"));
                        jugador.setNumber(jugadorJSON.getString("dorsal"));
                        jugador.setName(jugadorJSON.getString("jugador_nombre"));
                        // The status defaults to 1 and is replaced by "asistencia" only when that
                        // key is present and not JSON null.
                        jugador.setStatus(1);
                        if (jugadorJSON.has("asistencia") &&
                                !jugadorJSON.isNull("asistencia")) {
                            jugador.setStatus(jugadorJSON.getInt("asistencia"));
                        }

                        ArrayList<Incidencia> incidents = new ArrayList<>();
                        JSONArray incidencias1 = jugadorJSON.getJSONArray("incidencias");
                        if(incidencias1 != null){
                            // Each player value is paired with the match-level type and name at
                            // the same index. Types ["G","T"], names ["Goals","Cards"] and player
                            // values ["2","1"] give two incidents: G/Goals/2 and T/Cards/1.
                            for (int j = 0; j < incidencias1.length(); j++) {
                                String value = (String) incidencias1.get(j);
                                Incidencia incidencia = new Incidencia();
                                incidencia.setType(incidentesTipo.get(j));
                                incidencia.setName(incidentesNombre.get(j));
                                incidencia.setValue(value);
                                incidents.add(incidencia);
                            }
                        }
                        jugador.setIncidencias(incidents);
                        equipo1.add(jugador);
                    }
                }

                // Team 2 is parsed with the same steps as team 1, using the same shared type and
                // name columns.
                JSONObject jsonEquipo2 = equipos.getJSONObject("equipo_2");
                strEquipo2 = jsonEquipo2.getString("equipo_nombre");
                JSONArray jsonJugadores2 = jsonEquipo2.getJSONArray("jugadores");
                if(jsonJugadores2 != null){
                    for (int i=0; i< jsonJugadores2.length(); i++){
                        JSONObject jugadorJSON = jsonJugadores2.getJSONObject(i);

                        Player jugador = new Player();
                        jugador.setId(jugadorJSON.getInt("jugador_id"));
                        jugador.setNumber(jugadorJSON.getString("dorsal"));
                        jugador.setName(jugadorJSON.getString("jugador_nombre"));
                        jugador.setStatus(1);
                        if (jugadorJSON.has("asistencia") &&
                                !jugadorJSON.isNull("asistencia")) {
                            jugador.setStatus(jugadorJSON.getInt("asistencia"));
                        }

                        ArrayList<Incidencia> incidents = new ArrayList<>();
                        JSONArray incidencias2 = jugadorJSON.getJSONArray("incidencias");
                        if(incidencias2 != null){
                            for (int j = 0; j < incidencias2.length(); j++) {
                                String value = (String) incidencias2.get(j);
                                Incidencia incidencia = new Incidencia();
                                incidencia.setType(incidentesTipo.get(j));
                                incidencia.setName(incidentesNombre.get(j));
                                incidencia.setValue(value);
                                incidents.add(incidencia);
                            }
                        }
                        jugador.setIncidencias(incidents);
                        equipo2.add(jugador);
                    }
                }
            }

            // The four entries are added only after both teams parse, so their positions never
            // shift: names at 0 and 1, player lists at 2 and 3.
            detalles.add(strEquipo1);
            detalles.add(strEquipo2);
            detalles.add(equipo1);
            detalles.add(equipo2);
        } catch (JSONException e) {
            detalles = null;
            AppLog.warn("parseaEstadisticasJuego" + e.toString());
        }

        return detalles;
    }

    /**
     * Reads "jugadores" into Player objects without a success check. It returns null when the
     * array or any player fails to parse, so a partial list is never returned.
     */
    public static ArrayList<Player> parseTournamentStatistics(String estadisticasJson) {
        ApiResponse modelo = parseModel(estadisticasJson);
        ArrayList<Player> estadisticas = new ArrayList<Player>();
        try {
            String str = modelo.getString("jugadores");
            JSONArray jsonJugadores = new JSONArray(str);
            for (int i = 0; i < jsonJugadores.length(); i++) {
                JSONObject objJugador = jsonJugadores.getJSONObject(i);
                Player jugador = new Player(objJugador);
                estadisticas.add(jugador);
            }
        } catch (JSONException e) {
            AppLog.error("parseaEstadisticasTorneo", e.toString());
            estadisticas = null;
        }

        return estadisticas;
    }

    /**
     * Reads "jugadores" into Player objects and keeps the players read before a JSON error. It
     * gives an empty list when content is null.
     */
    public static ArrayList<Player> parseSquadPlayers(String participantesJson) {
        ApiResponse modelo = parseModel(participantesJson);
        if (!modelo.isSuccess()) {
            return null;
        }

        ArrayList<Player> jugadores = new ArrayList<Player>();
        try {
            if (modelo.getContent() != null) {
                String str = modelo.getString("jugadores");

                JSONArray jsonJugadores = new JSONArray(str);

                for (int i = 0; i < jsonJugadores.length(); i++) {
                    JSONObject objJugador = jsonJugadores.getJSONObject(i);
                    Player jugador = new Player(objJugador);
                    jugadores.add(jugador);
                }
            }
        } catch (JSONException e) {
            AppLog.warn("parseaJugadoresConvocatoria" + e.toString());
        }

        return jugadores;
    }

    /**
     * Like parseGenericResponse, returns the unfiltered envelope after parseModel's side effects.
     */
    public static ApiResponse parseBaseResponse(String respuesta) {
        return parseModel(respuesta);
    }

    /**
     * Replaces the app's cached groups for a tournament with the parsed "grupos", tagging each
     * group with the tournament id and the response's competition type. No success check is made.
     */
    public static ArrayList<Group> parseTournamentGroups(String response, int tournamentId) {
        ApiResponse modelo = parseModel(response);

        // The cache is cleared before parsing, so if parsing fails the cache ends up holding only
        // the groups read before the error, or none.
        AppBellarel.getInstance().clearGroups();

        String tipoCompeticion = modelo.getString("tipo_competicion");

        ArrayList<Group> grupos = new ArrayList<Group>();
        String gruposJson = modelo.getString("grupos");

        try {
            JSONArray jsonArray = new JSONArray(gruposJson);
            grupos = new ArrayList<Group>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objectItem = jsonArray.getJSONObject(i);

                Group grupo = new Group(objectItem);

                grupo.setTournamentId(tournamentId);
                // "tipo_competicion" must hold an integer in text form, and every group gets the
                // same value.
                grupo.setCompetitionType(Integer.parseInt(tipoCompeticion));

                grupos.add(grupo);
            }

        } catch (JSONException e) {
            AppLog.error("parseaGruposTorneo", e.toString());
        }

        // This step runs even after a parse error, storing the empty or partial list under
        // tournamentId.
        AppBellarel.getInstance().putGroups(grupos, tournamentId);

        return grupos;
    }

    // First item: the players, second item: the incident types
    public static ArrayList<Object> parseTournamentPlayers(String respuesta, int tournament) {
        // Both arrays must parse: a JSON error in either discards the players as well and returns
        // null. No success check is made.
        ArrayList<Object> resultado = new ArrayList<Object>();

        ApiResponse modelo = parseModel(respuesta);

        try {
            String participantes = modelo.getString("jugadores");
            JSONArray jsonArray = new JSONArray(participantes);
            ArrayList<Player> jugadores = new ArrayList<Player>();
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject objetoJugador = jsonArray.getJSONObject(i);
                Player jugador = new Player(objetoJugador);
                jugadores.add(jugador);
            }

            String tipos = modelo.getString("tipos_incidencias");
            JSONArray jsonTipos = new JSONArray(tipos);
            ArrayList<IncidentType> tiposIncidencias = new ArrayList<IncidentType>();
            for (int i = 0; i < jsonTipos.length(); i++) {

                JSONObject objetoTipo = jsonTipos.getJSONObject(i);
                IncidentType tipo = new IncidentType(objetoTipo);
                tiposIncidencias.add(tipo);
            }

            resultado.add(jugadores);
            resultado.add(tiposIncidencias);
            return resultado;
        } catch (JSONException e) {
            AppLog.error("parseaEstadisticasTorneo", e.toString());
            return null;
        }
    }

    /**
     * Parses the "juego" object, the same key parseMatch reads, into an Event without any team
     * lists.
     */
    public static Event parseEvent(String eventoJson) {
        ApiResponse modelo = parseModel(eventoJson);
        if (!modelo.isSuccess()) {
            return null;
        }

        Event evento = null;
        try {
            JSONObject objEvento = new JSONObject(modelo.getString("juego"));
            evento = new Event(objEvento);
        } catch (JSONException e) {
            AppLog.error("parseaEvento", e.toString());
        }

        return evento;
    }

    /**
     * Reads "ficheros" into FileItem objects. It gives null on a malformed array.
     */
    public static ArrayList<FileItem> parseFiles(String ficherosJson) {
        ApiResponse modelo = parseModel(ficherosJson);
        if (!modelo.isSuccess()) {
            return null;
        }

        String ficheros = modelo.getString("ficheros");
        ArrayList<FileItem> resultados = null;
        try {
            JSONArray jsonArray = new JSONArray(ficheros);
            resultados = new ArrayList<FileItem>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objectItem = jsonArray.getJSONObject(i);
                FileItem fichero = new FileItem(objectItem);

                resultados.add(fichero);
            }

        } catch (JSONException e) {
            AppLog.error("parseaFicheros", e.toString());
        }

        return resultados;
    }

    /**
     * Reads "categorias" into Categoria objects. It gives an empty list on missing content or bad
     * JSON.
     */
    public static ArrayList<Categoria> parseCategories(String categoriasJson) {
        ApiResponse modelo = parseModel(categoriasJson);
        if (!modelo.isSuccess()) {
            return null;
        }

        ArrayList<Categoria> categorias = new ArrayList<Categoria>();
        try {
            if (modelo.getContent() != null) {
                String str = modelo.getString("categorias");

                JSONArray jsonCategorias = new JSONArray(str);

                for (int i = 0; i < jsonCategorias.length(); i++) {
                    JSONObject objCategoria = jsonCategorias.getJSONObject(i);
                    Categoria categoria = new Categoria(objCategoria);
                    categorias.add(categoria);
                }
            }
        } catch (JSONException e) {
            AppLog.warn("parseaCategorias" + e.toString());
        }

        return categorias;
    }

    // A non-zero "id" in the content replaces the op value of the response
    public static ApiResponse parseSendCommand(String respuesta) {
        ApiResponse model = parseModel(respuesta);
        if (!model.isSuccess()) {
            return null;
        }

        // Any exception from reading "id" is caught and leaves op as the server sent it; an id of
        // 0 also keeps op. For example, op 3 with id 57 becomes op 57.
        try {
            int id = model.getInt("id");
            if (id != 0) {
                model.setOp(id);
            }
        } catch (Exception e) {
            AppLog.warn("parseaComandoEnvio" + e.toString());
        }

        return model;
    }

    public static Probabilidades parseProbabilities(String respuesta) {
        ApiResponse model = parseModel(respuesta);
        if (!model.isSuccess()) {
            return null;
        }

        Probabilidades probabilidades = new Probabilidades();
        // All four values must be read without an exception; otherwise the result is null and no
        // partly filled Probabilidades is returned.
        try {
            probabilidades.setTeamAPercent(model.getInt("probabilidad_a"));
            probabilidades.setTeamBPercent(model.getInt("probabilidad_b"));
            probabilidades.setTeamAMessage(model.getString("frase_a"));
            probabilidades.setTeamBMessage(model.getString("frase_b"));
            return probabilidades;
        } catch (Exception e) {
            AppLog.error("parseaComandoProb", e.toString());
            return null;
        }
    }
}
