/*
 * Holds one participant row read from a server JSON object: the player id as an int, and name,
 * image, position, matches and time as strings that default to "" when missing or JSON null.
 */
package model;

import org.json.JSONObject;

/** Participant (plain bean; its JSONObject constructor reads the API server's JSON). */
public class Participant {
    private int playerId;
    private String nombre;
    private String imagen;
    private String posicion;
    private String partidos;
    private String tiempo;

    public Participant(JSONObject json) {
        playerId = json.optInt("id_jugador");
        nombre = json.isNull("nombre") ? "" : json.optString("nombre");
        imagen = json.isNull("imagen") ? "" : json.optString("imagen");
        posicion = json.isNull("posicion") ? "" : json.optString("posicion");
        // partidos and tiempo stay as the server's strings, so a numeric value such as 12 arrives
        // as "12" and is never summed or parsed here.
        partidos = json.isNull("partidos") ? "" : json.optString("partidos");
        tiempo = json.isNull("tiempo") ? "" : json.optString("tiempo");
    }

    public int getPlayerId() {
        return playerId;
    }

    public String getNombre() {
        return nombre;
    }

    public String getImagen() {
        return imagen;
    }

    public String getPosicion() {
        return posicion;
    }

    public String getPartidos() {
        return partidos;
    }

    public String getTiempo() {
        return tiempo;
    }
}
