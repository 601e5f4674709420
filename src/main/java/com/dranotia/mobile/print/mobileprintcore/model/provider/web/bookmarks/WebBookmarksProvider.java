/*
 * Exposes the bookmarks table through a ContentProvider backed by WebBookmarksDbHelper. onCreate
 * must run before the other methods, because it builds the UriMatcher from the authority that
 * WebBookmarksContract looks up and creates the helper. Code 1 matches the table path and code 2
 * the table path plus a numeric id. Insert, query and getType route on these codes, while delete
 * and update parse the id from the last path segment directly. Insert copies only known columns,
 * and update writes the caller's values to the one row named in the Uri.
 */
package com.dranotia.mobile.print.mobileprintcore.model.provider.web.bookmarks;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class WebBookmarksProvider extends ContentProvider
{
    private WebBookmarksDbHelper dbHelper;

    private UriMatcher uriMatcher;

    /**
     * Maps the four contract columns to themselves, so the query builder rejects a projection that
     * names any other column.
     */
    private static final HashMap<String, String> projectionMap = buildProjectionMap();

    private static HashMap<String, String> buildProjectionMap()
    {
        final HashMap<String, String> map = new HashMap<String, String>();

        map.put(WebBookmarksContract.BookmarkColumns._ID, WebBookmarksContract.BookmarkColumns._ID);
        map.put(WebBookmarksContract.BookmarkColumns.URLS, WebBookmarksContract.BookmarkColumns.URLS);
        map.put(WebBookmarksContract.BookmarkColumns.NAME, WebBookmarksContract.BookmarkColumns.NAME);
        map.put(WebBookmarksContract.BookmarkColumns.ICON, WebBookmarksContract.BookmarkColumns.ICON);

        return map;
    }

    private UriMatcher buildUriMatcher(Context context)
    {
        final String authority = WebBookmarksContract.getAuthority(context);
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, WebBookmarksDbHelper.BOOKMARKS_TABLE, 1);
        matcher.addURI(authority, WebBookmarksDbHelper.BOOKMARKS_TABLE + "/#", 2);
        return matcher;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        boolean performDelete = true;
        int rtn = -1;
        String id = null;

        try
        {
            // For the table Uri the last segment is bookmarks, which throws NumberFormatException
            // and leaves id null.
            final long intId = ContentUris.parseId(uri);
            id = Long.toString(intId);
        }
        catch (NumberFormatException ex)
        {
            Log.d("###", "number format exception occurred");

            // A selection without an id cancels the delete and returns -1; with no id and no
            // selection, the null selection deletes every bookmark.
            if ((selection != null) || (selectionArgs != null))
            {
                performDelete = false;
            }
        }

        if (performDelete)
        {
            if (!TextUtils.isEmpty(id))
            {
                // The id is ANDed with any caller selection: id 7 with name=? gives _id=7 AND
                // (name=?).
                selection = WebBookmarksContract.BookmarkColumns._ID + "=" + id + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ')');
            }

            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            rtn = db.delete(WebBookmarksDbHelper.BOOKMARKS_TABLE, selection, selectionArgs);
        }

        return rtn;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // Inserts go only to the table Uri; an item Uri throws before any database work.
        if (uriMatcher.match(uri) != 1)
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase database = null;
        Uri rtn = null;

        try
        {
            int id = 0;
            final ContentValues mValues = new ContentValues();

            // Each of url, name and icon is copied only when present, so omitted columns stay NULL
            // and unknown keys are dropped.
            if (values.containsKey(WebBookmarksContract.BookmarkColumns.URLS))
            {
                mValues.put(WebBookmarksContract.BookmarkColumns.URLS, values.getAsString(WebBookmarksContract.BookmarkColumns.URLS));
            }

            if (values.containsKey(WebBookmarksContract.BookmarkColumns.NAME))
            {
                mValues.put(WebBookmarksContract.BookmarkColumns.NAME, values.getAsString(WebBookmarksContract.BookmarkColumns.NAME));
            }

            if (values.containsKey(WebBookmarksContract.BookmarkColumns.ICON))
            {
                // When an icon key is supplied, an empty string is stored in its place; the
                // caller's value is not copied.
                mValues.put(WebBookmarksContract.BookmarkColumns.ICON, "");
            }

            database = dbHelper.getWritableDatabase();
            // Because _id is the row id, this value addresses the new row; a failed insert returns
            // -1, and the Uri then ends in /-1.
            id = (int) database.insert(WebBookmarksDbHelper.BOOKMARKS_TABLE, null, mValues);
            rtn = WebBookmarksContract.getItemUri(getContext(), id);
        }
        catch (Exception ex)
        {
            // failures are swallowed; the caller gets whatever uri was built so far
        }

        return rtn;
    }

    @Override
    public String getType(Uri uri)
    {
        String rtn = null;
        final int match = uriMatcher.match(uri);

        switch (match)
        {
            case 1:
                rtn = WebBookmarksContract.BookmarkColumns.CONTENT_TYPE;
                break;
            case 2:
                rtn = WebBookmarksContract.BookmarkColumns.CONTENT_ITEM_TYPE;
                break;
            default:
                break;
        }

        return rtn;
    }

    @Override
    public boolean onCreate()
    {
        uriMatcher = buildUriMatcher(getContext());
        dbHelper = new WebBookmarksDbHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        final int match = uriMatcher.match(uri);

        switch (match)
        {
            case 1:
                break;
            case 2:
                // Code 2 matches only a numeric last segment, so parseId gets a number and the
                // WHERE clause names that row's _id.
                builder.appendWhere(WebBookmarksContract.BookmarkColumns._ID + "=" + ContentUris.parseId(uri));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        builder.setTables(WebBookmarksDbHelper.BOOKMARKS_TABLE);
        builder.setProjectionMap(projectionMap);

        if (TextUtils.isEmpty(sortOrder))
        {
            // Without a sort order, bookmarks come back by ascending _id.
            sortOrder = WebBookmarksContract.BookmarkColumns._ID + " ASC";
        }

        final SQLiteDatabase database = dbHelper.getReadableDatabase();

        final Cursor rtn = builder.query(database, projection, selection, selectionArgs, null, null, sortOrder);

        // The cursor watches the requested Uri for change notifications through the content
        // resolver.
        rtn.setNotificationUri(getContext().getContentResolver(), uri);

        return rtn;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        // On the table Uri the segment bookmarks makes parseId throw NumberFormatException, so
        // updates work only through item Uris.
        final long id = ContentUris.parseId(uri);
        final String strID = Long.toString(id);
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Only the row whose _id comes from the Uri is updated, and selection and selectionArgs
        // are ignored. Values go to the database as given, icon included, and the count of changed
        // rows is returned.
        return database.update(WebBookmarksDbHelper.BOOKMARKS_TABLE, values, WebBookmarksContract.BookmarkColumns._ID + "=" + strID, null);
    }
}
