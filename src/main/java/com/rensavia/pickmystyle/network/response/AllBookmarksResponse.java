package com.rensavia.pickmystyle.network.response;

import com.rensavia.pickmystyle.models.Bookmark;

import java.util.List;

/**
 * One page of the current user's bookmarks. next is null on the last page; count is the total over all pages.
 */
public class AllBookmarksResponse {
    private int count;
    private String next;
    private List<Bookmark> results;

    public int getCount() {
        return count;
    }

    public String getNext() {
        return next;
    }

    public List<Bookmark> getResults() {
        return results;
    }
}
