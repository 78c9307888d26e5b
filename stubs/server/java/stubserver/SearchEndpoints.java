package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the API server stand-in: the search (BuscadorActivity's tabs: code 1 finds tournaments, code 6
 * organizers, as SearchResultAdapter opens them) and the help centre (AyudaActivity, CategoriaActivity,
 * ArticuloActivity) from the faq tables. Texts match without regard to case or accents.
 */
class SearchEndpoints {

    static void register(ApiServer s) {
        s.on("usuarios/buscador", r -> {
            String q = fold(r.string("busqueda"));
            JSONArray kinds = r.body.optJSONArray("buscables");
            JSONArray list = new JSONArray();
            for (int k = 0; kinds != null && k < kinds.length(); k++) {
                if (kinds.optInt(k) == 1) {
                    JSONArray all = s.table("torneos");
                    for (int i = 0; i < all.length(); i++) {
                        JSONObject t = all.getJSONObject(i);
                        if (!fold(t.optString("nombre")).contains(q)) continue;
                        JSONObject c = TournamentEndpoints.competition(s, t, r.userId());
                        JSONObject sport = s.find("deportes", t.optInt("id_deporte"));
                        list.put(result(t, 1).put("subtitulo", sport == null ? "" : sport.optString("nombre"))
                                .put("subtitulo2", c.optString("nombre_organizador"))
                                .put("favorito", c.optInt("favorito")).put("en_inicio", c.optInt("propio")));
                    }
                } else if (kinds.optInt(k) == 6) {
                    JSONArray all = s.table("organizadores");
                    for (int i = 0; i < all.length(); i++) {
                        JSONObject o = all.getJSONObject(i);
                        if (fold(o.optString("nombre")).contains(q))
                            list.put(result(o, 6).put("subtitulo", o.optString("lugar")).put("subtitulo2", o.optString("descripcion")));
                    }
                }
            }
            return new JSONObject().put("resultados", list);
        });
        s.on("faqs/categorias", r -> {
            JSONArray list = new JSONArray();
            JSONArray all = s.table("faq_categorias");
            for (int i = 0; i < all.length(); i++) list.put(all.getJSONObject(i));
            return new JSONObject().put("categorias", list);
        });
        s.on("faqs/destacados", r -> new JSONObject().put("destacados", articles(s.where("faq_articulos", "destacado", 1))));
        s.on("faqs/articulos_categoria", r ->
                new JSONObject().put("articulos", articles(s.where("faq_articulos", "categoria_id", r.integer("categoria_id")))));
        s.on("faqs/buscador", r -> {
            String q = fold(r.string("busqueda"));
            if (q.isEmpty()) throw new ApiServer.Fail(1, "Write what you are looking for");
            List<JSONObject> found = new ArrayList<>();
            JSONArray all = s.table("faq_articulos");
            for (int i = 0; i < all.length(); i++) {
                JSONObject a = all.getJSONObject(i);
                if (fold(a.optString("titulo") + " " + a.optString("contenido").replaceAll("<[^>]*>", "")).contains(q)) found.add(a);
            }
            return new JSONObject().put("resultados", articles(found));
        });
        s.on("faqs/articulo", r -> {
            JSONObject a = s.find("faq_articulos", r.integer("articulo_id"));
            if (a == null) throw new ApiServer.Fail(1, "This article does not exist");
            return new JSONObject().put("articulo", articles(List.of(a)).getJSONObject(0));
        });
    }

    private static JSONObject result(JSONObject row, int kind) throws Exception {
        return new JSONObject().put("id", row.getInt("id")).put("tipo", kind).put("categoria", kind)
                .put("nombre", row.optString("nombre")).put("imagen", row.optString("imagen"));
    }

    /** Articles as the app reads them (model.Article). */
    private static JSONArray articles(List<JSONObject> rows) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject a : rows)
            list.put(new JSONObject().put("id", a.getInt("id")).put("titulo", a.optString("titulo")).put("contenido", a.optString("contenido")));
        return list;
    }

    /** Lower case without accents, trimmed. */
    private static String fold(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }
}
