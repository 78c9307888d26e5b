package model;

import org.json.JSONObject;

/** The envelope of every server reply: {"code": int, "op": int, "message": string, "content": object}. */
public class ApiResponse {
    private int code;
    private int op;
    private String message;
    private JSONObject content;

    public ApiResponse() {
    }

    /** code 0 is success. */
    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /** The op of the envelope; parseSendCommand puts the id of a created item here. */
    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONObject getContent() {
        return content;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    /** A content value as text (a nested array or object as its JSON text); null without content or key. */
    public String getString(String key) {
        return content == null || content.isNull(key) ? null : content.optString(key);
    }

    /** A content value as int; 0 without content or key. */
    public int getInt(String key) {
        return content == null ? 0 : content.optInt(key);
    }
}
