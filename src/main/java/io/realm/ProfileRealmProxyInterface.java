/*
 * Declares realmGet$ and realmSet$ accessors for seven profile fields; yob is held as an int and
 * user as a link to the imported User model rather than as an id.
 */
package io.realm;

import com.rensavia.pickmystyle.models.User;

public interface ProfileRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$cc();
    public void realmSet$cc(String value);
    public int realmGet$yob();
    public void realmSet$yob(int value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$url();
    public void realmSet$url(String value);
    public User realmGet$user();
    public void realmSet$user(User value);
    public String realmGet$gender();
    public void realmSet$gender(String value);
}
