package com.lorletix.assistant.api.voicesdk.immersivevoicecommands;

/**
 * Callbacks of the immersive voice commands service, implemented by the host and handed in through
 * IVCSDK.setListener. They run on the looper of the thread that created the IVCSDK.
 */
public interface IVCEventsListener {
    void onError(String error, String errorMessage, String json);

    /**
     * The tests show this when the bind fails: error is ServiceBindFailed, or the thrown
     * exception's name with its message.
     */
    void onServiceNotAvailable(String error, String errorMessage);

    void onAborted();

    void onPartialResponse(String json);

    void onResponse(String json);

    void onRequestCompleted();

    void onMicLevelChanged(float level);

    void onRequestCreated();

    void onStartListening();

    void onStoppedListening(int reason);

    void onMicDataSent();

    void onMinimumWakeThresholdHit();

    void onPartialTranscription(String text);

    void onFullTranscription(String text);
}
