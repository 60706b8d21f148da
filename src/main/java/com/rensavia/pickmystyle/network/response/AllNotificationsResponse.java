package com.rensavia.pickmystyle.network.response;

import com.rensavia.pickmystyle.models.Notification;

import java.util.ArrayList;

/**
 * The current user's notifications, the summary lines (comments, saved, updated) and the number
 * of unread ones.
 */
public class AllNotificationsResponse {
    private ArrayList<Notification> results;
    private ArrayList<String> summary;
    private int unreadCount;

    public ArrayList<Notification> getResults() {
        return results;
    }

    public ArrayList<String> getSummary() {
        return summary;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
