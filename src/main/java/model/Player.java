/*
 * Holds a player's profile, read from a server JSON object or built empty and filled through
 * setters. Besides ids, name, avatar, dorsal, level, team name and tournament name, it carries
 * invite and share strings and a linked name and image, all "" when missing or JSON null. The
 * incidencias and actividades arrays are both parsed into lists of Incidencia. Only the
 * incidencias list can be replaced through a setter; activities can change only through the list
 * getActivities returns.
 */
package model;

import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/** Player (plain bean; its JSONObject constructor reads the API server's JSON). */
public class Player {
    /**
     * There are three separate ids: id reads "id", playerId reads "id_jugador" and userId reads
     * "id_usuario", so one JSON object can carry all three with different values.
     */
    private int id;
    private int playerId;
    private int userId;
    private String name;
    private String avatarUrl;
    /**
     * The dorsal stays a string, so a value sent as "07" keeps its leading zero.
     */
    private String number;
    private int status;
    private String subtitle;
    private String level;
    private String teamName;
    private int tournamentId;
    private String tournamentName;
    private String shareLink;
    private String inviteCode;
    private String inviteText;
    private String linkedName;
    private String linkedAvatarUrl;
    /**
     * Both lists start empty, so their getters never return null unless setIncidencias is given
     * null.
     */
    private ArrayList<Incidencia> incidencias = new ArrayList<Incidencia>();
    private ArrayList<Incidencia> activities = new ArrayList<Incidencia>();

    public Player() {
    }

    public Player(JSONObject json) {
        id = json.optInt("id");
        playerId = json.optInt("id_jugador");
        userId = json.optInt("id_usuario");
        name = json.isNull("nombre") ? "" : json.optString("nombre");
        avatarUrl = json.isNull("imagen") ? "" : json.optString("imagen");
        number = json.isNull("dorsal") ? "" : json.optString("dorsal");
        // status defaults to 0 when estado is missing; its codes are not interpreted here.
        status = json.optInt("estado");
        subtitle = json.isNull("subtitulo") ? "" : json.optString("subtitulo");
        level = json.isNull("nivel") ? "" : json.optString("nivel");
        teamName = json.isNull("equipo_nombre") ? "" : json.optString("equipo_nombre");
        tournamentId = json.optInt("id_torneo");
        tournamentName = json.isNull("nombre_torneo") ? "" : json.optString("nombre_torneo");
        shareLink = json.isNull("enlace") ? "" : json.optString("enlace");
        inviteCode = json.isNull("codigo_invitacion") ? "" : json.optString("codigo_invitacion");
        inviteText = json.isNull("texto_invitacion") ? "" : json.optString("texto_invitacion");
        linkedName = json.isNull("nombre_vinculado") ? "" : json.optString("nombre_vinculado");
        linkedAvatarUrl = json.isNull("imagen_vinculado") ? "" : json.optString("imagen_vinculado");
        JSONArray incidenciasArray = json.optJSONArray("incidencias");
        // Elements that are not JSON objects are skipped, e.g. [{...}, "x"] gives a single
        // Incidencia.
        for (int i = 0; incidenciasArray != null && i < incidenciasArray.length(); i++) {
            JSONObject item = incidenciasArray.optJSONObject(i);
            if (item != null) incidencias.add(new Incidencia(item));
        }
        // Uses the same Incidencia type as incidencias, read from the separate actividades array.
        JSONArray activitiesArray = json.optJSONArray("actividades");
        for (int i = 0; activitiesArray != null && i < activitiesArray.length(); i++) {
            JSONObject item = activitiesArray.optJSONObject(i);
            if (item != null) activities.add(new Incidencia(item));
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLevel() {
        return level;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public int getTournamentId() {
        return tournamentId;
    }

    public void setTournamentId(int tournamentId) {
        this.tournamentId = tournamentId;
    }

    public String getTournamentName() {
        return tournamentName;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getInviteText() {
        return inviteText;
    }

    public String getLinkedName() {
        return linkedName;
    }

    public String getLinkedAvatarUrl() {
        return linkedAvatarUrl;
    }

    /**
     * Returns the live list; callers that add to it change this player.
     */
    public ArrayList<Incidencia> getIncidencias() {
        return incidencias;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here.
     */
    public void setIncidencias(ArrayList<Incidencia> incidencias) {
        this.incidencias = incidencias;
    }

    public ArrayList<Incidencia> getActivities() {
        return activities;
    }
}
