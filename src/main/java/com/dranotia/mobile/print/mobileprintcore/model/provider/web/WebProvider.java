/*
 * Exposes the URL cache table through a ContentProvider backed by WebCacheDbHelper. onCreate must
 * run first, because it builds the UriMatcher from the authority that WebCacheContract looks up
 * and creates the helper that every other method uses. Code 1 is the table path and code 2 the
 * table path plus a numeric id. Query, insert and getType route on these codes, while delete reads
 * the id straight from the last path segment. Insert stores only the url value, and update changes
 * nothing.
 */
package com.dranotia.mobile.print.mobileprintcore.model.provider.web;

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

public class WebProvider extends ContentProvider
{
    private WebCacheDbHelper dbHelper;

    private UriMatcher uriMatcher;

    /**
     * Maps every contract column to itself, so the query builder rejects any other column name in
     * a projection.
     */
    private static final HashMap<String, String> projectionMap = buildProjectionMap();

    private UriMatcher buildUriMatcher(Context context)
    {
        final String authority = WebCacheContract.getAuthority(context);
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI(authority, WebCacheDbHelper.WEB_TABLE, 1);
        matcher.addURI(authority, WebCacheDbHelper.WEB_TABLE + "/#", 2);

        return matcher;
    }

    private static HashMap<String, String> buildProjectionMap()
    {
        final HashMap<String, String> map = new HashMap<String, String>();

        for (final String column : WebCacheContract.UrlCacheColumns.columns)
        {
            map.put(column, column);
        }

        return map;
    }

    @Override
    public boolean onCreate()
    {
        uriMatcher = buildUriMatcher(getContext());
        dbHelper = new WebCacheDbHelper(getContext());

        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        boolean performDelete = true;
        int rtn = -1;
        String id = null;

        try
        {
            // Throws NumberFormatException when the last path segment is not a number, as for the
            // table Uri ending in urlcache.
            long intId = ContentUris.parseId(uri);
            id = Long.toString(intId);
        }
        catch (NumberFormatException ex)
        {
            Log.d("###", "number format exception occurred");

            // With no id and a caller selection, nothing is deleted and -1 is returned; with
            // neither, the null selection removes every row.
            if ((selection != null) || (selectionArgs != null))
            {
                performDelete = false;
            }
        }

        if (performDelete)
        {
            if (!TextUtils.isEmpty(id))
            {
                // The id narrows any caller selection: id 5 with selection url=? becomes _id=5 AND
                // (url=?).
                selection = "_id=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            }

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            rtn = db.delete(WebCacheDbHelper.WEB_TABLE, selection, selectionArgs);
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
                rtn = WebCacheContract.UrlCacheColumns.CONTENT_TYPE;
                break;
            case 2:
                rtn = WebCacheContract.UrlCacheColumns.CONTENT_ITEM_TYPE;
                break;
            default:
                break;
        }

        return rtn;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        Uri rtn = null;
        SQLiteDatabase database = null;

        // Only the table Uri is accepted; an item Uri throws before any database work.
        if (uriMatcher.match(uri) != 1)
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        try
        {
            int id = 0;
            ContentValues databaseValues = new ContentValues();

            // Only the url key is copied, and any other keys in values are dropped.
            if (values.containsKey(WebCacheContract.UrlCacheColumns.URLS))
            {
                databaseValues.put(WebCacheContract.UrlCacheColumns.URLS, values.getAsString(WebCacheContract.UrlCacheColumns.URLS));
            }

            database = dbHelper.getWritableDatabase();
            // The row id returned by insert becomes the id in the returned Uri; when insert
            // reports -1, the Uri ends in /-1.
            id = (int) database.insert(WebCacheDbHelper.WEB_TABLE, null, databaseValues);
            rtn = WebCacheContract.getItemUri(getContext(), id);
        }
        catch (Exception ex)
        {
            // failures are swallowed; the caller gets whatever uri was built so far
        }

        return rtn;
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
                // The matcher yields 2 only for a numeric last segment, so parseId gets a number
                // here.
                builder.appendWhere(WebCacheContract.UrlCacheColumns._ID + "=" + ContentUris.parseId(uri));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        builder.setTables(WebCacheDbHelper.WEB_TABLE);
        builder.setProjectionMap(projectionMap);

        if (TextUtils.isEmpty(sortOrder))
        {
            // Without a sort order, rows come back by ascending _id.
            sortOrder = WebCacheContract.UrlCacheColumns._ID + " ASC";
        }

        final SQLiteDatabase database = dbHelper.getReadableDatabase();

        final Cursor rtn = builder.query(database, projection, selection, selectionArgs, null, null, sortOrder);

        // Registers the cursor for change notifications on the requested Uri.
        rtn.setNotificationUri(getContext().getContentResolver(), uri);

        return rtn;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        // Reports zero rows changed and leaves the table untouched.
        return 0;
    }
}
