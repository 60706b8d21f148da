/*
 * Realm-stored account with its id as primary key, plus the username, first name and last name,
 * all read through getters only.
 */
package com.rensavia.pickmystyle.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The account behind a profile.
 */
public class User extends RealmObject {
    @PrimaryKey
    private int id;
    private String username;
    private String firstName;
    private String lastName;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
