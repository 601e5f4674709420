package app.printer;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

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
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        }
        return type;
    }

    /** Deletes the page bitmaps the imaging pipeline keeps in the capture cache directory. */
    public static void clearBitmapCache(Context context) {
        FileUtils.deleteContents(NetworkStatus.getCacheDir());
    }
}
