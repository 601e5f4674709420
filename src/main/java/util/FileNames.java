package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileNames {
    // Common functions for building filenames
    /**
     * Get the current time in the form yyyy_mm_dd_hh_mm_ss_ms.
     *
     * @return Timestamp
     */
    public static String currentTimestamp() {
        Date currentDate = new Date();
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII whatever the device locale.
        SimpleDateFormat formatter =
                new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US);
        return formatter.format(currentDate);
    }

    /** A unique base name for an imported or produced file, from the current time. */
    public static String createBaseName() {
        return currentTimestamp();
    }
}
