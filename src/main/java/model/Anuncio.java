package model;

import org.json.JSONObject;

/** Anuncio (plain bean; its JSONObject constructor reads the API server's JSON). */
public class Anuncio {
    private int id;
    private String title;

    public Anuncio(JSONObject json) {
        id = json.optInt("id");
        title = json.isNull("titulo") ? "" : json.optString("titulo");
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
