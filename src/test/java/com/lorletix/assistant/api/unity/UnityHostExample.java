/*
 * Drives one IVCSDK and one PlatformLogger through a scripted session. For each step it prints the
 * step's name, the listener callbacks that step produced, and the three state flags afterwards.
 * The listener and runtime config are set before the first step, so the first activation already
 * carries the token. Each step runs its action, then drains the main looper so that the stub
 * service's replies are delivered, then prints and clears the recorded calls.
 */
package com.lorletix.assistant.api.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lorletix.assistant.AssistantApp;
import com.lorletix.assistant.api.unity.immersivevoicecommands.UnityIVCServiceFragment;
import com.lorletix.assistant.api.unity.logging.UnityPlatformLoggerServiceFragment;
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

    private final RecordingListener mListener = new RecordingListener();
    private IVCSDK mVoice;

    @Test
    public void run() {
        // Sends android.util.Log output to the console, so the logger service's lines appear among
        // the step output.
        ShadowLog.stream = System.out;
        // This must run before the fragments are attached, so that their binds reach the stub
        // services. Without it the voice fragment reports onServiceNotAvailable, as
        // UnityIVCServiceFragmentTest shows.
        AssistantApp.install();
        // setup() takes the activity to the resumed state, so the fragments attach to a live
        // activity.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        mVoice = UnityIVCServiceFragment.createAndAttach(activity).getService();
        PlatformLogger logger = UnityPlatformLoggerServiceFragment.createAndAttach(activity).getService();

        mVoice.setListener(mListener);
        WitRuntimeConfiguration config = new WitRuntimeConfiguration();
        // Falls back to "sample-token" when -Dtoken is not given. Any non-null token passes the
        // stub's check.
        config.clientAccessToken = System.getProperty("token", "sample-token");
        mVoice.setRuntimeConfig(config);

        step("activate()", mVoice::activate);
        step("activateImmediately()", mVoice::activateImmediately);
        // String.split takes a regex, so the bar is escaped. For example, -Dtext="a|b" gives two
        // text requests, "a" then "b".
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

        // Destroying the activity unbinds both fragments. mVoice keeps its reference, so the flags
        // are still printed after this step.
        step("finish the activity", () -> controller.pause().stop().destroy());
    }

    private void step(String name, Runnable action) {
        System.out.println("> " + name);
        action.run();
        // Replies from the stub service arrive as messages on the main looper. Without this idle
        // the listener would still be empty when it is printed.
        shadowOf(Looper.getMainLooper()).idle();
        mListener.calls.forEach(call -> System.out.println("  listener: " + call));
        // Clearing the list here makes each step print only the callbacks it caused.
        mListener.calls.clear();
        System.out.println("  isActive=" + mVoice.isActive() + " isRequestActive=" + mVoice.isRequestActive()
                + " isMicActive=" + mVoice.isMicActive());
    }
}
