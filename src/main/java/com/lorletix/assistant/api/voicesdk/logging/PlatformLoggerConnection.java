package com.lorletix.assistant.api.voicesdk.logging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.lorletix.assistant.api.voicesdk.core.SafeServiceExecutor;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class is responsible for managing the service connection.
 */
public class PlatformLoggerConnection implements ServiceConnection {

  public static final String PACKAGE_NAME = "com.lorletix.assistant";

  /**
   * Tag used for logging in this class.
   */
  private static final String TAG = "VSDKLoggerConnection";

  /**
   * The connection to the service.
   */
  private Messenger mServiceMessenger = null;

  /**
   * The service that this instance is connecting to.
   */
  private final String mService;
  /**
   * Holds work submitted before the messenger exists and runs it once marked ready.
   */
  private final SafeServiceExecutor mSafeServiceExecutor = new SafeServiceExecutor();
  /**
   * Stops a second bindService call while one is pending; cleared on connect, disconnect and unbind.
   */
  private final AtomicBoolean mIsConnecting = new AtomicBoolean();
  private Context mContext;

  /**
   * Creates the service connection given a service component name.
   *
   * @param contextRef Context used to bind the service.
   * @param service    The service component connecting to.
   */
  public PlatformLoggerConnection(Context contextRef, String service) {
    mService = service;
    mContext = contextRef;
  }

  @Override
  public final void onServiceConnected(ComponentName className, IBinder service) {
    Log.d(TAG, "Connection to Voice SDK Logger Service established.");

    // The messenger is assigned before the executor is marked ready so queued sends never see it
    // null.
    mServiceMessenger = new Messenger(service);
    mIsConnecting.set(false);

    mSafeServiceExecutor.setReady(true);
  }

  @Override
  public final void onServiceDisconnected(ComponentName className) {
    Log.d(TAG, "Voice SDK Logger Service disconnected.");

    // Marking not ready first sends later work through the queue and a rebind instead of the
    // cleared messenger.
    mSafeServiceExecutor.setReady(false);
    mIsConnecting.set(false);

    mServiceMessenger = null;
  }

  public void send(final Message message) {
    executeOrConnect(
        () -> {
          try {
            mServiceMessenger.send(message);
          } catch (RemoteException e) {
            Log.e(TAG, e.getMessage(), e);
          }
        });
  }

  public static Intent getServiceIntent(String name) {
    Intent intent = new Intent();
    intent.setComponent(new ComponentName(PACKAGE_NAME, name));
    // The service must declare this action and sit in PACKAGE_NAME, or the bind resolves nothing.
    intent.setAction("com.lorletix.assistant.ENTRY_SERVICE");
    return intent;
  }

  private void executeOrConnect(Runnable runnable) {
    if (mSafeServiceExecutor.isReady()) {
      runnable.run();
    } else {
      // Start binding and hand the work to the executor until the service is ready.
      bind(mContext);
      // Queued after bind is requested so it runs once onServiceConnected marks the executor
      // ready.
      mSafeServiceExecutor.safeExecute(runnable);
    }
  }

  /**
   * Binds to the service.
   *
   * @param context Context of the app or service where the bind is executed.
   */
  public void bind(Context context) {
    mContext = context;
    // Skips binding while a bind is pending or already connected, so repeated sends do not stack
    // connections.
    if (!mIsConnecting.get() && mServiceMessenger == null) {
      Intent intent = getServiceIntent(mService);
      boolean bindResult = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
      Log.d(TAG, "service bind result: " + bindResult);
      // Set only when the bind was accepted, so a failed bind is tried again by the next send.
      mIsConnecting.set(bindResult);
    }
  }

  /**
   * Unbinds from the service.
   */
  public void unbind() {
    mContext.unbindService(this);
    // Later sends bind anew instead of going to the released messenger.
    mSafeServiceExecutor.setReady(false);
    mIsConnecting.set(false);
    mServiceMessenger = null;
  }
}
