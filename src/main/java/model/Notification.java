/*
 * Holds one notification read from a server JSON object. There is no empty constructor, so every
 * instance comes from JSON. Strings become "" when missing or JSON null, and ids and codes become
 * 0. clic is the only field with a setter.
 */
package model;

import org.json.JSONObject;

/** Notification (plain bean; its JSONObject constructor reads the API server's JSON). */
public class Notification {
    private int avisoId;
    private String clic;
    private int deporteId;
    private int estado;
    /**
     * Read with optLong, so a numeric value beyond int range is kept whole; a missing or
     * non-numeric value gives 0.
     */
    private long fecha;
    private String imagen;
    private int objetoId;
    private String texto;
    private int tipo;
    private int tipoCompeticion;
    private int torneoId;
    private String url;
    /**
     * visto is kept as the server's string rather than parsed into a number or flag.
     */
    private String visto;

    public Notification(JSONObject json) {
        avisoId = json.optInt("id_aviso");
        clic = json.isNull("clic") ? "" : json.optString("clic");
        deporteId = json.optInt("id_deporte");
        estado = json.optInt("estado");
        fecha = json.optLong("fecha");
        imagen = json.isNull("imagen") ? "" : json.optString("imagen");
        objetoId = json.optInt("id_objeto");
        texto = json.isNull("texto") ? "" : json.optString("texto");
        tipo = json.optInt("tipo");
        tipoCompeticion = json.optInt("tipo_competicion");
        torneoId = json.optInt("id_torneo");
        url = json.isNull("url") ? "" : json.optString("url");
        visto = json.isNull("visto") ? "" : json.optString("visto");
    }

    public int getAvisoId() {
        return avisoId;
    }

    public String getClic() {
        return clic;
    }

    /**
     * Lets a caller replace clic after construction; no other field can be changed this way.
     */
    public void setClic(String clic) {
        this.clic = clic;
    }

    public int getDeporteId() {
        return deporteId;
    }

    public int getEstado() {
        return estado;
    }

    public long getFecha() {
        return fecha;
    }

    public String getImagen() {
        return imagen;
    }

    public int getObjetoId() {
        return objetoId;
    }

    public String getTexto() {
        return texto;
    }

    public int getTipo() {
        return tipo;
    }

    public int getTipoCompeticion() {
        return tipoCompeticion;
    }

    public int getTorneoId() {
        return torneoId;
    }

    public String getUrl() {
        return url;
    }

    public String getVisto() {
        return visto;
    }
}
