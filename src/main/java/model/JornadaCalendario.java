/*
 * Holds a calendar entry with a name, two period strings, a group id, a link, a tournament name
 * and the Game objects listed under it. It is read from a server JSON object, or built empty and
 * filled through setters. Strings become "" and ids become 0 when missing or JSON null. The games
 * list has no setter; the constructor fills it from the juegos array, and callers can change it
 * only through the list getGames returns.
 */
package model;

import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/** JornadaCalendario (plain bean; its JSONObject constructor reads the API server's JSON). */
public class JornadaCalendario {
    private int id;
    private String nombre;
    private String startRound;
    private String endRound;
    private int groupId;
    private String url;
    private String tournamentName;
    /**
     * Starts empty, so getGames never returns null, even for an object built with the no-argument
     * constructor.
     */
    private ArrayList<Game> games = new ArrayList<Game>();

    public JornadaCalendario() {
    }

    public JornadaCalendario(JSONObject json) {
        id = json.optInt("id");
        nombre = json.isNull("nombre") ? "" : json.optString("nombre");
        // periodo1 and periodo2 are kept as the server's strings; nothing here parses or orders
        // them.
        startRound = json.isNull("periodo1") ? "" : json.optString("periodo1");
        endRound = json.isNull("periodo2") ? "" : json.optString("periodo2");
        groupId = json.optInt("id_grupo");
        url = json.isNull("url") ? "" : json.optString("url");
        tournamentName = json.isNull("torneo_nombre") ? "" : json.optString("torneo_nombre");
        JSONArray gamesArray = json.optJSONArray("juegos");
        // The loop ends at once when the array is missing. Elements that are not objects are
        // skipped, so games can be shorter than the array, e.g. [{...}, 5, {...}] gives two games.
        for (int i = 0; gamesArray != null && i < gamesArray.length(); i++) {
            JSONObject item = gamesArray.optJSONObject(i);
            if (item != null) games.add(new Game(item));
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getStartRound() {
        return startRound;
    }

    public void setStartRound(String startRound) {
        this.startRound = startRound;
    }

    public String getEndRound() {
        return endRound;
    }

    public void setEndRound(String endRound) {
        this.endRound = endRound;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTournamentName() {
        return tournamentName;
    }

    public void setTournamentName(String tournamentName) {
        this.tournamentName = tournamentName;
    }

    public ArrayList<Game> getGames() {
        return games;
    }
}
