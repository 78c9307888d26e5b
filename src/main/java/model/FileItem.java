package model;

import org.json.JSONObject;

/** FileItem (plain bean; the JSON keys its JSONObject constructor reads are listed in /work/team/CANON.md). */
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
