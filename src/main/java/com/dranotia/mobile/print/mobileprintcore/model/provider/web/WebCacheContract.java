/*
 * Builds content Uris for the URL cache table and holds its column names and MIME types. The
 * authority is not fixed: getAuthority reads the app's own package info and returns the authority
 * declared for WebProvider, so each Uri getter repeats that package lookup. WebProvider builds its
 * UriMatcher from the same value, and the Uris built here fit its two patterns: the table path,
 * and the table path plus a numeric id.
 */
package com.dranotia.mobile.print.mobileprintcore.model.provider.web;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.BaseColumns;

public final class WebCacheContract implements BaseColumns
{
    private static final String BASE_CONTENT_URI = "content://";

    public static final class UrlCacheColumns implements BaseColumns
    {
        public static final String URLS = "url";

        /**
         * Every name listed here becomes a column that WebProvider accepts in a query projection.
         */
        public static final String[] columns = { _ID, URLS };

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dranotia.urlcache";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.dranotia.urlcache";
    }

    /**
     * Returns an empty string when the package lookup fails or no declared provider carries
     * WebProvider's class name.
     */
    public static final String getAuthority(Context context)
    {
        String rtn = "";
        PackageManager packageManager = context.getPackageManager();

        PackageInfo info = null;

        try
        {
            info = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers)
            {
                if (provider.name.equals(WebProvider.class.getName()))
                {
                    rtn = provider.authority;
                    break;
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return rtn;
    }

    public static final Uri getItemUri(Context context, long id)
    {
        return Uri.parse(BASE_CONTENT_URI + getAuthority(context) + "/" + WebCacheDbHelper.WEB_TABLE + "/" + id);
    }

    public static Uri getUri(Context context)
    {
        return Uri.parse(BASE_CONTENT_URI + getAuthority(context) + "/" + WebCacheDbHelper.WEB_TABLE);
    }
}
