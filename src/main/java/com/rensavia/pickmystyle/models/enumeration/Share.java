package com.rensavia.pickmystyle.models.enumeration;

/**
 * Where a post is shared to.
 */
public enum Share {
    FACEBOOK,
    INSTAGRAM,
    TWITTER,
    ANDROID,
    LINK
}
