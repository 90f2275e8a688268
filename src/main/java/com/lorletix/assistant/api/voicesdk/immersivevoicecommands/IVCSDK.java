/*
 * Drives voice command requests through a VoiceSDKConnection to a fixed service and turns the
 * service's replies into listener callbacks. Outgoing calls such as activate and deactivate all
 * pass through the private send, which adds the runtime config, if set, and the call's own extras,
 * while the connection binds on demand. Replies come back through the anonymous connection
 * subclass into onHandleMessage. That method keeps the current state and the microphone flag up to
 * date and calls the matching IVCEventsListener method. A listener must be set with setListener
 * before replies arrive, or they are dropped.
 */
package com.lorletix.assistant.api.voicesdk.immersivevoicecommands;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.lorletix.assistant.api.voicesdk.VoiceSDKConnection;
import com.lorletix.assistant.api.voicesdk.VoiceSDKContract;


public class IVCSDK {
    private static final String TAG = "VoiceSDK:IVCSDK";
    private static final String SERVICE_IVC = "com.lorletix.assistant.service.voicesdk.immersivevoicecommands.IVCService";

    private final VoiceSDKConnection mVoiceSDKConnection;
    private Context mContext;
    private IVCEventsListener mListener;
    /**
     * Last state reported by MSG_STATE_CHANGED, starting at 0, which is IDLE; isActive and
     * isRequestActive compare it against IVCState levels.
     */
    private int mCurrentState;

    private static final int WAITING_TIMEOUT_MS = 8000;
    /**
     * Starts true and becomes false only when binding throws a SecurityException in connect.
     */
    private boolean mIsSupported = true;
    private boolean mIsMicActive;
    private WitRuntimeConfiguration mConfig;

    public IVCSDK(Context context) {
        mContext = context;
        // Subclassed inline because the connection's onHandleMessage is abstract; every reply, and
        // the synthetic bind-failure message, lands in this class's handler.
        mVoiceSDKConnection = new VoiceSDKConnection(context, SERVICE_IVC) {
            @Override
            public void onHandleMessage(Message msg) {
                IVCSDK.this.onHandleMessage(msg);
            }
        };
    }

    private void onHandleMessage(Message msg) {
        // The return comes before the switch, so without a listener even state and microphone
        // changes are lost and the getters keep their old values.
        if (mListener == null) {
            Log.w(TAG, "No listener added to receive responses from system service.");
            return;
        }

        switch (msg.what) {
            case VoiceSDKContract.MSG_ERROR_RESPONSE: {
                // Missing error fields become empty strings rather than null, while the
                // access-denied case below falls back to descriptive defaults.
                String error = msg.getData().getString(VoiceSDKContract.EXTRA_ERROR, "");
                String errorMessage = msg.getData().getString(VoiceSDKContract.EXTRA_ERROR_MESSAGE, "");
                String json = msg.getData().getString(IVCContract.EXTRA_JSON, "");
                mListener.onError(error, errorMessage, json);
                Log.e(TAG, "Platform returned an error: " + error + " - " + errorMessage + "\n" + json);
            }
            break;
            case VoiceSDKContract.MSG_SERVICE_ACCESS_DENIED: {
                String error = msg.getData().getString(VoiceSDKContract.EXTRA_ERROR, "ServiceAccessDenied");
                String errorMessage = msg.getData().getString(VoiceSDKContract.EXTRA_ERROR_MESSAGE, "Unknown Reason");
                mListener.onServiceNotAvailable(error, errorMessage);
            }
            break;
            case IVCContract.MSG_ABORTED: {
                mListener.onAborted();
            }
            break;
            case IVCContract.MSG_RESPONSE_PARTIAL: {
                // Missing JSON defaults to the text of an empty object rather than null.
                String json = msg.getData().getString(IVCContract.EXTRA_JSON, "{}");
                mListener.onPartialResponse(json);
            }
            break;
            case IVCContract.MSG_RESPONSE_FINAL: {
                String json = msg.getData().getString(IVCContract.EXTRA_JSON, "{}");
                mListener.onResponse(json);
            }
            break;
            case IVCContract.MSG_REQUEST_COMPLETED: {
                mListener.onRequestCompleted();
            }
            break;
            case IVCContract.MSG_STATE_CHANGED: {
                // A missing state value resets to IDLE, which makes isActive false.
                mCurrentState = msg.getData().getInt(IVCContract.EXTRA_STATE, IVCState.IDLE);
            }
            break;
            case IVCContract.MSG_MIC_LEVEL_CHANGED: {
                float level = msg.getData().getFloat(IVCContract.EXTRA_MIC_LEVEL);
                mListener.onMicLevelChanged(level);
            }
            break;
            case IVCContract.MSG_REQUEST_CREATED: {
                mListener.onRequestCreated();
            }
            break;
            case IVCContract.MSG_START_LISTENING: {
                onStartListening();
            }
            break;
            case IVCContract.MSG_STOPPED_LISTENING: {
                // The flag is cleared before the listener runs, so isMicActive already reads false
                // inside onStoppedListening; the reason defaults to 0 when absent.
                int reason = msg.getData().getInt(IVCContract.EXTRA_STOP_REASON, 0);
                mIsMicActive = false;
                mListener.onStoppedListening(reason);
            }
            break;
            case IVCContract.MSG_MIC_DATA_SENT: {
                mListener.onMicDataSent();
            }
            break;
            case IVCContract.MSG_MIN_WAKE_THRESHOLD_HIT: {
                mListener.onMinimumWakeThresholdHit();
            }
            break;
            case IVCContract.MSG_PARTIAL_TRANSCRIPTION: {
                String text = msg.getData().getString(IVCContract.EXTRA_TEXT, "");
                mListener.onPartialTranscription(text);
            }
            break;
            case IVCContract.MSG_FULL_TRANSCRIPTION: {
                String text = msg.getData().getString(IVCContract.EXTRA_TEXT, "");
                mListener.onFullTranscription(text);
            }
            break;
        }
    }

    private void onStartListening() {
        mIsMicActive = true;
        mListener.onStartListening();
    }

    public void setRuntimeConfig(WitRuntimeConfiguration config) {
        Log.d(TAG, "Runtime configuration has been set.");
        mConfig = config;
    }

    public boolean connect() {
        // Returns true whenever the constructor's context is held, whether or not the bind itself
        // succeeds.
        if (mContext !=null){
            connect(mContext);
            return true;
        }
        return false;
    }

    public void connect (Context context){
        try{
            mVoiceSDKConnection.bind(context);
        }catch(SecurityException e){
            mIsSupported = false;
            if (mListener!=null)  mListener.onServiceNotAvailable("SecurityException",e.getMessage());
        }
    }

    public void shutdown() {
        mVoiceSDKConnection.unbind();
    }

    public void setListener(IVCEventsListener listener) {
        mListener = listener;
    }

    /**
     * With LISTENING (2), isActive is true and isRequestActive is false; PROCESSING (3) makes both
     * true.
     */
    public boolean isActive(){
        return  mCurrentState > IVCState.IDLE;
    }

    public boolean isRequestActive(){
        return  mCurrentState>=IVCState.PROCESSING;
    }

    public boolean isMicActive(){
        return mIsMicActive;
    }

    public boolean isSupported(){
        return mIsSupported;
    }

    private void send(int what) {
        send(what, null);
    }

    /**
     * mConfig is read when the message actually goes out, which may be after the service connects.
     * The config, if one is set, is added before the caller's extras so those can overwrite it.
     */
    private void send(int what, VoiceSDKConnection.ISending custom) {
        mVoiceSDKConnection.send(what, data -> {
            if (mConfig != null) {
                data.putBundle(IVCContract.EXTRA_CONFIG, mConfig.toBundle());
            }

            if (custom != null) {
                custom.onSend(data);
            }
        });
    }

    public void activate() {
        send(IVCContract.MSG_ACTIVATE);
    }

    public void activate(String options) {
        send(IVCContract.MSG_ACTIVATE, bundle -> bundle.putString(IVCContract.EXTRA_OPTIONS, options));
    }

    public void activateImmediately() {
        // Both kinds of activate send MSG_ACTIVATE; the immediate ones differ only by
        // EXTRA_IMMEDIATELY set to true.
        send(IVCContract.MSG_ACTIVATE, bundle -> bundle.putBoolean(IVCContract.EXTRA_IMMEDIATELY, true));
    }

    public void activateImmediately(String options) {
        send(IVCContract.MSG_ACTIVATE, bundle -> {
            bundle.putString(IVCContract.EXTRA_OPTIONS, options);
            bundle.putBoolean(IVCContract.EXTRA_IMMEDIATELY, true);
        });
    }

    // Sends a text message instead of activating the microphone.
    public void activate(String text, String options) {
        send(IVCContract.MSG_SEND_MESSAGE, bundle -> {
            bundle.putString(IVCContract.EXTRA_TEXT, text);
            bundle.putString(IVCContract.EXTRA_OPTIONS, options);
        });
    }


    public void deactivate() {
        send(IVCContract.MSG_DEACTIVATE);
    }

    public void deactivateAndAbortRequest() {
        // Same message code as deactivate; only the abort flag set to true distinguishes it.
        send(IVCContract.MSG_DEACTIVATE, bundle -> bundle.putBoolean(IVCContract.EXTRA_ABORT, true));
    }
}
