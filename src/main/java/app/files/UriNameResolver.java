/*
 * Works out a display name for a Uri and removes the extension from a name. For content Uris it
 * reads the provider's DISPLAY_NAME column, and for file Uris it takes the last path segment. If
 * anything throws, it tries again with a query that asks only for the MediaStore display name
 * column. An unknown scheme, or a failed second query, gives the empty string.
 */
package app.files;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

public class UriNameResolver {

    /**
     * Drops everything from the last dot onward, so 'photo.tar.gz' gives 'photo.tar'. A name
     * without a dot is kept as it is, and null gives the empty string.
     */
    public static String stripExtension(String name)
    {
        String result = "";

        if(name != null)
        {
            int index = name.lastIndexOf(".");
            if(index != -1)
            {
                name = name.substring(0, index);
            }
            result = name;
        }

        return result;
    }

    public static String getDisplayName(Context context, Uri uri)
    {

        String result = "";
        Cursor cursor = null;

        try {
            if(uri.getScheme().equals("content"))
            {
                cursor = context.getContentResolver().query(uri, null, null, null, null);

                if(cursor != null)
                {
                    // The result of moveToFirst is not checked. On an empty cursor, getString
                    // throws and the catch block falls back to queryDisplayName.
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

                    // getColumnIndex returns -1 when the provider has no DISPLAY_NAME column, and
                    // the result then stays the empty string.
                    if(columnIndex >= 0)
                    {
                        result = cursor.getString(columnIndex);
                    }

                }
                else
                {
                    // If the provider returns no cursor, the last path segment of the Uri is used
                    // as the name instead.
                    result = uri.getLastPathSegment();
                }
            }
            else if (uri.getScheme().equals("file"))
            {
                result = uri.getLastPathSegment();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // This helper returns the empty string on any failure, so the result of this catch
            // path is never an exception.
            result = queryDisplayName(context, uri, null, null);
        }
        finally {
            try {
                if(cursor != null)
                {
                    cursor.close();
                }
            }
            catch (Exception ex)
            {

            }
        }

        return result;
    }

    /**
     * Queries only the display name column with the given selection and returns the value from the
     * first row. Returns the empty string when there is no row or when the query throws.
     */
    private static String queryDisplayName(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = { MediaStore.MediaColumns.DISPLAY_NAME };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                return cursor.getString(column_index);
            }
        }
        catch (Exception ignored) { }
        finally {
            if(cursor != null)
            {
                cursor.close();
            }
        }
        return "";
    }
}
