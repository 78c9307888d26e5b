package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the API server stand-in: the followed-matches calendar (CalendarFollowingPageFragment). juegos/seguidos
 * answers, as a bare JSON array (FollowingMatch objects), the tournament matches from start_date to end_date of the
 * competitions that the user follows or plays in, grouped by tournament and in time order, 20 a page.
 */
class CalendarEndpoints {

    static void register(ApiServer s) {
        s.on("juegos/seguidos", r -> {
            int user = r.userId();
            Instant from = day(r.string("start_date")), to = day(r.string("end_date"));
            Set<Integer> followed = new HashSet<>();
            for (JSONObject p : s.where("jugadores", "id_usuario", user)) if (user > 0) followed.add(p.optInt("id_torneo"));
            for (JSONObject tag : s.where("etiquetas", "id_usuario", user))
                if (tag.optInt("modelo_tipo") == 3 && tag.optInt("etiqueta_tipo") == 2) followed.add(tag.optInt("modelo_id"));
            List<JSONObject> games = new ArrayList<>();
            JSONArray all = s.table("juegos");
            for (int i = 0; i < all.length(); i++) {
                JSONObject g = all.getJSONObject(i);
                if (!MatchEndpoints.isTournamentMatch(g) || !followed.contains(g.optInt("id_torneo"))) continue;
                Instant at = Instant.parse(date(g));
                if (!at.isBefore(from) && !at.isAfter(to)) games.add(g);
            }
            games.sort(Comparator.comparingInt((JSONObject g) -> g.optInt("id_torneo")).thenComparing(CalendarEndpoints::date));
            int page = Math.max(1, r.integer("page"));
            JSONArray list = new JSONArray();
            for (JSONObject g : games.subList(Math.min(games.size(), (page - 1) * 20), Math.min(games.size(), page * 20)))
                list.put(entry(s, g));
            return new JSONObject().put(ApiServer.BARE, list);
        });
    }

    /**
     * A bound as the app writes it: the phone's own day and time with a "Z" that is not meant as UTC, taken in
     * this machine's time zone, which the app shares here.
     */
    private static Instant day(String bound) {
        return OffsetDateTime.parse(bound).toLocalDateTime().atZone(ZoneId.systemDefault()).toInstant();
    }

    /** When a tournament match is played, as ISO 8601 text in UTC; its time may come with or without seconds. */
    private static String date(JSONObject g) {
        String[] time = (g.optString("hora").isEmpty() ? "0:0" : g.optString("hora")).split(":");
        return g.optString("fecha") + String.format("T%02d:%02d:00Z", Integer.parseInt(time[0].trim()), Integer.parseInt(time[1].trim()));
    }

    /** A match as the app's FollowingMatch reads it; a side without a team (a team that rests) is left out. */
    private static JSONObject entry(ApiServer s, JSONObject g) throws JSONException {
        boolean played = g.optInt("estado") == 2;
        JSONObject match = new JSONObject().put("id", "" + g.getInt("id")).put("date", date(g)).put("status", played ? "finished" : "pending");
        if (played) match.put("home_team_result", g.optInt("resultado1")).put("away_team_result", g.optInt("resultado2"));
        JSONObject group = s.find("grupos", g.optInt("id_grupo"));
        JSONObject entry = new JSONObject().put("match", match)
                .put("round", new JSONObject().put("id", "" + g.optInt("id_jornada")).put("name", g.optString("jornada")))
                .put("group", new JSONObject().put("id", "" + g.optInt("id_grupo")).put("name", group == null ? "" : group.optString("nombre")))
                .put("tournament", new JSONObject().put("id", "" + g.optInt("id_torneo")).put("name", g.optString("nombre_torneo"))
                        .put("type", g.optInt("tipo_competicion")))
                .put("discipline", new JSONObject().put("id", g.optInt("id_deporte")));
        for (int side = 1; side <= 2; side++) {
            if (g.optInt("id_equipo" + side) > 0)
                entry.put(side == 1 ? "home_team" : "away_team", new JSONObject().put("id", "" + g.optInt("id_equipo" + side))
                        .put("name", g.optString("nombre_equipo" + side))
                        .put("avatar", new JSONObject().put("href", g.optString("imagen_equipo" + side))));
        }
        return entry;
    }
}
