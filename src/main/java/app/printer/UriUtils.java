/*
 * Two static helpers for imported content: working out a uri's MIME type, and deleting the loose
 * files in the cache directory.
 */
package app.printer;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

import util.NetworkStatus;

public class UriUtils {
    /**
     * The type the content resolver reports, else the one of the file extension; null if neither
     * is known.
     */
    public static String getMimeType(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        if (type == null) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            // Lower-casing the extension lets "SCAN.JPG" find the same MimeTypeMap entry as
            // "scan.jpg".
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        }
        return type;
    }

    /**
     * Deletes the files copied into the capture cache for import; the pages' folders stay, the
     * print builds its PDF from them.
     */
    public static void clearBitmapCache(Context context) {
        // The File::isFile filter leaves subfolders alone. listFiles returns null when the
        // directory cannot be read, and the loop condition covers that case.
        File[] files = NetworkStatus.getCacheDir().listFiles(File::isFile);
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }
}
