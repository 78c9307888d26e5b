package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the API server stand-in: the main screen (Principal). The home feed (TimelineFragment, through the
 * "actividades" handler of ProfileEndpoints), the user's linked and followed competitions (TournamentsFragment),
 * the pending matches with leaving and deleting one (PendingMatchesFragment) and the own profile (MenuFragment).
 */
class HomeEndpoints {

    static void register(ApiServer s) {
        s.on("perfil", r -> ProfileEndpoints.profile(s, r, r.user()));
        // torneo_estado 1: competitions in progress, 2: finished ones.
        s.on("usuarios/torneos_vinculados", r -> {
            String state = "2".equals(r.string("torneo_estado")) ? "finalizado" : "activo";
            JSONArray list = new JSONArray();
            for (JSONObject p : s.where("jugadores", "id_usuario", r.integer("usuario_id"))) {
                JSONObject t = s.find("torneos", p.optInt("id_torneo"));
                if (t != null && state.equals(t.optString("estado")))
                    list.put(competition(t).put("id_jugador", p.getInt("id")).put("nombre_equipo", p.optString("equipo_nombre")));
            }
            return new JSONObject().put("torneos", list);
        });
        // Followed = tagged by the user with etiqueta_tipo 2 on modelo_tipo 3 (usersetiquetas/crear_useretiqueta).
        s.on("perfil/competiciones_favoritas", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject tag : s.where("etiquetas", "id_usuario", r.integer("usuario_id"))) {
                JSONObject t = s.find("torneos", tag.optInt("modelo_id"));
                if (t != null && tag.optInt("modelo_tipo") == 3 && tag.optInt("etiqueta_tipo") == 2)
                    list.put(competition(t).put("seguido", 1));
            }
            return new JSONObject().put("torneos", list);
        });
        s.on("juegos/partidos_pendientes", r -> {
            int user = r.userId();
            JSONArray list = new JSONArray();
            for (JSONObject g : pendingGames(s, user)) list.put(game(s, g, user));
            return new JSONObject().put("juegos", list);
        });
        // Only the match's captain deletes it.
        s.on("juegos/eliminar", r -> {
            int user = r.user().getInt("id");
            JSONObject g = s.find("juegos", r.integer("id"));
            if (g == null || g.optInt("tipo_competicion") != 0) throw new ApiServer.Fail(1, "This match no longer exists");
            if (g.optInt("id_capitan") != user || r.integer("capitan") != user)
                throw new ApiServer.Fail(2, "Only the captain can delete this match");
            remove(s.table("juegos"), g);
            for (JSONObject line : s.where("alineaciones", "id_juego", g.getInt("id"))) remove(s.table("alineaciones"), line);
            r.message = "The match has been deleted";
            return new JSONObject();
        });
    }

    /** Takes the caller off the line-up of friendly match "id"; false when the caller has not joined it. */
    static boolean leaveGame(ApiServer s, ApiServer.Request r) throws JSONException {
        int user = r.userId();
        for (JSONObject line : s.where("alineaciones", "id_juego", r.integer("id"))) {
            if (confirmed(line, user) && user > 0) {
                remove(s.table("alineaciones"), line);
                r.message = "You have left the match";
                return true;
            }
        }
        return false;
    }

    /** Whether the line-up row is the user's, accepted (an invited player's row has "confirmado" 0). */
    private static boolean confirmed(JSONObject line, int user) {
        return line.optInt("id_usuario") == user && line.optInt("confirmado", 1) == 1;
    }

    /**
     * The home feed: matches, events and friendships (3, 5) of the competitions the user plays in or follows and
     * those about the user, newest first, 10 from "desde". The first page also carries the upcoming-match cards (type 13, with "proximo_evento")
     * and the ads (type 12, with "publicidad"), which the app does not count in "desde". News kinds (8, 14, 15)
     * only come with "publicaciones".
     */
    static JSONObject timeline(ApiServer s, ApiServer.Request r) throws JSONException {
        int user = r.userId();
        List<Integer> competitions = new ArrayList<>();
        for (JSONObject p : s.where("jugadores", "id_usuario", user)) competitions.add(p.optInt("id_torneo"));
        for (JSONObject tag : s.where("etiquetas", "id_usuario", user))
            if (tag.optInt("modelo_tipo") == 3 && tag.optInt("etiqueta_tipo") == 2) competitions.add(tag.optInt("modelo_id"));
        List<JSONObject> pending = pendingGames(s, user);
        boolean first = r.integer("desde") == 0;
        List<JSONObject> items = new ArrayList<>();
        List<JSONObject> upcoming = new ArrayList<>();
        List<JSONObject> ads = new ArrayList<>();
        JSONArray all = s.table("actividades");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            int kind = a.optInt("tipo");
            boolean about = a.optInt("id_usuario") == user || a.optInt("id_usuario_2") == user
                    || competitions.contains(a.optInt("id_torneo"));
            if (kind == 12) {
                if (first && r.integer("publicidad") == 1) ads.add(new JSONObject(a.toString()));
            } else if (kind == 13) {
                if (first && r.integer("proximo_evento") == 1 && pending.stream().anyMatch(g -> g.optInt("id") == a.optInt("id_juego")))
                    upcoming.add(feedItem(s, a, user).put("cantidad_partidos_pendientes", pending.size()));
            } else if (about && (kind == 3 || kind == 5 || (r.integer("publicaciones") == 1 && (kind == 8 || kind == 14 || kind == 15)))) {
                items.add(feedItem(s, a, user));
            }
        }
        items.sort(Comparator.comparingLong((JSONObject a) -> a.optLong("fecha")).reversed());
        int from = Math.min(r.integer("desde"), items.size());
        List<JSONObject> page = new ArrayList<>(upcoming);
        page.addAll(items.subList(from, Math.min(items.size(), from + 10)));
        page.addAll(Math.min(2, page.size()), ads);
        return new JSONObject().put("actividades", new JSONArray(page));
    }

    /** A feed row as the app reads it: "id" is the match's or the news item's, with its likes, comments and call-up. */
    static JSONObject feedItem(ApiServer s, JSONObject a, int user) throws JSONException {
        JSONObject item = new JSONObject(a.toString());
        boolean news = a.has("id_noticia");
        int id = news ? a.optInt("id_noticia") : a.optInt("id_juego", a.optInt("id"));
        item.put("id", id);
        likes(s, item, id, news ? 1 : 2, user);
        item.put("cantidad_comentarios", "" + comments(s, news ? id : a.optInt("id_muro", id), news ? 7 : 6));
        if (a.optInt("tipo") == 13) callUp(s, item, id, user);
        return item;
    }

    /**
     * The matches of the user still to be played, soonest first: friendlies joined, team matches, events; and the
     * friendlies whose result the other captain reported, until this captain confirms it.
     */
    static List<JSONObject> pendingGames(ApiServer s, int user) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = s.table("juegos");
        for (int i = 0; i < all.length(); i++) {
            JSONObject g = all.getJSONObject(i);
            boolean toConfirm = g.optInt("tipo_competicion") == 0 && g.optInt("estado") == 1 && g.optInt("id_reportador") != user
                    && (g.optInt("id_capitan_1") == user || g.optInt("id_capitan_2") == user);
            if (g.optInt("estado") != 0 && !toConfirm || user == 0) continue;
            boolean plays;
            if (g.optInt("tipo_competicion") == 0) {
                plays = s.where("alineaciones", "id_juego", g.getInt("id")).stream().anyMatch(l -> confirmed(l, user));
            } else if (g.optInt("tipo_competicion") == 3) {
                plays = s.where("participantes", "id_evento", g.getInt("id")).stream().anyMatch(p -> p.optInt("id_usuario") == user);
            } else {
                plays = s.where("jugadores", "id_usuario", user).stream().anyMatch(p ->
                        p.optInt("id_equipo") > 0 && (p.optInt("id_equipo") == g.optInt("id_equipo1") || p.optInt("id_equipo") == g.optInt("id_equipo2")));
            }
            if (plays) list.add(g);
        }
        list.sort(Comparator.comparing((JSONObject g) -> g.optString("fecha") + " " + g.optString("hora")));
        return list;
    }

    static JSONObject game(ApiServer s, JSONObject g, int user) throws JSONException {
        JSONObject out = new JSONObject(g.toString());
        int id = g.getInt("id");
        JSONObject item = new JSONObject();
        likes(s, item, id, 2, user);
        callUp(s, item, id, user);
        return out.put("num_megusta", item.getInt("cantidad_megusta")).put("megusta", item.getInt("megusta"))
                .put("num_comentarios", "" + comments(s, id, 6)).put("estado_convocatoria", item.getInt("estado_convocatoria"))
                .put("num_asistiran", item.getInt("num_asistiran")).put("num_talvez", item.getInt("num_talvez"))
                .put("num_novan", item.getInt("num_novan"));
    }

    /** Likes of a model (modelo_tipo 1 news, 2 match) from the tags with etiqueta_tipo 1. */
    private static void likes(ApiServer s, JSONObject item, int id, int modelType, int user) throws JSONException {
        int count = 0, mine = 0;
        for (JSONObject tag : s.where("etiquetas", "modelo_id", id)) {
            if (tag.optInt("modelo_tipo") == modelType && tag.optInt("etiqueta_tipo") == 1) {
                count++;
                if (tag.optInt("id_usuario") == user) mine = 1;
            }
        }
        item.put("cantidad_megusta", count).put("megusta", mine);
    }

    private static int comments(ApiServer s, int wall, int wallType) {
        return (int) s.where("comentarios", "muro_id", wall).stream().filter(c -> c.optInt("tipo_muro_id") == wallType).count();
    }

    /** The call-up of a match: the user's reply (1 going, 2 maybe, 3 not going) and the count of each. */
    private static void callUp(ApiServer s, JSONObject item, int game, int user) throws JSONException {
        int[] counts = new int[4];
        int mine = 0;
        for (JSONObject c : s.where("convocatorias", "id_juego", game)) {
            int state = c.optInt("estado");
            if (state >= 1 && state <= 3) counts[state]++;
            if (c.optInt("id_usuario") == user) mine = state;
        }
        item.put("estado_convocatoria", mine).put("num_asistiran", counts[1]).put("num_talvez", counts[2]).put("num_novan", counts[3]);
    }

    private static JSONObject competition(JSONObject t) throws JSONException {
        return new JSONObject().put("id", t.getInt("id")).put("nombre", t.optString("nombre")).put("imagen", t.optString("imagen"))
                .put("id_organizador", t.optInt("id_organizador")).put("nombre_organizador", t.optString("nombre_organizador"))
                .put("id_deporte", t.optInt("id_deporte")).put("url", t.optString("url"));
    }

    private static void remove(JSONArray table, JSONObject row) throws JSONException {
        for (int i = 0; i < table.length(); i++) {
            if (table.get(i) == row) {
                table.remove(i);
                return;
            }
        }
    }
}
