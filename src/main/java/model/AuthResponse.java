/*
 * Turns a login reply's envelope into a session: success and message come from the ApiResponse,
 * and only a successful reply with content fills the user id and token. Unlike the beans, it uses
 * getInt and getString, so a successful content lacking "auth_id" or "session" throws
 * JSONException instead of yielding defaults.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/** A session: the user id ("auth_id") and token ("session") of a successful login reply's content. */
public class AuthResponse {
    private int userId;
    private String token;
    private String message;
    private boolean success;

    public AuthResponse() {
    }

    public AuthResponse(ApiResponse response) throws JSONException {
        success = response.isSuccess();
        message = response.getMessage();
        JSONObject content = response.getContent();
        // On failure, or with no content, userId stays 0 and token stays null.
        if (success && content != null) {
            userId = content.getInt("auth_id");
            token = content.getString("session");
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
