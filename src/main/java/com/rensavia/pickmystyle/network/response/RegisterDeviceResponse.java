package com.rensavia.pickmystyle.network.response;

/**
 * Reply to a push token registration: the device record the server keeps.
 */
public class RegisterDeviceResponse {
    private int id;
    private String registrationId;
}
