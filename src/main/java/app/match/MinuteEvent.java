/*
 * Holds one minute-by-minute entry, read from a JSON object in the constructor and then exposed
 * only through getters over final fields. Every key is read with an opt method. A missing number
 * becomes 0 and a missing text becomes an empty string, so a partial object never throws.
 */
package app.match;

import org.json.JSONObject;

/**
 * One entry of a match's minute by minute (juegos/minuto_minuto): when it happened, the result period
 * it belongs to, and its two lines of text.
 */
public class MinuteEvent {

    private final int minute;
    private final int second;
    private final int resultId;
    private final String nombreResultado;
    private final String primaryPrefix;
    private final String primaryDescription;
    private final String secondaryPrefix;
    private final String secondaryDescription;

    public MinuteEvent(JSONObject json) {
        minute = json.optInt("minuto");
        second = json.optInt("segundo");
        resultId = json.optInt("id_resultado");
        // The text fields are never null: optString gives "" for an absent key and the literal
        // text "null" for a JSON null value.
        nombreResultado = json.optString("nombre_resultado");
        primaryPrefix = json.optString("prefijo_principal");
        primaryDescription = json.optString("descripcion_principal");
        secondaryPrefix = json.optString("prefijo_secundario");
        secondaryDescription = json.optString("descripcion_secundaria");
    }

    public int getMinute() { return minute; }

    public int getSecond() { return second; }

    public int getResultId() { return resultId; }

    public String getNombreResultado() { return nombreResultado; }

    public String getPrimaryPrefix() { return primaryPrefix; }

    public String getPrimaryDescription() { return primaryDescription; }

    public String getSecondaryPrefix() { return secondaryPrefix; }

    public String getSecondaryDescription() { return secondaryDescription; }
}
