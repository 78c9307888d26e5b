package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.Normalizer;
import java.util.List;
import java.util.Locale;

/**
 * Part of the API server stand-in: a tournament event's participants (EventParticipantsFragment). The event itself
 * is a "juegos" row (FriendlyEndpoints). Rows "desde" (included) to "hasta" (excluded), or all those whose name
 * holds "buscar" (accents and case aside).
 */
class EventEndpoints {

    static void register(ApiServer s) {
        s.on("evento/participantes", r -> {
            List<JSONObject> rows = s.where("participantes", "id_evento", r.integer("evento_id"));
            if (r.body.has("buscar")) {
                String q = plain(r.string("buscar"));
                rows.removeIf(p -> !plain(p.optString("nombre")).contains(q));
            } else {
                rows = rows.subList(Math.min(r.integer("desde"), rows.size()), Math.min(r.integer("hasta"), rows.size()));
            }
            JSONArray list = new JSONArray();
            for (JSONObject p : rows) list.put(ApiServer.without(p, "id_evento", "id_usuario"));
            return new JSONObject().put("participantes", list);
        });
    }

    private static String plain(String text) {
        return Normalizer.normalize(text.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
