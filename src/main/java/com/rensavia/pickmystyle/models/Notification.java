/*
 * Carries a notification between Android components as a Parcelable. writeToParcel flattens the
 * eight fields, and CREATOR rebuilds an instance through the Parcel constructor, which reads them
 * back.
 */
package com.rensavia.pickmystyle.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One notification for the current user. type is a NotificationType name; created is an ISO 8601
 * time with microseconds; post is the post it is about and generatorUser the user who caused it.
 */
public class Notification implements Parcelable {
    /**
     * Travels through the parcel like the other fields but has no getter.
     */
    private int id;
    private String type;
    private int post;
    private String thumbUrl;
    private String pturl;
    private int generatorUser;
    private String generatorUsername;
    private String created;

    public String getType() {
        return type;
    }

    public int getPost() {
        return post;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getPturl() {
        return pturl;
    }

    public int getGeneratorUser() {
        return generatorUser;
    }

    public String getGeneratorUsername() {
        return generatorUsername;
    }

    public String getCreated() {
        return created;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or reordering a
     * field means changing both places, or values land in the wrong fields.
     */
    protected Notification(Parcel in) {
        id = in.readInt();
        type = in.readString();
        post = in.readInt();
        thumbUrl = in.readString();
        pturl = in.readString();
        generatorUser = in.readInt();
        generatorUsername = in.readString();
        created = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeInt(post);
        dest.writeString(thumbUrl);
        dest.writeString(pturl);
        dest.writeInt(generatorUser);
        dest.writeString(generatorUsername);
        dest.writeString(created);
    }

    @Override
    public int describeContents() {
        // Zero because the contents hold no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs this field to unparcel instances. newArray returns an array of the given
     * size filled with nulls.
     */
    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
}
