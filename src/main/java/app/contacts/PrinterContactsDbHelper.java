/*
 * Owns the SQLite file print_contacts.db, which holds one printers table at schema version 5. New
 * databases get the full schema from onCreate. Older ones are walked forward one version at a time
 * by migrate, and each step returns the version it reached. If any step throws, onUpgrade drops
 * and recreates the table and clears the credential store.
 */
package app.contacts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.printer.CredentialStore;

public class PrinterContactsDbHelper extends SQLiteOpenHelper
{
  /**
   * Kept only so the upgrade fallback can pass it to CredentialStore.clear.
   */
  private Context context = null;

  public PrinterContactsDbHelper(Context context)
  {
    super(context, "print_contacts.db", null, 5);
     this.context = context;
  }

  // Applies one upgrade step and recurses with the resulting version;
  // unknown versions recreate the table.
  private void migrate(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Recursion ends only at version 5, and newVersion is never compared. Starting from 3,
    // upgradeToV4 and then upgradeToV5 run, and the call with 5 reaches the default branch and
    // stops.
    switch (oldVersion)
    {
      case 1:
        migrate(db, upgradeToV2(db), newVersion);
        break;
      case 2:
        migrate(db, upgradeToV3(db), newVersion);
        break;
      case 3:
        migrate(db, upgradeToV4(db), newVersion);
        break;
      case 4:
        migrate(db, upgradeToV5(db), newVersion);
        break;
      default:
        if (oldVersion == 5) {
          break;
        }
        // Any version outside 1 to 5 loses its rows here and gets the current schema.
        db.execSQL("DROP TABLE IF EXISTS printers");
        onCreate(db);
    }
  }

  private int upgradeToV2(SQLiteDatabase db)
  {
    // Moving up from version 1 discards every existing row.
    db.execSQL("DROP TABLE IF EXISTS printers");
    db.execSQL("CREATE TABLE printers (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,hostname TEXT,port INTEGER,userid TEXT,copies INTEGER,nup INTEGER,duplex TEXT,color INTEGER,type TEXT,usersettings BLOB,token TEXT,compid TEXT,homeserver_url TEXT);");

    return 2;
  }

  private int upgradeToV3(SQLiteDatabase db)
  {
    db.execSQL("ALTER TABLE printers ADD COLUMN homeserver_url TEXT");
    db.execSQL("ALTER TABLE printers ADD COLUMN supports_copies INTEGER DEFAULT 1");
    db.execSQL("ALTER TABLE printers ADD COLUMN supports_nup INTEGER DEFAULT 1");
    db.execSQL("ALTER TABLE printers ADD COLUMN supports_duplex INTEGER DEFAULT 1");
    db.execSQL("ALTER TABLE printers ADD COLUMN supports_color INTEGER DEFAULT 1");
    db.execSQL("ALTER TABLE printers ADD COLUMN supports_collation INTEGER DEFAULT 1");
    db.execSQL("ALTER TABLE printers ADD COLUMN collation INTEGER");
    // Runs after the columns exist, so IPP rows end up with supports_color 0 while other rows keep
    // the default 1.
    db.execSQL("UPDATE printers SET supports_color = 0 WHERE type = 'IPP'");

    return 3;
  }

  private int upgradeToV4(SQLiteDatabase db)
  {
    // SQLite fills existing rows with the column default, so stored printers start with
    // supports_accounting 0 and a null accounting value.
    db.execSQL("ALTER TABLE printers ADD COLUMN supports_accounting INTEGER DEFAULT 0");
    db.execSQL("ALTER TABLE printers ADD COLUMN accounting TEXT");

    return 4;
  }

  private int upgradeToV5(SQLiteDatabase db)
  {
    db.execSQL("ALTER TABLE printers ADD COLUMN document_format_support TEXT");

    return 5;
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    // Full version 5 schema. The upgrade fallback also uses it, so it must stay in step with the
    // columns the upgrade steps add.
    db.execSQL("CREATE TABLE printers (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,hostname TEXT,port INTEGER,userid TEXT,copies INTEGER,nup INTEGER,duplex TEXT,color INTEGER,type TEXT,usersettings BLOB,token TEXT,compid TEXT,homeserver_url TEXT,supports_copies INTEGER,supports_nup INTEGER,supports_duplex INTEGER,supports_color INTEGER,collation INTEGER,supports_collation INTEGER,accounting TEXT,supports_accounting INTEGER,document_format_support TEXT);");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
      try
      {
          migrate(db, oldVersion, newVersion);
      }
      catch (Exception e) {
          // Log the exception
          e.printStackTrace();

          // Each recovery step has its own try, so a failure is logged and the later steps still
          // run.
          try {
              // Attempt to drop the table
              db.execSQL("DROP TABLE IF EXISTS printers");
          } catch (Exception e2) {
              // Log any exceptions that occur while dropping the table
              e2.printStackTrace();
          }

          // Attempt to recreate the table
          try {
              onCreate(db);
          } catch (Exception e2) {
              // Log any exceptions that occur while recreating the table
              e2.printStackTrace();
          }

          // Attempt to reset the credential store
          try {
              CredentialStore.clear(context);
          } catch (Exception e2) {
              // Log any exceptions that occur while resetting the credential store
              e2.printStackTrace();
          }
      }
  }
}
