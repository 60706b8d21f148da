/*
 * Declares a realmGet$ and realmSet$ accessor pair for each of fifteen post fields, mixing ints,
 * booleans, Strings and links to the imported Photos, Profile and Follow model types.
 */
package io.realm;

import com.rensavia.pickmystyle.models.Follow;
import com.rensavia.pickmystyle.models.Photos;
import com.rensavia.pickmystyle.models.Profile;

public interface PostRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public Photos realmGet$photos();
    public void realmSet$photos(Photos value);
    /**
     * Unlike the other pairs, the three String getters for status, created and updated come first
     * and their setters follow; created and updated are plain Strings, not date types.
     */
    public String realmGet$status();
    public String realmGet$created();
    public String realmGet$updated();
    public void realmSet$status(String value);
    public void realmSet$created(String value);
    public void realmSet$updated(String value);
    public int realmGet$bookmarkCount();
    public void realmSet$bookmarkCount(int value);
    public int realmGet$commentCount();
    public void realmSet$commentCount(int value);
    public boolean realmGet$userLiked();
    public void realmSet$userLiked(boolean value);
    public int realmGet$bookmarkId();
    public void realmSet$bookmarkId(int value);
    public int realmGet$leftLikes();
    public void realmSet$leftLikes(int value);
    public int realmGet$rightLikes();
    public void realmSet$rightLikes(int value);
    public Profile realmGet$profile();
    public void realmSet$profile(Profile value);
    public boolean realmGet$commentByUser();
    public void realmSet$commentByUser(boolean value);
    public int realmGet$noOfPhotos();
    public void realmSet$noOfPhotos(int value);
    public Follow realmGet$follow();
    public void realmSet$follow(Follow value);
}
