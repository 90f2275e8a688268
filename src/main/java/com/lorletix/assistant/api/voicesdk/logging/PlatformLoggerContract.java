package com.lorletix.assistant.api.voicesdk.logging;

/**
 * Out of process logger contract: event types and bundle keys sent to the
 * shared logging service.
 */
public class PlatformLoggerContract {

  //
  // LOG EVENT TYPE
  //

  public static final int EVENT_TYPE_INTERACTION_START = 2001;
  /**
   * The four codes after 2001 are consecutive; the service tells events apart by Message.what
   * alone.
   */
  public static final int EVENT_TYPE_INTERACTION_END_SUCCESS = 2002;
  public static final int EVENT_TYPE_INTERACTION_END_FAILURE = 2003;
  public static final int EVENT_TYPE_LOG_POINT = 2004;
  public static final int EVENT_TYPE_LOG_ANNOTATION = 2005;

  //
  // KEYS FOR THE LOG EVENT BUNDLE INFO
  //

  // String
  public static final String REQUEST_START_TIME_KEY = "request_start_time";

  // String
  public static final String REQUEST_END_TIME_KEY = "request_end_time";

  // String
  public static final String INTERACTION_POINT_TIME_KEY = "interaction_point_time";

  // String
  public static final String REQUEST_ID_KEY = "request_id";

  // String
  public static final String ERROR_MESSAGE_KEY = "error_message";

  /**
   * The key value differs from the constant name; the service reads "log_point".
   */
  public static final String INTERACTION_POINT_KEY = "log_point";

  /**
   * The value is a single "key::value" string built by PlatformLogger.logAnnotation.
   */
  public static final String LOG_ANNOTATION_KEY = "log_annotation";
}
