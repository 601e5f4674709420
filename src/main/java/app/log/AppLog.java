package app.log;

public class AppLog {

    private static final String TAG = "LxkMobile";
    /**
     * One shared delegate. Every method logs under TAG.
     */
    private static LogDelegate delegate = new AndroidLogDelegate();

    public static void logDebug(String message) {
        // 3, 5 and 6 are Log.DEBUG, WARN and ERROR. The level is checked first, so the stack walk
        // runs only when the level is enabled.
        if (delegate.isLoggable(TAG, 3))
            delegate.debug(TAG, buildMessage(message));
    }

    public static void logDebugFormat(String message, Object[] args) {
        if (delegate.isLoggable(TAG, 3)) {
            message = formatMessage(message, args);
            delegate.debug(TAG, buildMessage(message));
        }
    }

    public static void logError(String message) {
        if (delegate.isLoggable(TAG, 6))
            delegate.error(TAG, buildMessage(message));
    }

    public static void logErrorWithThrowable(String message, Exception e) {
        if (delegate.isLoggable(TAG, 6))
            delegate.errorWithThrowable(TAG, buildMessage(message), e);
    }

    public static void logErrorFormat(String message, Object[] args) {
        if (delegate.isLoggable(TAG, 6)) {
            message = formatMessage(message, args);
            delegate.error(TAG, buildMessage(message));
        }
    }

    public static void logEntry() {
        if (delegate.isLoggable(TAG, 3))
            delegate.debug(TAG, buildMessage("entry: "));
    }

    public static void logExit() {
        if (delegate.isLoggable(TAG, 3))
            delegate.debug(TAG, buildMessage("exit: "));
    }

    public static void logExitCode(int rc) {
        if (delegate.isLoggable(TAG, 3))
            delegate.debug(TAG, buildMessage("exit: rc=" + rc));
    }

    /**
     * Replaces each "%s" in order with the next argument; a null argument becomes "null". Extra
     * arguments are ignored and extra placeholders stay. For example, ("a %s b %s", [1]) gives "a
     * 1 b %s". An argument containing "%s" is itself replaced by a later argument.
     */
    private static String formatMessage(String inputString, Object[] objects) {
        for (int i = 0; i < objects.length; i++) {
            int indexOfPlaceholder = inputString.indexOf("%s");
            // Check if there are any more placeholders
            if (indexOfPlaceholder == -1) {
                break; // No more placeholders; exit the loop
            }

            // Substring before the placeholder
            String beforePlaceholder = inputString.substring(0, indexOfPlaceholder);
            // Convert the object to a string
            String replacement = String.valueOf(objects[i]);
            // Substring after the placeholder
            String afterPlaceholder = inputString.substring(indexOfPlaceholder + 2);

            // Concatenate everything into the result
            inputString = beforePlaceholder + replacement + afterPlaceholder;
        }

        // Return the formatted string
        return inputString;
    }

    private static String buildMessage(String message) {
        // Index 4 is the caller of the public logging method
        StackTraceElement element = Thread.currentThread().getStackTrace()[4];
        String threadName = padField(Thread.currentThread().getName(), 16);
        String lineNumber = padField(Integer.toString(element.getLineNumber()), 4);
        String className = (element.getClassName());

        // Remove leading portion of class name
        while (className.length() - className.replace(".", "").length() > 1) {
            int dotIndex = className.indexOf(".");
            className = className.substring(dotIndex + 1);
        }

        // Build and return the formatted message
        return "tName=" + threadName + " " + lineNumber + " " + className + "." + element.getMethodName() + ": "
                + message;
    }

    /**
     * Truncates or right-pads to exactly width characters. For example, ("main", 16) gives "main"
     * plus 12 spaces, and a 5-digit line number is cut to 4 digits.
     */
    private static String padField(String inputString, int width) {
        if (inputString.length() > width) {
            return inputString.substring(0, width); // Truncate if longer than width
        }
        // Create a StringBuilder to construct the padded string
        StringBuilder paddedString = new StringBuilder();
        paddedString.append(inputString);

        // Calculate the number of spaces needed
        int padding = width - inputString.length();

        for (int i = 0; i < padding; i++) {
            paddedString.append(" ");
        }

        return paddedString.toString();
    }

    public static void logWarn(String message, Exception e) {
        if (delegate.isLoggable(TAG, 5))
            delegate.warnWithThrowable(TAG, buildMessage(message), e);
    }
}
