/*
 * Holds a named entry with a description, image, place and coordinates as strings, plus a list of
 * FileItem objects built from the ficheros array of one server JSON object. No field has a setter,
 * so everything except the list returned by getFiles keeps the value the constructor read.
 */
package model;

import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/** Organizador (plain bean; its JSONObject constructor reads the API server's JSON). */
public class Organizador {
    private String name;
    private String description;
    private String imageUrl;
    private String latitude;
    private String longitude;
    private String locationName;
    private ArrayList<FileItem> files = new ArrayList<FileItem>();

    public Organizador(JSONObject json) {
        name = json.isNull("nombre") ? "" : json.optString("nombre");
        description = json.isNull("descripcion") ? "" : json.optString("descripcion");
        imageUrl = json.isNull("imagen") ? "" : json.optString("imagen");
        // Latitude and longitude stay strings; a missing value gives "", and nothing checks the
        // format.
        latitude = json.isNull("latitud") ? "" : json.optString("latitud");
        longitude = json.isNull("longitud") ? "" : json.optString("longitud");
        locationName = json.isNull("lugar") ? "" : json.optString("lugar");
        JSONArray filesArray = json.optJSONArray("ficheros");
        // Array elements that are not JSON objects are skipped rather than turned into empty
        // FileItems, so files can be shorter than the array.
        for (int i = 0; filesArray != null && i < filesArray.length(); i++) {
            JSONObject item = filesArray.optJSONObject(i);
            if (item != null) files.add(new FileItem(item));
        }
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public ArrayList<FileItem> getFiles() {
        return files;
    }
}
