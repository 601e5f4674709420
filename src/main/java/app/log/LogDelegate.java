/*
 * Logging sink contract: a per-tag level check, debug and error output, and warning or error
 * output carrying an exception.
 */
package app.log;

public abstract interface LogDelegate
{
  public abstract void debug(String tag, String message);

  public abstract void error(String tag, String message);

  public abstract void warnWithThrowable(String tag, String message, Exception e);

  public abstract boolean isLoggable(String tag, int level);

  public abstract void errorWithThrowable(String tag, String message, Exception e);
}
