/*
 * Holds one activity-feed entry as fields read from a JSONObject, with getters and setters used to
 * show and update it. The JSON constructor does not fail on missing keys: numeric fields fall back
 * to 0 through optInt and optLong, and text fields become an empty string when the key is absent
 * or JSON null. The no-argument constructor leaves every field at its Java default, with null
 * strings. Some counts are kept as text and others as numbers, so code that updates them must use
 * the matching type.
 */
package model;

import org.json.JSONObject;

/** ActividadItem (plain bean; its JSONObject constructor reads the API server's JSON). */
public class ActividadItem {
    private int id;
    private int type;
    /**
     * Read with optLong from "fecha", so it is 0 when the key is absent or not a number.
     */
    private long timestamp;
    /**
     * A separate text field from "fecha_modelo", kept as the server sent it and not derived from
     * timestamp.
     */
    private String date;
    private String time;
    private String venue;
    private int userId;
    private String userName;
    private int userId2;
    private String userName2;
    private String userImage;
    private String image1Url;
    private String image2Url;
    private String subtitle1;
    private String subtitle2;
    private int sportId;
    private String title;
    private int matchId;
    private int medal;
    private String tournamentName;
    private String text;
    private String htmlText;
    private String result1;
    private String result2;
    private String tournamentMatchday;
    private String friendName;
    private String friendCount;
    private String friendAvatar;
    /**
     * Kept as text, unlike likeCount; ActivityUpdateReceiver writes it as "" + count.
     */
    private String commentCount;
    private String url;
    private int competitionType;
    private int photoCount;
    /**
     * A number, set directly by ActivityUpdateReceiver when a like count arrives.
     */
    private int likeCount;
    private int liked;
    private int pendingMatchCount;
    private String achievementName;
    private int subtype;
    private int attendanceState;
    private int attendingCount;
    private int maybeCount;
    private int notGoingCount;
    private String campaign;
    private String description;
    private String eventName;
    private String extra;
    private String headerImage;
    private String link;
    private String location;
    private String locationKey;
    private String locationText;
    private String name1;
    private String name2;
    private String playerName;
    private String team1Name;
    private String team2Name;
    private int wallId;
    private int noticiaId;
    private int elementoId;

    /**
     * Unlike the JSON constructor this one leaves every string null, so code that builds items by
     * hand must set the text fields it later shows.
     */
    public ActividadItem() {
    }

    /**
     * optInt also parses numeric strings, so "id":"7" gives 7, while a key that is missing or not
     * numeric gives 0. A 0 id therefore cannot be told apart from a missing one.
     */
    public ActividadItem(JSONObject json) {
        id = json.optInt("id");
        type = json.optInt("tipo");
        timestamp = json.optLong("fecha");
        // isNull is true for both an absent key and JSON null. The check is needed because
        // optString on JSON null returns the text "null", which would otherwise show on screen.
        date = json.isNull("fecha_modelo") ? "" : json.optString("fecha_modelo");
        time = json.isNull("hora_modelo") ? "" : json.optString("hora_modelo");
        venue = json.isNull("lugar_modelo") ? "" : json.optString("lugar_modelo");
        userId = json.optInt("id_usuario");
        userName = json.isNull("nombre_usuario") ? "" : json.optString("nombre_usuario");
        userId2 = json.optInt("id_usuario_2");
        userName2 = json.isNull("nombre_usuario_2") ? "" : json.optString("nombre_usuario_2");
        userImage = json.isNull("imagen_usuario") ? "" : json.optString("imagen_usuario");
        image1Url = json.isNull("imagen1") ? "" : json.optString("imagen1");
        image2Url = json.isNull("imagen2") ? "" : json.optString("imagen2");
        subtitle1 = json.isNull("subtitulo_1") ? "" : json.optString("subtitulo_1");
        subtitle2 = json.isNull("subtitulo_2") ? "" : json.optString("subtitulo_2");
        sportId = json.optInt("id_deporte");
        title = json.isNull("titulo") ? "" : json.optString("titulo");
        matchId = json.optInt("id_juego");
        medal = json.optInt("medalla");
        tournamentName = json.isNull("nombre_torneo") ? "" : json.optString("nombre_torneo");
        text = json.isNull("texto_mensaje") ? "" : json.optString("texto_mensaje");
        htmlText = json.isNull("texto_html") ? "" : json.optString("texto_html");
        result1 = json.isNull("resultado_1") ? "" : json.optString("resultado_1");
        result2 = json.isNull("resultado_2") ? "" : json.optString("resultado_2");
        tournamentMatchday = json.isNull("jornada_torneo") ? "" : json.optString("jornada_torneo");
        friendName = json.isNull("nombre_amigo") ? "" : json.optString("nombre_amigo");
        friendCount = json.isNull("cantidad_amigos") ? "" : json.optString("cantidad_amigos");
        friendAvatar = json.isNull("avatar_amigo") ? "" : json.optString("avatar_amigo");
        // optString turns a number into text, so "cantidad_comentarios":3 is stored as "3".
        commentCount = json.isNull("cantidad_comentarios") ? "" : json.optString("cantidad_comentarios");
        url = json.isNull("url") ? "" : json.optString("url");
        competitionType = json.optInt("tipo_competicion");
        photoCount = json.optInt("cantidad_imagenes");
        likeCount = json.optInt("cantidad_megusta");
        liked = json.optInt("megusta");
        pendingMatchCount = json.optInt("cantidad_partidos_pendientes");
        achievementName = json.isNull("nombre_logro") ? "" : json.optString("nombre_logro");
        subtype = json.optInt("subtipo");
        attendanceState = json.optInt("estado_convocatoria");
        attendingCount = json.optInt("num_asistiran");
        maybeCount = json.optInt("num_talvez");
        notGoingCount = json.optInt("num_novan");
        campaign = json.isNull("campana") ? "" : json.optString("campana");
        description = json.isNull("descripcion") ? "" : json.optString("descripcion");
        eventName = json.isNull("nombre_evento") ? "" : json.optString("nombre_evento");
        extra = json.isNull("extra") ? "" : json.optString("extra");
        headerImage = json.isNull("imagen_cabecera") ? "" : json.optString("imagen_cabecera");
        link = json.isNull("enlace") ? "" : json.optString("enlace");
        location = json.isNull("localizacion") ? "" : json.optString("localizacion");
        locationKey = json.isNull("clave_localizacion") ? "" : json.optString("clave_localizacion");
        locationText = json.isNull("texto_localizacion") ? "" : json.optString("texto_localizacion");
        name1 = json.isNull("nombre_1") ? "" : json.optString("nombre_1");
        name2 = json.isNull("nombre_2") ? "" : json.optString("nombre_2");
        playerName = json.isNull("nombre_jugador") ? "" : json.optString("nombre_jugador");
        team1Name = json.isNull("nombre_equipo_1") ? "" : json.optString("nombre_equipo_1");
        team2Name = json.isNull("nombre_equipo_2") ? "" : json.optString("nombre_equipo_2");
        // These ids default to 0 when absent, like the other optInt fields.
        wallId = json.optInt("id_muro");
        noticiaId = json.optInt("id_noticia");
        elementoId = json.optInt("id_elemento");
    }

    /**
     * ActivityUpdateReceiver matches broadcast updates against this id.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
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

    public int getUserId2() {
        return userId2;
    }

    public void setUserId2(int userId2) {
        this.userId2 = userId2;
    }

    public String getUserName2() {
        return userName2;
    }

    public void setUserName2(String userName2) {
        this.userName2 = userName2;
    }

    /**
     * userImage has no setter, so after construction it only changes through a new object.
     */
    public String getUserImage() {
        return userImage;
    }

    public String getImage1Url() {
        return image1Url;
    }

    public void setImage1Url(String image1Url) {
        this.image1Url = image1Url;
    }

    public String getImage2Url() {
        return image2Url;
    }

    public void setImage2Url(String image2Url) {
        this.image2Url = image2Url;
    }

    public String getSubtitle1() {
        return subtitle1;
    }

    public void setSubtitle1(String subtitle1) {
        this.subtitle1 = subtitle1;
    }

    public String getSubtitle2() {
        return subtitle2;
    }

    public void setSubtitle2(String subtitle2) {
        this.subtitle2 = subtitle2;
    }

    public int getSportId() {
        return sportId;
    }

    public void setSportId(int sportId) {
        this.sportId = sportId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMatchId() {
        return matchId;
    }

    public void setMatchId(int matchId) {
        this.matchId = matchId;
    }

    public int getMedal() {
        return medal;
    }

    public void setMedal(int medal) {
        this.medal = medal;
    }

    public String getTournamentName() {
        return tournamentName;
    }

    public void setTournamentName(String tournamentName) {
        this.tournamentName = tournamentName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * htmlText, like achievementName and subtype below, is read-only once built.
     */
    public String getHtmlText() {
        return htmlText;
    }

    public String getResult1() {
        return result1;
    }

    public void setResult1(String result1) {
        this.result1 = result1;
    }

    public String getResult2() {
        return result2;
    }

    public void setResult2(String result2) {
        this.result2 = result2;
    }

    public String getTournamentMatchday() {
        return tournamentMatchday;
    }

    public void setTournamentMatchday(String tournamentMatchday) {
        this.tournamentMatchday = tournamentMatchday;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(String friendCount) {
        this.friendCount = friendCount;
    }

    public String getFriendAvatar() {
        return friendAvatar;
    }

    public void setFriendAvatar(String friendAvatar) {
        this.friendAvatar = friendAvatar;
    }

    public String getCommentCount() {
        return commentCount;
    }

    /**
     * Takes text, so a numeric count must be converted first, as ActivityUpdateReceiver does with
     * "" + comentarios.
     */
    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCompetitionType() {
        return competitionType;
    }

    public void setCompetitionType(int competitionType) {
        this.competitionType = competitionType;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * The receiver passes the broadcast count here only when it is not -1.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public int getPendingMatchCount() {
        return pendingMatchCount;
    }

    public void setPendingMatchCount(int pendingMatchCount) {
        this.pendingMatchCount = pendingMatchCount;
    }

    public String getAchievementName() {
        return achievementName;
    }

    public int getSubtype() {
        return subtype;
    }

    public int getAttendanceState() {
        return attendanceState;
    }

    /**
     * Of the attendance fields, the state and the three counts each have a setter, so they can
     * change after construction.
     */
    public void setAttendanceState(int attendanceState) {
        this.attendanceState = attendanceState;
    }

    public int getAttendingCount() {
        return attendingCount;
    }

    public void setAttendingCount(int attendingCount) {
        this.attendingCount = attendingCount;
    }

    public int getMaybeCount() {
        return maybeCount;
    }

    public void setMaybeCount(int maybeCount) {
        this.maybeCount = maybeCount;
    }

    public int getNotGoingCount() {
        return notGoingCount;
    }

    public void setNotGoingCount(int notGoingCount) {
        this.notGoingCount = notGoingCount;
    }

    /**
     * From here to the end all fields have getters only and keep the values read from the JSON, or
     * null after the no-argument constructor.
     */
    public String getCampaign() {
        return campaign;
    }

    public String getDescription() {
        return description;
    }

    public String getEventName() {
        return eventName;
    }

    public String getExtra() {
        return extra;
    }

    public String getHeaderImage() {
        return headerImage;
    }

    public String getLink() {
        return link;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationKey() {
        return locationKey;
    }

    public String getLocationText() {
        return locationText;
    }

    public String getName1() {
        return name1;
    }

    public String getName2() {
        return name2;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getTeam1Name() {
        return team1Name;
    }

    public String getTeam2Name() {
        return team2Name;
    }

    public int getWallId() {
        return wallId;
    }

    public int getNoticiaId() {
        return noticiaId;
    }

    public int getElementoId() {
        return elementoId;
    }
}
