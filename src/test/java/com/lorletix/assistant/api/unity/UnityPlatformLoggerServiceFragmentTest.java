/*
 * Tests the Unity logging fragment against the stub PlatformLoggerService, which writes each event
 * it receives as one Log line under its TAG. serviceLines reads those lines back through
 * ShadowLog, so a test compares exactly what reached the service and in what order. The tests
 * cover how long the bind lasts, activity recreation, events logged before the bind completes, and
 * a bind that throws.
 */
package com.lorletix.assistant.api.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ServiceConnection;
import android.os.Looper;

import com.lorletix.assistant.AssistantApp;
import com.lorletix.assistant.api.unity.logging.UnityPlatformLoggerServiceFragment;
import com.lorletix.assistant.api.voicesdk.logging.PlatformLogger;
import com.lorletix.assistant.service.voicesdk.logging.PlatformLoggerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UnityPlatformLoggerServiceFragmentTest {

    private final ActivityController<Activity> mController = Robolectric.buildActivity(Activity.class).setup();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> serviceLines() {
        // Only the message text is kept. Each line is the event name followed by key=value pairs,
        // in the stub's fixed key order.
        return ShadowLog.getLogsForTag(PlatformLoggerService.TAG).stream()
                .map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void createAndAttachBindsToTheServiceUntilTheActivityEnds() {
        AssistantApp.install();
        Activity activity = mController.get();
        UnityPlatformLoggerServiceFragment fragment = UnityPlatformLoggerServiceFragment.createAndAttach(activity, "log");
        PlatformLogger logger = fragment.getService();
        idle();
        List<ServiceConnection> bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
        assertEquals(1, bound.size());
        ServiceConnection connection = bound.get(0);
        // Asking again with the same tag returns the attached fragment and the same
        // PlatformLogger.
        assertSame(fragment, UnityPlatformLoggerServiceFragment.createAndAttach(activity, "log"));
        assertSame(logger, fragment.getService());

        logger.logAnnotation("scene", "menu");
        idle();
        // The annotation ("scene", "menu") reaches the service as the single value "scene::menu"
        // under log_annotation. idle was needed first because the event travels as a message on
        // the main looper.
        assertEquals(List.of("log_annotation log_annotation=scene::menu"), serviceLines());

        mController.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(connection));
        assertNull(fragment.getService());
    }

    @Test
    public void fragmentRestoredWithTheRecreatedActivityBindsItsOwnLogger() {
        AssistantApp.install();
        UnityPlatformLoggerServiceFragment.createAndAttach(mController.get(), "log");
        idle();
        mController.recreate();
        // This runs on the recreated activity with the same tag. A single line appears because
        // ShadowLog only holds the lines written during this test.
        UnityPlatformLoggerServiceFragment.createAndAttach(mController.get(), "log").getService().logAnnotation("scene", "menu");
        idle();

        assertEquals(List.of("log_annotation log_annotation=scene::menu"), serviceLines());
    }

    @Test
    public void eventsReachTheServiceInOrderAlsoWhenMadeBeforeTheBind() {
        AssistantApp.install();
        PlatformLogger logger = UnityPlatformLoggerServiceFragment.createAndAttach(mController.get()).getService();
        // These four events are logged before any idle, so the bind has not completed yet. They
        // are held until it completes and are then delivered in the order they were logged.
        logger.logInteractionStart("r1", "100");
        logger.logInteractionPoint("asr_done", "150");
        logger.logAnnotation("scene", "menu");
        logger.logInteractionEndSuccess("200");
        idle();
        // By now the connection is ready, so this event is sent straight away and still arrives
        // after the four held ones.
        logger.logInteractionEndFailure("300", "timeout");
        idle();

        // For example, the start event's pairs come out as request_id before request_start_time,
        // because the stub prints its KEYS in their array order, not in the order the fragment put
        // them into the bundle.
        assertEquals(List.of(
                "interaction_start request_id=r1 request_start_time=100",
                "log_point log_point=asr_done interaction_point_time=150",
                "log_annotation log_annotation=scene::menu",
                "interaction_end_success request_end_time=200",
                "interaction_end_failure request_end_time=300 error_message=timeout"), serviceLines());
    }

    @Test
    public void securityExceptionOnBindIsSwallowed() {
        shadowOf(RuntimeEnvironment.getApplication()).setThrowInBindService(new SecurityException("not permitted"));
        UnityPlatformLoggerServiceFragment fragment = UnityPlatformLoggerServiceFragment.createAndAttach(mController.get());
        // onAttach's connect runs here; an exception that escaped it would fail the test.
        idle();

        // The logger object exists whether or not the bind succeeded, so the host still has a
        // PlatformLogger to call after the SecurityException.
        assertNotNull(fragment.getService());
    }
}
