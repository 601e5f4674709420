/*
 * Keeps visited URLs through the web cache content provider: saving adds a URL once, searching
 * matches substrings, and rows can be listed or all deleted.
 */
package app.history;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dranotia.mobile.print.mobileprintcore.model.provider.web.WebCacheContract;

public class WebHistoryStore {
    private Context context;

    private static WebHistoryStore instance;

    /**
     * One shared instance whose context is replaced on every call, so it uses whichever context
     * was passed last.
     */
    public static WebHistoryStore getInstance(Context context) {
        if (instance == null) {
            instance = new WebHistoryStore();
        }
        instance.context = context;
        return instance;
    }

    private WebHistoryStore() {
    }

    public Cursor searchByUrl(String url) {
        Cursor c = null;

        // The URL is wrapped in % for a substring match, and any % or _ inside it also acts as a
        // LIKE wildcard; an empty URL returns null instead of a cursor, and callers must close any
        // cursor returned.
        String selectionArgs[] = {"%" +  url + "%"};

        if (!url.isEmpty()) {
            ContentResolver contentResolver = context.getContentResolver();
            c = contentResolver.query(WebCacheContract.getUri(context),WebCacheContract.UrlCacheColumns.columns, "url LIKE ?", selectionArgs, null);
        }
        return c;
    }

    public void saveUrl(String url) {
        String selectionArgs[] = {url};
        // The url must match exactly. A row is inserted only when no match exists.
        Cursor cursor = context.getContentResolver().query(WebCacheContract.getUri(context), WebCacheContract.UrlCacheColumns.columns, "url = ?", selectionArgs, null);
        if (cursor.getCount() < 1) {
            ContentValues values = new ContentValues();
            values.put("url", url);
            context.getContentResolver().insert(WebCacheContract.getUri(context), values);
        }
        cursor.close();
    }

    public void clearAll() {
        // A null selection deletes every row.
        context.getContentResolver().delete(WebCacheContract.getUri(context), null, null);
    }

    public Cursor getAll() {
        return context.getContentResolver().query(WebCacheContract.getUri(context),WebCacheContract.UrlCacheColumns.columns, null, null, null);
    }
}
