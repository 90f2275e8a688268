/*
 * Turns every IVCEventsListener callback into one string of the method name and its arguments in
 * brackets, appended to the public calls list. A test can then check a whole callback sequence
 * with one assertEquals, and UnityHostExample can print the list and clear it after each step.
 */
package com.lorletix.assistant.api.unity;

import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCEventsListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the Unity script's listener: it records each callback with its values, in order.
 */
public class RecordingListener implements IVCEventsListener {
    /**
     * This list is not synchronized. The tests create the IVCSDK on the main thread, so the
     * callbacks run on the main looper, and the tests read and clear the list on that same thread
     * after idling it.
     */
    public final List<String> calls = new ArrayList<>();

    @Override
    public void onError(String error, String errorMessage, String json) {
        // Null arguments print as "null", and an empty json leaves nothing after the last comma.
        // An example is the expected "onError(NoClientAccessToken, The request's config holds no
        // clientAccessToken., )" in UnityIVCServiceFragmentTest.
        calls.add("onError(" + error + ", " + errorMessage + ", " + json + ")");
    }

    @Override
    public void onServiceNotAvailable(String error, String errorMessage) {
        calls.add("onServiceNotAvailable(" + error + ", " + errorMessage + ")");
    }

    @Override
    public void onAborted() {
        calls.add("onAborted()");
    }

    @Override
    public void onPartialResponse(String json) {
        calls.add("onPartialResponse(" + json + ")");
    }

    @Override
    public void onResponse(String json) {
        calls.add("onResponse(" + json + ")");
    }

    @Override
    public void onRequestCompleted() {
        calls.add("onRequestCompleted()");
    }

    @Override
    public void onMicLevelChanged(float level) {
        // The float is printed by string concatenation, so a level of 1 is recorded as
        // "onMicLevelChanged(1.0)".
        calls.add("onMicLevelChanged(" + level + ")");
    }

    @Override
    public void onRequestCreated() {
        calls.add("onRequestCreated()");
    }

    @Override
    public void onStartListening() {
        calls.add("onStartListening()");
    }

    @Override
    public void onStoppedListening(int reason) {
        // For example, the stub's deactivate reply is recorded as "onStoppedListening(0)".
        calls.add("onStoppedListening(" + reason + ")");
    }

    @Override
    public void onMicDataSent() {
        calls.add("onMicDataSent()");
    }

    @Override
    public void onMinimumWakeThresholdHit() {
        calls.add("onMinimumWakeThresholdHit()");
    }

    @Override
    public void onPartialTranscription(String text) {
        calls.add("onPartialTranscription(" + text + ")");
    }

    @Override
    public void onFullTranscription(String text) {
        calls.add("onFullTranscription(" + text + ")");
    }
}
