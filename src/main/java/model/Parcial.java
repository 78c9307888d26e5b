package model;

import org.json.JSONObject;

/** Parcial (plain bean; its JSONObject constructor reads the API server's JSON). */
public class Parcial {
    private int tanto1;
    private int tanto2;

    public Parcial(JSONObject json) {
        tanto1 = json.optInt("tanto1");
        tanto2 = json.optInt("tanto2");
    }

    public int getTanto1() {
        return tanto1;
    }

    public int getTanto2() {
        return tanto2;
    }
}
