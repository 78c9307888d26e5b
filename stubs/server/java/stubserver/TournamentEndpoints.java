package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the API server stand-in: a tournament (Torneos and its tabs: feed, calendar, standings, stats, teams,
 * information, documents, venue, poster), its organizer (OrganizadorActivity), following a tournament and
 * messaging its organizer. Standings are computed from the played games, stats from the recorded incidents.
 */
class TournamentEndpoints {

    static void register(ApiServer s) {
        s.on("torneos/torneo", r -> new JSONObject().put("torneo", competition(s, tournament(s, r.integer("torneo_id")), r.userId())));
        s.on("torneo/grupos", r -> {
            JSONObject t = tournament(s, r.integer("torneo_id"));
            return new JSONObject().put("tipo_competicion", "" + t.optInt("tipo_competicion"))
                    .put("grupos", new JSONArray(s.where("grupos", "id_torneo", t.getInt("id"))));
        });
        s.on("torneo/actividades", r -> {
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject a : s.where("actividades", "id_torneo", r.integer("torneo"))) {
                JSONObject item = new JSONObject(a.toString());
                // A game's feed item opens the game; its own id stands for the news id that a click requires.
                if (!item.has("id_elemento")) item.put("id_elemento", a.optInt("id_juego"));
                if (!item.has("id_noticia")) item.put("id_noticia", a.optInt("id"));
                items.add(item);
            }
            items.sort(Comparator.comparingLong((JSONObject a) -> a.optLong("fecha")).reversed());
            return new JSONObject().put("actividades", new JSONArray(page(items, r.integer("desde"), 10)));
        });
        s.on("torneo/jornadas_grupo", r -> {
            JSONArray rounds = new JSONArray();
            for (JSONObject j : s.where("jornadas", "id_grupo", r.integer("grupo_id"))) {
                JSONArray games = new JSONArray();
                for (JSONObject g : s.where("juegos", "id_jornada", j.getInt("id"))) games.put(game(s, g));
                rounds.put(new JSONObject(j.toString()).put("juegos", games));
            }
            return new JSONObject().put("jornadas", rounds);
        });
        s.on("torneo/equipos_grupo", r -> {
            JSONArray teams = new JSONArray();
            for (JSONObject e : s.where("equipos", "id_grupo", r.integer("grupo_id")))
                teams.put(new JSONObject(e.toString()).put("id_equipo", e.getInt("id")).put("id_jugador", captain(s, e)));
            return new JSONObject().put("equipos", teams);
        });
        s.on("torneo/clasificacion_grupo", r -> {
            JSONObject g = s.find("grupos", r.integer("grupo_id"));
            if (g == null) throw new ApiServer.Fail(1, "This group no longer exists");
            List<JSONObject> rows = tournament(s, g.optInt("id_torneo")).optInt("tipo_competicion") == 3 ? ranking(s, g)
                    : g.optInt("tipo_grupo") == 2 ? phases(s, g) : table(s, g);
            String query = r.string("busqueda").trim().toLowerCase();
            if (!query.isEmpty()) rows.removeIf(row -> !row.optString("nombre").toLowerCase().contains(query));
            int from = r.integer("desde");
            int to = r.body.has("hasta") ? r.integer("hasta") : from + 50;
            return new JSONObject().put("clasificacion", new JSONArray(page(rows, from, to - from)));
        });
        s.on("torneo/estadisticas", r -> stats(s, r));
        s.on("torneo/informacion", r -> {
            JSONObject t = tournament(s, r.integer("torneo_id"));
            if (t.optString("informacion").isEmpty()) return new JSONObject();
            return new JSONObject().put("informacion", new JSONObject().put("id", t.getInt("id"))
                    .put("titulo", t.optString("nombre")).put("texto", t.optString("informacion")));
        });
        s.on("torneo/ficheros", r -> new JSONObject().put("ficheros", files(s, "id_torneo", tournament(s, r.integer("torneo_id")).getInt("id"))));
        s.on("torneo/sede", r -> {
            JSONObject t = tournament(s, r.integer("torneo_id"));
            if (t.optString("latitud").isEmpty() || t.optString("longitud").isEmpty()) return new JSONObject();
            return new JSONObject().put("latitud", t.optString("latitud")).put("longitud", t.optString("longitud"))
                    .put("lugar", t.optString("lugar"));
        });
        s.on("torneo/cartel", r -> {
            JSONObject t = tournament(s, r.integer("torneo_id"));
            return t.optString("cartel").isEmpty() ? new JSONObject() : new JSONObject().put("cartel", t.optString("cartel"));
        });

        s.on("torneos/organizador", r -> {
            JSONObject o = organizer(s, r.integer("organizador_id"));
            return new JSONObject().put("organizador", new JSONObject(o.toString()).put("ficheros", files(s, "id_organizador", o.getInt("id"))));
        });
        s.on("torneos/torneos_organizador", r -> {
            int user = r.userId();
            JSONArray list = new JSONArray();
            for (JSONObject t : s.where("torneos", "id_organizador", organizer(s, r.integer("organizador_id")).getInt("id")))
                list.put(competition(s, t, user));
            return new JSONObject().put("torneos", list);
        });
        s.on("torneos/mensaje_organizador", r -> {
            JSONObject u = r.user();
            JSONObject o = organizer(s, r.integer("organizador_id"));
            if (r.string("mensaje").trim().isEmpty()) throw new ApiServer.Fail(1, "Write a message for the organizer");
            s.insert("mensajes_organizador", new JSONObject().put("id_usuario", u.getInt("id")).put("id_organizador", o.getInt("id"))
                    .put("email", u.optString("email")).put("mensaje", r.string("mensaje").trim()));
            r.message = "Your message has been sent to " + o.optString("nombre");
            return new JSONObject();
        });
        // 0: the e-mail is confirmed; 11: it is not confirmed yet (it was changed); 13: there is none.
        s.on("usuarios/comprobar_email_verificado", r -> {
            JSONObject u = r.user();
            if (u.optString("email").trim().isEmpty()) throw new ApiServer.Fail(13, "Tell us your e-mail first");
            if (!u.optBoolean("email_verificado", true)) throw new ApiServer.Fail(11, "Your e-mail is not confirmed yet");
            return new JSONObject();
        });
        s.on("usuarios/editar_email", r -> {
            JSONObject u = r.user();
            String email = r.string("email").trim();
            if (!email.contains("@")) throw new ApiServer.Fail(1, "Write a valid e-mail");
            JSONObject other = AuthEndpoints.byEmail(s, email);
            if (other != null && other != u) throw new ApiServer.Fail(2, "An account with this e-mail already exists");
            u.put("email", email).put("email_verificado", false);
            r.message = "We have sent you an e-mail to confirm it";
            return new JSONObject();
        });
        // Follows (modelo_tipo 3, etiqueta_tipo 2) and likes alike: the same call sets the tag, or takes it off.
        s.on("usersetiquetas/crear_useretiqueta", r -> {
            int user = r.user().getInt("id");
            JSONArray tags = s.table("etiquetas");
            for (int i = 0; i < tags.length(); i++) {
                JSONObject tag = tags.getJSONObject(i);
                if (tag.optInt("id_usuario") == user && tag.optInt("modelo_id") == r.integer("modelo_id")
                        && tag.optInt("modelo_tipo") == r.integer("modelo_tipo") && tag.optInt("etiqueta_tipo") == r.integer("etiqueta_tipo")) {
                    tags.remove(i);
                    return new JSONObject().put("etiquetado", 0);
                }
            }
            tags.put(new JSONObject().put("id_usuario", user).put("modelo_id", r.integer("modelo_id"))
                    .put("modelo_tipo", r.integer("modelo_tipo")).put("etiqueta_tipo", r.integer("etiqueta_tipo")));
            return new JSONObject().put("etiquetado", 1);
        });
    }

    /** The bytes of a document that a "ficheros" row links to as {base}/files/<name>. */
    static byte[] file(ApiServer s, String name) throws Exception {
        for (int i = 0; i < s.table("ficheros").length(); i++) {
            JSONObject f = s.table("ficheros").getJSONObject(i);
            if (f.optString("url").endsWith("/files/" + name))
                return (f.optString("nombre") + "\n" + f.optString("tamano") + "\n").getBytes(StandardCharsets.UTF_8);
        }
        throw new ApiServer.Fail(404, "No such file: " + name);
    }

    static JSONObject tournament(ApiServer s, int id) throws Exception {
        JSONObject t = s.find("torneos", id);
        if (t == null) throw new ApiServer.Fail(1, "This competition no longer exists");
        return t;
    }

    private static JSONObject organizer(ApiServer s, int id) throws Exception {
        JSONObject o = s.find("organizadores", id);
        if (o == null) throw new ApiServer.Fail(1, "This organizer no longer exists");
        return o;
    }

    /** A tournament as this user sees it: followed, and their own when they play in it. */
    static JSONObject competition(ApiServer s, JSONObject t, int user) throws Exception {
        int id = t.getInt("id");
        boolean followed = s.where("etiquetas", "id_usuario", user).stream()
                .anyMatch(e -> e.optInt("modelo_id") == id && e.optInt("modelo_tipo") == 3 && e.optInt("etiqueta_tipo") == 2);
        JSONObject player = user == 0 ? null : s.where("jugadores", "id_usuario", user).stream()
                .filter(j -> j.optInt("id_torneo") == id).findFirst().orElse(null);
        JSONObject o = s.find("organizadores", t.optInt("id_organizador"));
        return new JSONObject().put("id", id).put("nombre", t.optString("nombre")).put("imagen", t.optString("imagen"))
                .put("favorito", followed ? 1 : 0).put("seguido", followed ? 1 : 0).put("propio", player != null ? 1 : 0)
                .put("id_organizador", t.optInt("id_organizador")).put("nombre_organizador", o == null ? "" : o.optString("nombre"))
                .put("id_jugador", player == null ? 0 : player.optInt("id_jugador")).put("id_deporte", t.optInt("id_deporte"))
                .put("nombre_equipo", player == null ? "" : player.optString("equipo_nombre")).put("url", t.optString("url"));
    }

    /** A game as a row of a matchday (model.Game). */
    static JSONObject game(ApiServer s, JSONObject g) throws Exception {
        boolean played = g.optInt("estado") == 2;
        return new JSONObject().put("id", g.getInt("id")).put("tipo", g.optInt("tipo_competicion"))
                .put("equipo1", g.optString("nombre_equipo1")).put("equipo2", g.optString("nombre_equipo2"))
                .put("equipo1_avatar", g.optString("imagen_equipo1")).put("equipo2_avatar", g.optString("imagen_equipo2"))
                .put("fecha", g.optString("fecha")).put("hora", g.optString("hora")).put("lugar", g.optString("lugar"))
                .put("resultado_equipo1", played ? "" + g.optInt("resultado1") : "").put("resultado_equipo2", played ? "" + g.optInt("resultado2") : "")
                .put("estado", g.optInt("estado")).put("tipo_competicion", g.optInt("tipo_competicion"));
    }

    /** The player who stands for a team: its captain, else its first player. */
    private static int captain(ApiServer s, JSONObject team) throws Exception {
        List<JSONObject> players = s.where("jugadores", "id_equipo", team.getInt("id"));
        for (JSONObject p : players)
            if (team.optInt("capitan") != 0 && p.optInt("id_usuario") == team.optInt("capitan")) return p.optInt("id_jugador");
        return players.isEmpty() ? 0 : players.get(0).optInt("id_jugador");
    }

    /** A league table from the group's played games: 3 points a win, 1 a draw. */
    private static List<JSONObject> table(ApiServer s, JSONObject group) throws Exception {
        Map<Integer, int[]> sums = new HashMap<>(); // played, won, drawn, lost, for, against
        for (JSONObject g : s.where("juegos", "id_grupo", group.getInt("id"))) {
            if (g.optInt("estado") != 2) continue;
            int a = g.optInt("resultado1"), b = g.optInt("resultado2");
            for (int side = 0; side < 2; side++) {
                int[] v = sums.computeIfAbsent(g.optInt(side == 0 ? "id_equipo1" : "id_equipo2"), k -> new int[6]);
                int mine = side == 0 ? a : b, theirs = side == 0 ? b : a;
                v[0]++;
                v[mine > theirs ? 1 : mine == theirs ? 2 : 3]++;
                v[4] += mine;
                v[5] += theirs;
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject team : s.where("equipos", "id_grupo", group.getInt("id"))) {
            int[] v = sums.getOrDefault(team.getInt("id"), new int[6]);
            JSONArray stats = new JSONArray().put(stat("Pts", "Puntos", 3 * v[1] + v[2])).put(stat("PJ", "Partidos jugados", v[0]))
                    .put(stat("PG", "Partidos ganados", v[1])).put(stat("PE", "Partidos empatados", v[2]))
                    .put(stat("PP", "Partidos perdidos", v[3])).put(stat("GF", "A favor", v[4])).put(stat("GC", "En contra", v[5]));
            rows.add(new JSONObject().put("id", team.getInt("id")).put("id_equipo", team.getInt("id")).put("nombre", team.optString("nombre"))
                    .put("imagen", team.optString("imagen")).put("etiqueta", team.optString("etiqueta")).put("id_grupo", group.getInt("id"))
                    .put("id_jugador", captain(s, team)).put("incidencias", stats)
                    .put("puntos", 3 * v[1] + v[2]).put("diferencia", v[4] - v[5]).put("favor", v[4]));
        }
        rows.sort(Comparator.comparingInt((JSONObject t) -> -t.optInt("puntos")).thenComparingInt(t -> -t.optInt("diferencia"))
                .thenComparingInt(t -> -t.optInt("favor")).thenComparing(t -> t.optString("nombre")));
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("posicion", "" + (i + 1));
            for (String key : new String[]{"puntos", "diferencia", "favor"}) rows.get(i).remove(key);
        }
        return rows;
    }

    /**
     * A knockout group: each team with the round it reached (the last of the group's rounds, in their order, that has a
     * game of it), shown by the standings as its phase; the furthest first.
     */
    private static List<JSONObject> phases(ApiServer s, JSONObject group) throws Exception {
        List<JSONObject> rounds = s.where("jornadas", "id_grupo", group.getInt("id"));
        Map<Integer, Integer> reached = new HashMap<>(); // team -> index of its last round
        for (int i = 0; i < rounds.size(); i++)
            for (JSONObject g : s.where("juegos", "id_jornada", rounds.get(i).getInt("id")))
                for (String side : new String[]{"id_equipo1", "id_equipo2"}) reached.put(g.optInt(side), i);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject team : s.where("equipos", "id_grupo", group.getInt("id"))) {
            int round = reached.getOrDefault(team.getInt("id"), -1);
            String phase = round < 0 ? "" : rounds.get(round).optString("nombre");
            rows.add(new JSONObject().put("id", team.getInt("id")).put("id_equipo", team.getInt("id")).put("nombre", team.optString("nombre"))
                    .put("imagen", team.optString("imagen")).put("id_grupo", group.getInt("id")).put("id_jugador", captain(s, team))
                    .put("posicion", phase).put("etiqueta", phase));
        }
        rows.sort(Comparator.comparingInt(t -> -reached.getOrDefault(t.optInt("id"), -1)));
        return rows;
    }

    /** An individual ranking from the finishing positions of the group's events. */
    private static List<JSONObject> ranking(ApiServer s, JSONObject group) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : s.where("juegos", "id_grupo", group.getInt("id")))
            for (JSONObject p : s.where("participantes", "id_evento", g.getInt("id")))
                rows.add(new JSONObject().put("id", p.optInt("id_jugador")).put("id_jugador", p.optInt("id_jugador"))
                        .put("nombre", p.optString("nombre")).put("imagen", p.optString("imagen"))
                        .put("posicion", p.optString("posicion")).put("etiqueta", p.optString("posicion"))
                        .put("incidencias", new JSONArray().put(stat("T", "Tiempo", p.optString("tiempo"))).put(stat("C", "Carreras", p.optString("partidos")))));
        rows.sort(Comparator.comparingInt(p -> p.optInt("posicion", Integer.MAX_VALUE)));
        return rows;
    }

    private static JSONObject stat(String abbreviation, String name, Object value) throws Exception {
        return new JSONObject().put("nombre", name).put("abreviatura", abbreviation).put("valor", "" + value);
    }

    /**
     * The players of a tournament (or of one group) ranked by one incident type (the one asked for, else the
     * sport's first), 30 a page, with the sport's incident types.
     */
    private static JSONObject stats(ApiServer s, ApiServer.Request r) throws Exception {
        JSONObject t = tournament(s, r.integer("torneo_id"));
        int group = r.integer("grupo_id");
        List<JSONObject> types = s.where("tipos_incidencia", "id_deporte", t.optInt("id_deporte"));
        JSONArray typeList = new JSONArray();
        for (JSONObject type : types) typeList.put(new JSONObject().put("id", type.getInt("id")).put("nombre", type.optString("nombre")));
        int ranked = r.integer("tipo_incidencia_id") != 0 ? r.integer("tipo_incidencia_id") : types.isEmpty() ? 0 : types.get(0).getInt("id");

        Map<Integer, Map<Integer, Integer>> sums = new HashMap<>(); // player -> type -> total
        for (JSONObject g : s.where("juegos", "id_torneo", t.getInt("id"))) {
            if (group != 0 && g.optInt("id_grupo") != group) continue;
            for (JSONObject inc : s.where("incidencias", "id_juego", g.getInt("id")))
                sums.computeIfAbsent(inc.optInt("id_jugador"), k -> new HashMap<>())
                        .merge(inc.optInt("tipo_incidencia_id"), inc.optInt("valor"), Integer::sum);
        }
        List<JSONObject> players = new ArrayList<>();
        for (JSONObject p : s.where("jugadores", "id_torneo", t.getInt("id"))) {
            Map<Integer, Integer> mine = sums.getOrDefault(p.optInt("id_jugador"), new HashMap<>());
            if (mine.getOrDefault(ranked, 0) == 0) continue;
            JSONArray incidents = new JSONArray();
            for (JSONObject type : types)
                incidents.put(new JSONObject().put("id", type.getInt("id")).put("tipo_incidencia_id", type.getInt("id"))
                        .put("nombre", type.optString("nombre")).put("abreviatura", type.optString("abreviatura"))
                        .put("valor", "" + mine.getOrDefault(type.getInt("id"), 0)));
            players.add(new JSONObject().put("id", p.getInt("id")).put("id_jugador", p.optInt("id_jugador")).put("nombre", p.optString("nombre"))
                    .put("imagen", p.optString("imagen")).put("equipo_nombre", p.optString("equipo_nombre"))
                    .put("incidencias", incidents).put("total", mine.get(ranked)));
        }
        players.sort(Comparator.comparingInt((JSONObject p) -> -p.optInt("total")).thenComparing(p -> p.optString("nombre")));
        for (JSONObject p : players) p.remove("total");
        return new JSONObject().put("jugadores", new JSONArray(page(players, r.integer("desde"), 30))).put("tipos_incidencias", typeList);
    }

    private static JSONArray files(ApiServer s, String key, int id) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject f : s.where("ficheros", key, id))
            list.put(new JSONObject().put("nombre", f.optString("nombre")).put("tamano", f.optString("tamano")).put("url", f.optString("url")));
        return list;
    }

    private static <T> List<T> page(List<T> all, int from, int size) {
        int start = Math.max(0, Math.min(from, all.size()));
        return new ArrayList<>(all.subList(start, Math.max(start, Math.min(all.size(), start + Math.max(0, size)))));
    }
}
