package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the API server stand-in: a match's screen (JugarPartidoTorneoDetalle and its tabs: the match with its
 * prediction, line-ups and per-player stats), its call-up (ConvocatoriaActivity), the comment walls (Comentarios,
 * WallFragment) and who liked an item (MeGustaDetalle).
 */
class MatchEndpoints {

    static void register(ApiServer s) {
        // The caller's reply (1 going, 2 maybe, 3 not going) as the player of one of the match's teams.
        s.on("juegos/asignar_estado_convocatoria", r -> {
            int user = r.user().getInt("id");
            JSONObject g = game(s, r.integer("partido_id"));
            int state = r.integer("convocatoria_estado");
            if (state < 1 || state > 3) throw new ApiServer.Fail(2, "Choose whether you will go");
            JSONObject player = null;
            for (JSONObject p : s.where("jugadores", "id_usuario", user))
                if (p.optInt("id_equipo") > 0 && (p.optInt("id_equipo") == g.optInt("id_equipo1") || p.optInt("id_equipo") == g.optInt("id_equipo2")))
                    player = p;
            if (player == null) throw new ApiServer.Fail(1, "You are not called up for this match");
            JSONObject reply = reply(s, g.getInt("id"), player.getInt("id"));
            if (reply == null)
                s.table("convocatorias").put(reply = new JSONObject().put("id_juego", g.getInt("id")).put("id_jugador", player.getInt("id")).put("id_usuario", user));
            reply.put("estado", state);
            return new JSONObject().put("estado", state);
        });
        // The squad of the caller's team in the match (of both teams for anyone else), each with its reply (0 waiting).
        s.on("juegos/convocatoria", r -> {
            int user = viewer(s, r);
            JSONObject g = game(s, r.integer("partido_id"));
            List<Integer> teams = new ArrayList<>();
            for (JSONObject p : s.where("jugadores", "id_usuario", user))
                if (user > 0 && (p.optInt("id_equipo") == g.optInt("id_equipo1") || p.optInt("id_equipo") == g.optInt("id_equipo2")))
                    teams.add(p.optInt("id_equipo"));
            if (teams.isEmpty()) {
                teams.add(g.optInt("id_equipo1"));
                teams.add(g.optInt("id_equipo2"));
            }
            JSONArray list = new JSONArray();
            for (int team : teams)
                for (JSONObject p : s.where("jugadores", "id_equipo", team)) {
                    JSONObject reply = reply(s, g.getInt("id"), p.getInt("id"));
                    list.put(new JSONObject(p.toString()).put("estado", reply == null ? 0 : reply.optInt("estado")));
                }
            return new JSONObject().put("jugadores", list);
        });
        // Per player of each line-up, the total of each incident type of the match's sport.
        s.on("torneo/estadisticas/partido", r -> {
            JSONObject g = game(s, r.integer("juego_id"));
            List<JSONObject> types = s.where("tipos_incidencia", "id_deporte", g.optInt("id_deporte"));
            JSONArray ids = new JSONArray(), names = new JSONArray();
            for (JSONObject t : types) {
                ids.put("" + t.getInt("id"));
                names.put(t.optString("nombre"));
            }
            JSONObject stats = new JSONObject().put("incidencias", ids).put("incidencias_nombre", names);
            for (int side = 1; side <= 2; side++) {
                JSONArray players = new JSONArray(), lineUp = lineUp(s, g, side, false);
                for (int i = 0; i < lineUp.length(); i++) {
                    JSONObject p = lineUp.getJSONObject(i);
                    JSONArray values = new JSONArray();
                    for (JSONObject t : types) {
                        int sum = 0;
                        for (JSONObject inc : s.where("incidencias", "id_juego", g.getInt("id")))
                            if (inc.optInt("id_jugador") == p.getInt("id") && inc.optInt("tipo_incidencia_id") == t.getInt("id"))
                                sum += inc.optInt("valor");
                        values.put("" + sum);
                    }
                    players.put(new JSONObject().put("jugador_id", p.getInt("id")).put("dorsal", p.optString("dorsal"))
                            .put("jugador_nombre", p.optString("nombre")).put("asistencia", 1).put("incidencias", values));
                }
                stats.put("equipo_" + side, new JSONObject().put("equipo_nombre", g.optString("nombre_equipo" + side)).put("jugadores", players));
            }
            return new JSONObject().put("estadisticas", stats);
        });
        // A wall's comments, oldest first: the published ones and the caller's own still pending moderation.
        s.on("perfil/comentarios", r -> {
            int user = viewer(s, r), wall = r.integer("muro_id"), type = r.integer("tipo_muro_id");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : s.where("comentarios", "muro_id", wall))
                if (c.optInt("tipo_muro_id") == type && (c.optInt("estado") == 1 || (user > 0 && c.optInt("id_usuario") == user)))
                    list.add(c);
            list.sort(Comparator.comparingLong(c -> c.optLong("fecha")));
            return new JSONObject().put("estado_comentarios", mode(s, wall, type)).put("comentarios", new JSONArray(list));
        });
        // Mode 0 closes a wall, mode 1 holds new comments for moderation (estado 2), any other publishes them.
        s.on("perfil/comentarios/crear", r -> {
            JSONObject u = r.user();
            int wall = r.integer("muro_id"), type = r.integer("tipo_muro_id"), mode = mode(s, wall, type);
            if (mode == 0) throw new ApiServer.Fail(1, "Comments are closed here");
            if (r.string("mensaje").trim().isEmpty()) throw new ApiServer.Fail(2, "Write something first");
            JSONObject c = s.insert("comentarios", new JSONObject().put("muro_id", wall).put("tipo_muro_id", type)
                    .put("id_usuario", u.getInt("id")).put("mensaje", r.string("mensaje")).put("estado", mode == 1 ? 2 : 1)
                    .put("fecha", System.currentTimeMillis() / 1000).put("tipo", 1)
                    .put("nombre_usuario", u.optString("nombre")).put("imagen_usuario", u.optString("imagen")));
            return new JSONObject().put("id", c.getInt("id"));
        });
        // A match's moments (MinuteByMinuteFragment), in the order they happened.
        s.on("juegos/minuto_minuto", r -> {
            List<JSONObject> list = s.where("minuto_minuto", "id_juego", game(s, r.integer("juego_id")).getInt("id"));
            list.sort(Comparator.comparingInt(m -> m.optInt("minuto") * 60 + m.optInt("segundo")));
            return new JSONObject().put("minuto_minuto", new JSONArray(list));
        });
        // The users who set this tag (etiqueta_tipo 1: like) on the item, the line shown being their name.
        s.on("usersetiquetas/obtener_usuarios", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject tag : s.where("etiquetas", "modelo_id", r.integer("modelo_id"))) {
                JSONObject u = s.find("usuarios", tag.optInt("id_usuario"));
                if (u != null && tag.optInt("modelo_tipo") == r.integer("modelo_tipo") && tag.optInt("etiqueta_tipo") == r.integer("etiqueta_tipo"))
                    list.put(new JSONObject().put("id", u.getInt("id")).put("nombre", u.optString("nombre"))
                            .put("imagen", u.optString("imagen")).put("argumento", u.optString("nombre")));
            }
            return new JSONObject().put("usuarios", list);
        });
    }

    /** A match of a tournament: neither a friendly (tipo_competicion 0) nor an event (3). */
    static boolean isTournamentMatch(JSONObject g) {
        return g != null && g.optInt("tipo_competicion") != 0 && g.optInt("tipo_competicion") != 3;
    }

    /** "juegos" for a tournament match (FriendlyEndpoints hands it on here): the match with the caller's like and
     * call-up, and each side's line-up led by the side itself. */
    static JSONObject match(ApiServer s, JSONObject g, int user) throws JSONException {
        return new JSONObject().put("juego", HomeEndpoints.game(s, g, user))
                .put("equipo1", lineUp(s, g, 1, true)).put("equipo2", lineUp(s, g, 2, true));
    }

    /** "juegos/probabilidades" for a tournament match (handed on likewise): each side's chance from the points (3 a win, 1 a draw) its
     * team made in the tournament's played games. */
    static JSONObject chances(ApiServer s, JSONObject g) throws JSONException {
        int a = g.optInt("id_equipo1"), b = g.optInt("id_equipo2");
        int[] pa = points(s, g, a), pb = points(s, g, b);
        int chance = a == 0 || b == 0 ? 0 : Math.round(100f * (1 + pa[0]) / (2 + pa[0] + pb[0]));
        return new JSONObject().put("probabilidad_a", chance).put("probabilidad_b", chance == 0 ? 0 : 100 - chance)
                .put("frase_a", g.optString("nombre_equipo1") + ": " + pa[1] + " won of " + pa[2])
                .put("frase_b", g.optString("nombre_equipo2") + ": " + pb[1] + " won of " + pb[2]);
    }

    /** The signed-in user's id, 0 for a guest or a caller without a session. */
    private static int viewer(ApiServer s, ApiServer.Request r) {
        Integer id = s.sessions.get(r.string("session"));
        return id == null ? 0 : id;
    }

    private static JSONObject game(ApiServer s, int id) {
        JSONObject g = s.find("juegos", id);
        if (g == null) throw new ApiServer.Fail(1, "This match no longer exists");
        return g;
    }

    private static JSONObject reply(ApiServer s, int game, int player) {
        for (JSONObject c : s.where("convocatorias", "id_juego", game))
            if (c.optInt("id_jugador") == player) return c;
        return null;
    }

    /**
     * One side of a match: its recorded line-up, else its team's squad (a friendly's side: its users). With the
     * header, the side itself comes first, as an entry whose id and team id are the team's.
     */
    private static JSONArray lineUp(ApiServer s, JSONObject g, int side, boolean header) throws JSONException {
        JSONArray list = new JSONArray();
        int team = g.optInt("id_equipo" + side);
        List<JSONObject> lines = new ArrayList<>();
        for (JSONObject l : s.where("alineaciones", "id_juego", g.getInt("id")))
            if (l.optInt("equipo") == side) lines.add(l);
        if (g.optInt("tipo_competicion") == 0) {
            for (JSONObject l : lines) {
                JSONObject u = s.find("usuarios", l.optInt("id_usuario"));
                if (u != null) list.put(new JSONObject().put("id", u.getInt("id")).put("id_usuario", u.getInt("id"))
                        .put("nombre", u.optString("nombre")).put("imagen", u.optString("imagen")).put("confirmado", l.optInt("confirmado"))
                        .put("estado", l.optInt("confirmado")));
            }
            return list;
        }
        if (header && team > 0)
            list.put(new JSONObject().put("id", team).put("id_equipo", team).put("nombre", g.optString("nombre_equipo" + side))
                    .put("imagen", g.optString("imagen_equipo" + side)));
        if (lines.isEmpty() && team > 0) {
            for (JSONObject p : s.where("jugadores", "id_equipo", team)) list.put(p);
        } else {
            for (JSONObject l : lines) {
                JSONObject p = s.find("jugadores", l.optInt("id_jugador"));
                if (p != null) list.put(p);
            }
        }
        return list;
    }

    /** A team's [points, wins, games] over the played games of the match's tournament. */
    private static int[] points(ApiServer s, JSONObject g, int team) {
        int[] r = new int[3];
        for (JSONObject o : s.where("juegos", "id_torneo", g.optInt("id_torneo"))) {
            if (o.optInt("estado") != 2 || team == 0) continue;
            int own, other;
            if (o.optInt("id_equipo1") == team) {
                own = o.optInt("resultado1");
                other = o.optInt("resultado2");
            } else if (o.optInt("id_equipo2") == team) {
                own = o.optInt("resultado2");
                other = o.optInt("resultado1");
            } else continue;
            r[0] += own > other ? 3 : own == other ? 1 : 0;
            r[1] += own > other ? 1 : 0;
            r[2]++;
        }
        return r;
    }

    /** A wall's comments mode: its match's or news item's "estado_comentarios", 2 (open) when it has none. */
    private static int mode(ApiServer s, int wall, int type) {
        JSONObject owner = s.find(type == 6 ? "juegos" : "noticias", wall);
        return owner == null ? 2 : owner.optInt("estado_comentarios", 2);
    }
}
