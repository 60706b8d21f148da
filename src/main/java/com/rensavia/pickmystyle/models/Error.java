package com.rensavia.pickmystyle.models;

/**
 * One error of an error reply: a numeric code and the reason shown to the user.
 */
public class Error {
    private int code;
    private String reason;

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }
}
