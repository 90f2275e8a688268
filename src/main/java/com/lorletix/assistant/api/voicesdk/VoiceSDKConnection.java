/*
 * Binds to a service in the assistant package and talks to it through Messenger objects, tagging
 * every outgoing message with a per-instance session id. Sends go through executeOrConnect: when
 * the executor is ready the message goes out at once; otherwise a bind is started and the send is
 * handed to the executor, which onServiceConnected marks ready. Replies arrive on a Handler tied
 * to the creating thread's Looper and are passed to the subclass's onHandleMessage. That method
 * also receives a synthetic access-denied message when binding fails. unbind resets the messenger,
 * the flags and readiness so that the next send binds again.
 */
package com.lorletix.assistant.api.voicesdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.lorletix.assistant.api.voicesdk.core.SafeServiceExecutor;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

public abstract class VoiceSDKConnection implements ServiceConnection {
    private static final String TAG = "VoiceSDKConnection";

    public static final String PACKAGE_NAME = "com.lorletix.assistant";

    private final String mService;
    private Context mContext;
    private String mSession;

    private Messenger mServiceMessenger = null;
    private final SafeServiceExecutor mSafeServiceExecutor = new SafeServiceExecutor();
    /**
     * True from a successful bindService call until the connect or disconnect callback, so bind
     * does not start a second binding in the meantime.
     */
    private final AtomicBoolean mIsConnecting = new AtomicBoolean();
    /**
     * Uses the Looper of the thread that constructs the connection, so the instance must be built
     * on a thread that has one, and replies are handled on that thread.
     */
    private Handler mResponseHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onHandleMessage(msg);
        }
    };

    public VoiceSDKConnection(Context context, String service) {
        mService = service;
        mContext = context;
        mSession = UUID.randomUUID().toString();
    }

    public boolean isConnectedToService() {
        return mServiceMessenger != null;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(TAG, "Connection to Voice SDK Platform Service established.");
        mServiceMessenger = new Messenger(service);
        // Cleared here so that, after a later disconnect, bind can start again.
        mIsConnecting.set(false);
        mSafeServiceExecutor.setReady(true);
        onServiceConnected();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Log.d(TAG, "Voice SDK Platform Service disconnected.");
        mSafeServiceExecutor.setReady(false);
        mIsConnecting.set(false);
        mServiceMessenger = null;
        onServiceDisconnected();
    }

    public void send(int what) {
        send(what, null);
    }

    public void send(int what, @Nullable ISending sending) {
        send(obtain(what), sending);
    }

    public void send(Message msg) {
        send(msg, null);
    }

    public void send(Message msg, final ISending sending) {
        executeOrConnect(() -> {
            // Messages from obtain already carry a reply messenger; this covers messages built
            // elsewhere.
            if (msg.replyTo == null) {
                msg.replyTo = new Messenger(mResponseHandler);
            }

            try {
                // A fresh Bundle replaces any data already on the message, including the one
                // obtain set. The callback runs after the session is put, so it can overwrite that
                // key.
                Bundle data = new Bundle();
                data.putString(VoiceSDKContract.EXTRA_SESSION, mSession);
                if (sending != null) {
                    sending.onSend(data);
                }
                msg.setData(data);
                mServiceMessenger.send(msg);
            } catch (RemoteException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        });
    }

    public interface ISending {
        void onSend(Bundle data);
    }

    public abstract void onHandleMessage(Message msg);

    protected void onServiceConnected() {

    }

    protected void onServiceDisconnected() {

    }

    public static Intent getServiceIntent(String service) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(PACKAGE_NAME, service));
        intent.setAction(PACKAGE_NAME + ".ENTRY_SERVICE");
        return intent;
    }

    private void executeOrConnect(Runnable runnable) {
        if (mSafeServiceExecutor.isReady()) {
            runnable.run();
        } else {
            bind(mContext);
            mSafeServiceExecutor.safeExecute(runnable);
        }
    }

    public void bind(Context context) {
        mContext = context;
        // mContext is replaced even when no new bind starts, so later sends that bind use the
        // latest context.
        if (!mIsConnecting.get() && mServiceMessenger == null) {
            Intent serviceIntent = getServiceIntent(mService);
            serviceIntent.putExtra(VoiceSDKContract.EXTRA_SESSION, mSession);
            if (mContext.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE)) {
                Log.d(TAG, "Service bind succeeded.");
                mIsConnecting.set(true);
            } else {
                Log.e(TAG, "Service bind failed.");
                // A failed bind is reported by calling onHandleMessage directly on this thread,
                // with the error strings in the Bundle that obtain attached.
                Message msg = obtain(VoiceSDKContract.MSG_SERVICE_ACCESS_DENIED);
                msg.getData().putString(VoiceSDKContract.EXTRA_ERROR, "ServiceBindFailed");
                msg.getData().putString(VoiceSDKContract.EXTRA_ERROR_MESSAGE, "Could not bind to service.");
                onHandleMessage(msg);
            }
        }
    }

    public void unbind() {
        mContext.unbindService(this);
        // Later sends bind anew instead of going to the released messenger.
        mSafeServiceExecutor.setReady(false);
        mIsConnecting.set(false);
        mServiceMessenger = null;
    }

    public Message obtain(int what) {
        Bundle data = new Bundle();
        data.putString(VoiceSDKContract.EXTRA_SESSION, mSession);

        Message msg = Message.obtain();
        msg.replyTo = new Messenger(mResponseHandler);
        msg.what = what;
        msg.setData(data);

        return msg;
    }
}
