/*
 * Represents one match, parsed from a server JSON object or built empty and filled through
 * setters. Teams come from "equipo1" and "equipo2" and are exposed as home and away, while avatars
 * and results keep the 1 and 2 numbering. All of these, plus date, time and place, are text.
 * Results are strings, not numbers, so a match without a result can carry "" and a caller
 * comparing scores must parse them.
 */
package model;

import org.json.JSONObject;

/** Game (plain bean; its JSONObject constructor reads the API server's JSON). */
public class Game {
    private int id;
    private int type;
    private String homeTeam;
    private String awayTeam;
    private String date;
    private String time;
    private String place;
    private String team1Avatar;
    private String team2Avatar;
    private String team1Result;
    private String team2Result;
    private int status;
    private int competitionType;

    /**
     * Every string starts null, unlike the parsed form, where they are "", so a hand-built Game
     * should have each string it will be asked for set first.
     */
    public Game() {
    }

    public Game(JSONObject json) {
        id = json.optInt("id");
        type = json.optInt("tipo");
        // equipo1 maps to homeTeam and equipo2 to awayTeam, matching team1Avatar/team1Result and
        // team2Avatar/team2Result; keep these pairs aligned when changing keys.
        homeTeam = json.isNull("equipo1") ? "" : json.optString("equipo1");
        awayTeam = json.isNull("equipo2") ? "" : json.optString("equipo2");
        date = json.isNull("fecha") ? "" : json.optString("fecha");
        time = json.isNull("hora") ? "" : json.optString("hora");
        place = json.isNull("lugar") ? "" : json.optString("lugar");
        team1Avatar = json.isNull("equipo1_avatar") ? "" : json.optString("equipo1_avatar");
        team2Avatar = json.isNull("equipo2_avatar") ? "" : json.optString("equipo2_avatar");
        // A numeric score of 0 arrives as "0" while a missing or null one becomes "", so the two
        // stay distinguishable; for example, "resultado_equipo1": null gives team1Result "".
        team1Result = json.isNull("resultado_equipo1") ? "" : json.optString("resultado_equipo1");
        team2Result = json.isNull("resultado_equipo2") ? "" : json.optString("resultado_equipo2");
        // estado, tipo and tipo_competicion fall back to 0 when missing or not numeric.
        status = json.optInt("estado");
        competitionType = json.optInt("tipo_competicion");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public String getHomeTeam() {
        return homeTeam;
    }

    public void setHomeTeam(String homeTeam) {
        this.homeTeam = homeTeam;
    }

    public String getAwayTeam() {
        return awayTeam;
    }

    public void setAwayTeam(String awayTeam) {
        this.awayTeam = awayTeam;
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

    public String getTeam1Avatar() {
        return team1Avatar;
    }

    public void setTeam1Avatar(String team1Avatar) {
        this.team1Avatar = team1Avatar;
    }

    public String getTeam2Avatar() {
        return team2Avatar;
    }

    public void setTeam2Avatar(String team2Avatar) {
        this.team2Avatar = team2Avatar;
    }

    public String getTeam1Result() {
        return team1Result;
    }

    public void setTeam1Result(String team1Result) {
        this.team1Result = team1Result;
    }

    public String getTeam2Result() {
        return team2Result;
    }

    public void setTeam2Result(String team2Result) {
        this.team2Result = team2Result;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCompetitionType() {
        return competitionType;
    }

    public void setCompetitionType(int competitionType) {
        this.competitionType = competitionType;
    }
}
