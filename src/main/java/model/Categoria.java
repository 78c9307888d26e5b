package model;

import org.json.JSONObject;

/** Categoria (plain bean; the JSON keys its JSONObject constructor reads are listed in /work/team/CANON.md). */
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
