/*
 * String keys for request parameters and log events; the two log-event keys append suffixes to
 * KEY_LogEvent, giving "LogEvent_error" and "LogEvent_complete".
 */
package com.brirotro.sdk.command.abpm;

public class ParametersKey {
  public static final String KEY_control_open_rts = "open";

  public static final String KEY_control_open_flash = "open";
  public static final String KEY_dataType = "dataType";
  public static final String KEY_flagTransient = "flagTransient";
  public static final String KEY_LogEvent = "LogEvent";
  public static final String KEY_LogEventError = KEY_LogEvent + "_error";
  public static final String KEY_LogEventComplete = KEY_LogEvent + "_complete";
}
