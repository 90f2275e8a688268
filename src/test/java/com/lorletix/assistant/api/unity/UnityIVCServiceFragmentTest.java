/*
 * Tests the Unity voice commands fragment against the stub IVCService. It covers how long the bind
 * lasts relative to the activity, what an activation sends, the order of callbacks for text and
 * deactivate requests, and how bind failures and a missing token are reported. Each test builds a
 * resumed activity and usually calls AssistantApp.install first so the bind reaches the stub. Each
 * test drains the main looper with idle before it checks the RecordingListener, because the
 * service's replies are posted to that looper.
 */
package com.lorletix.assistant.api.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.lorletix.assistant.AssistantApp;
import com.lorletix.assistant.api.unity.immersivevoicecommands.UnityIVCServiceFragment;
import com.lorletix.assistant.api.voicesdk.VoiceSDKConnection;
import com.lorletix.assistant.api.voicesdk.VoiceSDKContract;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCContract;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCEventsListener;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCSDK;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.WitRuntimeConfiguration;
import com.lorletix.assistant.service.voicesdk.immersivevoicecommands.IVCService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMessenger;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityIVCServiceFragmentTest {

    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh resumed activity
     * and an empty listener.
     */
    private final ActivityController<Activity> mController = Robolectric.buildActivity(Activity.class).setup();
    private final RecordingListener mListener = new RecordingListener();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WitRuntimeConfiguration config(String token) {
        WitRuntimeConfiguration config = new WitRuntimeConfiguration();
        config.clientAccessToken = token;
        return config;
    }

    /** Attaches the fragment as the host does, with the listener and a config set before the bind. */
    private IVCSDK attach(IVCEventsListener listener) {
        IVCSDK voice = UnityIVCServiceFragment.createAndAttach(mController.get()).getService();
        voice.setListener(listener);
        voice.setRuntimeConfig(config("test-token"));
        // Draining here lets the bind finish. In the failure tests it also delivers
        // onServiceNotAvailable before attach returns.
        idle();
        return voice;
    }

    @Test
    public void createAndAttachBindsToTheServiceUntilTheActivityEnds() {
        AssistantApp.install();
        Activity activity = mController.get();
        UnityIVCServiceFragment fragment = UnityIVCServiceFragment.createAndAttach(activity, "voice");
        IVCSDK voice = fragment.getService();
        idle();
        List<ServiceConnection> bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
        assertEquals(1, bound.size());
        ServiceConnection connection = bound.get(0);
        // Asking again with the same tag returns the fragment that is already attached, with the
        // same IVCSDK.
        assertSame(fragment, UnityIVCServiceFragment.createAndAttach(activity, "voice"));
        assertSame(voice, fragment.getService());

        voice.setListener(mListener);
        voice.setRuntimeConfig(config("test-token"));
        voice.activate();
        idle();
        // The stub answers an activation with a state change, then MSG_START_LISTENING. Only the
        // second reply reaches the listener; the state change shows up in isActive and isMicActive
        // instead.
        assertEquals(List.of("onStartListening()"), mListener.calls);

        mController.pause().stop().destroy();
        // Destroying the activity unbinds the exact connection that was bound and clears
        // getService to null.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(connection));
        assertNull(fragment.getService());
    }

    @Test
    public void fragmentRestoredWithTheRecreatedActivityBindsItsOwnService() {
        AssistantApp.install();
        UnityIVCServiceFragment.createAndAttach(mController.get());
        idle();
        mController.recreate();
        // After recreate, attach looks the fragment up on the new activity. The onStartListening
        // below shows that the fragment which came back with the new activity has its own live
        // bind.
        attach(mListener).activate();
        idle();

        assertEquals(List.of("onStartListening()"), mListener.calls);
    }

    @Test
    public void activateSendsConfigOptionsFlagAndSessionAndStartsListening() {
        AssistantApp.install();
        IVCSDK voice = attach(mListener);
        voice.activate("{\"mode\":\"menu\"}");
        // Each message is captured right after its call, before idle. The second activation would
        // otherwise overwrite getLastMessageSent. This works because attach has already completed
        // the bind, so each message is sent during its call.
        Message plain = ShadowMessenger.getLastMessageSent();
        voice.activateImmediately();
        Message immediately = ShadowMessenger.getLastMessageSent();
        idle();

        assertEquals(IVCContract.MSG_ACTIVATE, plain.what);
        assertEquals(IVCContract.MSG_ACTIVATE, immediately.what);
        Bundle data = plain.getData();
        assertEquals("test-token", data.getBundle(IVCContract.EXTRA_CONFIG).getString("clientAccessToken"));
        assertEquals("{\"mode\":\"menu\"}", data.getString(IVCContract.EXTRA_OPTIONS));
        assertFalse(data.getBoolean(IVCContract.EXTRA_IMMEDIATELY));
        assertTrue(immediately.getData().getBoolean(IVCContract.EXTRA_IMMEDIATELY));
        assertNotNull(data.getString(VoiceSDKContract.EXTRA_SESSION));
        // Both activations carry the same session string, so the session belongs to the IVCSDK,
        // not to each request.
        assertEquals(data.getString(VoiceSDKContract.EXTRA_SESSION),
                immediately.getData().getString(VoiceSDKContract.EXTRA_SESSION));

        assertEquals(List.of("onStartListening()", "onStartListening()"), mListener.calls);
        assertTrue(voice.isActive());
        // The stub answered activateImmediately with LISTENING, and that was the last state it
        // sent.
        assertTrue(voice.isMicActive());
    }

    @Test
    public void textRequestIsAnsweredInOrder() {
        AssistantApp.install();
        IVCSDK voice = attach(mListener);
        voice.activate("turn on the lights", "{}");
        idle();

        // The stub answers a text request with REQUEST_CREATED, PROCESSING, FULL_TRANSCRIPTION,
        // RESPONSE_FINAL, REQUEST_COMPLETED and then IDLE. The two state changes do not reach the
        // listener. The response json is the stub's own {"text": ...} object.
        assertEquals(List.of("onRequestCreated()", "onFullTranscription(turn on the lights)",
                "onResponse({\"text\":\"turn on the lights\"})", "onRequestCompleted()"), mListener.calls);
    }

    @Test
    public void deactivateAndAbortRequestStopsListening() {
        AssistantApp.install();
        IVCSDK voice = attach(mListener);
        voice.activate();
        voice.deactivateAndAbortRequest();
        idle();

        // The stub's stop reply carries no reason, and the listener sees 0. onAborted follows only
        // because the abort flag was set.
        assertEquals(List.of("onStartListening()", "onStoppedListening(0)", "onAborted()"), mListener.calls);
        assertFalse(voice.isActive());
        assertFalse(voice.isMicActive());
    }

    @Test
    public void assistantNotInstalledIsReportedAsServiceNotAvailable() {
        // There is no install here. The component is also declared unbindable, so bindService
        // fails, and this is reported as ServiceBindFailed.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(VoiceSDKConnection.PACKAGE_NAME, IVCService.class.getName()));
        attach(mListener);

        assertEquals(List.of("onServiceNotAvailable(ServiceBindFailed, Could not bind to service.)"), mListener.calls);
    }

    @Test
    public void securityExceptionOnBindMarksUnsupported() {
        // bindService throws instead of returning false. The exception's message becomes the error
        // message, and the IVCSDK marks itself unsupported.
        shadowOf(RuntimeEnvironment.getApplication()).setThrowInBindService(new SecurityException("not permitted"));
        IVCSDK voice = attach(mListener);

        assertFalse(voice.isSupported());
        assertEquals(List.of("onServiceNotAvailable(SecurityException, not permitted)"), mListener.calls);
    }

    @Test
    public void requestWithoutTokenGetsTheServiceError() {
        AssistantApp.install();
        IVCSDK voice = UnityIVCServiceFragment.createAndAttach(mController.get()).getService();
        voice.setListener(mListener);
        // The first activation has no config set at all. The second has a config whose token is
        // null. The stub sends the same error for both and no state change, so isActive stays
        // false.
        voice.activate();
        idle();
        voice.setRuntimeConfig(new WitRuntimeConfiguration());
        voice.activate();
        idle();

        String error = "onError(NoClientAccessToken, The request's config holds no clientAccessToken., )";
        assertEquals(List.of(error, error), mListener.calls);
        assertFalse(voice.isActive());
    }

    @Test
    public void withoutListenerRepliesAreDroppedAndStateStays() {
        AssistantApp.install();
        IVCSDK voice = attach(null);
        voice.activate();
        idle();

        // With no listener set, the stub's state replies are dropped too, so both flags stay false
        // even though the service answered.
        assertFalse(voice.isActive());
        assertFalse(voice.isMicActive());
    }
}
