package com.rensavia.pickmystyle.network.response;

/**
 * A reply that only carries a message.
 */
public class GenericMessageResponse {
    private String message;
}
