/*
 * Holds one team entry from the server: ids, display text, sport and group numbers, the captain
 * flag and a list of Incidencia records. The JSON constructor fills every field, turning absent or
 * null text into "" and absent numbers into 0, and builds the incidencias list from the nested
 * array. The empty constructor leaves text fields null and the list empty, for code that fills the
 * team through the setters. label, teamId, competition and playerId have no setter, so only the
 * JSON constructor gives them values.
 */
package model;

import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/** Team (plain bean; its JSONObject constructor reads the API server's JSON). */
public class Team {
    private int id;
    private int teamId;
    private String name;
    private String label;
    private String imageUrl;
    private String position;
    private int type;
    private int sportId;
    private int groupId;
    private int captain;
    private String level;
    private String url;
    private String competition;
    private int playerId;
    /**
     * Starts empty, so a team built without JSON, or from JSON with no incidencias array, still
     * returns a list. setIncidencias can replace it with any list.
     */
    private ArrayList<Incidencia> incidencias = new ArrayList<Incidencia>();

    public Team() {
    }

    public Team(JSONObject json) {
        id = json.optInt("id");
        teamId = json.optInt("id_equipo");
        name = json.isNull("nombre") ? "" : json.optString("nombre");
        label = json.isNull("etiqueta") ? "" : json.optString("etiqueta");
        imageUrl = json.isNull("imagen") ? "" : json.optString("imagen");
        position = json.isNull("posicion") ? "" : json.optString("posicion");
        type = json.optInt("tipo");
        sportId = json.optInt("id_deporte");
        groupId = json.optInt("id_grupo");
        captain = json.optInt("capitan");
        level = json.isNull("nivel") ? "" : json.optString("nivel");
        url = json.isNull("url") ? "" : json.optString("url");
        competition = json.isNull("competicion") ? "" : json.optString("competicion");
        playerId = json.optInt("id_jugador");
        // optJSONArray gives null when the key is absent or not an array; the null check in the
        // loop condition then skips the loop and the list stays empty.
        JSONArray incidenciasArray = json.optJSONArray("incidencias");
        for (int i = 0; incidenciasArray != null && i < incidenciasArray.length(); i++) {
            JSONObject item = incidenciasArray.optJSONObject(i);
            // Entries that are not JSON objects (a number, a string, null) are skipped, so the
            // list can be shorter than the array; [{...}, 5, {...}] yields two Incidencia.
            if (item != null) incidencias.add(new Incidencia(item));
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTeamId() {
        return teamId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSportId() {
        return sportId;
    }

    public void setSportId(int sportId) {
        this.sportId = sportId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getCaptain() {
        return captain;
    }

    public void setCaptain(int captain) {
        this.captain = captain;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCompetition() {
        return competition;
    }

    public int getPlayerId() {
        return playerId;
    }

    /**
     * Returns the list itself, not a copy, so a caller's changes show up in this team.
     */
    public ArrayList<Incidencia> getIncidencias() {
        return incidencias;
    }

    public void setIncidencias(ArrayList<Incidencia> incidencias) {
        this.incidencias = incidencias;
    }
}
