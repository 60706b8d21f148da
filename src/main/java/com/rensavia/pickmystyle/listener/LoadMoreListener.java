package com.rensavia.pickmystyle.listener;

/**
 * Asked by a list's adapter for the next page when the user scrolls near its end.
 */
public interface LoadMoreListener {
    void loadMore();
}
