/*
 * Opens and versions the SQLite database holding the URL cache table that WebProvider reads and
 * writes. SQLiteOpenHelper calls onCreate on a new database and onUpgrade when the stored version
 * is below DATABASE_VERSION. Both paths end in createTable, and an upgrade either keeps the table
 * or drops and rebuilds it.
 */
package com.dranotia.mobile.print.mobileprintcore.model.provider.web;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WebCacheDbHelper extends SQLiteOpenHelper
{
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "web.db";

    public static final String WEB_TABLE = "urlcache";

    public WebCacheDbHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        try
        {
            upgradeTable(db, oldVersion, newVersion);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // If the upgrade throws, the table is dropped and rebuilt anyway, which loses its
            // rows; a second failure is only printed.
            try
            {
                String dropFieldObjectsQuery = "DROP TABLE IF EXISTS " + WEB_TABLE;

                db.execSQL(dropFieldObjectsQuery);
                onCreate(db);
            }
            catch (Exception e2)
            {
                e2.printStackTrace();
            }
        }
    }

    private void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Only a database from version 1 keeps its rows, so an upgrade from 1 to 2 changes
        // nothing, while any other old version is emptied.
        if (oldVersion != 1)
        {
            String dropFieldObjectsQuery = "DROP TABLE IF EXISTS " + WEB_TABLE;

            db.execSQL(dropFieldObjectsQuery);
            onCreate(db);
        }
    }

    private void createTable(SQLiteDatabase db)
    {
        // Columns are declared without types, so SQLite gives them no type affinity.
        String fieldObjectsQuery = "CREATE TABLE " + WEB_TABLE + " (" + WebCacheContract.UrlCacheColumns._ID + ", " + WebCacheContract.UrlCacheColumns.URLS + ");";
        db.execSQL(fieldObjectsQuery);
    }
}
