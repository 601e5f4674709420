/*
 * Keeps the local SQLite store of print tasks: it builds the current five-table schema on a fresh
 * install and, when an older file is opened, migrates it one version at a time up to 13. A row in
 * tasks assigns each task its id, and tasks_header and the details table for that task's type
 * store their rows under that same _id. Versions 1 to 4 hold everything in one jobs table, and the
 * 4→5 step splits its rows into the newer tables. Each later step adds columns, either with ALTER
 * TABLE ADD COLUMN or by rebuilding a table through temp_tasks_alter_table. If any step throws,
 * onUpgrade drops every table and recreates an empty current schema, so stored tasks are lost.
 */
package com.dranotia.mobile.print.mobileprintcore.model.provider.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.sql.SQLException;

public class TaskDatabaseHelper
extends SQLiteOpenHelper {
    /**
     * File name handed to SQLiteOpenHelper; the helper creates or opens this file in the app's
     * database directory.
     */
    private static final String TASK_DATABASE = "print_jobs.db";
    /**
     * Must equal the version the last upgrade step returns and the terminal case in applyUpgrades;
     * raising it needs a new upgradeFrom13To14 step and a new case, or opening an existing file
     * falls into the default branch.
     */
    private static final int DATABASE_VERSION = 13;

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Called by SQLiteOpenHelper only for a file with no stored version, and by the upgrade
        // code to rebuild after it drops the old tables.
        this.createTables(database);
    }

    /**
     * The columns here must match what the whole upgrade chain produces, so an upgraded file and a
     * fresh file end up with the same tables and columns.
     */
    private void createTables(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE tasks (_id INTEGER PRIMARY KEY AUTOINCREMENT,type TEXT);");
        // tasks_header._id has no AUTOINCREMENT because its value is always supplied from the
        // matching tasks row rather than generated; the source and num_pages defaults match the
        // ones added in the 9→10 step.
        database.execSQL("CREATE TABLE tasks_header (_id INTEGER PRIMARY KEY,title TEXT,type TEXT,_data TEXT,service_id INTEGER,followup_id INTEGER,status INTEGER,progress INTEGER,mimetype TEXT,error_message TEXT,error_code INTEGER,complete_date INTEGER,destination_name TEXT,source TEXT DEFAULT 'Unspecified',num_pages INTEGER DEFAULT 0);");
        // Unlike the upgrade steps, staple, hole_punch, output_bin, paper_size and orientation get
        // no DEFAULT here, so on a fresh install rows hold NULL unless the insert supplies a
        // value.
        database.execSQL("CREATE TABLE tasks_details_ipp (_id INTEGER PRIMARY KEY AUTOINCREMENT,copies INTEGER,nup INTEGER,duplex TEXT,color INTEGER,paper_source TEXT,collation INTEGER,accounting_id TEXT,accouting_on INTEGER,nfc_wfd_on INTEGER,paper_size TEXT,staple TEXT,hole_punch TEXT,output_bin TEXT,orientation TEXT);");
        database.execSQL("CREATE TABLE tasks_details_lsp_print (_id INTEGER PRIMARY KEY AUTOINCREMENT,copies INTEGER,nup INTEGER,duplex TEXT,color INTEGER,collation INTEGER,subtype TEXT,description TEXT,paper_source TEXT,paper_size TEXT,staple TEXT,hole_punch TEXT,output_bin TEXT);");
        database.execSQL("CREATE TABLE tasks_details_lsp_print_release (_id INTEGER PRIMARY KEY AUTOINCREMENT,json TEXT,paper_source TEXT,nfc_wfd_on INTEGER,paper_size TEXT,staple TEXT,hole_punch TEXT,output_bin TEXT);");
    }

    // Schema as it stood at version 5, used when migrating the old jobs table.
    private void createBaseTables(SQLiteDatabase database) {
        // Every step from 5 onward assumes exactly these columns; for example, 5→6 rebuilds
        // tasks_details_ipp and adds paper_source, which is absent here.
        database.execSQL("CREATE TABLE tasks (_id INTEGER PRIMARY KEY AUTOINCREMENT,type TEXT);");
        database.execSQL("CREATE TABLE tasks_header (_id INTEGER PRIMARY KEY,title TEXT,type TEXT,_data TEXT,service_id INTEGER,followup_id INTEGER,status INTEGER,progress INTEGER,mimetype TEXT,error_message TEXT,error_code INTEGER,complete_date INTEGER);");
        database.execSQL("CREATE TABLE tasks_details_ipp (_id INTEGER PRIMARY KEY AUTOINCREMENT,copies INTEGER,nup INTEGER,duplex TEXT,color INTEGER,collation INTEGER,accounting_id TEXT,accouting_on INTEGER);");
        database.execSQL("CREATE TABLE tasks_details_lsp_print (_id INTEGER PRIMARY KEY AUTOINCREMENT,copies INTEGER,nup INTEGER,duplex TEXT,color INTEGER,collation INTEGER,subtype TEXT,description TEXT);");
        database.execSQL("CREATE TABLE tasks_details_lsp_print_release (_id INTEGER PRIMARY KEY AUTOINCREMENT,json TEXT);");
    }

    // Runs one upgrade step and recurses with the version it produced until version 13 is reached.
    private void applyUpgrades(SQLiteDatabase database, int version, int latestVersion) throws SQLException {
        // Each case feeds the version its step returned back into this method, so a file at 10
        // runs 10→11, 11→12 and 12→13, then stops at case 13. latestVersion only reaches the log
        // message; the chain always ends at 13.
        switch (version) {
            case 1: {
                int resultVersion = this.upgradeFrom1To2(database);
                this.applyUpgrades(database, resultVersion, latestVersion);
                break;
            }
            case 2: {
                int resultVersion = this.upgradeFrom2To3(database);
                this.applyUpgrades(database, resultVersion, latestVersion);
                break;
            }
            case 3: {
                int resultVersion = this.upgradeFrom3To4(database);
                this.applyUpgrades(database, resultVersion, latestVersion);
                break;
            }
            case 4: {
                int resultVersion = this.upgradeFrom4To5(database);
                this.applyUpgrades(database, resultVersion, latestVersion);
                break;
            }
            case 5: {
                int resultVersion = this.upgradeFrom5To6(database);
                this.applyUpgrades(database, resultVersion, latestVersion);
                break;
            }
            case 6: {
                int resultVersion = this.upgradeFrom6To7(database);
                this.applyUpgrades(database, resultVersion, latestVersion);
                break;
            }
            case 7: {
                int resultVersion = this.upgradeFrom7To8(database);
                this.applyUpgrades(database, resultVersion, latestVersion);
                break;
            }
            case 8: {
                int resultVersion = this.upgradeFrom8To9(database);
                this.applyUpgrades(database, resultVersion, latestVersion);
                break;
            }
            case 9: {
                int resultVersion = this.upgradeFrom9To10(database);
                this.applyUpgrades(database, resultVersion, latestVersion);
                break;
            }
            case 10: {
                int resultVersion = this.upgradeFrom10To11(database);
                this.applyUpgrades(database, resultVersion, latestVersion);
                break;
            }
            case 11: {
                int resultVersion = this.upgradeFrom11To12(database);
                this.applyUpgrades(database, resultVersion, latestVersion);
                break;
            }
            case 12: {
                int resultVersion = this.upgradeFrom12To13(database);
                this.applyUpgrades(database, resultVersion, latestVersion);
                break;
            }
            // Terminal case: reached once the chain finishes, or directly if onUpgrade is called
            // with 13.
            case 13: {
                break;
            }
            // Any version not handled above, such as 0 or 14, lands here.
            default: {
                Log.w("TaskDatabaseOpenHelper", "Upgrading database from unsupported older version " + version + " to " + latestVersion);
                database.execSQL("DROP TABLE IF EXISTS jobs");
                // If the task tables already exist, onCreate's CREATE TABLE throws; onUpgrade's
                // handler then drops them and calls onCreate again.
                this.onCreate(database);
            }
        }
    }

    /**
     * SQLiteOpenHelper runs this when the stored version is lower than DATABASE_VERSION and
     * records the new version afterwards.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int version, int latestVersion) {
        try {
            // Steps throw either android.database.SQLException from execSQL, which is unchecked,
            // or the checked java.sql.SQLException raised in the 4→5 step; catching Exception
            // covers both.
            this.applyUpgrades(database, version, latestVersion);
        }
        catch (Exception exception) {
            // Because the exception is swallowed here, the helper still treats the upgrade as
            // successful, so whatever schema exists when this handler ends is what gets kept at
            // version 13.
            exception.printStackTrace();
            // The tables the failed step left behind are dropped too, so onCreate builds the
            // current schema.
            try {
                Log.w("TaskDatabaseOpenHelper", "Dropping any existing database and creating default database");
                database.execSQL("DROP TABLE IF EXISTS jobs");
                // temp_tasks_alter_table is in the list because a rebuild step that fails between
                // CREATE and RENAME leaves it behind, and the next CREATE of that name would then
                // fail.
                for (String table : new String[] {"tasks", "tasks_header", "tasks_details_ipp", "tasks_details_lsp_print", "tasks_details_lsp_print_release", "temp_tasks_alter_table"}) {
                    database.execSQL("DROP TABLE IF EXISTS " + table);
                }
                this.onCreate(database);
            }
            catch (Exception exception2) {
                // A failure while rebuilding is only printed, so the file can be left with some
                // tables missing.
                exception2.printStackTrace();
            }
        }
    }

    private int upgradeFrom12To13(SQLiteDatabase database) throws SQLException {
        Log.w("TaskDatabaseOpenHelper", "Upgrading database from version 12 to version 13");
        // SQLite fills the new column for every existing row with the DEFAULT, so migrated IPP
        // tasks read 'PORTRAIT'.
        database.execSQL("ALTER TABLE tasks_details_ipp ADD COLUMN orientation TEXT DEFAULT 'PORTRAIT'");
        return 13;
    }

    private int upgradeFrom11To12(SQLiteDatabase database) throws SQLException {
        Log.w("TaskDatabaseOpenHelper", "Upgrading database from version 11 to version 12");
        // Both LSP details tables get the same four columns and defaults; existing rows read
        // paper_size '' and staple and hole_punch 'OFF'.
        database.execSQL("ALTER TABLE tasks_details_lsp_print ADD COLUMN paper_size TEXT DEFAULT ''");
        database.execSQL("ALTER TABLE tasks_details_lsp_print ADD COLUMN staple TEXT DEFAULT 'OFF'");
        database.execSQL("ALTER TABLE tasks_details_lsp_print ADD COLUMN hole_punch TEXT DEFAULT 'OFF'");
        database.execSQL("ALTER TABLE tasks_details_lsp_print ADD COLUMN output_bin TEXT DEFAULT 'UPPER'");
        database.execSQL("ALTER TABLE tasks_details_lsp_print_release ADD COLUMN paper_size TEXT DEFAULT ''");
        database.execSQL("ALTER TABLE tasks_details_lsp_print_release ADD COLUMN staple TEXT DEFAULT 'OFF'");
        database.execSQL("ALTER TABLE tasks_details_lsp_print_release ADD COLUMN hole_punch TEXT DEFAULT 'OFF'");
        database.execSQL("ALTER TABLE tasks_details_lsp_print_release ADD COLUMN output_bin TEXT DEFAULT 'UPPER'");
        return 12;
    }

    private int upgradeFrom10To11(SQLiteDatabase database) throws SQLException {
        Log.w("TaskDatabaseOpenHelper", "Upgrading database from version 10 to version 11");
        // Existing IPP rows take these defaults at once; no UPDATE is needed because ADD COLUMN
        // applies the DEFAULT to old rows.
        database.execSQL("ALTER TABLE tasks_details_ipp ADD COLUMN staple TEXT DEFAULT 'OFF'");
        database.execSQL("ALTER TABLE tasks_details_ipp ADD COLUMN hole_punch TEXT DEFAULT 'OFF'");
        database.execSQL("ALTER TABLE tasks_details_ipp ADD COLUMN output_bin TEXT DEFAULT 'UPPER'");
        return 11;
    }

    private int upgradeFrom9To10(SQLiteDatabase db) throws SQLException {
        Log.w("TaskDatabaseOpenHelper", "Upgrading database from version 9 to version 10");
        db.execSQL("ALTER TABLE tasks_header ADD COLUMN source TEXT DEFAULT 'Unspecified'");
        db.execSQL("ALTER TABLE tasks_header ADD COLUMN num_pages INTEGER DEFAULT 0");
        // These UPDATEs set the same values as the column defaults on any row where the column is
        // still NULL.
        db.execSQL("UPDATE tasks_header SET source = 'Unspecified' WHERE source IS NULL;");
        db.execSQL("UPDATE tasks_header SET num_pages = 0 WHERE num_pages IS NULL;");
        return 10;
    }

    private int upgradeFrom8To9(SQLiteDatabase db) throws SQLException {
        Log.w("TaskDatabaseOpenHelper", "Upgrading database from version 7 to version 8");
        // Adds destination_name by rebuild: create the new layout under a temporary name, copy the
        // twelve existing columns, drop the old table, then rename. The copy must run before the
        // DROP, and the RENAME after it, because the name is still taken until then.
        db.execSQL("CREATE TABLE temp_tasks_alter_table (_id INTEGER PRIMARY KEY,title TEXT,type TEXT,_data TEXT,service_id INTEGER,followup_id INTEGER,status INTEGER,progress INTEGER,mimetype TEXT,error_message TEXT,error_code INTEGER,complete_date INTEGER,destination_name TEXT);");
        db.execSQL("INSERT INTO temp_tasks_alter_table (_id,title,type,_data,service_id,followup_id,status,progress,mimetype,error_message,error_code,complete_date) SELECT _id,title,type,_data,service_id,followup_id,status,progress,mimetype,error_message,error_code,complete_date FROM tasks_header;");
        db.execSQL("DROP TABLE tasks_header");
        db.execSQL("ALTER TABLE temp_tasks_alter_table RENAME TO tasks_header");
        // Copied rows have NULL destination_name because the INSERT does not list it; this sets
        // them to an empty string.
        db.execSQL("UPDATE tasks_header SET destination_name = '' WHERE destination_name IS NULL;");
        return 9;
    }

    private int upgradeFrom7To8(SQLiteDatabase db) throws SQLException {
        Log.w("TaskDatabaseOpenHelper", "Upgrading database from version 7 to version 8");
        // Same rebuild pattern as the other steps, adding paper_size to the IPP details table;
        // copied rows then get '' for it below.
        db.execSQL("CREATE TABLE temp_tasks_alter_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,copies INTEGER,nup INTEGER,duplex TEXT,color INTEGER,paper_source TEXT,collation INTEGER,accounting_id TEXT,accouting_on INTEGER,nfc_wfd_on INTEGER,paper_size TEXT);");
        db.execSQL("INSERT INTO temp_tasks_alter_table (_id,copies,nup,duplex,color,paper_source,collation,accounting_id,accouting_on,nfc_wfd_on) SELECT _id,copies,nup,duplex,color,paper_source,collation,accounting_id,accouting_on,nfc_wfd_on FROM tasks_details_ipp;");
        db.execSQL("DROP TABLE tasks_details_ipp");
        db.execSQL("ALTER TABLE temp_tasks_alter_table RENAME TO tasks_details_ipp");
        db.execSQL("UPDATE tasks_details_ipp SET paper_size = '' WHERE paper_size IS NULL;");
        return 8;
    }

    private int upgradeFrom6To7(SQLiteDatabase db) throws SQLException {
        Log.w("TaskDatabaseOpenHelper", "Upgrading database from version 6 to version 7");
        db.execSQL("CREATE TABLE temp_tasks_alter_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,copies INTEGER,nup INTEGER,duplex TEXT,color INTEGER,paper_source TEXT,collation INTEGER,accounting_id TEXT,accouting_on INTEGER,nfc_wfd_on INTEGER);");
        db.execSQL("INSERT INTO temp_tasks_alter_table (_id,copies,nup,duplex,color,paper_source,collation,accounting_id,accouting_on) SELECT _id,copies,nup,duplex,color,paper_source,collation,accounting_id,accouting_on FROM tasks_details_ipp;");
        db.execSQL("DROP TABLE tasks_details_ipp");
        db.execSQL("ALTER TABLE temp_tasks_alter_table RENAME TO tasks_details_ipp");
        // The text '0' is stored as integer 0 because the column has INTEGER affinity.
        db.execSQL("UPDATE tasks_details_ipp SET nfc_wfd_on = '0' WHERE nfc_wfd_on IS NULL;");
        // The temporary name is free again because the previous rebuild renamed it away; the
        // release table's paper_source, added in 5→6, is copied along.
        db.execSQL("CREATE TABLE temp_tasks_alter_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,json TEXT,paper_source TEXT,nfc_wfd_on INTEGER);");
        db.execSQL("INSERT INTO temp_tasks_alter_table (_id,json,paper_source) SELECT _id,json,paper_source FROM tasks_details_lsp_print_release;");
        db.execSQL("DROP TABLE tasks_details_lsp_print_release;");
        db.execSQL("ALTER TABLE temp_tasks_alter_table RENAME TO tasks_details_lsp_print_release;");
        db.execSQL("UPDATE tasks_details_lsp_print_release SET nfc_wfd_on = '0' WHERE nfc_wfd_on IS NULL;");
        return 7;
    }

    private int upgradeFrom5To6(SQLiteDatabase db) throws SQLException {
        Log.w("TaskDatabaseOpenHelper", "Upgrading database from version 4 to version 5");
        // Rebuilds all three details tables to add paper_source; each ids stays as copied, so rows
        // keep matching tasks and tasks_header.
        db.execSQL("CREATE TABLE temp_tasks_alter_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,copies INTEGER,nup INTEGER,duplex TEXT,color INTEGER,paper_source TEXT,collation INTEGER,accounting_id TEXT,accouting_on INTEGER);");
        db.execSQL("INSERT INTO temp_tasks_alter_table (_id,copies,nup,duplex,color,collation,accounting_id,accouting_on) SELECT _id,copies,nup,duplex,color,collation,accounting_id,accouting_on FROM tasks_details_ipp;");
        db.execSQL("DROP TABLE tasks_details_ipp");
        db.execSQL("ALTER TABLE temp_tasks_alter_table RENAME TO tasks_details_ipp");
        // Every migrated row gets 'TRAY1', since none had a paper source before this step.
        db.execSQL("UPDATE tasks_details_ipp SET paper_source = 'TRAY1' WHERE paper_source IS NULL;");
        db.execSQL("CREATE TABLE temp_tasks_alter_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,copies INTEGER,nup INTEGER,duplex TEXT,color INTEGER,collation INTEGER,subtype TEXT,description TEXT,paper_source TEXT);");
        // subtype and description are copied along with the other existing columns.
        db.execSQL("INSERT INTO temp_tasks_alter_table (_id,copies,nup,duplex,color,collation,subtype,description) SELECT _id,copies,nup,duplex,color,collation,subtype,description FROM tasks_details_lsp_print;");
        db.execSQL("DROP TABLE tasks_details_lsp_print");
        db.execSQL("ALTER TABLE temp_tasks_alter_table RENAME TO tasks_details_lsp_print");
        db.execSQL("UPDATE tasks_details_lsp_print SET paper_source = 'TRAY1' WHERE paper_source IS NULL;");
        // The release table had only _id and json before this step, so only those two columns are
        // copied.
        db.execSQL("CREATE TABLE temp_tasks_alter_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,json TEXT,paper_source TEXT);");
        db.execSQL("INSERT INTO temp_tasks_alter_table (_id,json) SELECT _id,json FROM tasks_details_lsp_print_release;");
        db.execSQL("DROP TABLE tasks_details_lsp_print_release;");
        db.execSQL("ALTER TABLE temp_tasks_alter_table RENAME TO tasks_details_lsp_print_release;");
        db.execSQL("UPDATE tasks_details_lsp_print_release SET paper_source = 'TRAY1' WHERE paper_source IS NULL;");
        return 6;
    }

    // Moves each row of the old jobs table into the tasks, tasks_header and per-type details tables.
    private int upgradeFrom4To5(SQLiteDatabase db) throws SQLException {
        Log.w("TaskDatabaseOpenHelper", "Upgrading database from version 4 to version 5");
        // Creates the version-5 tables next to jobs; jobs is dropped only after every row has been
        // copied.
        this.createBaseTables(db);
        Cursor cursor = db.rawQuery("SELECT * FROM jobs", null);
        // Walks the cursor row by row; an empty jobs table skips the loop and still drops jobs.
        for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext()) {
            long rowId;
            ContentValues initialValues = new ContentValues();
            String jobType = cursor.getString(cursor.getColumnIndex("type"));
            // Rows whose type is null or empty are not migrated and disappear when jobs is
            // dropped.
            if (TextUtils.isEmpty(jobType)) continue;
            if (jobType.equals("IPP")) {
                initialValues.put("type", jobType);
                rowId = db.insert("tasks", null, initialValues);
                // SQLiteDatabase.insert returns -1 on failure, so any negative id aborts the step.
                if (0L > rowId) {
                    throw new SQLException("Unable to insert into new tables during upgrade");
                }
                ContentValues header = new ContentValues();
                // The header reuses the new tasks id, which ties the three rows of a task
                // together.
                header.put("_id", Long.valueOf(rowId));
                header.put("_data", cursor.getString(cursor.getColumnIndex("_data")));
                header.put("error_code", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("error_code"))));
                header.put("error_message", cursor.getString(cursor.getColumnIndex("error_message")));
                header.put("mimetype", cursor.getString(cursor.getColumnIndex("mimetype")));
                header.put("progress", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("progress"))));
                // The old printer_id column becomes service_id.
                header.put("service_id", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("printer_id"))));
                header.put("status", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("status"))));
                header.put("type", jobType);
                header.put("title", cursor.getString(cursor.getColumnIndex("title")));
                // With an explicit INTEGER PRIMARY KEY, insert returns the id that was given, so a
                // differing value, including -1, means the row was not stored under that id.
                if (rowId != db.insert("tasks_header", null, header)) {
                    throw new SQLException("Unable to insert into new tables during upgrade");
                }
                ContentValues details = new ContentValues();
                details.put("_id", Long.valueOf(rowId));
                details.put("accounting_id", cursor.getString(cursor.getColumnIndex("accounting_id")));
                details.put("accouting_on", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("accouting_on"))));
                // collation and color are read as strings and stored in INTEGER columns; SQLite
                // converts numeric text such as "1" to the integer 1.
                details.put("collation", cursor.getString(cursor.getColumnIndex("collation")));
                details.put("color", cursor.getString(cursor.getColumnIndex("color")));
                details.put("copies", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("copies"))));
                details.put("duplex", cursor.getString(cursor.getColumnIndex("duplex")));
                details.put("nup", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("nup"))));
                if (rowId != db.insert("tasks_details_ipp", null, details)) {
                    throw new SQLException("Unable to insert into new tables during upgrade");
                }
                continue;
            }
            // Only IPP and CLOUD_PRINT are known; any other type throws, which makes onUpgrade
            // rebuild an empty schema.
            if (!jobType.equals("CLOUD_PRINT")) {
                throw new SQLException("Unable to insert into new tables during upgrade");
            }
            // Cloud-print jobs are stored under the LSP_PRINT type, both in tasks and in
            // tasks_header.
            initialValues.put("type", "LSP_PRINT");
            rowId = db.insert("tasks", null, initialValues);
            if (0L > rowId) {
                throw new SQLException("Unable to insert into new tables during upgrade");
            }
            ContentValues header = new ContentValues();
            header.put("_id", Long.valueOf(rowId));
            header.put("_data", cursor.getString(cursor.getColumnIndex("_data")));
            header.put("error_code", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("error_code"))));
            header.put("error_message", cursor.getString(cursor.getColumnIndex("error_message")));
            header.put("mimetype", cursor.getString(cursor.getColumnIndex("mimetype")));
            header.put("progress", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("progress"))));
            header.put("service_id", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("printer_id"))));
            header.put("status", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("status"))));
            header.put("type", "LSP_PRINT");
            header.put("title", cursor.getString(cursor.getColumnIndex("title")));
            if (rowId != db.insert("tasks_header", null, header)) {
                throw new SQLException("Unable to insert into new tables during upgrade");
            }
            ContentValues details = new ContentValues();
            details.put("_id", Long.valueOf(rowId));
            details.put("collation", cursor.getString(cursor.getColumnIndex("collation")));
            details.put("color", cursor.getString(cursor.getColumnIndex("color")));
            details.put("copies", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("copies"))));
            details.put("duplex", cursor.getString(cursor.getColumnIndex("duplex")));
            details.put("nup", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("nup"))));
            // The LSP details carry no accounting columns, so only the print settings are copied.
            if (rowId == db.insert("tasks_details_lsp_print", null, details)) continue;
            throw new SQLException("Unable to insert into new tables during upgrade");
        }
        cursor.close();
        // Runs only when every row was migrated; a throw above skips it.
        db.execSQL("DROP TABLE IF EXISTS jobs");
        return 5;
    }

    private int upgradeFrom3To4(SQLiteDatabase db) {
        Log.w("TaskDatabaseOpenHelper", "Upgrading database from version 3 to version 4");
        // The column name accouting_on is kept as spelled because the 4→5 step and the later
        // tables read and write that exact name.
        db.execSQL("ALTER TABLE jobs ADD COLUMN accounting_id TEXT");
        db.execSQL("ALTER TABLE jobs ADD COLUMN accouting_on INTEGER");
        return 4;
    }

    private int upgradeFrom2To3(SQLiteDatabase db) {
        Log.w("TaskDatabaseOpenHelper", "Upgrading database from version 2 to version 3");
        // The 4→5 step reads collation from these rows; description is added here too.
        db.execSQL("ALTER TABLE jobs ADD COLUMN description TEXT");
        db.execSQL("ALTER TABLE jobs ADD COLUMN collation INTEGER");
        return 3;
    }

    private int upgradeFrom1To2(SQLiteDatabase db) {
        Log.w("TaskDatabaseOpenHelper", "Upgrading database from version 1 to version 2");
        // Version 1 data is not kept: jobs is dropped and recreated empty in the version-2 layout.
        db.execSQL("DROP TABLE IF EXISTS jobs");
        db.execSQL("CREATE TABLE jobs (_id INTEGER PRIMARY KEY AUTOINCREMENT,_data TEXT,printer_id INTEGER,title TEXT,copies INTEGER,nup INTEGER,duplex TEXT,color INTEGER,type TEXT,status INTEGER,progress INTEGER,mimetype TEXT,error_message TEXT,error_code INTEGER);");
        return 2;
    }

    public TaskDatabaseHelper(Context context) {
        // Passes a null CursorFactory so the default cursors are used; the file is opened or
        // upgraded only when the database is first requested, not here.
        super(context, TASK_DATABASE, null, DATABASE_VERSION);
    }
}
