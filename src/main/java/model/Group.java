/*
 * Holds one group of a tournament, built from a server JSON object or from setters. It keeps the
 * id, the title, the tournament id, the group and competition types, and the promoted and
 * relegated counts, all as ints except the title.
 */
package model;

import org.json.JSONObject;

/** Group (plain bean; its JSONObject constructor reads the API server's JSON). */
public class Group {
    private int id;
    private String title;
    private int tournamentId;
    private int groupType;
    private int competitionType;
    private int promotedCount;
    private int relegatedCount;

    /**
     * Leaves title null and the ints 0; every field has a setter, so a group can be assembled by
     * hand.
     */
    public Group() {
    }

    public Group(JSONObject json) {
        id = json.optInt("id");
        // The title comes from the "nombre" key, not "titulo" as in Article and
        // AnnouncementDetail.
        title = json.isNull("nombre") ? "" : json.optString("nombre");
        tournamentId = json.optInt("id_torneo");
        groupType = json.optInt("tipo_grupo");
        competitionType = json.optInt("tipo_competicion");
        // ascienden and descienden read 0 when missing, so a group without those keys reads as
        // having none promoted or relegated.
        promotedCount = json.optInt("ascienden");
        relegatedCount = json.optInt("descienden");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTournamentId() {
        return tournamentId;
    }

    public void setTournamentId(int tournamentId) {
        this.tournamentId = tournamentId;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getCompetitionType() {
        return competitionType;
    }

    public void setCompetitionType(int competitionType) {
        this.competitionType = competitionType;
    }

    public int getPromotedCount() {
        return promotedCount;
    }

    public void setPromotedCount(int promotedCount) {
        this.promotedCount = promotedCount;
    }

    public int getRelegatedCount() {
        return relegatedCount;
    }

    public void setRelegatedCount(int relegatedCount) {
        this.relegatedCount = relegatedCount;
    }
}
