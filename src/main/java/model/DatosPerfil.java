/*
 * Holds profile fields (id, names, email, password, image) set through setters, with no JSON
 * constructor; image has a getter but no setter, so it stays null here. getSportProfile reads the
 * AppBellarel singleton's UserProfile, not this object's fields, so its answer depends on what
 * that singleton holds at call time.
 */
package model;

import com.bellarel.app.AppBellarel;

/** DatosPerfil (plain bean). */
public class DatosPerfil {
    private int id;
    private String name;
    private String apellidos;
    private String email;
    private String password;
    private String image;

    public DatosPerfil() {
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

    public String getApellidos() {
        return apellidos;
    }

    public void setApellidos(String apellidos) {
        this.apellidos = apellidos;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getImage() {
        return image;
    }

    /** The user's level in a sport, from the own profile's levels; level 0 in a sport not played yet. */
    public Level getSportProfile(int sportId) {
        // No loaded profile, a null level list, or a sport absent from the list all fall through
        // to a new Level; for example, asking for sport 3 when the levels hold ids 1 and 2 returns
        // a fresh Level.
        UserProfile own = AppBellarel.getInstance().getUserProfile();
        if (own != null && own.getLevels() != null) {
            for (Level level : own.getLevels()) {
                // The first level whose id equals sportId wins, so any later duplicate is never
                // returned.
                if (level.getId() == sportId) return level;
            }
        }
        return new Level();
    }
}
