/*
 * Holds one comment, either parsed from a server JSON object (user id, name and image, message,
 * "estado", "fecha", "tipo") or built empty and filled through its setters. Parsed text fields are
 * never null, because absent or JSON-null values become the empty string.
 */
package model;

import org.json.JSONObject;

/** Comment (plain bean; its JSONObject constructor reads the API server's JSON). */
public class Comment {
    private int userId;
    private String userName;
    private String userImage;
    private String message;
    private int status;
    private long timestamp;
    private int type;

    /**
     * Every string starts null and every number 0 until the setters fill them, unlike the parsed
     * form, where strings are "".
     */
    public Comment() {
    }

    public Comment(JSONObject json) {
        userId = json.optInt("id_usuario");
        userName = json.isNull("nombre_usuario") ? "" : json.optString("nombre_usuario");
        userImage = json.isNull("imagen_usuario") ? "" : json.optString("imagen_usuario");
        message = json.isNull("mensaje") ? "" : json.optString("mensaje");
        status = json.optInt("estado");
        // fecha is read with optLong, so a large numeric timestamp is kept whole; a missing key or
        // a value that cannot be read as a number gives 0.
        timestamp = json.optLong("fecha");
        type = json.optInt("tipo");
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
