package com.lorletix.assistant.api.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lorletix.assistant.AssistantApp;
import com.lorletix.assistant.api.unity.immersivevoicecommands.UnityIVCServiceFragment;
import com.lorletix.assistant.api.unity.logging.UnityPlatformLoggerServiceFragment;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCEventsListener;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCSDK;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.WitRuntimeConfiguration;
import com.lorletix.assistant.api.voicesdk.logging.PlatformLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the Unity host: it attaches both fragments to an activity and calls the library as a
 * Unity script would, against the stand-in assistant app of stubs/. It asserts nothing. Run:
 * mvn -q test -Dtest=UnityHostExample -Dtoken=TOKEN -Dtext="turn on the lights|what time is it"
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private IVCSDK mVoice;

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        AssistantApp.install();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        mVoice = UnityIVCServiceFragment.createAndAttach(activity).getService();
        PlatformLogger logger = UnityPlatformLoggerServiceFragment.createAndAttach(activity).getService();

        mVoice.setListener(new PrintingListener());
        WitRuntimeConfiguration config = new WitRuntimeConfiguration();
        config.clientAccessToken = System.getProperty("token", "sample-token");
        mVoice.setRuntimeConfig(config);

        step("activate()", mVoice::activate);
        step("activateImmediately()", mVoice::activateImmediately);
        for (String text : System.getProperty("text", "turn on the lights").split("\\|")) {
            step("activate(\"" + text + "\", \"{}\")", () -> mVoice.activate(text, "{}"));
        }
        step("deactivateAndAbortRequest()", mVoice::deactivateAndAbortRequest);

        step("logging", () -> {
            logger.logInteractionStart("request-1", String.valueOf(System.currentTimeMillis()));
            logger.logInteractionPoint("commands_sent", String.valueOf(System.currentTimeMillis()));
            logger.logAnnotation("host", "UnityHostExample");
            logger.logInteractionEndSuccess(String.valueOf(System.currentTimeMillis()));
        });

        step("finish the activity", () -> controller.pause().stop().destroy());
    }

    private void step(String name, Runnable action) {
        System.out.println("> " + name);
        action.run();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("  isActive=" + mVoice.isActive() + " isRequestActive=" + mVoice.isRequestActive()
                + " isMicActive=" + mVoice.isMicActive());
    }

    private static class PrintingListener implements IVCEventsListener {
        private static void print(String callback) {
            System.out.println("  listener: " + callback);
        }

        @Override
        public void onError(String error, String errorMessage, String json) {
            print("onError(" + error + ", " + errorMessage + ", " + json + ")");
        }

        @Override
        public void onServiceNotAvailable(String error, String errorMessage) {
            print("onServiceNotAvailable(" + error + ", " + errorMessage + ")");
        }

        @Override
        public void onAborted() {
            print("onAborted()");
        }

        @Override
        public void onPartialResponse(String json) {
            print("onPartialResponse(" + json + ")");
        }

        @Override
        public void onResponse(String json) {
            print("onResponse(" + json + ")");
        }

        @Override
        public void onRequestCompleted() {
            print("onRequestCompleted()");
        }

        @Override
        public void onMicLevelChanged(float level) {
            print("onMicLevelChanged(" + level + ")");
        }

        @Override
        public void onRequestCreated() {
            print("onRequestCreated()");
        }

        @Override
        public void onStartListening() {
            print("onStartListening()");
        }

        @Override
        public void onStoppedListening(int reason) {
            print("onStoppedListening(" + reason + ")");
        }

        @Override
        public void onMicDataSent() {
            print("onMicDataSent()");
        }

        @Override
        public void onMinimumWakeThresholdHit() {
            print("onMinimumWakeThresholdHit()");
        }

        @Override
        public void onPartialTranscription(String text) {
            print("onPartialTranscription(" + text + ")");
        }

        @Override
        public void onFullTranscription(String text) {
            print("onFullTranscription(" + text + ")");
        }
    }
}
