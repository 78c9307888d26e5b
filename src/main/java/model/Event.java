/*
 * Reads one event from a server JSON object: name, date, time, place, coordinates, distance, info,
 * poster, season, sport and tournament, the like counters, and an "anuncios" array of Anuncio
 * items. Coordinates, distance, date and time are kept as the server's text and are not parsed, so
 * any conversion is left to the caller. likeCount and liked are the only fields with setters, so
 * the like state can change in place while everything else stays as parsed.
 */
package model;

import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/** Event (plain bean; its JSONObject constructor reads the API server's JSON). */
public class Event {
    private int id;
    private String name;
    private String date;
    private String time;
    private String place;
    /**
     * Latitude and longitude stay strings, and an absent value is "" rather than 0, so a caller
     * that parses them must handle the empty case (Double.parseDouble("") throws).
     */
    private String latitude;
    private String longitude;
    private String distance;
    private String info;
    private int likeCount;
    private int liked;
    private String posterUrl;
    private String season;
    private int sport;
    private int tournamentId;
    private String tournamentName;
    /**
     * Never null: the list starts empty and only gains the object entries of "anuncios".
     */
    private ArrayList<Anuncio> ads = new ArrayList<Anuncio>();

    public Event(JSONObject json) {
        id = json.optInt("id");
        name = json.isNull("nombre") ? "" : json.optString("nombre");
        date = json.isNull("fecha") ? "" : json.optString("fecha");
        time = json.isNull("hora") ? "" : json.optString("hora");
        place = json.isNull("lugar") ? "" : json.optString("lugar");
        latitude = json.isNull("latitud") ? "" : json.optString("latitud");
        longitude = json.isNull("longitud") ? "" : json.optString("longitud");
        distance = json.isNull("distancia") ? "" : json.optString("distancia");
        info = json.isNull("info") ? "" : json.optString("info");
        // Both like fields are read with optInt, so each reads 0 when the key is missing.
        likeCount = json.optInt("num_megusta");
        liked = json.optInt("megusta");
        posterUrl = json.isNull("cartel") ? "" : json.optString("cartel");
        season = json.isNull("temporada") ? "" : json.optString("temporada");
        sport = json.optInt("id_deporte");
        tournamentId = json.optInt("id_torneo");
        tournamentName = json.isNull("nombre_torneo") ? "" : json.optString("nombre_torneo");
        JSONArray adsArray = json.optJSONArray("anuncios");
        // The null check in the loop condition ends the loop at once for a missing or non-array
        // "anuncios", and non-object entries are skipped.
        for (int i = 0; adsArray != null && i < adsArray.length(); i++) {
            JSONObject item = adsArray.optJSONObject(i);
            if (item != null) ads.add(new Anuncio(item));
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getPlace() {
        return place;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getDistance() {
        return distance;
    }

    public String getInfo() {
        return info;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * The two like setters are independent; changing one does not adjust the other, so a caller
     * must update both to keep them in step.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getSeason() {
        return season;
    }

    public int getSport() {
        return sport;
    }

    public int getTournamentId() {
        return tournamentId;
    }

    public String getTournamentName() {
        return tournamentName;
    }

    public ArrayList<Anuncio> getAds() {
        return ads;
    }
}
