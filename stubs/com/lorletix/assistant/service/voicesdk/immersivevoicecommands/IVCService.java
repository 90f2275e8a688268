// Stand-in for the assistant app's voice commands service, which can't be had here. It answers
// each request from the request itself; no speech is recognised and no Wit app is asked.
package com.lorletix.assistant.service.voicesdk.immersivevoicecommands;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lorletix.assistant.api.voicesdk.VoiceSDKContract;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCContract;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCState;

import org.json.JSONException;
import org.json.JSONObject;

public class IVCService extends Service {

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            answer(msg.what, msg.getData(), msg.replyTo);
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    private static void answer(int what, Bundle request, Messenger replyTo) {
        Bundle config = request.getBundle(IVCContract.EXTRA_CONFIG);
        if (config == null || config.getString("clientAccessToken") == null) {
            Bundle error = new Bundle();
            error.putString(VoiceSDKContract.EXTRA_ERROR, "NoClientAccessToken");
            error.putString(VoiceSDKContract.EXTRA_ERROR_MESSAGE, "The request's config holds no clientAccessToken.");
            reply(replyTo, VoiceSDKContract.MSG_ERROR_RESPONSE, error);
            return;
        }
        switch (what) {
            case IVCContract.MSG_ACTIVATE: {
                boolean immediately = request.getBoolean(IVCContract.EXTRA_IMMEDIATELY);
                replyState(replyTo, immediately ? IVCState.LISTENING : IVCState.ACTIVE_WAITING_FOR_SPEECH);
                reply(replyTo, IVCContract.MSG_START_LISTENING, new Bundle());
            }
            break;
            case IVCContract.MSG_SEND_MESSAGE: {
                String text = request.getString(IVCContract.EXTRA_TEXT);
                reply(replyTo, IVCContract.MSG_REQUEST_CREATED, new Bundle());
                replyState(replyTo, IVCState.PROCESSING);
                Bundle transcription = new Bundle();
                transcription.putString(IVCContract.EXTRA_TEXT, text);
                reply(replyTo, IVCContract.MSG_FULL_TRANSCRIPTION, transcription);
                Bundle response = new Bundle();
                try {
                    response.putString(IVCContract.EXTRA_JSON, new JSONObject().put(IVCContract.EXTRA_TEXT, text).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                reply(replyTo, IVCContract.MSG_RESPONSE_FINAL, response);
                reply(replyTo, IVCContract.MSG_REQUEST_COMPLETED, new Bundle());
                replyState(replyTo, IVCState.IDLE);
            }
            break;
            case IVCContract.MSG_DEACTIVATE: {
                reply(replyTo, IVCContract.MSG_STOPPED_LISTENING, new Bundle());
                if (request.getBoolean(IVCContract.EXTRA_ABORT)) {
                    reply(replyTo, IVCContract.MSG_ABORTED, new Bundle());
                }
                replyState(replyTo, IVCState.IDLE);
            }
            break;
        }
    }

    private static void replyState(Messenger replyTo, int state) {
        Bundle data = new Bundle();
        data.putInt(IVCContract.EXTRA_STATE, state);
        reply(replyTo, IVCContract.MSG_STATE_CHANGED, data);
    }

    private static void reply(Messenger replyTo, int what, Bundle data) {
        Message msg = Message.obtain(null, what);
        msg.setData(data);
        try {
            replyTo.send(msg);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
