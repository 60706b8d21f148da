/*
 * Declares realmGet$ and realmSet$ accessors for per-user counters: four int counts, the userID
 * they belong to and a boolean isFollowed flag.
 */
package io.realm;

public interface UserStatsRealmProxyInterface {
    public int realmGet$postsCount();
    public void realmSet$postsCount(int value);
    public int realmGet$followingCount();
    public void realmSet$followingCount(int value);
    public int realmGet$followersCount();
    public void realmSet$followersCount(int value);
    public int realmGet$bookmarkCount();
    public void realmSet$bookmarkCount(int value);
    /**
     * userID is a plain int, not a link to a User object.
     */
    public int realmGet$userID();
    public void realmSet$userID(int value);
    public boolean realmGet$isFollowed();
    public void realmSet$isFollowed(boolean value);
}
