/*
 * Holds the data shown for one match, read from a server JSON object or built empty and filled
 * through setters. The constructor maps each server key to a field. Missing or JSON-null strings
 * become "", except tournament name and confirmation, which stay null, and missing numbers become
 * 0. It also builds the Parcial and Anuncio lists from their arrays. For each side, captain names
 * and images fall back to the team fields, and the team getters fall back the other way when a
 * team field is null, so callers can ask for a side's name or image on either kind of match.
 */
package model;

import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/** Match (plain bean; its JSONObject constructor reads the API server's JSON). */
public class Match {
    private int id;
    private String titulo;
    /**
     * stateId and matchStatus come from two separate keys, estado and estado_partido, and keep the
     * server's codes uninterpreted.
     */
    private int stateId;
    private int matchStatus;
    /**
     * competitionType and tournamentType are raw codes from tipo_competicion and tipo_torneo; both
     * default to 0 when missing.
     */
    private int competitionType;
    private int tournamentType;
    private int idTorneo;
    /**
     * Unlike most string fields, this one can be null: the constructor stores null for a missing
     * or JSON-null nombre_torneo.
     */
    private String tournamentName;
    private String jornadaName;
    private String category;
    private String notes;
    /**
     * May be null: the constructor stores null, not "", when confirmacion is missing or JSON null,
     * so callers must check for null before using it.
     */
    private String confirmation;
    private int sportId;
    private String sportName;
    private String date;
    private String time;
    private String place;
    private String direccion;
    /**
     * Latitude and longitude stay strings; a missing value is "", and nothing here parses or
     * validates them.
     */
    private String latitude;
    private String longitude;
    private int idEquipo1;
    private int idEquipo2;
    private String team1Name;
    private String team2Name;
    private String team1Image;
    private String team2Image;
    /**
     * Scores default to 0 when resultado1 or resultado2 is missing, so an unreported result reads
     * as 0 to 0.
     */
    private int team1Score;
    private int team2Score;
    /**
     * capitanId reads id_capitan and is separate from captain1Id and captain2Id, which read
     * id_capitan_1 and id_capitan_2.
     */
    private int capitanId;
    private int captain1Id;
    private int captain2Id;
    /**
     * After the JSON constructor the captain names and images are never null, because each falls
     * back to the matching team field, which is itself "" or a string.
     */
    private String captain1Name;
    private String captain2Name;
    private String captain1Image;
    private String captain2Image;
    private String nivelCapitan1;
    private String nivelCapitan2;
    private int creatorId;
    private int resultReporterId;
    private int locked;
    private int playerCount;
    /**
     * probNumber and probTeam are kept as the server's strings and can be changed through their
     * setters.
     */
    private String probNumber;
    private String probTeam;
    private String shareUrl;
    /** "0" for a match read back from the pending matches cache, which keeps no count (the lists hide a "0"). */
    private String commentCount = "0";
    private int likeCount;
    private int liked;
    /**
     * The attendance fields are ints from estado_convocatoria, num_asistiran, num_talvez and
     * num_novan, each 0 when missing; setters let callers update them in place.
     */
    private int attendanceStatus;
    private int attendingCount;
    private int maybeCount;
    private int notGoingCount;
    private int convocatoriaActiva;
    private String nombreArbitro;
    private String imagenArbitro;
    /**
     * Both lists start empty and the constructor only appends to them, so getParciales and
     * getAnuncios never return null.
     */
    private ArrayList<Parcial> parciales = new ArrayList<Parcial>();
    private ArrayList<Anuncio> anuncios = new ArrayList<Anuncio>();
    /**
     * The two player lists are never read from JSON. They stay empty until callers fill them or
     * replace them with setTeamAList and setTeamBList.
     */
    private ArrayList<Jugador> teamAList = new ArrayList<Jugador>();
    private ArrayList<Jugador> teamBList = new ArrayList<Jugador>();

    public Match() {
    }

    public Match(JSONObject json) {
        id = json.optInt("id");
        titulo = json.isNull("titulo") ? "" : json.optString("titulo");
        stateId = json.optInt("estado");
        matchStatus = json.optInt("estado_partido");
        competitionType = json.optInt("tipo_competicion");
        tournamentType = json.optInt("tipo_torneo");
        idTorneo = json.optInt("id_torneo");
        // absent for a friendly match: JugarPartidoDetalle tells them apart by a null tournament name
        tournamentName = json.isNull("nombre_torneo") ? null : json.optString("nombre_torneo");
        jornadaName = json.isNull("jornada") ? "" : json.optString("jornada");
        category = json.isNull("categoria") ? "" : json.optString("categoria");
        notes = json.isNull("notas") ? "" : json.optString("notas");
        confirmation = json.isNull("confirmacion") ? null : json.optString("confirmacion");
        sportId = json.optInt("id_deporte");
        sportName = json.isNull("nombre_deporte") ? "" : json.optString("nombre_deporte");
        date = json.isNull("fecha") ? "" : json.optString("fecha");
        time = json.isNull("hora") ? "" : json.optString("hora");
        place = json.isNull("lugar") ? "" : json.optString("lugar");
        direccion = json.isNull("direccion") ? "" : json.optString("direccion");
        latitude = json.isNull("latitud") ? "" : json.optString("latitud");
        longitude = json.isNull("longitud") ? "" : json.optString("longitud");
        idEquipo1 = json.optInt("id_equipo1");
        idEquipo2 = json.optInt("id_equipo2");
        team1Name = json.isNull("nombre_equipo1") ? "" : json.optString("nombre_equipo1");
        team2Name = json.isNull("nombre_equipo2") ? "" : json.optString("nombre_equipo2");
        team1Image = json.isNull("imagen_equipo1") ? "" : json.optString("imagen_equipo1");
        team2Image = json.isNull("imagen_equipo2") ? "" : json.optString("imagen_equipo2");
        team1Score = json.optInt("resultado1");
        team2Score = json.optInt("resultado2");
        capitanId = json.optInt("id_capitan");
        captain1Id = json.optInt("id_capitan_1");
        captain2Id = json.optInt("id_capitan_2");
        // A team match's sides are its teams: the pending matches cache (AppDatabase) keeps either kind of side
        // under the captains' names, and a match read back from it (no team fields) shows them as its teams.
        captain1Name = json.isNull("nombre_capitan_1") ? team1Name : json.optString("nombre_capitan_1");
        // The team fields are assigned above these lines, so the fallback copies their values
        // rather than null. For example, {"nombre_equipo2":"B"} without nombre_capitan_2 gives
        // captain2Name "B", and with both keys missing both fields become "".
        captain2Name = json.isNull("nombre_capitan_2") ? team2Name : json.optString("nombre_capitan_2");
        captain1Image = json.isNull("img_capitan_1") ? team1Image : json.optString("img_capitan_1");
        captain2Image = json.isNull("img_capitan_2") ? team2Image : json.optString("img_capitan_2");
        nivelCapitan1 = json.isNull("nivel_capitan_1") ? "" : json.optString("nivel_capitan_1");
        nivelCapitan2 = json.isNull("nivel_capitan_2") ? "" : json.optString("nivel_capitan_2");
        creatorId = json.optInt("id_creador");
        resultReporterId = json.optInt("id_reportador");
        locked = json.optInt("bloqueado");
        playerCount = json.optInt("num_jugadores");
        probNumber = json.isNull("prob_numero") ? "" : json.optString("prob_numero");
        probTeam = json.isNull("prob_equipo") ? "" : json.optString("prob_equipo");
        shareUrl = json.isNull("enlace") ? "" : json.optString("enlace");
        // Replaces the "0" from the field initializer: a missing or JSON-null num_comentarios
        // becomes "" here, so "0" remains only for a match built with the no-argument constructor.
        commentCount = json.isNull("num_comentarios") ? "" : json.optString("num_comentarios");
        likeCount = json.optInt("num_megusta");
        liked = json.optInt("megusta");
        attendanceStatus = json.optInt("estado_convocatoria");
        attendingCount = json.optInt("num_asistiran");
        maybeCount = json.optInt("num_talvez");
        notGoingCount = json.optInt("num_novan");
        convocatoriaActiva = json.optInt("convocatoria_activa");
        nombreArbitro = json.isNull("nombre_arbitro") ? "" : json.optString("nombre_arbitro");
        imagenArbitro = json.isNull("imagen_arbitro") ? "" : json.optString("imagen_arbitro");
        JSONArray parcialesArray = json.optJSONArray("parciales");
        // Elements that are not JSON objects are skipped, e.g. [{"tanto1":6,"tanto2":4}, null]
        // yields one Parcial holding 6 and 4.
        for (int i = 0; parcialesArray != null && i < parcialesArray.length(); i++) {
            JSONObject item = parcialesArray.optJSONObject(i);
            if (item != null) parciales.add(new Parcial(item));
        }
        // Anuncio objects are built the same way, again skipping elements that are not objects.
        JSONArray anunciosArray = json.optJSONArray("anuncios");
        for (int i = 0; anunciosArray != null && i < anunciosArray.length(); i++) {
            JSONObject item = anunciosArray.optJSONObject(i);
            if (item != null) anuncios.add(new Anuncio(item));
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public int getMatchStatus() {
        return matchStatus;
    }

    public void setMatchStatus(int matchStatus) {
        this.matchStatus = matchStatus;
    }

    public int getCompetitionType() {
        return competitionType;
    }

    public void setCompetitionType(int competitionType) {
        this.competitionType = competitionType;
    }

    public int getTournamentType() {
        return tournamentType;
    }

    public int getIdTorneo() {
        return idTorneo;
    }

    public String getTournamentName() {
        return tournamentName;
    }

    /**
     * null is also what the constructor stores when nombre_torneo is missing, so setting null
     * makes the match look the same as one read without a tournament name.
     */
    public void setTournamentName(String tournamentName) {
        this.tournamentName = tournamentName;
    }

    public String getJornadaName() {
        return jornadaName;
    }

    public void setJornadaName(String jornadaName) {
        this.jornadaName = jornadaName;
    }

    public String getCategory() {
        return category;
    }

    public String getNotes() {
        return notes;
    }

    public String getConfirmation() {
        return confirmation;
    }

    public int getSportId() {
        return sportId;
    }

    public void setSportId(int sportId) {
        this.sportId = sportId;
    }

    public String getSportName() {
        return sportName;
    }

    public void setSportName(String sportName) {
        this.sportName = sportName;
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

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getIdEquipo1() {
        return idEquipo1;
    }

    public int getIdEquipo2() {
        return idEquipo2;
    }

    /**
     * Falls back to captain1Name only when team1Name is null. The JSON constructor always stores a
     * string there, so the fallback serves matches built with the no-argument constructor, e.g.
     * calling only setCaptain1Name("A") makes this return "A".
     */
    public String getTeam1Name() {
        return team1Name != null ? team1Name : captain1Name;
    }

    /**
     * Side two follows the same rule: captain2Name is returned only when team2Name is null.
     */
    public String getTeam2Name() {
        return team2Name != null ? team2Name : captain2Name;
    }

    /**
     * Images follow the same rule. team1Image is never null after the JSON constructor, so
     * captain1Image is returned only for an empty-built match, e.g. after setCaptain1Image alone.
     */
    public String getTeam1Image() {
        return team1Image != null ? team1Image : captain1Image;
    }

    public String getTeam2Image() {
        return team2Image != null ? team2Image : captain2Image;
    }

    public int getTeam1Score() {
        return team1Score;
    }

    public int getTeam2Score() {
        return team2Score;
    }

    public int getCapitanId() {
        return capitanId;
    }

    public int getCaptain1Id() {
        return captain1Id;
    }

    public void setCaptain1Id(int captain1Id) {
        this.captain1Id = captain1Id;
    }

    public int getCaptain2Id() {
        return captain2Id;
    }

    public void setCaptain2Id(int captain2Id) {
        this.captain2Id = captain2Id;
    }

    public String getCaptain1Name() {
        return captain1Name;
    }

    public void setCaptain1Name(String captain1Name) {
        this.captain1Name = captain1Name;
    }

    public String getCaptain2Name() {
        return captain2Name;
    }

    public void setCaptain2Name(String captain2Name) {
        this.captain2Name = captain2Name;
    }

    public String getCaptain1Image() {
        return captain1Image;
    }

    public void setCaptain1Image(String captain1Image) {
        this.captain1Image = captain1Image;
    }

    public String getCaptain2Image() {
        return captain2Image;
    }

    public void setCaptain2Image(String captain2Image) {
        this.captain2Image = captain2Image;
    }

    public String getNivelCapitan1() {
        return nivelCapitan1;
    }

    public String getNivelCapitan2() {
        return nivelCapitan2;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public int getResultReporterId() {
        return resultReporterId;
    }

    public int getLocked() {
        return locked;
    }

    public int getPlayerCount() {
        return playerCount;
    }

    public String getProbNumber() {
        return probNumber;
    }

    public void setProbNumber(String probNumber) {
        this.probNumber = probNumber;
    }

    public String getProbTeam() {
        return probTeam;
    }

    public void setProbTeam(String probTeam) {
        this.probTeam = probTeam;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * liked and likeCount are plain ints from megusta and num_megusta, 0 when missing, and both
     * have setters.
     */
    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public int getAttendanceStatus() {
        return attendanceStatus;
    }

    public void setAttendanceStatus(int attendanceStatus) {
        this.attendanceStatus = attendanceStatus;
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

    public int getConvocatoriaActiva() {
        return convocatoriaActiva;
    }

    public String getNombreArbitro() {
        return nombreArbitro;
    }

    public String getImagenArbitro() {
        return imagenArbitro;
    }

    public ArrayList<Parcial> getParciales() {
        return parciales;
    }

    public ArrayList<Anuncio> getAnuncios() {
        return anuncios;
    }

    /**
     * Returns the live list, so players a caller adds to it become part of this match.
     */
    public ArrayList<Jugador> getTeamAList() {
        return teamAList;
    }

    /**
     * Stores the given list itself, not a copy; a null argument makes getTeamAList return null.
     */
    public void setTeamAList(ArrayList<Jugador> teamAList) {
        this.teamAList = teamAList;
    }

    public ArrayList<Jugador> getTeamBList() {
        return teamBList;
    }

    public void setTeamBList(ArrayList<Jugador> teamBList) {
        this.teamBList = teamBList;
    }
}
