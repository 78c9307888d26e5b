/*
 * Reads one announcement from the API server's JSON: "tipo", "titulo" and "mensaje", plus an
 * "anunciantes" array turned into Anunciante objects. Text falls back to "" when absent or JSON
 * null, and numbers fall back to 0, so no getter returns null.
 */
package model;

import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/** AnnouncementDetail (plain bean; its JSONObject constructor reads the API server's JSON). */
public class AnnouncementDetail {
    private int type;
    private String title;
    private String message;
    private ArrayList<Anunciante> advertisers = new ArrayList<Anunciante>();

    public AnnouncementDetail(JSONObject json) {
        type = json.optInt("tipo");
        title = json.isNull("titulo") ? "" : json.optString("titulo");
        message = json.isNull("mensaje") ? "" : json.optString("mensaje");
        // A missing or non-array "anunciantes" leaves the list empty, and entries that are not
        // objects are skipped without failing the parse.
        JSONArray advertisersArray = json.optJSONArray("anunciantes");
        for (int i = 0; advertisersArray != null && i < advertisersArray.length(); i++) {
            JSONObject item = advertisersArray.optJSONObject(i);
            if (item != null) advertisers.add(new Anunciante(item));
        }
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Anunciante> getAdvertisers() {
        return advertisers;
    }
}
