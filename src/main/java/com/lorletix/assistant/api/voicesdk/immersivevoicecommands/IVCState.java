/*
 * Integer levels from IDLE 0 to PROCESSING 3, which IVCSDK tests with > IDLE and >= PROCESSING.
 */
package com.lorletix.assistant.api.voicesdk.immersivevoicecommands;


public class IVCState {
    public static int IDLE = 0;
    public static int ACTIVE_WAITING_FOR_SPEECH = 1;
    public static int LISTENING = 2;
    public static int PROCESSING = 3;
}
