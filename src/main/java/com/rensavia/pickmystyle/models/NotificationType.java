package com.rensavia.pickmystyle.models;

/**
 * Notification types as the server names them. Result tells the author that the votes on a post
 * have changed.
 */
public enum NotificationType {
    Comment,
    Follow,
    bookmark,
    Result
}
