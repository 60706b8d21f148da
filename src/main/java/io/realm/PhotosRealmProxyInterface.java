/*
 * Declares paired realmGet$ and realmSet$ accessors for four fields: an int id and three String
 * values, url, name and thumbUrl.
 */
package io.realm;

public interface PhotosRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$url();
    public void realmSet$url(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$thumbUrl();
    public void realmSet$thumbUrl(String value);
}
