/*
 * Holds a user's profile as the server sends it: id, status, text fields for identity and place,
 * levels, and the tournaments (as Competition) the user takes part in. There are three
 * constructors: one empty, one that copies another profile, and one that reads the JSON, turning
 * absent or null text into "" and absent numbers into 0. The JSON constructor never sets levels,
 * so levels stays null until setLevels or the copy constructor fills it. tournaments starts as an
 * empty list.
 */
package model;

import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/** UserProfile (plain bean; its JSONObject constructor reads the API server's JSON). */
public class UserProfile {
    private int id;
    private int status;
    private String name;
    private String avatar;
    private String argument;
    private String age;
    private String birthDate;
    private String email;
    private String gender;
    private String location;
    private String city;
    private String municipality;
    private String postalCode;
    private String nationality;
    /**
     * Null in both the empty and the JSON constructor, so callers of getLevels must handle null.
     */
    private ArrayList<Level> levels;
    /**
     * Starts empty, so getTournaments returns a list even when the JSON has no torneos.
     */
    private ArrayList<Competition> tournaments = new ArrayList<Competition>();

    public UserProfile() {
    }

    /**
     * Copies the fields one by one. Strings are shared, but both lists are new ArrayLists holding
     * the same Level and Competition objects. Adding or removing entries in the copy therefore
     * leaves the original's lists alone, while an edit to a shared element shows in both.
     */
    public UserProfile(UserProfile other) {
        id = other.id;
        status = other.status;
        name = other.name;
        avatar = other.avatar;
        argument = other.argument;
        age = other.age;
        birthDate = other.birthDate;
        email = other.email;
        gender = other.gender;
        location = other.location;
        city = other.city;
        municipality = other.municipality;
        postalCode = other.postalCode;
        nationality = other.nationality;
        // A null levels stays null rather than becoming an empty list, so the copy answers
        // getLevels the same way the original does.
        levels = other.levels == null ? null : new ArrayList<Level>(other.levels);
        tournaments = new ArrayList<Competition>(other.tournaments);
    }

    public UserProfile(JSONObject json) {
        id = json.optInt("id");
        status = json.optInt("estado");
        name = json.isNull("nombre") ? "" : json.optString("nombre");
        avatar = json.isNull("imagen") ? "" : json.optString("imagen");
        argument = json.isNull("argumento") ? "" : json.optString("argumento");
        age = json.isNull("edad") ? "" : json.optString("edad");
        birthDate = json.isNull("nacimiento") ? "" : json.optString("nacimiento");
        email = json.isNull("email") ? "" : json.optString("email");
        gender = json.isNull("sexo") ? "" : json.optString("sexo");
        location = json.isNull("localizacion") ? "" : json.optString("localizacion");
        city = json.isNull("ciudad") ? "" : json.optString("ciudad");
        municipality = json.isNull("municipio") ? "" : json.optString("municipio");
        postalCode = json.isNull("codigo_postal") ? "" : json.optString("codigo_postal");
        nationality = json.isNull("pais") ? "" : json.optString("pais");
        // An absent or non-array torneos gives null and skips the loop. Items that are not JSON
        // objects are dropped, so [{...}, null] gives one Competition.
        JSONArray tournamentsArray = json.optJSONArray("torneos");
        for (int i = 0; tournamentsArray != null && i < tournamentsArray.length(); i++) {
            JSONObject item = tournamentsArray.optJSONObject(i);
            if (item != null) tournaments.add(new Competition(item));
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getArgument() {
        return argument;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getMunicipality() {
        return municipality;
    }

    public void setMunicipality(String municipality) {
        this.municipality = municipality;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public ArrayList<Level> getLevels() {
        return levels;
    }

    public void setLevels(ArrayList<Level> levels) {
        this.levels = levels;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Competition> getTournaments() {
        return tournaments;
    }

    public void setTournaments(ArrayList<Competition> tournaments) {
        this.tournaments = tournaments;
    }
}
