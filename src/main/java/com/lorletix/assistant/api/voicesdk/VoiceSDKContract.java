/*
 * Message codes and Bundle keys shared by every connection: the session key tags each message, and
 * the two codes report error replies or refused access.
 */
package com.lorletix.assistant.api.voicesdk;

public class VoiceSDKContract {

    public static final int MSG_ERROR_RESPONSE = 0x01;
    public static final int MSG_SERVICE_ACCESS_DENIED = 0x02;

    public static final String EXTRA_SESSION = "session";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_ERROR_MESSAGE = "errorMessage";
}
