package model;

import org.json.JSONObject;

/** AlertSetting (plain bean; the JSON keys its JSONObject constructor reads are listed in /work/team/CANON.md). */
public class AlertSetting {
    private int id;
    private String nombre;
    private int email;
    private boolean push;
    private int globalValue;
    private int value;

    public AlertSetting(JSONObject json) {
        id = json.optInt("id");
        nombre = json.isNull("nombre") ? "" : json.optString("nombre");
        email = json.optInt("email");
        push = json.optInt("push") == 1 || json.optBoolean("push");
        globalValue = json.optInt("valor_global");
        value = json.optInt("valor");
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public int getEmail() {
        return email;
    }

    public boolean isPush() {
        return push;
    }

    public int getGlobalValue() {
        return globalValue;
    }

    public void setGlobalValue(int globalValue) {
        this.globalValue = globalValue;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
