/*
 * Reads an item with a title, text, date, link, images and a video link from one server JSON
 * object. Missing or JSON-null strings become "", missing numbers become 0, and the image array
 * becomes a list of strings. Only the comment count, like count and liked flag have setters; every
 * other field keeps the value the constructor read.
 */
package model;

import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/** Information (plain bean; its JSONObject constructor reads the API server's JSON). */
public class Information {
    private int id;
    private String title;
    private String description;
    private String date;
    private String url;
    /**
     * The constructor replaces this initializer with stringList's result, which is never null.
     */
    private ArrayList<String> images = new ArrayList<String>();
    /**
     * Kept as a string, unlike the like count, so a missing or JSON-null value becomes "" rather
     * than 0.
     */
    private String commentsCount;
    private int likesCount;
    private int liked;
    private String video;

    public Information(JSONObject json) {
        id = json.optInt("id");
        title = json.isNull("titulo") ? "" : json.optString("titulo");
        description = json.isNull("texto") ? "" : json.optString("texto");
        date = json.isNull("fecha") ? "" : json.optString("fecha");
        url = json.isNull("url") ? "" : json.optString("url");
        images = stringList(json.optJSONArray("imagenes"));
        commentsCount = json.isNull("num_comentarios") ? "" : json.optString("num_comentarios");
        // optInt also converts numeric strings, e.g. {"num_megusta":"7"} gives 7, while a missing
        // key or non-numeric text gives 0.
        likesCount = json.optInt("num_megusta");
        liked = json.optInt("megusta");
        video = json.isNull("video") ? "" : json.optString("video");
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the live list, so changes a caller makes to it show up in this object.
     */
    public ArrayList<String> getImages() {
        return images;
    }

    public String getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(String commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public String getVideo() {
        return video;
    }

    /**
     * Copies each element with optString. A null array, which optJSONArray returns when the key is
     * missing or not an array, yields an empty list instead of null.
     */
    private static ArrayList<String> stringList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
