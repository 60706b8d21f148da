package com.rensavia.pickmystyle.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A user's public profile. The gender is kept as its initial, "F" or "M"; cc is the country code.
 */
public class Profile extends RealmObject {
    @PrimaryKey
    private int id;
    private String cc;
    private int yob;
    private String description;
    private String url;
    private User user;
    private String gender;

    public int getId() {
        return id;
    }

    public String getCountry() {
        return cc;
    }

    public int getYob() {
        return yob;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public User getUser() {
        return user;
    }

    /**
     * The initial shown on the profile; a blank when no gender is stored.
     */
    public char getGender() {
        return gender == null || gender.isEmpty() ? ' ' : gender.charAt(0);
    }

    /**
     * The gender spelt out as the sign-up sends it, or null when none is stored.
     */
    public String getFullGender() {
        switch (getGender()) {
            case 'F':
                return "Female";
            case 'M':
                return "Male";
            default:
                return null;
        }
    }
}
