/*
 * Finds a file's MIME type in three steps, maps types to extensions, and sorts office types into
 * word-processing, spreadsheet and presentation groups. The three lists are package-visible so
 * that PrintIntents can add them to its printable types.
 */
package app.printer;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * MIME type helpers for the files sent to a printer: the type of a file, its extension, and the
 * office families whose printing depends on the printer's document format support.
 */
public class DeviceSearchPresenter {
    static final List<String> DOCUMENTS = Arrays.asList("application/msword", "application/rtf",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.oasis.opendocument.text");
    static final List<String> SPREADSHEETS = Arrays.asList("application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.oasis.opendocument.spreadsheet");
    static final List<String> PRESENTATIONS = Arrays.asList("application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation", "application/vnd.oasis.opendocument.presentation");

    /** The type of the file at uri: from its extension, else from its first bytes, else mimeType. */
    public static String getMimeType(Context context, String mimeType, Uri uri) {
        // The extension is lowercased first, so "REPORT.PDF" and "report.pdf" both map to
        // application/pdf; a uri with no extension yields no type and falls through to reading the
        // content.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase(Locale.ROOT));
        if (type != null) return type;
        try (InputStream in = new BufferedInputStream(context.getContentResolver().openInputStream(uri))) {
            // The mark allows up to 8 bytes to be read and still reset; only 5 are read, so reset
            // returns to the start for the next check.
            in.mark(8);
            byte[] head = new byte[5];
            // A short read counts as not PDF, and the stream then goes to the library guesser from
            // byte zero.
            boolean pdf = in.read(head) == 5 && new String(head, "US-ASCII").equals("%PDF-");
            in.reset();
            type = pdf ? "application/pdf" : URLConnection.guessContentTypeFromStream(in);
        } catch (IOException ignored) {
        }
        // A failed open or read falls back to the caller's mimeType, and so does a stream the
        // guesser does not recognize.
        return type != null ? type : mimeType;
    }

    /** The file extension for a type, with its dot; empty when the type has none. */
    public static String toExtension(String mimeType) {
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        // Example: application/pdf gives ".pdf", and an unknown type gives "".
        return ext == null ? "" : "." + ext;
    }

    /** Whether a file of this type can be converted for a printer that does not take it (PDF to PWG raster). */
    public static boolean isConvertibleType(String mimeType) {
        return "application/pdf".equals(mimeType);
    }

    public static boolean isDocumentFile(String mimeType) {
        return DOCUMENTS.contains(mimeType);
    }

    public static boolean isSpreadsheetFile(String mimeType) {
        return SPREADSHEETS.contains(mimeType);
    }

    public static boolean isPresentationFile(String mimeType) {
        return PRESENTATIONS.contains(mimeType);
    }
}
