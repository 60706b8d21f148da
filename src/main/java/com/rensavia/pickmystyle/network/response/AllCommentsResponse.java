package com.rensavia.pickmystyle.network.response;

import com.rensavia.pickmystyle.models.Comment;

import java.util.List;

/**
 * One page of a post's comments. next is null on the last page; count is the total over all pages.
 */
public class AllCommentsResponse {
    private int count;
    private String next;
    private List<Comment> results;

    public int getCount() {
        return count;
    }

    public String getNext() {
        return next;
    }

    public List<Comment> getResults() {
        return results;
    }
}
