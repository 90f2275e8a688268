// Stand-in for the assistant app's platform logging service, which can't be had here. It writes
// each event that it receives as one android.util.Log line instead of sending it to a pipeline.
package com.lorletix.assistant.service.voicesdk.logging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.lorletix.assistant.api.voicesdk.logging.PlatformLoggerContract;

public class PlatformLoggerService extends Service {

  public static final String TAG = "PlatformLoggerService";

  private static final String[] KEYS = {
      PlatformLoggerContract.REQUEST_ID_KEY,
      PlatformLoggerContract.REQUEST_START_TIME_KEY,
      PlatformLoggerContract.REQUEST_END_TIME_KEY,
      PlatformLoggerContract.ERROR_MESSAGE_KEY,
      PlatformLoggerContract.INTERACTION_POINT_KEY,
      PlatformLoggerContract.INTERACTION_POINT_TIME_KEY,
      PlatformLoggerContract.LOG_ANNOTATION_KEY};

  private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      StringBuilder line = new StringBuilder(eventName(msg.what));
      Bundle data = msg.getData();
      for (String key : KEYS) {
        if (data.containsKey(key)) {
          line.append(' ').append(key).append('=').append(data.getString(key));
        }
      }
      Log.i(TAG, line.toString());
    }
  });

  @Override
  public IBinder onBind(Intent intent) {
    return mMessenger.getBinder();
  }

  private static String eventName(int what) {
    switch (what) {
      case PlatformLoggerContract.EVENT_TYPE_INTERACTION_START:
        return "interaction_start";
      case PlatformLoggerContract.EVENT_TYPE_INTERACTION_END_SUCCESS:
        return "interaction_end_success";
      case PlatformLoggerContract.EVENT_TYPE_INTERACTION_END_FAILURE:
        return "interaction_end_failure";
      case PlatformLoggerContract.EVENT_TYPE_LOG_POINT:
        return "log_point";
      case PlatformLoggerContract.EVENT_TYPE_LOG_ANNOTATION:
        return "log_annotation";
      default:
        return "unknown_event_" + what;
    }
  }
}
