package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the API server stand-in: profiles. A user's profile, levels, statistics, competitions and activity
 * feed (PerfilActivity, PerfilAmigo and their tabs), the avatar upload, and a tournament player's card with
 * linking and the unlink / misuse request (PerfilJugador, SolicitarDesvincular).
 */
class ProfileEndpoints {

    /** The kinds of activity that are about one user: medals (1, 2, 4, 7), matches and events (3), friendships (5). */
    private static final List<Integer> USER_KINDS = List.of(1, 2, 3, 4, 5, 7);

    static void register(ApiServer s) {
        s.on("usuarios/perfil", r -> profile(s, r, user(s, r.integer("user_id"))));
        s.on("usuarios/niveles", r -> new JSONObject().put("niveles", levels(s, user(s, r.integer("user_id")).getInt("id"))));
        s.on("usuarios/estadisticas", r -> {
            Map<Integer, Integer> sums = new HashMap<>();
            for (JSONObject p : s.where("jugadores", "id_usuario", user(s, r.integer("user_id")).getInt("id")))
                incidents(s, p.getInt("id"), sums);
            JSONArray list = new JSONArray();
            JSONArray allType = s.table("tipos_incidencia");
            for (int i = 0; i < allType.length(); i++) {
                JSONObject type = allType.getJSONObject(i);
                if (sums.containsKey(type.getInt("id"))) list.put(incidencia(type, sums.get(type.getInt("id"))));
            }
            return new JSONObject().put("estadisticas", list);
        });
        s.on("perfil/competiciones", r -> new JSONObject().put("torneos", competitions(s, user(s, r.integer("usuario_id")).getInt("id"))));
        // The profile feed: the user's own activities, or those of the user in "id". The timeline (TimelineFragment)
        // sends "amigos" to the same endpoint.
        s.on("actividades", r -> {
            if (r.body.has("amigos")) return HomeEndpoints.timeline(s, r);
            int id = r.integer("id") > 0 ? r.integer("id") : r.userId();
            List<JSONObject> list = new ArrayList<>();
            JSONArray allA = s.table("actividades");
            for (int i = 0; i < allA.length(); i++) {
                JSONObject a = allA.getJSONObject(i);
                if (USER_KINDS.contains(a.optInt("tipo")) && concerns(s, a, id)) list.add(feedRow(HomeEndpoints.feedItem(s, a, r.userId())));
            }
            list.sort(Comparator.comparingLong(a -> -a.optLong("fecha")));
            return new JSONObject().put("actividades", new JSONArray(list));
        });
        s.on("perfil/avatar", r -> {
            JSONObject u = r.user();
            if (r.string("avatar").isEmpty()) throw new ApiServer.Fail(1, "Choose an image");
            String name = "avatar-" + u.getInt("id") + "-" + System.nanoTime() + ".jpg";
            s.images.put(name, Base64.getMimeDecoder().decode(r.string("avatar")));
            u.put("imagen", "{base}/img/" + name);
            r.message = "Image updated";
            return new JSONObject().put("imagen", u.getString("imagen"));
        });
        s.on("perfil/jugador", r -> {
            JSONObject p = player(s, r.integer("jugador_id"));
            JSONObject out = new JSONObject(p.toString());
            out.remove("email");
            JSONObject linked = s.find("usuarios", p.optInt("id_usuario"));
            if (linked != null) out.put("nombre_vinculado", linked.optString("nombre")).put("imagen_vinculado", linked.optString("imagen"));
            Map<Integer, Integer> sums = incidents(s, p.getInt("id"), new HashMap<>());
            JSONArray totals = new JSONArray();
            JSONArray allType = s.table("tipos_incidencia");
            for (int i = 0; i < allType.length(); i++) {
                JSONObject type = allType.getJSONObject(i);
                JSONObject t = s.find("torneos", p.optInt("id_torneo"));
                if (t != null && type.optInt("id_deporte") == t.optInt("id_deporte"))
                    totals.put(incidencia(type, sums.getOrDefault(type.getInt("id"), 0)));
            }
            return new JSONObject().put("jugador", out.put("actividades", totals));
        });
        // Links the player to the caller's account. When the organizer has an e-mail on file for the player, the
        // account's e-mail or the one sent must match it; without one sent, code 13 asks the app for it.
        s.on("usuarios/vincular_jugador", r -> {
            JSONObject u = r.user();
            JSONObject p = player(s, r.integer("vincular_id"));
            if (p.optInt("id_usuario") > 0) throw new ApiServer.Fail(1, "This player is already linked to an account");
            String onFile = p.optString("email");
            if (!onFile.isEmpty() && !onFile.equalsIgnoreCase(u.optString("email"))) {
                if (r.string("email").isEmpty()) throw new ApiServer.Fail(13, "");
                if (!onFile.equalsIgnoreCase(r.string("email").trim()))
                    throw new ApiServer.Fail(14, "This e-mail does not match the one the organizer has for this player");
            }
            p.put("id_usuario", u.getInt("id"));
            r.message = "Your account is now linked to " + p.optString("nombre");
            return new JSONObject();
        });
        s.on("perfil/solicitar_desvincular", r -> {
            JSONObject u = r.user();
            JSONObject p = player(s, r.integer("jugador_id"));
            if (r.string("motivo").trim().isEmpty()) throw new ApiServer.Fail(1, "You must write a reason");
            s.insert("solicitudes_desvincular", new JSONObject().put("id_usuario", u.getInt("id"))
                    .put("jugador_id", p.getInt("id")).put("motivo", r.string("motivo").trim()));
            r.message = "Request sent";
            return new JSONObject();
        });
    }

    /** A user's profile as usuarios/perfil and perfil send it: the user, the levels and the competitions played. */
    static JSONObject profile(ApiServer s, ApiServer.Request r, JSONObject u) throws JSONException {
        JSONObject out = new JSONObject(u.toString());
        out.remove("password");
        if (u.getInt("id") != r.userId()) out.remove("email");
        out.put("nivel", levels(s, u.getInt("id"))).put("torneos", competitions(s, u.getInt("id")));
        return new JSONObject().put("usuario", out);
    }

    private static JSONObject user(ApiServer s, int id) {
        JSONObject u = s.find("usuarios", id);
        if (u == null) throw new ApiServer.Fail(1, "This user does not exist");
        return u;
    }

    private static JSONObject player(ApiServer s, int id) {
        JSONObject p = s.find("jugadores", id);
        if (p == null) throw new ApiServer.Fail(1, "This player does not exist");
        return p;
    }

    private static JSONArray levels(ApiServer s, int userId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject l : s.where("niveles", "id_usuario", userId)) list.put(new JSONObject(l.toString()));
        // every user has a level: one who has none yet (a new account) starts at 1.0 in the first sport
        if (list.length() == 0) {
            JSONObject sport = s.table("deportes").getJSONObject(0);
            list.put(new JSONObject().put("id", sport.getInt("id")).put("nombre_deporte", sport.optString("nombre"))
                    .put("nivel", 1).put("valor", 1).put("progreso", 0).put("mayor", 1).put("menor", 0));
        }
        return list;
    }

    /** One Competition for each tournament player linked to the user. */
    private static JSONArray competitions(ApiServer s, int userId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject p : s.where("jugadores", "id_usuario", userId)) {
            JSONObject t = s.find("torneos", p.optInt("id_torneo"));
            if (t == null) continue;
            list.put(new JSONObject().put("id", t.getInt("id")).put("nombre", t.optString("nombre"))
                    .put("imagen", t.optString("imagen")).put("id_organizador", t.optInt("id_organizador"))
                    .put("nombre_organizador", t.optString("nombre_organizador")).put("id_deporte", t.optInt("id_deporte"))
                    .put("url", t.optString("url")).put("id_jugador", p.getInt("id")).put("nombre_equipo", p.optString("equipo_nombre")));
        }
        return list;
    }

    /** Adds the player's recorded incidents to the totals by incident type. */
    private static Map<Integer, Integer> incidents(ApiServer s, int playerId, Map<Integer, Integer> sums) {
        for (JSONObject inc : s.where("incidencias", "id_jugador", playerId))
            sums.merge(inc.optInt("tipo_incidencia_id"), inc.optInt("valor"), Integer::sum);
        return sums;
    }

    private static JSONObject incidencia(JSONObject type, int total) throws JSONException {
        return new JSONObject().put("id", type.getInt("id")).put("tipo_incidencia_id", type.getInt("id"))
                .put("nombre", type.optString("nombre")).put("abreviatura", type.optString("abreviatura")).put("valor", "" + total);
    }

    /** Whether the activity is about the user: one of its two users, or a match one of the user's players lined up in. */
    private static boolean concerns(ApiServer s, JSONObject a, int userId) {
        if (a.optInt("id_usuario") == userId || a.optInt("id_usuario_2") == userId) return true;
        if (a.optInt("tipo") != 3) return false;
        for (JSONObject line : s.where("alineaciones", "id_juego", a.optInt("id_juego"))) {
            JSONObject p = s.find("jugadores", line.optInt("id_jugador"));
            if (p != null && p.optInt("id_usuario") == userId) return true;
        }
        return false;
    }

    /** The row as the profile feed shows it: a match's sides under nombre_1 / nombre_2 when the row names teams. */
    private static JSONObject feedRow(JSONObject a) throws JSONException {
        JSONObject row = new JSONObject(a.toString());
        if (!row.has("nombre_1") && row.has("nombre_equipo_1")) row.put("nombre_1", row.optString("nombre_equipo_1"));
        if (!row.has("nombre_2") && row.has("nombre_equipo_2")) row.put("nombre_2", row.optString("nombre_equipo_2"));
        return row;
    }
}
