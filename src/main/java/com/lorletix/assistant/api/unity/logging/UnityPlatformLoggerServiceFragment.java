/*
 * Keeps a PlatformLogger inside a UI-less fragment of the host activity so that its connection is
 * opened and closed with the fragment. The tag lookup in createAndAttach means repeated calls
 * return one fragment, and only a new fragment gets a logger and an add transaction. onAttach
 * creates a logger if none is held and connects it, onDetach shuts it down and nulls it, and
 * getService exposes the current instance, which is null once detached.
 */
package com.lorletix.assistant.api.unity.logging;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.lorletix.assistant.api.voicesdk.logging.PlatformLogger;

public class UnityPlatformLoggerServiceFragment extends Fragment {

    private static final String TAG = "Assistant:UVSDKLogger";
    private static final String FRAGMENT_TAG = TAG + ":" + SystemClock.elapsedRealtime();
    private PlatformLogger mVoiceSDKLogger;

    public static UnityPlatformLoggerServiceFragment createAndAttach(Activity host) {
        return createAndAttach(host, FRAGMENT_TAG);
    }

    public static UnityPlatformLoggerServiceFragment createAndAttach(Activity host, String tag) {
        UnityPlatformLoggerServiceFragment fragment = (UnityPlatformLoggerServiceFragment) host.getFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new UnityPlatformLoggerServiceFragment();
            fragment.mVoiceSDKLogger = new PlatformLogger(host);
            Log.d(TAG, "Creating and adding service fragment.");
            // The transaction is committed asynchronously, so onAttach, and with it connect, runs
            // when the manager executes it, after this method returns.
            host.getFragmentManager().beginTransaction().add(fragment, tag).commit();
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "VoiceSDK logger Fragment is attached.");
        // A fragment that the framework restores with a recreated activity comes without a logger.
        if (mVoiceSDKLogger == null) {
            mVoiceSDKLogger = new PlatformLogger(context);
        }
        mVoiceSDKLogger.connect(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mVoiceSDKLogger != null) {
            Log.d(TAG, "VoiceSDK logger Fragment is detached.");
            mVoiceSDKLogger.shutdown();
            mVoiceSDKLogger = null;
        }
    }

    public void detach() {
        getFragmentManager().beginTransaction().detach(this).commit();
    }

    public PlatformLogger getService() {
        return mVoiceSDKLogger;
    }
}
