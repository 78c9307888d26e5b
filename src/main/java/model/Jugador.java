/*
 * Holds one player as sent by the server, or built empty and filled through setters; Match keeps
 * two lists of these. Strings become "" and ids, confirmed and estado become 0 when their keys are
 * missing or JSON null. The rival and companero flags accept either a numeric 1 or a boolean true,
 * so both encodings give the same result.
 */
package model;

import org.json.JSONObject;

/** Jugador (plain bean; its JSONObject constructor reads the API server's JSON). */
public class Jugador {
    private int id;
    private String nombre;
    private String imagen;
    private String level;
    private int idUsuario;
    private int teamId;
    private int confirmed;
    private String dorsal;
    private int estado;
    private boolean rival;
    private boolean teammate;
    private boolean home;
    private boolean away;

    public Jugador() {
    }

    public Jugador(JSONObject json) {
        id = json.optInt("id");
        nombre = json.isNull("nombre") ? "" : json.optString("nombre");
        imagen = json.isNull("imagen") ? "" : json.optString("imagen");
        level = json.isNull("nivel") ? "" : json.optString("nivel");
        idUsuario = json.optInt("id_usuario");
        teamId = json.optInt("id_equipo");
        confirmed = json.optInt("confirmado");
        // The dorsal stays a string, so a value sent as "07" keeps its leading zero.
        dorsal = json.isNull("dorsal") ? "" : json.optString("dorsal");
        estado = json.optInt("estado");
        // Either encoding counts: {"rival":1} and {"rival":true} both give true, while 0, 2, false
        // or a missing key give false. companero on the next line follows the same rule.
        rival = json.optInt("rival") == 1 || json.optBoolean("rival");
        teammate = json.optInt("companero") == 1 || json.optBoolean("companero");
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

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getLevel() {
        return level;
    }

    public int getIdUsuario() {
        return idUsuario;
    }

    public int getTeamId() {
        return teamId;
    }

    public int getConfirmed() {
        return confirmed;
    }

    public String getDorsal() {
        return dorsal;
    }

    public int getEstado() {
        return estado;
    }

    public boolean isRival() {
        return rival;
    }

    public boolean isTeammate() {
        return teammate;
    }

    public void setHome(boolean home) {
        this.home = home;
    }

    public void setAway(boolean away) {
        this.away = away;
    }
}
