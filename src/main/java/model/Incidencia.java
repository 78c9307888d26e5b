/*
 * Describes one incident kind from a server JSON object: id, name, abbreviation, a value and type
 * kept as text, and a numeric incident type id. Only abbreviation lacks a setter, so an Incidencia
 * from the empty constructor keeps it null.
 */
package model;

import org.json.JSONObject;

/** Incidencia (plain bean; its JSONObject constructor reads the API server's JSON). */
public class Incidencia {
    private int id;
    private String name;
    private String abbreviation;
    private String value;
    private String type;
    private int incidentTypeId;

    public Incidencia() {
    }

    public Incidencia(JSONObject json) {
        id = json.optInt("id");
        name = json.isNull("nombre") ? "" : json.optString("nombre");
        abbreviation = json.isNull("abreviatura") ? "" : json.optString("abreviatura");
        // valor stays text: a numeric server value such as 2 becomes "2", and an absent one
        // becomes "".
        value = json.isNull("valor") ? "" : json.optString("valor");
        // tipo is read as a string, while tipo_incidencia_id is the int. They are separate fields,
        // so setting one leaves the other as it was.
        type = json.isNull("tipo") ? "" : json.optString("tipo");
        incidentTypeId = json.optInt("tipo_incidencia_id");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIncidentTypeId() {
        return incidentTypeId;
    }

    public void setIncidentTypeId(int incidentTypeId) {
        this.incidentTypeId = incidentTypeId;
    }
}
