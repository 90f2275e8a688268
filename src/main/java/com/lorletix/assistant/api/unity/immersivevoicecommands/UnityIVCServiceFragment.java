/*
 * Hosts an IVCSDK in a fragment without UI that is added to a host activity, so the voice command
 * service binding follows the fragment's lifecycle. createAndAttach reuses any fragment already
 * registered under the tag and otherwise creates one with a service and adds it. onAttach connects
 * that service, onDetach shuts it down and drops it, and getService returns whatever instance is
 * current, which is null between onDetach and the next onAttach.
 */
package com.lorletix.assistant.api.unity.immersivevoicecommands;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCSDK;

public class UnityIVCServiceFragment extends Fragment {

    private static final String TAG = "Assistant:UVSDKSF";
    /**
     * Computed once when the class loads, so every one-argument createAndAttach call in the same
     * process uses the same tag and finds the fragment added earlier.
     */
    private static final String FRAGMENT_TAG = TAG + ":" + SystemClock.elapsedRealtime();
    private IVCSDK mVoiceCommandService;

    public static UnityIVCServiceFragment createAndAttach(Activity host) {
        return createAndAttach(host, FRAGMENT_TAG);
    }

    public static UnityIVCServiceFragment createAndAttach(Activity host, String tag) {
        UnityIVCServiceFragment fragment = (UnityIVCServiceFragment) host.getFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            Log.d(TAG, "Creating and adding service fragment.");
            fragment = new UnityIVCServiceFragment();
            fragment.mVoiceCommandService = new IVCSDK(host);
            host.getFragmentManager().beginTransaction().add(fragment, tag).commit();
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "Assistant VoiceCommand Fragment is attached.");
        // A fragment that the framework restores with a recreated activity comes without a service.
        if (mVoiceCommandService == null) {
            mVoiceCommandService = new IVCSDK(context);
        }
        mVoiceCommandService.connect(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mVoiceCommandService != null) {
            Log.d(TAG, "Assistant VoiceCommand Fragment is deattached.");
            mVoiceCommandService.shutdown();
            mVoiceCommandService = null;
        }
    }

    public void detach() {
        getFragmentManager().beginTransaction().detach(this).commit();
    }

    public IVCSDK getService() {
        return mVoiceCommandService;
    }
}
