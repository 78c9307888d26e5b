/*
 * Wraps one article from a server JSON object: its id, "titulo" and "contenido". Missing or null
 * text becomes the empty string, and a missing id becomes 0.
 */
package model;

import org.json.JSONObject;

/** Article (plain bean; its JSONObject constructor reads the API server's JSON). */
public class Article {
    private int id;
    private String title;
    private String contenido;

    public Article(JSONObject json) {
        id = json.optInt("id");
        title = json.isNull("titulo") ? "" : json.optString("titulo");
        contenido = json.isNull("contenido") ? "" : json.optString("contenido");
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContenido() {
        return contenido;
    }
}
