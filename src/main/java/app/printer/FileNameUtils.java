/*
 * Derives file names and extensions from strings and Android URIs. The two string helpers split on
 * the last dot. getFileName resolves a display name from a content or file URI and falls back to
 * queryDisplayName, which asks for only the display-name column, whenever its first lookup throws.
 */
package app.printer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

public class FileNameUtils {
    /**
     * Returns the text from the last dot to the end, dot included, so "report.final.pdf" gives
     * ".pdf"; null or a name with no dot gives "".
     */
    public static String getExtension(String fileName) {
        String extension = "";
        if (fileName != null) {
            int i = fileName.lastIndexOf(".");
            if (i != -1) {
                extension = fileName.substring(i, fileName.length());
            }
        }

        return extension;
    }

    /**
     * Returns everything before the last dot, so "report.final.pdf" gives "report.final"; a name
     * with no dot comes back unchanged and null becomes "".
     */
    public static String removeExtension(String fileName) {
        if (fileName != null) {
            int i = fileName.lastIndexOf(".");
            if (i != -1) {
                fileName = fileName.substring(0, i);
            }
        } else {
            fileName = "";
        }

        return fileName;
    }

    /**
     * For a content URI, reads the display name from the first row of a query for all columns, or
     * uses the last path segment when the resolver returns no cursor; a file URI also uses its
     * last path segment.
     */
    @SuppressLint({"Range"})
    public static String getFileName(Context context, Uri uri) {
        String name = "";
        Cursor cursor = null;
        try {
            if (uri.getScheme().equals("content")) {
                cursor = context.getContentResolver().query(uri, (String[])null, (String)null, (String[])null, (String)null);

                try {
                    if (cursor != null) {
                        // The result of moveToFirst is not checked: on an empty cursor getString
                        // throws and the catch falls back to queryDisplayName, while an absent
                        // column gives index -1 and leaves the name as "".
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (columnIndex >= 0) {
                            name = cursor.getString(columnIndex);
                        }
                    } else {
                        name = uri.getLastPathSegment();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    name = queryDisplayName(context, uri, (String)null, (String[])null);
                }
            } else if (uri.getScheme().equals("file")) {
                name = uri.getLastPathSegment();
            }
        } catch (Exception e) {
            // a missing scheme or a failed query falls back to a projected lookup
            e.printStackTrace();
            name = queryDisplayName(context, uri, (String)null, (String[])null);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }

        return name;
    }

    /**
     * Returns the display name from the first row, or "" for a null cursor, an empty cursor or any
     * exception; the finally block closes the cursor on every path, including the early return.
     */
    private static String queryDisplayName(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = new String[]{"_display_name"};
        Cursor cursor = null;

        String result;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, (String)null);
            String name;
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                return name;
            }

            name = "";
            result = name;
        } catch (Exception e) {
            result = "";
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return result;
    }
}
