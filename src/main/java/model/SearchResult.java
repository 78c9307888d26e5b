/*
 * Reads one search hit from the server's JSON into fields that are read-only afterwards, except
 * favorite, which has a setter. Absent or null text keys become "", and absent numeric keys become
 * 0.
 */
package model;

import org.json.JSONObject;

/** SearchResult (plain bean; its JSONObject constructor reads the API server's JSON). */
public class SearchResult {
    private int id;
    private int type;
    private String name;
    private String subtitle;
    private String secondSubtitle;
    private String imageUrl;
    private int category;
    private int favorite;
    private int inHome;

    /**
     * isNull is true both for an absent key and for an explicit JSON null, so either case gives ""
     * instead of whatever optString would return for it.
     */
    public SearchResult(JSONObject json) {
        id = json.optInt("id");
        type = json.optInt("tipo");
        name = json.isNull("nombre") ? "" : json.optString("nombre");
        subtitle = json.isNull("subtitulo") ? "" : json.optString("subtitulo");
        secondSubtitle = json.isNull("subtitulo2") ? "" : json.optString("subtitulo2");
        imageUrl = json.isNull("imagen") ? "" : json.optString("imagen");
        category = json.optInt("categoria");
        // optInt gives 0 when the key is absent or not a number.
        favorite = json.optInt("favorito");
        inHome = json.optInt("en_inicio");
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSecondSubtitle() {
        return secondSubtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getCategory() {
        return category;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getInHome() {
        return inHome;
    }
}
