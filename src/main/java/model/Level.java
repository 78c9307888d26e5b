/*
 * Holds one level entry read from server JSON. The sport name and image are strings, while nivel,
 * valor, progreso, mayor and menor are ints that fall back to 0 when missing or non-numeric. Only
 * id, valor and progreso have setters, so the other fields keep the values the constructor read.
 */
package model;

import org.json.JSONObject;

/** Level (plain bean; its JSONObject constructor reads the API server's JSON). */
public class Level {
    private int id;
    private String sportName;
    private String imagen;
    private int nivel;
    private int valor;
    private int progreso;
    private int major;
    private int minor;

    public Level() {
    }

    public Level(JSONObject json) {
        id = json.optInt("id");
        sportName = json.isNull("nombre_deporte") ? "" : json.optString("nombre_deporte");
        imagen = json.isNull("imagen") ? "" : json.optString("imagen");
        // optInt also converts numeric strings, e.g. "3" becomes 3, while a missing key or text
        // such as "abc" gives 0.
        nivel = json.optInt("nivel");
        valor = json.optInt("valor");
        progreso = json.optInt("progreso");
        major = json.optInt("mayor");
        minor = json.optInt("menor");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSportName() {
        return sportName;
    }

    public String getImagen() {
        return imagen;
    }

    public int getNivel() {
        return nivel;
    }

    public int getValor() {
        return valor;
    }

    public void setValor(int valor) {
        this.valor = valor;
    }

    public int getProgreso() {
        return progreso;
    }

    public void setProgreso(int progreso) {
        this.progreso = progreso;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
