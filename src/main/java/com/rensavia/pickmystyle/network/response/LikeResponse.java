/*
 * Plain holder for a like reply: its id, a like type, the post as an int, and an update time.
 */
package com.rensavia.pickmystyle.network.response;

public class LikeResponse {
    private int id;
    private int likeType;
    private int post;
    /**
     * Kept as an unparsed string; it stays null until set.
     */
    private String updated;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLikeType() {
        return likeType;
    }

    public void setLikeType(int likeType) {
        this.likeType = likeType;
    }

    public int getPost() {
        return post;
    }

    public void setPost(int post) {
        this.post = post;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }
}
