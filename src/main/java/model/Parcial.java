package model;

import org.json.JSONObject;

/** Parcial (plain bean; the JSON keys its JSONObject constructor reads are listed in /work/team/CANON.md). */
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
