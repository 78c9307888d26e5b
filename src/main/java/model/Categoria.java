package model;

import org.json.JSONObject;

/** Categoria (plain bean; its JSONObject constructor reads the API server's JSON). */
public class Categoria {
    private int id;
    private String name;

    public Categoria(JSONObject json) {
        id = json.optInt("id");
        name = json.isNull("nombre") ? "" : json.optString("nombre");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
