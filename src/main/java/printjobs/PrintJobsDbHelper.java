/*
 * Creates and upgrades the SQLite database that holds print jobs in a single jobs table. A fresh
 * install gets the full version-4 schema from onCreate. An upgrade goes through migrate, which
 * steps one version at a time by recursion, each step returning the version it reached. If any
 * step throws, onUpgrade drops the table and recreates it, so stored jobs are lost.
 */
package printjobs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PrintJobsDbHelper extends SQLiteOpenHelper {
  private static final String DATABASE_NAME = "print_jobs.db";
  /**
   * Raising this triggers onUpgrade; onCreate's schema must match what migrate builds for this
   * version, and migrate needs a case for it that returns.
   */
  private static final int DATABASE_VERSION = 4;

  public PrintJobsDbHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // The columns are the version-2 set plus the two version-3 and two version-4 columns, in the
    // order the ALTER steps append them, so new and migrated databases end with the same layout.
    db.execSQL("CREATE TABLE jobs ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "_data TEXT,"
            + "printer_id INTEGER,"
            + "title TEXT,"
            + "copies INTEGER,"
            + "nup INTEGER,"
            + "duplex TEXT,"
            + "color INTEGER,"
            + "type TEXT,"
            + "status INTEGER,"
            + "progress INTEGER,"
            + "mimetype TEXT,"
            + "error_message TEXT,"
            + "error_code INTEGER,"
            + "description TEXT,"
            + "collation INTEGER,"
            + "accounting_id TEXT,"
            + "accouting_on INTEGER"
            + ");");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      migrate(db, oldVersion, newVersion);
    } catch (Exception e) {
      e.printStackTrace();
      try {
        // Recovery for a failed migration discards every row and rebuilds the current schema; a
        // failure here as well is only printed.
        db.execSQL("DROP TABLE IF EXISTS jobs");
        onCreate(db);
      } catch (Exception e2) {
        e2.printStackTrace();
      }
    }
  }

  /**
   * Each case applies one step and recurses with the version that step returns, until case 4 stops
   * the chain; newVersion is passed along but never compared. Example: upgrading from 2 runs
   * addV3Columns (returns 3), then addV4Columns (returns 4), then returns. Any old version outside
   * 1 to 4 drops and recreates the table.
   */
  private void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
    switch (oldVersion) {
      case 1:
        oldVersion = createTableV2(db);
        migrate(db, oldVersion, newVersion);
        break;
      case 2:
        oldVersion = addV3Columns(db);
        migrate(db, oldVersion, newVersion);
        break;
      case 3:
        oldVersion = addV4Columns(db);
        migrate(db, oldVersion, newVersion);
        break;
      case 4:
        return;
      default:
        db.execSQL("DROP TABLE IF EXISTS jobs");
        onCreate(db);
    }
  }

  private int createTableV2(SQLiteDatabase db) {
    // Version 1 is not altered in place: its table is dropped, so version-1 rows do not survive.
    // Returning 2 lets migrate continue with the version-3 step.
    db.execSQL("DROP TABLE IF EXISTS jobs");
    db.execSQL("CREATE TABLE jobs ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "_data TEXT,"
            + "printer_id INTEGER,"
            + "title TEXT,"
            + "copies INTEGER,"
            + "nup INTEGER,"
            + "duplex TEXT,"
            + "color INTEGER,"
            + "type TEXT,"
            + "status INTEGER,"
            + "progress INTEGER,"
            + "mimetype TEXT,"
            + "error_message TEXT,"
            + "error_code INTEGER"
            + ");");
    return 2;
  }

  private int addV3Columns(SQLiteDatabase db) {
    // ADD COLUMN leaves existing rows with NULL in the new columns.
    db.execSQL("ALTER TABLE jobs ADD COLUMN description TEXT");
    db.execSQL("ALTER TABLE jobs ADD COLUMN collation INTEGER");
    return 3;
  }

  private int addV4Columns(SQLiteDatabase db) {
    db.execSQL("ALTER TABLE jobs ADD COLUMN accounting_id TEXT");
    db.execSQL("ALTER TABLE jobs ADD COLUMN accouting_on INTEGER");
    return 4;
  }
}
