package com.lorletix.assistant.api.voicesdk.logging;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

/**
 * Logger class to be used by any client. Handles connection of shared service.
 */
public class PlatformLogger {

  /**
   * Tag used for debugging logging in this class.
   */
  private static final String TAG = PlatformLogger.class.getSimpleName();

  /**
   * Shared logging service interface.
   */
  private static final String SERVICE_PLATFORM_LOGGER =
      "com.lorletix.assistant.service.voicesdk.logging.PlatformLoggerService";

  /**
   * The shared logger service connection for this client.
   */
  private PlatformLoggerConnection mServiceConnection;

  /**
   * Replaced by connect(Context) and by nothing else; a null context here makes connect() return
   * false without binding.
   */
  private Context mContext;

  /**
   * Creates an instance of the Platform Logger and its logging service connection.
   *
   * @param context Context of the process binding to the service.
   */
  public PlatformLogger(Context context) {
    mContext = context;
    // The connection keeps its own context copy, so connect(Context) must also pass the new
    // context through bind.
    mServiceConnection = new PlatformLoggerConnection(mContext, SERVICE_PLATFORM_LOGGER);
  }

  /**
   * Asynchronously connects to the voice sdk logger.
   */
  public boolean connect() {
    if (mContext != null) {
      // Binding only starts here; onServiceConnected arrives later, so a true return means the
      // request was made, not that the service is ready.
      connect(mContext);
      return true;
    }
    return false;
  }

  /**
   * Asynchronously connects to the voice sdk logger.
   */
  public void connect(Context context) {
    try {
      // The new context replaces the stored one before binding, so later unbind calls use this
      // context.
      mContext = context;
      mServiceConnection.bind(mContext);
    } catch (SecurityException securityException) {
      // A denied bind is logged and swallowed, so callers see no failure and later sends keep
      // retrying the bind.
      Log.e(TAG, securityException.getMessage(), securityException);
    }
  }

  /**
   * Unbinds from the logging service.
   */
  public void shutdown() {
    // Unbinds through the connection's last bound context.
    mServiceConnection.unbind();
  }

  /**
   * This method should be called to indicate the start of an interaction.
   *
   * @param requestId        Unique id used in the logging pipeline.
   * @param requestStartTime Timestamp representing the start of an
   *                         interaction.
   */
  public void logInteractionStart(String requestId, String requestStartTime) {
    Bundle messageBundle = new Bundle();
    messageBundle.putString(PlatformLoggerContract.REQUEST_ID_KEY, requestId);
    messageBundle.putString(
        PlatformLoggerContract.REQUEST_START_TIME_KEY, requestStartTime);

    // Message.obtain draws from the shared pool; the message must not be reused after send, since
    // the connection may queue it.
    Message logMessage = Message.obtain();
    logMessage.what = PlatformLoggerContract.EVENT_TYPE_INTERACTION_START;
    logMessage.setData(messageBundle);
    // If the service is not yet bound, this triggers a bind and the send is deferred rather than
    // dropped.
    mServiceConnection.send(logMessage);
  }

  /**
   * This method should be called to indicate a successful end to an interaction.
   *
   * @param requestEndTime Timestamp representing the end of the interaction.
   */
  public void logInteractionEndSuccess(String requestEndTime) {
    Bundle messageBundle = new Bundle();
    messageBundle.putString(
        PlatformLoggerContract.REQUEST_END_TIME_KEY, requestEndTime);

    Message logMessage = Message.obtain();
    logMessage.what = PlatformLoggerContract.EVENT_TYPE_INTERACTION_END_SUCCESS;
    logMessage.setData(messageBundle);
    mServiceConnection.send(logMessage);
  }

  /**
   * This method should be called to indicate a failed interaction.
   * For a definition of the end of an interaction, refer to
   * {@link #logInteractionEndSuccess(String)}.
   *
   * @param requestEndTime Timestamp representing the end of the interaction.
   * @param errorMessage   The error message that may have occurred during the
   *                       interaction.
   */
  public void logInteractionEndFailure(String requestEndTime, String errorMessage) {
    Bundle messageBundle = new Bundle();
    messageBundle.putString(
        PlatformLoggerContract.REQUEST_END_TIME_KEY, requestEndTime);
    messageBundle.putString(PlatformLoggerContract.ERROR_MESSAGE_KEY, errorMessage);

    Message logMessage = Message.obtain();
    logMessage.what = PlatformLoggerContract.EVENT_TYPE_INTERACTION_END_FAILURE;
    logMessage.setData(messageBundle);
    mServiceConnection.send(logMessage);
  }

  /**
   * This method should be used to add a log point within an interaction.
   *
   * @param logPoint             Milestone to track.
   * @param interactionPointTime Timestamp representing this point.
   */
  public void logInteractionPoint(String logPoint, String interactionPointTime) {
    Bundle messageBundle = new Bundle();
    // Stored under the "log_point" key, which differs from the parameter name.
    messageBundle.putString(PlatformLoggerContract.INTERACTION_POINT_KEY, logPoint);
    messageBundle.putString(
        PlatformLoggerContract.INTERACTION_POINT_TIME_KEY, interactionPointTime);

    Message message = Message.obtain();
    message.what = PlatformLoggerContract.EVENT_TYPE_LOG_POINT;
    message.setData(messageBundle);
    mServiceConnection.send(message);
  }

  /**
   * This method should be used to log a key::value string annotation.
   *
   * @param key   Key annotation.
   * @param value Value annotation.
   */
  public void logAnnotation(String key, String value) {
    Bundle messageBundle = new Bundle();
    // Key and value travel as one string; a key or value containing "::" makes the split
    // ambiguous, e.g. "a::b" and "c" gives "a::b::c".
    messageBundle.putString(PlatformLoggerContract.LOG_ANNOTATION_KEY,
        key + "::" + value);

    Message message = Message.obtain();
    message.what = PlatformLoggerContract.EVENT_TYPE_LOG_ANNOTATION;
    message.setData(messageBundle);
    mServiceConnection.send(message);
  }
}
