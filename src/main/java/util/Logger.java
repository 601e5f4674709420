/*
 * Static logging front end. Each public method first asks sink.isLoggable about the fixed tag at
 * its level. Only if that passes does it format the message with buildMessage and pass it to the
 * matching LogSink method. buildMessage adds the thread name and the caller's line number,
 * shortened class name and method name, all taken from the current stack trace.
 */
package util;

import android.util.Log;

public class Logger {
    /**
     * Shared by every method in the class and not reassigned in the shown code.
     */
    private static LogSink sink = new AndroidLogSink();

    public static void debug(String msg) {
        // The level is checked first so that buildMessage, which walks the stack, runs only for
        // messages that will actually be logged.
        if(sink.isLoggable("PrintApp", Log.DEBUG)) {
            sink.logDebug("PrintApp", buildMessage(msg));
        }
    }
    public static void debugWithException(String msg, Exception throwable) {
        if(sink.isLoggable("PrintApp", Log.DEBUG)) {
            sink.debugThrowable("PrintApp", buildMessage(msg), throwable);
        }
    }

    public static void error(String msg) {
        if(sink.isLoggable("PrintApp", Log.ERROR)) {
            sink.logError("PrintApp", buildMessage(msg));
        }
    }
    public static void errorWithException(String msg, Exception throwable) {
        if(sink.isLoggable("PrintApp", Log.ERROR)) {
            sink.errorThrowable("PrintApp", buildMessage(msg), throwable);
        }
    }

    public static void logEntry() {
        if(sink.isLoggable("PrintApp", Log.DEBUG)) {
            // Records that the caller was entered, naming it through the stack frame rather than
            // through msg.
            sink.logDebug("PrintApp", buildMessage("entry: "));
        }
    }

    public static void logExit() {
        if(sink.isLoggable("PrintApp", Log.DEBUG)) {
            sink.logDebug("PrintApp", buildMessage("exit: "));
        }
    }

    public static void logExitCode(int code) {
        if(sink.isLoggable("PrintApp", Log.DEBUG)) {
            sink.logDebug("PrintApp", buildMessage("exit: rc=" + code));
        }
    }

    /**
     * Uses the same "exit:" prefix as logExit, followed by "name = true" or "name = false".
     */
    public static void logExitBoolean(String name, boolean value) {
        if(sink.isLoggable("PrintApp", Log.DEBUG)) {
            if (value) {
                sink.logDebug("PrintApp", buildMessage("exit: " + name + " = true"));
            } else {
                sink.logDebug("PrintApp", buildMessage("exit: " + name + " = false"));
            }
        }
    }

    public static void logExitResult(boolean rc) {
        if(sink.isLoggable("PrintApp", Log.DEBUG)) {
            if (rc) {
                sink.logDebug("PrintApp", buildMessage("exit: rc=true"));
            } else {
                sink.logDebug("PrintApp", buildMessage("exit: rc=false"));
            }
        }
    }

    private static String buildMessage(String msg) {
        // The right index depends on a fixed call depth. buildMessage must be called directly from
        // a public Logger method; calling it from one level deeper would report the wrong frame.
        int stackIndex = 4; // Index of the calling function in the stack trace
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[stackIndex];

        String threadName = Thread.currentThread().getName();
        threadName = padOrTruncate(threadName, 8);
        String lineNum = Integer.toString(stackTraceElement.getLineNumber());
        lineNum = padOrTruncate(lineNum, 4);

        String fullClassName = stackTraceElement.getClassName();
        int periodCount = fullClassName.length() - fullClassName.replace(".", "").length();

        // Shorten the class name to its last package part and simple name
        String className = fullClassName;
        // Drops leading segments until only one dot is left, so a.b.c.Foo becomes c.Foo. A name
        // with zero or one dot is left unchanged.
        while (periodCount > 1) {
            int index = className.indexOf(".");
            className = className.substring(index + 1);
            periodCount = className.length() - className.replace(".", "").length();
        }
        String methodName = stackTraceElement.getMethodName();

        String expandedMsg = "tName=" + threadName + " " + lineNum + " " + className + "." +
                methodName + ": " + msg;

        return expandedMsg;
    }

    private static String padOrTruncate(String str, int desiredLength) {
        // A longer string keeps its first desiredLength characters; a shorter one gets trailing
        // spaces to reach that length.
        if (str.length() > desiredLength) {
            return str.substring(0, desiredLength);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(str);
            int padCount = desiredLength - str.length();
            for (int i = 0; i < padCount; i++) {
                sb.append(" ");
            }
            return sb.toString();
        }
    }

    public static void warn(String msg) {
        if(sink.isLoggable("PrintApp", Log.WARN)) {
            sink.logWarning("PrintApp", buildMessage(msg));
        }
    }

    public static void warnWithException(String msg, Exception throwable) {
        if(sink.isLoggable("PrintApp", Log.WARN)) {
            sink.warnThrowable("PrintApp", buildMessage(msg), throwable);
        }
    }
}
