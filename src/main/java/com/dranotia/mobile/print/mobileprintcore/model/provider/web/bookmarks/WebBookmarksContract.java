/*
 * Builds content Uris for the bookmarks table and holds its column names and MIME types.
 * getAuthority reads the app's own package info and returns the authority declared for
 * WebBookmarksProvider, so each Uri getter repeats that lookup. WebBookmarksProvider builds its
 * UriMatcher from the same value. getUri addresses the whole table, and getItemUri addresses one
 * row by _id.
 */
package com.dranotia.mobile.print.mobileprintcore.model.provider.web.bookmarks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.BaseColumns;

public final class WebBookmarksContract implements BaseColumns
{
    private static final String BASE_CONTENT_URI = "content://";

    public static final class BookmarkColumns implements BaseColumns
    {
        public static final String URLS = "url";
        public static final String NAME = "name";
        public static final String ICON = "icon";

        public static final String[] columns = { _ID, URLS, NAME, ICON };

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dranotia.bookmarks";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.dranotia.bookmarks";
    }

    public static final String getAuthority(Context context)
    {
        String rtn = "";
        final PackageManager packageManager = context.getPackageManager();

        try
        {
            final PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);

            // A null package info skips the search and keeps the empty result.
            if (info != null)
            {
                for (final ProviderInfo provider : info.providers)
                {
                    if (provider.name.equals(WebBookmarksProvider.class.getName()))
                    {
                        rtn = provider.authority;
                        break;
                    }
                }
            }
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return rtn;
    }

    public static final Uri getItemUri(Context context, long id)
    {
        return Uri.parse(BASE_CONTENT_URI + getAuthority(context) + "/" + WebBookmarksDbHelper.BOOKMARKS_TABLE + "/" + id);
    }

    public static Uri getUri(Context context)
    {
        final String authority = getAuthority(context);
        return Uri.parse(BASE_CONTENT_URI + authority + "/" + WebBookmarksDbHelper.BOOKMARKS_TABLE);
    }
}
