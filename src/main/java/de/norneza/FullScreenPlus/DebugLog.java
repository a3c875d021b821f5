/*
 * Keeps a process-wide debug log in a static StringBuilder that shell listeners append to and the
 * log dialog shows, clears and toggles. Each enable starts a fresh empty buffer and each disable
 * discards it.
 */
package de.norneza.FullScreenPlus;

public class DebugLog {
  private static boolean loggingEnabled = false;
  private static StringBuilder logBuffer;
  
  public static void setLoggingEnabled(boolean enabled) {
    loggingEnabled = enabled;
    if (enabled) {
      logBuffer = new StringBuilder();
    } else {
      logBuffer = null;
    }
  }
  
  public static boolean isLoggingEnabled() {
    return loggingEnabled;
  }
  
  public static void resetLog() {
    if (loggingEnabled) {
      logBuffer = new StringBuilder();
    }
  }

  /**
   * Appends one line while logging is on. A null line (a shell stream's end) adds nothing.
   */
  public static void log(CharSequence line) {
    if (loggingEnabled && line != null) {
      logBuffer.append(line).append('\n');
    }
  }

  public static String getLog() {
    // Returns "" while logging is off, so callers never get null.
    return loggingEnabled && logBuffer != null ? logBuffer.toString() : "";
  }
}
