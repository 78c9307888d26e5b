package model;

import org.json.JSONObject;

/** AlertSetting (plain bean; its JSONObject constructor reads the API server's JSON). */
public class AlertSetting {
    private int id;
    private String nombre;
    /** The push switch (1 on, 0 off), sent as "push". */
    private int globalValue;
    /** The e-mail switch (1 on, 0 off), sent as "email". */
    private int value;

    public AlertSetting(JSONObject json) {
        id = json.optInt("id");
        nombre = json.isNull("nombre") ? "" : json.optString("nombre");
        globalValue = json.optInt("push") == 1 || json.optBoolean("push") ? 1 : 0;
        value = json.optInt("email");
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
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
