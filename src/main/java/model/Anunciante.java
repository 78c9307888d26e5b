/*
 * Holds one advertiser from a server JSON object: an id plus name, image, phone and web strings
 * under Spanish keys. AnnouncementDetail builds these from its "anunciantes" array.
 */
package model;

import org.json.JSONObject;

/** Anunciante (plain bean; its JSONObject constructor reads the API server's JSON). */
public class Anunciante {
    private int id;
    private String name;
    private String avatarUrl;
    private String phone;
    private String webUrl;

    public Anunciante(JSONObject json) {
        id = json.optInt("id");
        name = json.isNull("nombre") ? "" : json.optString("nombre");
        // An absent or JSON-null string becomes "" rather than null, so a caller can test
        // isEmpty() before showing a phone or link.
        avatarUrl = json.isNull("imagen") ? "" : json.optString("imagen");
        phone = json.isNull("telefono") ? "" : json.optString("telefono");
        webUrl = json.isNull("web") ? "" : json.optString("web");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getPhone() {
        return phone;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
