/*
 * Writes each log message to up to two places: the platform log, through a static LogDelegate,
 * when that delegate reports the level as loggable; and, after setEnabled(true), a formatted line
 * appended to a per-day text file in the app's private logs directory. configure or initialize
 * must run first so the delegate holds a Context, because file paths and the header read it from
 * there. Each file line carries timestamp, thread, level/tag and caller columns, has IP addresses
 * masked, and is appended on a background task. A newly created file first receives a
 * device-details and configured-sections header.
 */
package app.logging2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class FileLogger {

    /**
     * Holds the Context stored by configure. File writes are skipped while that Context is null.
     */
    private static LogDelegate delegate = new DelegatingLogger();

    /**
     * Header entries, kept in insertion order. configure replaces the whole map, and sectionLines
     * reads it when a new file's header is written.
     */
    private static LinkedHashMap<String, String> sections = new LinkedHashMap<>();
    /**
     * Off by default, so until setEnabled(true) messages reach only the platform log.
     */
    private static boolean enabled = false;
    /**
     * Set when a background write creates the day's file, and cleared once the header has been
     * written into it. This gives each new file the header exactly once, before its first lines.
     */
    private static boolean headerPending = false;

    /**
     * Stores the Context in the delegate. It replaces the header sections only when a map is
     * given; null keeps the current ones. It then prunes old files from the logs directory.
     */
    public static void configure(Context context, LinkedHashMap<String, String> headerSections, long expirationMillis) {

        delegate.setContext(context);

        if(headerSections != null) {
            // Empties the previous map object, then points the field at the caller's map, which is
            // used directly from then on.
            sections.clear();
            sections = headerSections;
        }

        deleteOldLogs(context, expirationMillis);
    }

    /**
     * Fits s to exactly n characters. Longer strings are cut to their first n; shorter ones get
     * spaces before (prefix true) or after. Example: pad("Brand:  ", 24, true) puts 16 spaces in
     * front, and pad("abcd", 3, false) gives "abc".
     */
    private static String pad(String s, int n, boolean prefix) {

        if(s.length() > n) {
            return s.substring(0, n);
        }

        StringBuilder sb = new StringBuilder();
        int extraSpaces = n - s.length();

        if(prefix) {
            for(int i = 0; i < extraSpaces; i++) {
                sb.append(" ");
            }
            sb.append(s);
        }
        else {
            sb.append(s);
            for(int i = 0; i < extraSpaces; i++) {
                sb.append(" ");
            }
        }

        return sb.toString();
    }

    /**
     * The level check uses the fixed tag "L4B", while the caller's tag is what gets logged. The
     * file line is written whenever writing is enabled, whatever that check returns, and appends
     * the exception message right after msg with no separator.
     */
    public static void logWtf(String tag, String msg, Exception e) {
        if(delegate.isLoggable("L4B", Log.ASSERT)) {
            delegate.wtf(tag, withCallerPrefix(msg), e);
        }
        writeLine(delegate.getContext(), formatLine(tag, msg + e.getMessage()));
    }

    public static void logWarn(String tag, String msg) {
        if(delegate.isLoggable("L4B", Log.WARN)) {
            delegate.warn(tag, withCallerPrefix(msg));
        }
        writeLine(delegate.getContext(), formatLine(tag, msg));
    }

    public static void logWarnWithException(String tag, String msg, Exception e) {
        if(delegate.isLoggable("L4B", Log.WARN)) {
            delegate.warnWithException(tag, withCallerPrefix(msg), e);
        }
        writeLine(delegate.getContext(), formatLine(tag, msg + e.getMessage()));
    }

    /**
     * Zips the whole logs directory to targetLoc. It returns targetLoc whether or not ZipUtil.zip
     * reported success.
     */
    public static File exportLogs(Context context, File targetLoc) {

        File sourceLocation = FileLogger.getLogDir(context);
        File targetLocation = targetLoc;

        String source = sourceLocation.getAbsolutePath();
        String target = targetLocation.getAbsolutePath();
        ZipUtil.zip(source, target);

        return targetLoc;
    }

    /**
     * Masks IPv4 addresses before the line is queued, and does nothing while file writing is off.
     */
    private static void writeLine(Context context, String s) {
        if(isEnabled()) {
            List<String> list = new ArrayList<>();
            list.add(maskIpAddresses(s));
            writeLinesAsync(context, list);
        }
    }

    /**
     * Returns early on a null context or an empty list. The file path is resolved inside the task,
     * so the date used is the one at write time.
     */
    private static void writeLinesAsync(final Context context, final List<String> outputLines) {

        if(context == null || outputLines == null || outputLines.isEmpty() || !isEnabled()) return;

        // Runs on AsyncTask's executor. The caller neither waits for the write nor sees I/O
        // errors, which are only printed.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                File logFile = new File(logFilePath(context));
                if (!logFile.exists()) {
                    try {
                        logFile.createNewFile();
                        headerPending = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Checked again because createNewFile may have failed. In that case the lines are
                // dropped.
                if (logFile.exists()) {

                    try {
                        // Append mode keeps the earlier lines of the same day.
                        BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true));

                        if (headerPending) {

                            // Header order: device details first, then the configured sections.
                            for (String deviceLine : deviceDetails()) {
                                writer.append(deviceLine);
                                writer.newLine();
                            }

                            for (String sectionLine : sectionLines()) {
                                writer.append(sectionLine);
                                writer.newLine();
                            }

                            headerPending = false;
                        }

                        for (String currentLine : outputLines) {
                            writer.append(currentLine);
                            writer.newLine();
                        }

                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public static void logDebug(String tag, String msg) {
        if(delegate.isLoggable("L4B", Log.DEBUG)) {
            delegate.debug(tag, withCallerPrefix(msg));
        }
        writeLine(delegate.getContext(), formatLine(tag, msg));
    }

    public static void logDebugWithException(String tag, String msg, Exception e) {
        if(delegate.isLoggable("L4B", Log.DEBUG)) {
            delegate.debugWithException(tag, withCallerPrefix(msg), e);
        }
        writeLine(delegate.getContext(), formatLine(tag, msg + e.getMessage()));
    }

    /**
     * Returns false when dir is missing or is not a directory, and true when it cannot be listed.
     * Otherwise it returns true only if every child was deleted. The &= keeps going after a
     * failure, so every child is attempted.
     */
    private static boolean deleteContents(File dir) {
        if (!dir.exists() || !dir.isDirectory()) return false;
        File[] files = dir.listFiles();
        if(files == null) return true;
        boolean success = true;
        for (File file : files) {
            success &= deleteRecursively(file);
        }
        return success;
    }

    /**
     * Removes a top-level file when lastModified + timeToLive is earlier than now. With
     * initialize's 604800000 ms (7 days), a file last written 8 days ago is deleted and one
     * written yesterday stays.
     */
    private static void deleteOldLogs(Context context, long timeToLive) {
        for (File file : FileLogger.getLogDir(context).listFiles()) {
            if (file.lastModified() + timeToLive < System.currentTimeMillis()) {
                file.delete(); // don't care if it fails.
            }
        }
    }

    /**
     * Deletes contents before the directory itself. The non-short-circuit & still tries
     * dir.delete() after a child fails, and the result is true only if both steps succeeded.
     */
    private static boolean deleteRecursively(File dir) {
        if (!dir.exists()) return false;
        if (!dir.isDirectory()) return dir.delete();
        return deleteContents(dir) & dir.delete();
    }
    public static void logError(String tag, String msg) {
        if(delegate.isLoggable("L4B", Log.ERROR)) {
            delegate.error(tag, withCallerPrefix(msg));
        }
        writeLine(delegate.getContext(), formatLine(tag, msg));
    }

    public static void logErrorWithException(String tag, String msg, Exception e) {
        if(delegate.isLoggable("L4B", Log.ERROR)) {
            delegate.errorWithException(tag, withCallerPrefix(msg), e);
        }
        writeLine(delegate.getContext(), formatLine(tag, msg + e.getMessage()));
    }

    /**
     * Index 5 skips the stack-capture frames, this method, formatLine or withCallerPrefix, and the
     * public log method, so it lands on the code that called that log method. Both callers sit at
     * the same depth, and adding a wrapper layer would shift the index.
     */
    private static String callerLocation(int MAX_CLASS_NAME_LEN) {

        StackTraceElement ste = Thread.currentThread().getStackTrace()[5];
        String interLeave = " (" + ste.getLineNumber() + "): ";
        return pad(ste.getMethodName(), MAX_CLASS_NAME_LEN, false) + interLeave;
    }

    /**
     * Local time to the millisecond, followed by two spaces: 25 characters for a four-digit year.
     */
    public static String timestamp() {
        String dateTimePattern = "yyyy-MM-dd HH:mm:ss.SSS";
        Format dtf = new SimpleDateFormat(dateTimePattern, Locale.US);
        String timestamp = dtf.format(new Date());
        timestamp = timestamp + "  ";
        return timestamp;
    }

    /**
     * Each line sits in its own try block, so a failure drops only that line. Labels are
     * right-aligned to 24 columns to match sectionLines.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static List<String> deviceDetails() {

        List<String> list = new ArrayList<>();
        int packSize = 24;

        try {
            list.add("");
        } catch (Exception ignored) {
        }

        try {
            list.add("MOBILE DEVICE DETAILS");
        } catch (Exception ignored) {
        }

        try {
            list.add("");
        } catch (Exception ignored) {
        }

        try {
            String releaseVersion = Build.VERSION.RELEASE;
            int sdkNumber = Build.VERSION.SDK_INT;
            String name = "Android OS Version:  ";
            list.add(pad(name, packSize, true) + "Android " + releaseVersion + " / SDK " + sdkNumber);
        } catch (Exception ignored) {
        }

        try {
            String brand = Build.BRAND;
            list.add(pad("Brand:  ", packSize, true) + brand);
        } catch (Exception ignored) {
        }

        try {
            String model = Build.MODEL;
            list.add(pad("Model:  ", packSize, true) + model);
        } catch (Exception ignored) {
        }

        try {
            String hardware = Build.HARDWARE;
            list.add(pad("Hardware:  ", packSize, true) + hardware);
        } catch (Exception ignored) {
        }

        try {
            // Takes the Context from the delegate, so it depends on configure having run. A
            // missing service skips the memory line.
            ActivityManager actManager = (ActivityManager) delegate.getContext().getSystemService(Activity.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            if (actManager != null) {
                actManager.getMemoryInfo(memInfo);
                long totRam = memInfo.totalMem;
                // 1073741824 is 2^30, and integer division truncates, so 3.8 GiB of total memory
                // prints as 3 GB.
                long gigabytes = totRam / 1073741824;
                list.add(pad("Memory:  ", packSize, true) + gigabytes + " GB");
            }
        } catch (Exception ignored) {
        }

        try {
            list.add("");
        } catch (Exception ignored) {
        }
        return list;
    }

    /**
     * One file per local calendar day: the yyyy-MM-dd date plus "-logs.txt" inside the logs
     * directory.
     */
    private static String buildLogFilePath(Context context) {
        Format dtf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String dateTimePattern = dtf.format(new Date());
        return getLogDir(context) + "/" + dateTimePattern + "-logs.txt";
    }

    /**
     * A key containing "section" starts a heading: its value goes on its own line, followed by a
     * blank line, with another blank line before it from the second heading on. Other entries
     * print the key right-aligned to 24 columns, then the value. Example: {"section1": "APP",
     * "Version:  ": "1.2"} gives "APP", "", then 14 spaces and "Version:  1.2".
     */
    private static List<String> sectionLines() {

        List<String> list = new ArrayList<>();
        int packSize = 24;

        if(!sections.isEmpty()) {
            int sectionNum = 1;
            for (Map.Entry<String, String> props : FileLogger.sections.entrySet()) {
                String key = props.getKey();
                String item = props.getValue();
                if (key.contains("section")) {
                    if(sectionNum > 1) {
                        list.add("");
                    }
                    list.add(item);
                    list.add("");
                    sectionNum++;
                } else {
                    list.add(pad(key, packSize, true) + item);
                }
            }
        }
        return list;
    }

    /**
     * Index 4 is the public log method itself; callerLocation's index 5 reaches that method's
     * caller. The method name minus its leading "log", upper-cased and cut to 3 characters, forms
     * the level column: logWarn gives "WAR", and logDebugWithException gives "DEB".
     */
    private static String formatMethodTag(String tag) {

        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];

        // Format for type of log entry.
        String prefixChar = " ";
        if (tag != null && !tag.trim().isEmpty()) {
            prefixChar = " " + tag + " ";
        }

        String method = ste.getMethodName().replaceFirst("^log", "").toUpperCase();
        if (method.equals("S") ) {
            method = "I";
        }
        // Left-padding turns "I" into "  I". The tag, wrapped in spaces, is then appended and the
        // whole fitted to 30 columns. Example: logWarn with tag "Net" gives "WAR Net " followed by
        // 22 spaces.
        method = pad(method, 3, true);
        method = method + prefixChar;

        int PACK_TAG = 30;
        method = pad(method, PACK_TAG, false);

        return method;
    }

    /**
     * "id-name" is fitted to 22 columns, then a space is added. Thread 1 named main gives "1-main"
     * followed by 17 spaces.
     */
    private static String threadInfo() {

        // Show which thread the log entry was intercepted from.
        String threadInfo = Thread.currentThread().getId() + "-";
        threadInfo = pad(threadInfo + Thread.currentThread().getName(), 22, false);
        return threadInfo + " ";
    }

    /**
     * True when the logs directory holds at least one entry of any kind.
     */
    public static boolean hasLogs(Context context) {
        File logDir = getLogDir(context);
        File[] files = logDir.listFiles();
        return files != null && files.length > 0;
    }

    /**
     * Keeps the current header sections and prunes files older than 604800000 ms, which is 7 days.
     */
    public static void initialize(Context context) {
        configure(context, null, 604800000);
    }

    public static String maskIpAddresses(String s) {
        return s.replaceAll("(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\." +
                "(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\." +
                "(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\." +
                "(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)", "IP_ADDRESS");
    }

    /**
     * Writes to the file only, never to the platform log.
     */
    @Deprecated
    public static void logPlain(String tag, String msg) {
        writeLine(delegate.getContext(), formatLine(tag, msg));
    }

    /**
     * Context.getDir creates the directory when it is absent.
     */
    public static File getLogDir(Context context) {
        return context.getDir("logs", Context.MODE_PRIVATE);
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    private static boolean isEnabled() {
        return enabled;
    }

    static String logFilePath(Context context) {
        return buildLogFilePath(context);
    }

    /**
     * Removes the logs directory itself, not only its files. The next getLogDir call recreates it.
     */
    public static void clearLogs() {
        deleteRecursively(getLogDir(delegate.getContext()));
    }

    /**
     * Column order: timestamp (25), thread (23), level and tag (30), caller method (30) with its
     * line number, then the raw message.
     */
    private static String formatLine(String tag, String msg) {
        return timestamp() + threadInfo() + formatMethodTag(tag) + callerLocation(30) + msg;
    }

    /**
     * Platform-log messages get only the caller column, without the timestamp, thread or level
     * columns used in the file.
     */
    private static String withCallerPrefix(String msg) {
        return callerLocation(30) + msg;
    }
}
