/*
 * Builds a request body through addParam and sends it with send, which writes the session fields
 * into the same params object before handing it to postBody; post skips that step. postBody opens
 * one HttpURLConnection per call and writes the JSON as UTF-8. It keeps the first part of any
 * Set-Cookie reply in the app for later requests, and reads the whole body as UTF-8, taking it
 * from the error stream for statuses of 400 and above.
 */
package request;

import com.bellarel.app.AppBellarel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One call to the club's API: an HTTP POST of a JSON object body to
 * AppBellarel.getUrl(1) + endpoint. Instance requests add the session token, the user id and
 * the client id; the static post sends its body as it is. Both return the raw response body.
 */
public class ApiRequest {

    private static final int DEFAULT_TIMEOUT_SECONDS = 30;

    private String endpoint;
    /**
     * Shared by addParam and send. send puts session, auth_id and client_id into it, so a second
     * send replaces those keys with current values instead of adding them again.
     */
    private final JSONObject params = new JSONObject();

    public ApiRequest() {
    }

    public ApiRequest(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * JSONObject.put can throw JSONException, for example for a NaN number; it is rethrown
     * unchecked so callers need not catch it.
     */
    public void addParam(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String send() throws Exception {
        return send(DEFAULT_TIMEOUT_SECONDS);
    }

    public String send(int timeoutSeconds) throws Exception {
        AppBellarel app = AppBellarel.getInstance();
        // Added after the caller's params, so these keys override any same-named value set through
        // addParam.
        params.put("session", app.getSession().getToken());
        params.put("auth_id", app.getSession().getUserId());
        params.put("client_id", 2);
        return postBody(endpoint, params, timeoutSeconds);
    }

    public static String post(String endpoint, JSONObject body) throws Exception {
        return postBody(endpoint, body, DEFAULT_TIMEOUT_SECONDS);
    }

    private static String postBody(String endpoint, JSONObject body, int timeoutSeconds) throws Exception {
        AppBellarel app = AppBellarel.getInstance();
        HttpURLConnection connection = (HttpURLConnection) new URL(app.getUrl((byte) 1) + endpoint).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Seconds become milliseconds: the default 30 gives 30000 ms for both connecting and
            // reading.
            connection.setConnectTimeout(timeoutSeconds * 1000);
            connection.setReadTimeout(timeoutSeconds * 1000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            String cookie = app.getCookie();
            if (cookie != null && cookie.length() > 0) {
                connection.setRequestProperty("Cookie", cookie);
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            String setCookie = connection.getHeaderField("Set-Cookie");
            if (setCookie != null) {
                // Only the name=value pair before the first ';' is kept; "sid=abc; Path=/;
                // HttpOnly" stores "sid=abc".
                app.setCookie(setCookie.split(";", 2)[0]);
            }
            // getErrorStream can be null when the error carries no body, and the next check turns
            // that into an IOException naming the status.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                throw new java.io.IOException("HTTP " + status);
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return buffer.toString("UTF-8");
        } finally {
            // Runs even when writing, reading or the status check throws.
            connection.disconnect();
        }
    }
}
