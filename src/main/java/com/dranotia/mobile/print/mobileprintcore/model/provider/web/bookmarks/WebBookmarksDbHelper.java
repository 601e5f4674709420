/*
 * Opens and versions the SQLite database holding the bookmarks table used by WebBookmarksProvider.
 * SQLiteOpenHelper calls onCreate for a new database and onUpgrade when the stored version is
 * lower than DATABASE_VERSION. Both paths lead to createTable, and an upgrade either keeps the
 * table or drops and rebuilds it.
 */
package com.dranotia.mobile.print.mobileprintcore.model.provider.web.bookmarks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WebBookmarksDbHelper extends SQLiteOpenHelper
{
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "bookmarkWeb.db";

    public static final String BOOKMARKS_TABLE = "bookmarks";

    public WebBookmarksDbHelper(Context context)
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
            // rows; a failure here is only printed.
            try
            {
                String dropFieldObjectsQuery = "DROP TABLE IF EXISTS " + BOOKMARKS_TABLE;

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
        // Only a database from version 1 keeps its rows through an upgrade; any other old version
        // is emptied.
        if (oldVersion != 1)
        {
            String dropFieldObjectsQuery = "DROP TABLE IF EXISTS " + BOOKMARKS_TABLE;

            db.execSQL(dropFieldObjectsQuery);
            onCreate(db);
        }
    }

    private void createTable(SQLiteDatabase db)
    {
        // Because _id is INTEGER PRIMARY KEY, it is the row id that SQLiteDatabase.insert returns,
        // so the provider can build an item Uri from that value.
        String fieldObjectsQuery = "CREATE TABLE " + BOOKMARKS_TABLE + "(" + WebBookmarksContract.BookmarkColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + WebBookmarksContract.BookmarkColumns.URLS + " TEXT," + WebBookmarksContract.BookmarkColumns.NAME + " TEXT," + WebBookmarksContract.BookmarkColumns.ICON + " BLOB);";

        db.execSQL(fieldObjectsQuery);
    }
}
