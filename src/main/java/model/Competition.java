/*
 * Describes one competition from a server JSON object, with its organizer, sport, the team name
 * and player id, and the favorite, followed and owned flags as ints. Identity is the id alone:
 * equals and hashCode use only id, so two copies with different names or flags count as the same
 * competition in collections and lookups. Only id, name and favoriteState have setters, so those
 * are the only parts that can change after construction.
 */
package model;

import org.json.JSONObject;

/** Competition (plain bean; its JSONObject constructor reads the API server's JSON). */
public class Competition {
    private int id;
    private String name;
    private String imageUrl;
    private int favoriteState;
    private int followed;
    private int owned;
    private int organizerId;
    private String organizerName;
    private int playerId;
    private int sportType;
    private String teamName;
    private String url;

    /**
     * Leaves every string null and every int 0 until setId, setName and setFavoriteState fill part
     * of it.
     */
    public Competition() {
    }

    public Competition(JSONObject json) {
        id = json.optInt("id");
        name = json.isNull("nombre") ? "" : json.optString("nombre");
        imageUrl = json.isNull("imagen") ? "" : json.optString("imagen");
        // favorito, seguido and propio are read with optInt, so a missing key or a value that is
        // neither a number nor numeric text gives 0.
        favoriteState = json.optInt("favorito");
        followed = json.optInt("seguido");
        owned = json.optInt("propio");
        organizerId = json.optInt("id_organizador");
        organizerName = json.isNull("nombre_organizador") ? "" : json.optString("nombre_organizador");
        playerId = json.optInt("id_jugador");
        sportType = json.optInt("id_deporte");
        teamName = json.isNull("nombre_equipo") ? "" : json.optString("nombre_equipo");
        url = json.isNull("url") ? "" : json.optString("url");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getFavoriteState() {
        return favoriteState;
    }

    public void setFavoriteState(int favoriteState) {
        this.favoriteState = favoriteState;
    }

    public int getFollowed() {
        return followed;
    }

    public int getOwned() {
        return owned;
    }

    public int getOrganizerId() {
        return organizerId;
    }

    public String getOrganizerName() {
        return organizerName;
    }

    public int getPlayerId() {
        return playerId;
    }

    public int getSportType() {
        return sportType;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getUrl() {
        return url;
    }

    // One competition per id: TournamentsFragment looks a followed one up in the linked list.
    @Override
    public boolean equals(Object o) {
        // Comparing only id makes a freshly parsed copy match the one already held; for example,
        // two objects with id 7 but different favoriteState are equal.
        return o instanceof Competition && ((Competition) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals, since equal ids give equal
        // hashes.
        return id;
    }
}
