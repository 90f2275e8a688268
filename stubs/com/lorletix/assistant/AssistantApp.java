// Stand-in for the assistant app being installed: it registers the binders of the two stand-in
// services of stubs/ with Robolectric, so that binds to them reach these services.
package com.lorletix.assistant;

import android.app.Service;
import android.content.Intent;

import com.lorletix.assistant.api.voicesdk.VoiceSDKConnection;
import com.lorletix.assistant.service.voicesdk.immersivevoicecommands.IVCService;
import com.lorletix.assistant.service.voicesdk.logging.PlatformLoggerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public final class AssistantApp {

    private AssistantApp() {
    }

    public static void install() {
        install(IVCService.class);
        install(PlatformLoggerService.class);
    }

    private static void install(Class<? extends Service> service) {
        Intent intent = VoiceSDKConnection.getServiceIntent(service.getName());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), Robolectric.setupService(service).onBind(intent));
    }
}
