/*
 * Describes one file from a server JSON object: its name, size and url, each kept as text, with ""
 * for an absent or JSON-null key. The size stays the server's string and is not a number.
 */
package model;

import org.json.JSONObject;

/** FileItem (plain bean; its JSONObject constructor reads the API server's JSON). */
public class FileItem {
    private String name;
    private String size;
    private String url;

    public FileItem(JSONObject json) {
        name = json.isNull("nombre") ? "" : json.optString("nombre");
        size = json.isNull("tamano") ? "" : json.optString("tamano");
        url = json.isNull("url") ? "" : json.optString("url");
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }
}
