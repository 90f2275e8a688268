package com.lorletix.assistant.api.voicesdk.immersivevoicecommands;

import android.os.Bundle;

/**
 * Settings that the host fills in and hands to IVCSDK.setRuntimeConfig. They go with every request
 * under IVCContract.EXTRA_CONFIG.
 */
public class WitRuntimeConfiguration {
    /**
     * The Wit app's client access token.
     */
    public String clientAccessToken;

    /**
     * A token left null is still put under its key, as a null value, so the key is always present.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("clientAccessToken", clientAccessToken);
        return bundle;
    }
}
