/*
 * Registers handlers on the shared ApiServer that read and change rows of its "juegos" table and
 * the matching "alineaciones" line-up rows; a tournament match found by "juegos" or
 * "juegos/probabilidades" is handed to MatchEndpoints, and edit and result only accept a row with
 * tipo_competicion 0. "juegos" answers with a copy of the row plus its like and comment counts, so
 * the stored row is left unchanged. A result goes from estado 0 to 1 when one captain reports it
 * and to 2, locked, when the other captain sends the same score. For example, sides whose summed
 * levels are 3 and 1 get chances of 75 and 25.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Part of the API server stand-in: a game by id ("juegos": a friendly or tournament match, or an event), and the
 * friendly matches (Jugar, JugarPartidoDetalle, ResultadoJuego): create, edit, the win prediction and the result.
 * A friendly match is a "juegos" row with tipo_competicion 0; its line-up rows ("alineaciones") name users.
 */
class FriendlyEndpoints {

    static void register(ApiServer s) {
        s.on("juegos", r -> {
            int user = r.userId();
            JSONObject g = s.find("juegos", r.integer("juego_id"));
            if (g == null) throw new ApiServer.Fail(1, "This match no longer exists");
            if (MatchEndpoints.isTournamentMatch(g)) return MatchEndpoints.match(s, g, user);
            int id = g.getInt("id");
            JSONObject out = new JSONObject(g.toString());
            List<JSONObject> likes = s.where("etiquetas", "modelo_id", id);
            likes.removeIf(e -> e.optInt("modelo_tipo") != 2 || e.optInt("etiqueta_tipo") != 1);
            out.put("num_megusta", likes.size());
            out.put("megusta", likes.stream().anyMatch(e -> e.optInt("id_usuario") == user) ? 1 : 0);
            out.put("num_comentarios", "" + s.where("comentarios", "muro_id", id).stream()
                    .filter(c -> c.optInt("tipo_muro_id") == 6).count());
            if (g.optInt("tipo_competicion") == 0) {
                // a friendly match has no tournament; its captains' levels are those of its sport
                out.remove("nombre_torneo");
                out.remove("nivel_capitan_1");
                out.remove("nivel_capitan_2");
                for (int c = 1; c <= 2; c++) {
                    int level = level(s, g.optInt("id_capitan_" + c), g.optInt("id_deporte"));
                    if (level > 0) out.put("nivel_capitan_" + c, "" + level);
                }
            }
            return new JSONObject().put("juego", out)
                    .put("equipo1", lineUp(s, g, 1)).put("equipo2", lineUp(s, g, 2));
        });
        s.on("juegos/crear", r -> {
            JSONObject u = r.user();
            int sport = r.integer("deporte_id");
            JSONObject d = s.find("deportes", sport);
            JSONObject g = s.insert("juegos", new JSONObject().put("titulo", "").put("estado", 0).put("estado_partido", 0)
                    .put("tipo_competicion", 0).put("tipo_torneo", 0).put("id_torneo", 0).put("id_deporte", sport)
                    .put("nombre_deporte", d == null ? "" : d.optString("nombre"))
                    .put("fecha", "").put("hora", "").put("lugar", "").put("direccion", "").put("latitud", "").put("longitud", "")
                    .put("id_capitan", u.getInt("id")).put("id_capitan_1", u.getInt("id")).put("id_capitan_2", 0)
                    .put("nombre_capitan_1", u.optString("nombre")).put("nombre_capitan_2", "")
                    .put("img_capitan_1", u.optString("imagen")).put("img_capitan_2", "")
                    .put("id_creador", u.getInt("id")).put("id_reportador", 0).put("bloqueado", 0).put("num_jugadores", 1)
                    .put("resultado1", 0).put("resultado2", 0).put("parciales", new JSONArray()).put("convocatoria_activa", 0));
            g.put("enlace", "{base}/match/" + g.getInt("id"));
            s.table("alineaciones").put(new JSONObject().put("id_juego", g.getInt("id")).put("id_usuario", u.getInt("id"))
                    .put("equipo", 1).put("confirmado", 1));
            return new JSONObject().put("id", g.getInt("id"));
        });
        // Only the creator changes the place, date and time. The coordinates are kept unless new ones come or
        // the place changes.
        s.on("juegos/edit", r -> {
            JSONObject g = friendly(s, r.integer("id"));
            if (g.optInt("id_creador") != r.user().getInt("id"))
                throw new ApiServer.Fail(2, "Only the match's creator can change it");
            boolean newPlace = r.body.has("lugar") && !r.string("lugar").equals(g.optString("lugar"));
            if (r.body.has("lugar")) g.put("lugar", r.string("lugar")).put("direccion", r.string("lugar"));
            if (r.body.has("fecha")) g.put("fecha", r.string("fecha"));
            if (r.body.has("hora")) g.put("hora", r.string("hora").trim());
            if (newPlace || !r.string("latitud").isEmpty()) g.put("latitud", r.string("latitud")).put("longitud", r.string("longitud"));
            if (r.integer("deporte_id") > 0) g.put("id_deporte", r.integer("deporte_id"));
            return new JSONObject();
        });
        // Each side's chance from the sum of its players' levels in the sport (a player without one counts 1).
        s.on("juegos/probabilidades", r -> {
            r.userId();
            if (MatchEndpoints.isTournamentMatch(s.find("juegos", r.integer("id")))) return MatchEndpoints.chances(s, s.find("juegos", r.integer("id")));
            JSONObject g = friendly(s, r.integer("id"));
            double a = 0, b = 0;
            for (JSONObject line : s.where("alineaciones", "id_juego", g.getInt("id"))) {
                int level = Math.max(1, level(s, line.optInt("id_usuario"), g.optInt("id_deporte")));
                if (line.optInt("equipo") == 1) a += level;
                else b += level;
            }
            int pa = a == 0 || b == 0 ? 50 : (int) Math.round(100 * a / (a + b));
            return new JSONObject().put("probabilidad_a", pa).put("probabilidad_b", 100 - pa)
                    .put("frase_a", phrase(pa)).put("frase_b", phrase(100 - pa));
        });
        // The first captain to send the result reports it (state 1); the other captain sending the same score
        // confirms it (state 2); another score replaces the report.
        s.on("juegos/resultado", r -> {
            int user = r.user().getInt("id");
            JSONObject g = friendly(s, r.integer("id"));
            if (user != g.optInt("id_capitan_1") && user != g.optInt("id_capitan_2"))
                throw new ApiServer.Fail(2, "Only the captains can enter the result");
            if (g.optInt("estado") == 2) throw new ApiServer.Fail(3, "The result of this match is closed");
            if (g.optInt("id_capitan_2") == 0) throw new ApiServer.Fail(4, "The match has no rival yet");
            int a = r.integer("resultado1"), b = r.integer("resultado2");
            if (g.optInt("estado") == 1 && g.optInt("id_reportador") != user
                    && a == g.optInt("resultado1") && b == g.optInt("resultado2")) {
                g.put("estado", 2).put("estado_partido", 2).put("bloqueado", 1);
            } else {
                g.put("estado", 1).put("estado_partido", 1).put("id_reportador", user).put("resultado1", a).put("resultado2", b);
            }
            return new JSONObject();
        });
    }

    private static JSONObject friendly(ApiServer s, int id) {
        JSONObject g = s.find("juegos", id);
        if (g == null || g.optInt("tipo_competicion") != 0) throw new ApiServer.Fail(1, "This match no longer exists");
        return g;
    }

    /** The user's level in the sport, 0 without one. */
    static int level(ApiServer s, int user, int sport) {
        for (JSONObject l : s.where("niveles", "id_usuario", user)) if (l.optInt("id") == sport) return l.optInt("nivel");
        return 0;
    }

    private static String phrase(int percent) {
        return percent > 50 ? "Your team is the favourite" : percent < 50 ? "The rival team is the favourite" : "An even match";
    }

    /** One side's players (model.Jugador): the users of a friendly match, the tournament players of the others. */
    private static JSONArray lineUp(ApiServer s, JSONObject g, int side) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject line : s.where("alineaciones", "id_juego", g.getInt("id"))) {
            if (line.optInt("equipo") != side) continue;
            if (line.has("id_usuario")) {
                JSONObject u = s.find("usuarios", line.getInt("id_usuario"));
                if (u == null) continue;
                int level = level(s, u.getInt("id"), g.optInt("id_deporte"));
                JSONObject j = new JSONObject().put("id", u.getInt("id")).put("id_usuario", u.getInt("id"))
                        .put("nombre", u.optString("nombre")).put("imagen", u.optString("imagen"))
                        .put("confirmado", line.optInt("confirmado")).put("estado", line.optInt("confirmado"));
                if (level > 0) j.put("nivel", "" + level);
                list.put(j);
            } else {
                JSONObject p = s.where("jugadores", "id_jugador", line.optInt("id_jugador")).stream().findFirst().orElse(null);
                if (p == null) continue;
                list.put(new JSONObject().put("id", p.optInt("id_jugador")).put("id_usuario", p.optInt("id_usuario"))
                        .put("nombre", p.optString("nombre")).put("imagen", p.optString("imagen")).put("nivel", p.optString("nivel"))
                        .put("dorsal", p.optString("dorsal")).put("estado", p.optInt("estado")).put("id_equipo", p.optInt("id_equipo"))
                        .put("confirmado", 1));
            }
        }
        return list;
    }
}
