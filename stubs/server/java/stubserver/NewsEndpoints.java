package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the API server stand-in: news, albums and videos (MensajeDetalle, VideoDetalleActivity), ads (Anuncios),
 * the notification list and its actions (Notificaciones) and the pending counts (UpdateService, Principal).
 */
class NewsEndpoints {

    static void register(ApiServer s) {
        s.on("perfil/torneo/noticia", r -> {
            int user = r.userId();
            JSONObject n = s.find("noticias", r.integer("noticia_id"));
            if (n == null) throw new ApiServer.Fail(1, "This news item no longer exists");
            int likes = 0, mine = 0;
            for (JSONObject tag : s.where("etiquetas", "modelo_id", n.getInt("id"))) {
                if (tag.optInt("modelo_tipo") == 1 && tag.optInt("etiqueta_tipo") == 1) {
                    likes++;
                    if (tag.optInt("id_usuario") == user) mine = 1;
                }
            }
            long comments = s.where("comentarios", "muro_id", n.getInt("id")).stream().filter(c -> c.optInt("tipo_muro_id") == 7).count();
            return new JSONObject().put("noticia", new JSONObject(n.toString())
                    .put("num_megusta", likes).put("megusta", mine).put("num_comentarios", "" + comments));
        });
        s.on("torneo/anuncio", r -> {
            JSONObject a = s.find("anuncios", r.integer("anuncio_id"));
            if (a == null || (r.integer("torneo_id") != 0 && a.optInt("id_torneo") != r.integer("torneo_id")))
                throw new ApiServer.Fail(1, "This ad is no longer available");
            return new JSONObject().put("anunciosdetalles", a.optJSONArray("detalles"));
        });

        // The list is sent as it stands; being read, its notices count as seen from then on.
        s.on("usuarios/notificaciones", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject n : s.where("notificaciones", "id_usuario", r.user().getInt("id"))) {
                list.put(new JSONObject(n.toString()));
                n.put("visto", "1");
            }
            return new JSONObject().put("notificaciones", list);
        });
        s.on("usuarios/aviso_clic", r -> {
            int user = r.user().getInt("id");
            JSONObject n = s.where("notificaciones", "id_aviso", r.string("aviso_id")).stream()
                    .filter(x -> x.optInt("id_usuario") == user).findFirst()
                    .orElseThrow(() -> new ApiServer.Fail(1, "This notification no longer exists"));
            n.put("clic", "clic");
            return new JSONObject();
        });
        s.on("usuarios/push_clic", r -> {
            s.table("push_clics").put(new JSONObject().put("id_usuario", r.user().getInt("id")));
            return new JSONObject();
        });
        s.on("usuarios/badge", r -> {
            int user = r.userId();
            return new JSONObject()
                    .put("num_notificaciones", s.where("notificaciones", "id_usuario", user).stream()
                            .filter(n -> n.optString("visto").isEmpty()).count())
                    .put("num_juegos", HomeEndpoints.pendingGames(s, user).size());
        });

        s.on("perfil/torneo/aceptar", r -> answer(s, r, "torneo", r.integer("torneo"), true));
        s.on("perfil/torneo/rechazar", r -> answer(s, r, "torneo", r.integer("torneo"), false));
        s.on("juegos/acceptuser", r -> answer(s, r, "juego", r.integer("id"), true));
        // From the pending matches (PendingMatchesFragment) the same call takes a player off a match already joined.
        s.on("juegos/rejectuser", r -> HomeEndpoints.leaveGame(s, r) ? new JSONObject() : answer(s, r, "juego", r.integer("id"), false));
    }

    /**
     * Answers the user's pending invitation to a tournament (which the user then follows) or a friendly match
     * (whose line-up the user joins or leaves); its notice is marked answered.
     */
    private static JSONObject answer(ApiServer s, ApiServer.Request r, String kind, int objectId, boolean accept) throws JSONException {
        int user = r.user().getInt("id");
        JSONObject invitation = s.where("invitaciones", "id_usuario", user).stream()
                .filter(i -> i.optString("tipo").equals(kind) && i.optInt("id_objeto") == objectId && i.optInt("estado") == 0)
                .findFirst().orElseThrow(() -> new ApiServer.Fail(1, "There is no pending invitation"));
        invitation.put("estado", accept ? 1 : 2);
        for (JSONObject n : s.where("notificaciones", "id_usuario", user)) {
            if (n.optInt("id_objeto") == objectId && (n.optInt("tipo") == 10) == kind.equals("torneo")) n.put("estado", 1);
        }
        if (kind.equals("torneo") && accept) {
            s.table("etiquetas").put(new JSONObject().put("id_usuario", user).put("modelo_id", objectId)
                    .put("modelo_tipo", 3).put("etiqueta_tipo", 2));
        } else if (kind.equals("juego")) {
            JSONArray lineUps = s.table("alineaciones");
            for (int i = lineUps.length() - 1; i >= 0; i--) {
                JSONObject line = lineUps.getJSONObject(i);
                if (line.optInt("id_juego") == objectId && line.optInt("id_usuario") == user) {
                    if (accept) line.put("confirmado", 1);
                    else lineUps.remove(i);
                }
            }
        }
        r.message = accept ? "Invitation accepted" : "Invitation rejected";
        return new JSONObject();
    }
}
