/*
 * Wraps the web bookmarks content provider behind a process-wide singleton, sending every read and
 * write through the stored context's ContentResolver at the WebBookmarksContract URI. getInstance
 * must run before any other call, because it supplies the context every method uses. The url acts
 * as the lookup key: addBookmark inserts only when no row has that url, hasBookmark tests for it,
 * and deleteBookmark turns it into a row id before deleting by item URI. Updates instead address a
 * row directly by its id.
 */
package app.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dranotia.mobile.print.mobileprintcore.model.provider.web.bookmarks.WebBookmarksContract;

import java.util.ArrayList;

public class BookmarkStore {

  private static BookmarkStore instance;
  /**
   * Shared by all callers and replaced on each getInstance call, so the most recent caller's
   * context serves every later query.
   */
  private Context context;
        
  public static BookmarkStore getInstance(Context theContext) {
    if (instance == null) {
      instance = new BookmarkStore();
    }
    // Reassigned even when the instance already exists, so a stale context is never kept.
    instance.context = theContext;
    return instance;
  }
  
  private BookmarkStore() {
  }

  private int findBookmarkId(String url) {
    int bookmarkId = -1;

    String[] selectionArgs = new String[] {url};

    // The url must match exactly. Only the first matching row's id is used, and
    // -1 means no match.
    Cursor result = context.getContentResolver().query(WebBookmarksContract.getUri(context),
        WebBookmarksContract.BookmarkColumns.columns, "url = ?", selectionArgs, null);

    if (result.getCount() > 0) {
      result.moveToFirst();
      // The provider's long _id is narrowed to int here.
      bookmarkId = (int) result.getLong(result.getColumnIndex("_id"));
    }
    result.close();

    return bookmarkId;
  }
  
  public ArrayList<Bookmark> getBookmarks() {
    ArrayList <Bookmark> bookmarks = new ArrayList<Bookmark>();
    
    Cursor bookmarkQuery = context.getContentResolver().query(WebBookmarksContract.getUri(context),
        WebBookmarksContract.BookmarkColumns.columns, null, null, null);
    
    if (bookmarkQuery != null) {

      bookmarkQuery.moveToFirst();
      // The loop ends once moveToNext steps past the last row and leaves the position equal to the
      // count. An empty cursor never enters the loop.
      while (bookmarkQuery.getPosition() < bookmarkQuery.getCount()) {
        long id = bookmarkQuery.getLong(bookmarkQuery.getColumnIndex("_id"));
        String name = bookmarkQuery.getString(bookmarkQuery.getColumnIndex("name"));
        String url = bookmarkQuery.getString(bookmarkQuery.getColumnIndex("url"));
        // The icon column is not read, so listed bookmarks always carry a null icon.
        bookmarks.add(new Bookmark(name, url, null, id));
        bookmarkQuery.moveToNext();
      }

      bookmarkQuery.close();
    }
    
    return bookmarks;
  }
  
  public void addBookmark(String url, String name, byte[] icon) {

    String[] selectionArgs = new String[] {url};

    Cursor result = context.getContentResolver().query(WebBookmarksContract.getUri(context),
        WebBookmarksContract.BookmarkColumns.columns, "url = ?", selectionArgs, null);

    // A url that is already stored is left as it is, so adding it again does not change its name
    // or icon.
    if (result.getCount() < 1) {
      ContentValues values = new ContentValues();
      values.put("url", url);
      values.put("name", name);
      values.put("icon", icon);

      context.getContentResolver().insert(WebBookmarksContract.getUri(context), values);
    }
    result.close();
  }
  
  public boolean hasBookmark(String url) {
    String[] selectionArgs = new String[] {url};

    Cursor result = context.getContentResolver().query(WebBookmarksContract.getUri(context),
        WebBookmarksContract.BookmarkColumns.columns, "url = ?", selectionArgs, null);

    boolean found = (result.getCount() > 0);
    result.close();
    return found;
  }
  
  /**
   * A null selection matches every row, so this empties the whole bookmark table.
   */
  public void deleteAll() {
    context.getContentResolver().delete(WebBookmarksContract.getUri(context), null, null);
  }
  
  public void deleteBookmark(String url) {

    int bookmarkId = findBookmarkId(url);

    // When no row has the url, the id is -1 and the item URI is built with that value.
    context.getContentResolver().delete(WebBookmarksContract.getItemUri(context, bookmarkId),
        null, null);
  }
  
  /**
   * Loads and builds every bookmark just to test whether there is at least one.
   */
  public boolean hasBookmarks() {
    ArrayList <Bookmark> bookmarks = getBookmarks();
    return !bookmarks.isEmpty();
  }
  
  /**
   * Only url and name are written, so the row's icon column keeps its value.
   */
  public void updateBookmark(long id, String url, String name) {

    ContentValues values = new ContentValues();
    values.put("url", url);
    values.put("name", name);
    
    context.getContentResolver()
        .update(WebBookmarksContract.getItemUri(context, id), values, null, null);
  }
}
