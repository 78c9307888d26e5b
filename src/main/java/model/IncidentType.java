/*
 * Holds an incident type's id and name, set through setters or read from one server JSON object.
 */
package model;

import org.json.JSONObject;

/** IncidentType (plain bean; its JSONObject constructor reads the API server's JSON). */
public class IncidentType {
    private int id;
    private String name;

    public IncidentType() {
    }

    public IncidentType(JSONObject json) {
        id = json.optInt("id");
        // A missing or JSON-null name becomes an empty string, so getName never returns null after
        // this constructor.
        name = json.isNull("nombre") ? "" : json.optString("nombre");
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
}
