/*
 * LogDelegate that sends debug, error and warning output to FileLogger, while Android's
 * Log.isLoggable answers the level check for each tag.
 */
package app.log;

import android.util.Log;

import app.logging2.FileLogger;

public class AndroidLogDelegate implements LogDelegate
{
  @Override
  public void debug(String tag, String buildMessage)
  {
    FileLogger.logDebug(tag, buildMessage);
  }

  @Override
  public void error(String tag, String buildMessage)
  {
    FileLogger.logError(tag, buildMessage);
  }

  @Override
  public void warnWithThrowable(String tag, String buildMessage, Exception e)
  {
    FileLogger.logWarnWithException(tag, buildMessage, e);
  }

  @Override
  public boolean isLoggable(String tag, int debug)
  {
    // The level is an android.util.Log priority, such as 3 for DEBUG or 6 for ERROR.
    return Log.isLoggable(tag, debug);
  }

  @Override
  public void errorWithThrowable(String tag, String buildMessage, Exception e)
  {
    FileLogger.logErrorWithException(tag, buildMessage, e);
  }
}
