package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the API server stand-in: one matchday's games (TorneoJornadaDetalle) and a team's page
 * (TorneoEquiposDetalle: the team, its squad, its stats from the recorded incidents, its upcoming and
 * latest games).
 */
class TeamEndpoints {

    static void register(ApiServer s) {
        s.on("perfil/torneo/obtenerpartidosjornada", r -> {
            JSONArray games = new JSONArray();
            for (JSONObject g : s.where("juegos", "id_jornada", r.integer("jornada_id"))) games.put(TournamentEndpoints.game(s, g));
            return new JSONObject().put("juegos", games);
        });
        s.on("perfil/equipo", r -> {
            JSONObject e = team(s, r.integer("equipo_id"));
            return new JSONObject().put("equipo", new JSONObject(e.toString()).put("id_equipo", e.getInt("id")));
        });
        s.on("torneo/jugadores/equipo", r -> {
            JSONObject e = team(s, r.integer("equipo_id"));
            Map<Integer, Map<Integer, Integer>> sums = incidents(s, e);
            JSONArray players = new JSONArray();
            for (JSONObject p : s.where("jugadores", "id_equipo", e.getInt("id")))
                players.put(new JSONObject(p.toString()).put("incidencias", totals(s, e, sums.getOrDefault(p.optInt("id_jugador"), new HashMap<>()))));
            return new JSONObject().put("jugadores", players);
        });
        s.on("torneo/estadisticas/equipo", r -> {
            JSONObject e = team(s, r.integer("equipo_id"));
            Map<Integer, Integer> all = new HashMap<>();
            for (Map<Integer, Integer> player : incidents(s, e).values()) player.forEach((type, n) -> all.merge(type, n, Integer::sum));
            return new JSONObject().put("estadisticas", totals(s, e, all));
        });
        s.on("torneos/proximos_partidos_equipo", r -> new JSONObject().put("partidos", games(s, team(s, r.integer("equipo_id")), false)));
        s.on("torneos/ultimos_partidos_equipo", r -> new JSONObject().put("partidos", games(s, team(s, r.integer("equipo_id")), true)));
    }

    private static JSONObject team(ApiServer s, int id) {
        JSONObject e = s.find("equipos", id);
        if (e == null) throw new ApiServer.Fail(1, "This team no longer exists");
        return e;
    }

    /** The team's games of its tournament: the played ones latest first, or the others soonest first. */
    private static JSONArray games(ApiServer s, JSONObject team, boolean played) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : s.where("juegos", "id_torneo", team.optInt("id_torneo")))
            if ((g.optInt("id_equipo1") == team.getInt("id") || g.optInt("id_equipo2") == team.getInt("id")) && (g.optInt("estado") == 2) == played)
                list.add(g);
        Comparator<JSONObject> byDate = Comparator.comparing(g -> g.optString("fecha") + " " + g.optString("hora"));
        list.sort(played ? byDate.reversed() : byDate);
        return new JSONArray(list);
    }

    /** Player id -> incident type -> total, over the incidents the team's players have in its tournament's games. */
    private static Map<Integer, Map<Integer, Integer>> incidents(ApiServer s, JSONObject team) throws Exception {
        Map<Integer, Map<Integer, Integer>> sums = new HashMap<>();
        for (JSONObject p : s.where("jugadores", "id_equipo", team.getInt("id")))
            sums.put(p.optInt("id_jugador"), new HashMap<>());
        for (JSONObject g : s.where("juegos", "id_torneo", team.optInt("id_torneo")))
            for (JSONObject inc : s.where("incidencias", "id_juego", g.getInt("id")))
                if (sums.containsKey(inc.optInt("id_jugador")))
                    sums.get(inc.optInt("id_jugador")).merge(inc.optInt("tipo_incidencia_id"), inc.optInt("valor"), Integer::sum);
        return sums;
    }

    /** One Incidencia a type of the team's sport, with these totals. */
    private static JSONArray totals(ApiServer s, JSONObject team, Map<Integer, Integer> sums) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject type : s.where("tipos_incidencia", "id_deporte", team.optInt("id_deporte")))
            list.put(new JSONObject().put("id", type.getInt("id")).put("tipo_incidencia_id", type.getInt("id"))
                    .put("nombre", type.optString("nombre")).put("abreviatura", type.optString("abreviatura"))
                    .put("valor", "" + sums.getOrDefault(type.getInt("id"), 0)));
        return list;
    }
}
