/*
 * Static logging helpers that write every message under the single tag UwbVendorService, prefixed
 * with the simple name of the calling class found by walking the current stack. Verbose and info
 * output depends on Log.isLoggable for that tag, debug output is gated by isD, and warnings and
 * errors without a throwable are written unconditionally.
 */
package com.veltator.uwb.vendorservice.utils;

import android.util.Log;

public final class Logger {
  private static final String APP_TAG = "UwbVendorService";
  private static final String BASE_PACKAGE = "com.veltator.uwb.vendorservice";

  /**
   * Scans frames from the top of the stack and takes the first whose class name contains the base
   * package but not Logger, so runtime frames and this class are passed over. The package and any
   * inner-class suffix are cut off, so com.veltator.uwb.vendorservice.se.tasks.SendApduTask$1
   * becomes SendApduTask. A class named UwbVendorService is shown as Service, and Logger is
   * returned when no frame matches.
   */
  private static String getCallerSimpleName() {
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    for (StackTraceElement e : stackTrace) {
      String className = e.getClassName();
      if (className.contains(BASE_PACKAGE) && !className.contains("Logger")) {
        String simpleName = className.substring(className.lastIndexOf('.') + 1);
        if (simpleName.contains("$")) {
          simpleName = simpleName.substring(0, simpleName.indexOf('$'));
        }
        return simpleName.equals(APP_TAG) ? "Service" : simpleName;
      }
    }
    return "Logger";
  }

  /*
   * Log a message at the "verbose" level (2).
   */
  public static void v(String message) {
    if (isV()) {
      Log.v(APP_TAG, getCallerSimpleName() + ": " + message);
    }
  }

  /*
   * Log a message at the "verbose" level (2).
   */
  public static void v(String message, Throwable exception) {
    if (isV()) {
      Log.v(APP_TAG, getCallerSimpleName() + ": " + message, exception);
    }
  }

  /*
   * Log a message at the "info" level (4).
   */
  public static void i(String message) {
    if (isI()) {
      Log.i(APP_TAG, getCallerSimpleName() + ": " + message);
    }
  }

  public static void i(String message, Throwable exception) {
    if (isI()) {
      Log.i(APP_TAG, getCallerSimpleName() + ": " + message, exception);
    }
  }

  /*
   * Log a message at the "debug" level (3).
   */
  public static void d(String message) {
    if (isD()) {
      Log.d(APP_TAG, getCallerSimpleName() + ": " + message);
    }
  }

  /*
   * Log a message at the "debug" level (3).
   */
  public static void d(String message, Throwable exception) {
    if (isD()) {
      Log.d(APP_TAG, getCallerSimpleName() + ": " + message, exception);
    }
  }

  /*
   * Log a message at the "warning" level (5).
   */
  public static void w(String message) {
    Log.w(APP_TAG, getCallerSimpleName() + ": " + message);
  }

  /**
   * With isD true the throwable goes to Log, so its stack trace is printed; otherwise only its
   * message is appended to the text.
   */
  public static void w(String message, Throwable exception) {
    if (isD()) {
      Log.w(APP_TAG, getCallerSimpleName() + ": " + message, exception);
    } else {
      Log.w(APP_TAG, getCallerSimpleName() + ": " + message + ": " + exception.getMessage());
    }
  }

  /*
   * Log a message at the "error" level (6).
   */
  public static void e(String message) {
    Log.e(APP_TAG, getCallerSimpleName() + ": " + message);
  }

  public static void e(String message, Throwable exception) {
    if (isD()) {
      Log.e(APP_TAG, getCallerSimpleName() + ": " + message, exception);
    } else {
      Log.e(APP_TAG, getCallerSimpleName() + ": " + message + ": " + exception.getMessage());
    }
  }

  private static boolean isV() {
    return Log.isLoggable(APP_TAG, Log.VERBOSE);
  }

  private static boolean isI() {
    return Log.isLoggable(APP_TAG, Log.INFO);
  }

  // Debug output is always enabled.
  private static boolean isD() {
    return true;
  }
}
