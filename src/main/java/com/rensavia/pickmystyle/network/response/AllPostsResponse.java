package com.rensavia.pickmystyle.network.response;

import com.rensavia.pickmystyle.models.Post;

import java.util.List;

/**
 * One page of posts. next is null on the last page; count is the total over all pages.
 */
public class AllPostsResponse {
    private int count;
    private String next;
    private List<Post> results;

    public int getCount() {
        return count;
    }

    public String getNext() {
        return next;
    }

    public List<Post> getResults() {
        return results;
    }
}
