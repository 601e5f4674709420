/*
 * Creates and migrates the SQLite database that holds saved print services, grouped into table
 * families (ipp_print_*, lsp_saas_*, google_docs_*) that each have a details, an options and a
 * capabilities table. The version-5 migration gives each migrated printer one service_lookup id,
 * reused as _id in that service's three rows. For a new database the platform helper calls
 * onCreate, which builds every table directly in its current layout; for an older one it calls
 * onUpgrade. onUpgrade records the starting version in previousVersion and hands off to
 * upgradeDatabase, which runs one step per version and recurses on the number each step returns
 * until it reaches 19. Some steps also clear or rekey stored credentials and preferences through
 * the Context kept at construction, and any exception escaping the chain makes onUpgrade rebuild
 * every table and clear stored credentials.
 */
package com.dranotia.mobile.print.mobileprintcore.model.provider.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.sql.SQLException;

import app.printer.CredentialStore;
import app.printoptions.PrintOptionNames;
import prefs.Prefs;

/**
 * As an SQLiteOpenHelper subclass it does not open the file itself; the platform opens it on the
 * first getWritableDatabase or getReadableDatabase call and then calls onCreate or onUpgrade
 * inside a transaction.
 */
public class PrintContactsOpenHelper extends SQLiteOpenHelper  {
    
    /**
     * Kept for the CredentialStore and Prefs calls made by several upgrade steps and by
     * onUpgrade's recovery path; upgradeFrom14To15 skips its vault update when this is null.
     */
    private Context context;
    /**
     * Starting version of the current upgrade, written by onUpgrade before the chain runs;
     * upgradeFrom9To10 reads it to decide whether to repeat the 6-to-9 steps. It stays 0 for a
     * database that is only created and never upgraded.
     */
    private int previousVersion = 0;
    /**
     * Passed to the platform helper, so a stored version lower than this triggers onUpgrade. The
     * upgradeDatabase switch ends at case 19, so a higher number here also needs a step out of 19
     * and a new terminating case; otherwise the chain stops at 19 while the helper still records
     * the higher number.
     */
    private static final int DB_VERSION = 19;
    
    public PrintContactsOpenHelper (Context context) {
        // Only the file name and version are recorded here, and the null argument selects the
        // default cursor factory. onCreate and onUpgrade run later, when the database is first
        // opened.
        super(context, "print_contacts.db", null, DB_VERSION);
        this.context = context;
        
        Log.d("SQLiteOpenHelper", "ServicesProviderDatabaseOpenHelper");
        Log.d("SQLiteOpenHelper", "DB Current Version = "+DB_VERSION);
        // previousVersion is always 0 at this point, because onUpgrade cannot have run while the
        // constructor is still executing.
        Log.d("SQLiteOpenHelper", "DB Previous Version = "+previousVersion);
    }
    
    /**
     * Adds domain columns to lsp_saas_details, and staple, hole-punch, output-bin and paper-source
     * columns to the IPP options and capabilities tables. All the ALTERs share one try, so the
     * first failure, such as a column that already exists, skips every ALTER after it. The error
     * is only printed and 17 is still returned, so the chain moves on.
     */
    private int upgradeFrom16To17(SQLiteDatabase db) {
        Log.d("SQLiteOpenHelper", "Upgrading database from version 16 to version 17");
        try {
            // SQLite accepts ADD without the COLUMN keyword. Existing rows read the DEFAULT value,
            // here 0, for the new column.
            String statement = "ALTER TABLE lsp_saas_details ADD domain_supported INTEGER DEFAULT 0";
            db.execSQL(statement);
            
            statement = "ALTER TABLE lsp_saas_details ADD domain_list TEXT";
            db.execSQL(statement);

            statement = "ALTER TABLE lsp_saas_details ADD domain_default TEXT";
            db.execSQL(statement);
            
            statement = "ALTER TABLE ipp_print_options ADD staple TEXT";
            db.execSQL(statement);

            statement = "ALTER TABLE ipp_print_options ADD hole_punch TEXT";
            db.execSQL(statement);

            statement = "ALTER TABLE ipp_print_options ADD output_bin TEXT";
            db.execSQL(statement);

            statement = "ALTER TABLE ipp_print_options ADD paper_sources TEXT";
            db.execSQL(statement);

            statement = "ALTER TABLE ipp_print_options ADD staple_options TEXT";
            db.execSQL(statement);

            statement = "ALTER TABLE ipp_print_options ADD hole_punch_options TEXT";
            db.execSQL(statement);

            statement = "ALTER TABLE ipp_print_options ADD output_bin_options TEXT";
            db.execSQL(statement);

            statement = "ALTER TABLE ipp_print_capabilities ADD supports_staple INTEGER DEFAULT 0";
            db.execSQL(statement);

            statement = "ALTER TABLE ipp_print_capabilities ADD supports_hole_punch INTEGER DEFAULT 0";
            db.execSQL(statement);

            // Existing capability rows get 1 for output bin through this default, while staple and
            // hole punch get 0.
            statement = "ALTER TABLE ipp_print_capabilities ADD supports_output_bin INTEGER DEFAULT 1";
            db.execSQL(statement);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned even when an ALTER failed, so upgradeDatabase always continues with case 17.
        return 17;
    }
    
    /**
     * Adds version and refresh-token columns to lsp_saas_details in one try block. A failing ALTER
     * skips the ones after it, but the step still reports 18.
     */
    private int upgradeFrom17To18(SQLiteDatabase db) {
        Log.d("SQLiteOpenHelper", "Upgrading database from version 17 to version 18");
        try {
            // Existing rows take the default given here, and later inserts that omit the column
            // get it too.
            String statement = "ALTER TABLE lsp_saas_details ADD current_version TEXT DEFAULT 1.0";
            db.execSQL(statement);
            
            statement = "ALTER TABLE lsp_saas_details ADD supported_versions TEXT";
            db.execSQL(statement);
            
            statement = "ALTER TABLE lsp_saas_details ADD refresh_token BLOB";
            db.execSQL(statement);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 18;
    }
    
    /**
     * Rekeys the credentials vault and then the preference keys, without changing any table. Both
     * calls share one try, so if updateVault throws, updateKeys is skipped; 19 is returned either
     * way.
     */
    private int upgradeFrom18To19(SQLiteDatabase db) {
        Log.d("SQLiteOpenHelper", "Upgrading database from version 18 to version 19");
        try {
            Log.d("SQLiteOpenHelper", "Upgrading 18-19... Update keys");
            CredentialStore.updateVault(context);
            Prefs.updateKeys(context);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("SQLiteOpenHelper", "Upgrading 18-19... Update keys failed");
        }
        return 19;
    }
    
    /**
     * Replaces the printers table with its version-2 layout. The DROP discards any rows the
     * version-1 table held, so a database starting at version 1 loses its saved printers before
     * the chain continues.
     */
    private int upgradeFrom1To2(SQLiteDatabase db) {
        Log.w("SQLiteOpenHelper", "Upgrading database from version 1 to version 2");
        db.execSQL("DROP TABLE IF EXISTS printers");
        // This table receives columns in steps 2 to 4 and is then read row by row and dropped by
        // upgradeFrom4To5.
        db.execSQL("CREATE TABLE printers ("+
                       "_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                       "name TEXT,"+
                       "hostname TEXT,"+
                       "port INTEGER,"+
                       "userid TEXT,"+
                       "copies INTEGER,"+
                       "nup INTEGER,"+
                       "duplex TEXT,"+
                       "color INTEGER,"+
                       "type TEXT,"+
                       "usersettings BLOB,"+
                       "token TEXT,"+
                       "compid TEXT"+
                ");");
        return 2;
    }
    
    /**
     * Adds support flags that default to 1, plus a collation column, to printers. No try is used,
     * so a failing ALTER reaches onUpgrade and triggers the full rebuild.
     */
    private int upgradeFrom2To3(SQLiteDatabase db) {
        Log.w("SQLiteOpenHelper", "Upgrading database from version 2 to version 3");
        db.execSQL("ALTER TABLE printers"+
                                  " ADD COLUMN homeserver_url TEXT");
        db.execSQL("ALTER TABLE printers"+
                                  " ADD COLUMN supports_copies INTEGER DEFAULT 1");
        db.execSQL("ALTER TABLE printers"+
                                  " ADD COLUMN supports_nup INTEGER DEFAULT 1");
        db.execSQL("ALTER TABLE printers"+
                                  " ADD COLUMN supports_duplex INTEGER DEFAULT 1");
        db.execSQL("ALTER TABLE printers"+
                                  " ADD COLUMN supports_color INTEGER DEFAULT 1");
        db.execSQL("ALTER TABLE printers"+
                                  " ADD COLUMN supports_collation INTEGER DEFAULT 1");
        db.execSQL("ALTER TABLE printers"+
                                  " ADD COLUMN collation INTEGER");
        // This must come after the ALTERs because it needs supports_color. IPP rows that just
        // received the default 1 are set to 0, and all other rows keep 1.
        db.execSQL("UPDATE printers"+
                            " SET supports_color = 0"+
                   " WHERE type = 'IPP'");
        
        return 3;
    }
    
    /**
     * These accounting columns are the source for supports_bango and bango_id when upgradeFrom4To5
     * copies IPP printers.
     */
    private int upgradeFrom3To4(SQLiteDatabase db) {
        Log.w("SQLiteOpenHelper", "Upgrading database from version 3 to version 4");
        db.execSQL("ALTER TABLE printers"+
                                  " ADD COLUMN supports_accounting INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE printers"+
                                  " ADD COLUMN accounting TEXT");
        
        return 4;
    }
    
    /**
     * Splits the single printers table into the per-service table families and then drops it. Each
     * IPP row becomes an IPPDIRECT service and each CLOUD_PRINT row an LSPSAAS service; rows of
     * any other type are not copied and are lost with the DROP. Every insert failure throws the
     * checked java.sql.SQLException, which upgradeDatabase passes on to onUpgrade's catch.
     */
    private int upgradeFrom4To5(SQLiteDatabase db)
        throws SQLException  {
        Log.w("SQLiteOpenHelper", "Upgrading database from version 4 to version 5");
        
        try {
            // A failure to clear stored credentials is printed and does not stop the table
            // migration.
            CredentialStore.clear(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        //Create the version 5 tables.
        createVersion5Tables(db);
        
        // The version-5 tables must exist before this copy. The call above has no try, so if any
        // of those tables already exists its CREATE throws and onUpgrade rebuilds everything.
        Cursor query = db.rawQuery("SELECT * FROM printers WHERE type = 'IPP'",null);
        // moveToFirst returns false on an empty result, so the body never runs when there are no
        // IPP rows.
        for (boolean notDone = query.moveToFirst() ; notDone ; notDone = query.moveToNext()){
            
            //Logic for IPPDIRECT printer.
            {
                //create the service lookup entry
                ContentValues values = new ContentValues();
                values.put("type", "IPPDIRECT");
                // The AUTOINCREMENT key of service_lookup supplies the id for the whole service.
                // db.insert returns -1 on failure, which the check below turns into an exception.
                long id = db.insert("service_lookup", null, values);
                if(0 > id){
                    throw new SQLException("Unable to insert into new tables during upgrade");
                }
                
                values = new ContentValues();
                // The same id becomes the primary key of the details, options and capabilities
                // rows, which ties all three to one service_lookup entry.
                values.put("_id", id);
                values.put("name", query.getString(query.getColumnIndex("name")));
                values.put("description",  query.getString(query.getColumnIndex("hostname")));
                values.put("type", "IPPDIRECT");
                values.put("temporary", 0);
                values.put("is_third_party", 0);
                String address = query.getString(query.getColumnIndex("hostname"));
                int port = query.getInt(query.getColumnIndex("port"));
                String resource = query.getString(query.getColumnIndex("compid"));
                // The address is the hostname, then :port unless the port is 631, then /compid
                // when compid is not empty. Hostname host, port 631 and compid ipp/print give
                // host/ipp/print; with port 8631 the result is host:8631/ipp/print.
                if (port != 631)
                	address += ":" + port;
                if (!TextUtils.isEmpty(resource))
                	address += "/" + resource;
                values.put("address", address);
                // With an INTEGER PRIMARY KEY, insert returns the rowid, which equals the _id
                // supplied. Any other result, including -1 for failure, means the row was not
                // stored as intended.
                if (id != db.insert("ipp_print_details", null, values)) { 
                    throw new SQLException("Unable to insert into new tables during upgrade");
                }
    
                values = new ContentValues();
                values.put("_id", id);
                values.put("copies", query.getInt(query.getColumnIndex("copies")));
                values.put("nup",  query.getInt(query.getColumnIndex("nup")));
                values.put("duplex",  query.getString(query.getColumnIndex("duplex")));
                values.put("color",  query.getInt(query.getColumnIndex("color")));
                values.put("collation",  query.getInt(query.getColumnIndex("collation")));
                // The version-4 accounting column moves into bango_id here, and
                // supports_accounting moves into supports_bango further down.
                values.put("bango_id", query.getString(query.getColumnIndex("accounting")));
                if (id != db.insert("ipp_print_options", null, values)) { 
                    throw new SQLException("Unable to insert into new tables during upgrade");
                }
                
                values = new ContentValues();
                values.put("_id", id);
                values.put("supports_copies", query.getInt(query.getColumnIndex("supports_copies")));
                values.put("supports_nup",  query.getInt(query.getColumnIndex("supports_nup")));
                values.put("supports_duplex",  query.getInt(query.getColumnIndex("supports_duplex")));
                values.put("supports_color",  query.getInt(query.getColumnIndex("supports_color")));
                values.put("supports_collation",  query.getInt(query.getColumnIndex("supports_collation")));
                values.put("supports_bango", query.getInt(query.getColumnIndex("supports_accounting")));
                if (id != db.insert("ipp_print_capabilities", null, values)) { 
                    throw new SQLException("Unable to insert into new tables during upgrade");
                }
            }
        }
        
        // Closed before the variable is reused for the CLOUD_PRINT query.
        query.close();
        
        query = db.rawQuery("SELECT * FROM printers WHERE type = 'CLOUD_PRINT'",null);
        for (boolean notDone = query.moveToFirst() ; notDone ; notDone = query.moveToNext()){
            //Logic for LSPSAAS printer.
            {
                //create the service lookup entry
                ContentValues values = new ContentValues();
                values.put("type", "LSPSAAS");
                // service_lookup ids keep counting up from the IPP rows inserted above, so
                // services from the two loops never share an id.
                long id = db.insert("service_lookup", null, values);
                if(0 > id){
                    throw new SQLException("Unable to insert into new tables during upgrade");
                }
                
                values = new ContentValues();
                values.put("_id", id);
                values.put("name", query.getString(query.getColumnIndex("name")));
                values.put("description",  query.getString(query.getColumnIndex("hostname")));
                values.put("type", "LSPSAAS");
                values.put("temporary", 0);
                values.put("is_third_party", 0);
                values.put("homeserver",  query.getString(query.getColumnIndex("homeserver_url")));
                String authserver = query.getString(query.getColumnIndex("hostname"));
                int port = query.getInt(query.getColumnIndex("port"));
                String resource = query.getString(query.getColumnIndex("compid"));
                // Built like the IPP address but with 443 as the port that is left out. Hostname
                // host, port 443 and an empty compid give host, and port 8443 gives host:8443.
                if (port != 443)
                	authserver += ":" + port;
                if (!TextUtils.isEmpty(resource))
                	authserver += "/" + resource;
                values.put("authserver", authserver);
                // No signed-in user is carried over: userid is empty, and the two blob columns get
                // fixed values from ServicesContract.AuthTypes.
                values.put("userid", "");
                values.put("userdata", ServicesContract.AuthTypes.emptyBytesOne);
                values.put("accesstoken", ServicesContract.AuthTypes.emptyBytesTwo);
                if (id != db.insert("lsp_saas_details", null, values)) { 
                    throw new SQLException("Unable to insert into new tables during upgrade");
                }
    
                values = new ContentValues();
                values.put("_id", id);
                values.put("copies", query.getInt(query.getColumnIndex("copies")));
                values.put("nup",  query.getInt(query.getColumnIndex("nup")));
                values.put("duplex",  query.getString(query.getColumnIndex("duplex")));
                values.put("color",  query.getInt(query.getColumnIndex("color")));
                values.put("collation",  query.getInt(query.getColumnIndex("collation")));
                // Every migrated cloud service gets delete_on_server 1, which matches the
                // supports_delete_on_server flag set below.
                values.put("delete_on_server", 1);
                if (id != db.insert("lsp_saas_options", null, values)) { 
                    throw new SQLException("Unable to insert into new tables during upgrade");
                }
                
                values = new ContentValues();
                values.put("_id", id);
                values.put("supports_copies", query.getInt(query.getColumnIndex("supports_copies")));
                values.put("supports_nup",  query.getInt(query.getColumnIndex("supports_nup")));
                values.put("supports_duplex",  query.getInt(query.getColumnIndex("supports_duplex")));
                values.put("supports_color",  query.getInt(query.getColumnIndex("supports_color")));
                values.put("supports_collation",  query.getInt(query.getColumnIndex("supports_collation")));
                // These flags have no column in printers, so every migrated cloud service gets the
                // same fixed values for them.
                values.put("supports_delete_on_server", 1);
                values.put("supports_third_party", 1);
                values.put("supports_cloud_services", 1);
                values.put("supports_print_release", 1);
                values.put("supports_server_release", 0);
                if (id != db.insert("lsp_saas_capabilities", null, values)) { 
                    throw new SQLException("Unable to insert into new tables during upgrade");
                }
            }
        }
        
        query.close();
        
        // Dropped only after both loops finish. A throw during copying leaves printers in place,
        // and onUpgrade's recovery path then drops it itself.
        db.execSQL("DROP TABLE IF EXISTS printers");
        
        return 5;
    }
    
    /**
     * Upgrade from version 5 to version 6 of the database.
     * 
     * @param db Database to be upgrade.
     * @return The number of the next version of the database to upgrade to.
     */
    private int upgradeFrom5To6(SQLiteDatabase db) {
        Log.w("SQLiteOpenHelper", "Upgrading database from version 5 to version 6");
        
        // No try here, so a certchain column that already exists makes this step throw and sends
        // the upgrade into onUpgrade's rebuild.
        db.execSQL("ALTER TABLE lsp_saas_details"+
                   " ADD COLUMN certchain TEXT");
        
        return 6;
    }
    
    /**
     * Upgrade from version 6 to version 7 of the database.
     * 
     * @param db Database to be upgraded.
     * @return The number of the next version of the database to upgrade to.
     */
    private int upgradeFrom6To7(SQLiteDatabase db) {
        // Stored credentials are cleared first, and a failure there is ignored. This also happens
        // again when upgradeFrom9To10 repeats this step.
        try {
            CredentialStore.clear(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        Log.w("SQLiteOpenHelper", "Upgrading database from version 6 to version 7");
        
        try {
            // The ALTER and the UPDATE share one try. When the column already exists, the UPDATE
            // is skipped too, so existing authenticationtype values are kept; otherwise every
            // lsp_saas_details row is set to the OAUTH2 constant.
            db.execSQL("ALTER TABLE lsp_saas_details"+
                       " ADD COLUMN authenticationtype TEXT");
            db.execSQL("UPDATE lsp_saas_details"+
                       " SET authenticationtype = '"+ServicesContract.AuthTypes.OAUTH2+"' ");
        } catch(Exception e) {
            Log.w("SQLiteOpenHelper", " Column authentication type already exists.");
        }
        
        // Both rebuilds run outside any try, so a failure in them reaches onUpgrade. Each creates
        // temp_alter_table and leaves none behind when it completes.
        rebuildIppPrintCapabilities(db);
        rebuildLspSaasCapabilities(db);
        return 7;
    }
    
    /**
     * Upgrade from version 7 to version 8 of the database.
     * 
     * @param db Database to be upgraded.
     * @return The number of the next version of the database to upgrade to.
     */
    private int upgradeFrom7To8(SQLiteDatabase db) {
        Log.w("SQLiteOpenHelper", "Upgrading database from version 7 to version 8");
        
        // The same two rebuilds as in upgradeFrom6To7 run again. The remapping UPDATEs match only
        // cells holding '1' or '0', so capability cells that already hold other text stay as they
        // are, and the quota-family columns are recomputed from lsp_saas_details.
        rebuildIppPrintCapabilities(db);
        rebuildLspSaasCapabilities(db);
        
        try {
            // A paper_source column that already exists is tolerated and only logged.
            db.execSQL("ALTER TABLE ipp_print_options"+
                    " ADD COLUMN paper_source TEXT");
        } catch(Exception e) {
            Log.w("Column exists", "paper_source");
        }
        
        // Every options row gets an empty paper source and every capabilities row is marked as
        // supporting one. Both UPDATEs run whether or not the ALTER succeeded.
        db.execSQL("UPDATE ipp_print_options"+
                " SET paper_source = '' ");
        db.execSQL("UPDATE ipp_print_capabilities"+
                " SET supports_paper_source = 1");


        return 8;
    }
    
    /**
     * Upgrade from version 8 to version 9 of the database.
     * 
     * @param db Database to be upgraded.
     * @return The number of the next version of the database to upgrade to.
     */
    private int upgradeFrom8To9(SQLiteDatabase db) {
        Log.w("SQLiteOpenHelper", "Upgrading database from version 8 to version 9");
        
        // Restores the supports_server_release column that rebuildLspSaasCapabilities leaves out,
        // and sets it to 0 on every row.
        rebuildLspSaasCapabilitiesWithServerRelease(db);
        
        return 9;
    }
    
    /**
     * Used by onCreate, and so also by onUpgrade's recovery path and the default upgrade case, to
     * build every table in its current layout. Each table is dropped if present and then created,
     * with every statement in its own try, so a failing statement is only logged and the rest
     * still run. Rows already in these tables are lost, and the legacy printers table is not
     * touched here.
     */
    private void createTables(SQLiteDatabase db) {
        Log.d("SQLiteOpenHelper", "createDatabaseVersion19");
        String query = "DROP TABLE IF EXISTS service_lookup";
        try {
            db.execSQL(query);
        } catch (Exception e) {
            Log.d("SQLiteOpenHelper", "DROP TABLE service_lookup NOT OK");
        }
            
        query = "CREATE TABLE service_lookup ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "type TEXT"
            + ");";
        try {
            db.execSQL(query);
        } catch (Exception e) {
            Log.d("SQLiteOpenHelper", "CREATE TABLE service_lookup NOT OK");
        }
        
        query = "DROP TABLE IF EXISTS ipp_print_details";
        try {
            db.execSQL(query);
        } catch (Exception e) {
            Log.d("SQLiteOpenHelper", "DROP TABLE ipp_print_details NOT OK");
        }
        
        // This layout already contains is_default, product_name, family and mfp, which older
        // databases receive through upgradeFrom11To12 and upgradeFrom13To14.
        query = "CREATE TABLE ipp_print_details ("
        + "_id INTEGER PRIMARY KEY,"
        + "name TEXT,"
        + "description TEXT,"
        + "type TEXT,"
        + "address TEXT,"
        + "temporary INTEGER,"
        + "is_third_party INTEGER,"
        + "is_default INTEGER,"
        + "product_name TEXT,"
        + "family INTEGER,"
        + "mfp INTEGER"
        + ");";
        try {
            db.execSQL(query);
        } catch (Exception e) {
            Log.d("SQLiteOpenHelper", "query = "+query);
            Log.d("SQLiteOpenHelper", "CREATE TABLE ipp_print_details NOT OK");
        }
        
        query = "DROP TABLE IF EXISTS ipp_print_options";
        try {
            db.execSQL(query);
        } catch (Exception e) {
            Log.d("SQLiteOpenHelper", "DROP TABLE ipp_print_options NOT OK");
        }
        
        // Holds both paper_source, added to older databases by upgradeFrom7To8, and paper_sources
        // with the other list columns that upgradeFrom16To17 adds.
        query = "CREATE TABLE ipp_print_options ("
            + "_id INTEGER PRIMARY KEY,"
            + "copies INTEGER,"
            + "color INTEGER,"
            + "nup INTEGER,"
            + "duplex TEXT,"
            + "collation INTEGER,"
            + "bango_id TEXT,"
            + "paper_source TEXT,"
            + "paper_size TEXT,"
			+ "staple TEXT,"
			+ "hole_punch TEXT,"
			+ "output_bin TEXT,"
			+ "paper_sources TEXT,"
			+ "staple_options TEXT,"
			+ "hole_punch_options TEXT,"
			+ "output_bin_options TEXT"
            + ");";
        try {
            db.execSQL(query);
        } catch (Exception e) {
            Log.d("SQLiteOpenHelper", "CREATE TABLE ipp_print_options NOT OK");
        }
        
        query = "DROP TABLE IF EXISTS ipp_print_capabilities";
        try {
            db.execSQL(query);
        } catch (Exception e) {
            Log.d("SQLiteOpenHelper", "DROP TABLE ipp_print_capabilities NOT OK");
        }
        
        // The copies, color, nup, duplex and collation flags are TEXT, as in the rebuilt table,
        // because rebuildIppPrintCapabilities stores PrintOptionNames values in them instead of 0
        // or 1.
        query = "CREATE TABLE ipp_print_capabilities ("
                + "_id INTEGER PRIMARY KEY,"
                + "supports_copies TEXT,"
                + "supports_color TEXT,"
                + "supports_nup TEXT,"
                + "supports_duplex TEXT,"
                + "supports_collation TEXT,"
                + "supports_bango INTEGER,"
                + "supports_paper_source INTEGER,"
                + "document_format_support TEXT,"
                + "supports_staple INTEGER,"
                + "supports_hole_punch INTEGER,"
                + "supports_output_bin INTEGER"
                + ");";
            try {
                db.execSQL(query);
            } catch (Exception e) {
                Log.d("SQLiteOpenHelper", "CREATE TABLE ipp_print_capabilities NOT OK");
            }
            
            query = "DROP TABLE IF EXISTS ipp_print_paper_sizes";
            try {
                db.execSQL(query);
            } catch (Exception e) {
                Log.d("SQLiteOpenHelper", "DROP TABLE ipp_print_paper_sizes NOT OK");
            }
            
            // The same layout that upgradeFrom10To11 creates for older databases.
            query = "CREATE TABLE ipp_print_paper_sizes ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "paper_sizes TEXT"
                    + ");";
                try {
                    db.execSQL(query);
                } catch (Exception e) {
                    Log.d("SQLiteOpenHelper", "CREATE TABLE ipp_print_paper_sizes NOT OK");
                }
            
        query = "DROP TABLE IF EXISTS lsp_saas_details";
        try {
            db.execSQL(query);
        } catch (Exception e) {
            Log.d("SQLiteOpenHelper", "DROP TABLE lsp_saas_details NOT OK");
        }
        
        // domain_supported and current_version have no DEFAULT here, unlike the columns that
        // upgradeFrom16To17 and upgradeFrom17To18 add, so rows inserted without them read NULL.
        query = "CREATE TABLE lsp_saas_details ("
                + "_id INTEGER PRIMARY KEY,"
                + "name TEXT,"
                + "description TEXT,"
                + "type TEXT,"
                + "temporary INTEGER,"
                + "is_third_party INTEGER,"
                + "is_default INTEGER,"
                + "authserver TEXT,"
                + "homeserver TEXT,"
                + "userid TEXT,"
                + "userdata BLOB,"
                + "accesstoken BLOB,"
                + "certchain TEXT,"
                + "authenticationtype TEXT,"
                + "domain_supported INTEGER,"
                + "domain_list TEXT,"
                + "domain_default TEXT,"
                + "current_version TEXT,"
                + "supported_versions TEXT,"
                + "refresh_token BLOB"
                + ");";
        try {
            db.execSQL(query);
        } catch (Exception e) {
            Log.d("SQLiteOpenHelper", "CREATE TABLE lsp_saas_details NOT OK");
        }
        
        query = "DROP TABLE IF EXISTS lsp_saas_options";
        try {
            db.execSQL(query);
        } catch (Exception e) {
            Log.d("SQLiteOpenHelper", "DROP TABLE lsp_saas_options NOT OK");
        }
        
        query = "CREATE TABLE lsp_saas_options ("
            + "_id INTEGER PRIMARY KEY,"
            + "copies INTEGER,"
            + "color INTEGER,"
            + "nup INTEGER,"
            + "duplex TEXT,"
            + "collation INTEGER,"
            + "delete_on_server INTEGER"
            + ");";
        try {
            db.execSQL(query);
        } catch (Exception e) {
            Log.d("SQLiteOpenHelper", "CREATE TABLE lsp_saas_options NOT OK");
        }
        
        query = "DROP TABLE IF EXISTS lsp_saas_capabilities";
        try {
            db.execSQL(query);
        } catch (Exception e) {
            Log.d("SQLiteOpenHelper", "DROP TABLE lsp_saas_capabilities NOT OK");
        }
        
        // Unlike the version-5 table, the capability flags here are TEXT and the quota, delegates,
        // title and description columns are present, matching the result of the rebuild methods.
        query = "CREATE TABLE lsp_saas_capabilities ("
                + "_id INTEGER PRIMARY KEY,"
                + "supports_copies TEXT,"
                + "supports_color TEXT,"
                + "supports_nup TEXT,"
                + "supports_duplex TEXT,"
                + "supports_collation TEXT,"
                + "supports_delete_on_server INTEGER,"
                + "supports_third_party INTEGER,"
                + "supports_cloud_services INTEGER,"
                + "supports_print_release INTEGER,"
                + "supports_server_release INTEGER,"
                + "supports_quota INTEGER,"
                + "supports_delegates INTEGER,"
                + "supports_title TEXT,"
                + "supports_description TEXT"
                + ");";
            try {
                db.execSQL(query);
            } catch (Exception e) {
                Log.d("SQLiteOpenHelper", "CREATE TABLE lsp_saas_capabilities NOT OK");
            }
        query = "DROP TABLE IF EXISTS google_docs_details";
		try {
			db.execSQL(query);
		} catch (Exception e) {
			Log.d("SQLiteOpenHelper", "DROP TABLE google_docs_details NOT OK");
		}

		// The google_docs tables use the same details, options and capabilities split, keyed by
		// _id, as the other service families.
		query = "CREATE TABLE google_docs_details ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "name TEXT,"
				+ "description TEXT,"
				+ "type TEXT,"
				+ "temporary INTEGER,"
				+ "is_third_party INTEGER,"
				+ "is_default INTEGER,"
				+ "userid TEXT,"
				+ "accesstoken BLOB,"
				+ "refreshtoken BLOB" + ");";
		try {
			db.execSQL(query);
		} catch (Exception e) {
			Log.d("SQLiteOpenHelper", "CREATE TABLE google_docs_details NOT OK");
		}

		query = "DROP TABLE IF EXISTS google_docs_options";
		try {
			db.execSQL(query);
		} catch (Exception e) {
			Log.d("SQLiteOpenHelper", "DROP TABLE google_docs_options NOT OK");
		}

		query = "CREATE TABLE google_docs_options ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "convert_to_google_docs INTEGER" + ");";
		try {
			db.execSQL(query);
		} catch (Exception e) {
			Log.d("SQLiteOpenHelper", "CREATE TABLE google_docs_options NOT OK");
		}

		query = "DROP TABLE IF EXISTS google_docs_capabilities";
		try {
			db.execSQL(query);
		} catch (Exception e) {
			Log.d("SQLiteOpenHelper", "DROP TABLE google_docs_capabilities NOT OK");
		}

		query = "CREATE TABLE google_docs_capabilities ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "supports_convert_to_google_docs INTEGER"
				+ ");";
		try {
			db.execSQL(query);
		} catch (Exception e) {
			Log.d("SQLiteOpenHelper", "CREATE TABLE google_docs_capabilities NOT OK");
		}
    }
    
    /**
     * Creates the ten tables of the version-5 layout that upgradeFrom4To5 fills from printers.
     * Plain CREATE TABLE is used, so a table that already exists throws and aborts the migration.
     * The capability flags are still INTEGER here; the later rebuilds turn five of them into TEXT.
     */
    private void createVersion5Tables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE service_lookup ("
                   + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                   + "type TEXT"
                   + ");");

        // temporary is quoted with backticks, which SQLite accepts as identifier quotes, because
        // TEMPORARY is an SQL keyword.
        db.execSQL("CREATE TABLE ipp_print_details ("
                   + "_id INTEGER PRIMARY KEY,"
                   + "name TEXT,"
                   + "description TEXT,"
                   + "type TEXT,"
                   + "address TEXT,"
                   + "`temporary` INTEGER,"
                   + "is_third_party INTEGER"
                   + ");");
        
        db.execSQL("CREATE TABLE ipp_print_options ("
                   + "_id INTEGER PRIMARY KEY,"
                   + "copies INTEGER,"
                   + "color INTEGER,"
                   + "nup INTEGER,"
                   + "duplex TEXT,"
                   + "collation INTEGER,"
                   + "bango_id TEXT"
                   + ");");
        
        db.execSQL("CREATE TABLE ipp_print_capabilities ("
                   + "_id INTEGER PRIMARY KEY,"
                   + "supports_copies INTEGER,"
                   + "supports_color INTEGER,"
                   + "supports_nup INTEGER,"
                   + "supports_duplex INTEGER,"
                   + "supports_collation INTEGER,"
                   + "supports_bango INTEGER"
                   + ");");
        
        db.execSQL("CREATE TABLE lsp_saas_details ("
                   + "_id INTEGER PRIMARY KEY,"
                   + "name TEXT,"
                   + "description TEXT,"
                   + "type TEXT,"
                   + "`temporary` INTEGER,"
                   + "is_third_party INTEGER,"
                   + "authserver TEXT,"
                   + "homeserver TEXT,"
                   + "userid TEXT,"
                   + "userdata BLOB,"
                   + "accesstoken BLOB"
                   + ");");
        
        db.execSQL("CREATE TABLE lsp_saas_options ("
                   + "_id INTEGER PRIMARY KEY,"
                   + "copies INTEGER,"
                   + "color INTEGER,"
                   + "nup INTEGER,"
                   + "duplex TEXT,"
                   + "collation INTEGER,"
                   + "delete_on_server INTEGER"
                   + ");");
        
        db.execSQL("CREATE TABLE lsp_saas_capabilities ("
                     + "_id INTEGER PRIMARY KEY,"
                     + "supports_copies INTEGER,"
                     + "supports_color INTEGER,"
                     + "supports_nup INTEGER,"
                     + "supports_duplex INTEGER,"
                     + "supports_collation INTEGER,"
                     + "supports_delete_on_server INTEGER,"
                     + "supports_third_party INTEGER,"
                     + "supports_cloud_services INTEGER,"
                     + "supports_print_release INTEGER,"
                     + "supports_server_release INTEGER"
                     + ");");
        
        // The google_docs tables start empty, because upgradeFrom4To5 copies nothing into them.
        db.execSQL("CREATE TABLE google_docs_details ("
                + "_id INTEGER PRIMARY KEY,"
                + "name TEXT,"
                + "description TEXT,"
                + "type TEXT,"
                + "`temporary` INTEGER,"
                + "is_third_party INTEGER,"
                + "userid TEXT,"
                + "accesstoken BLOB,"
                + "refreshtoken BLOB"
                + ");");
        
        db.execSQL("CREATE TABLE google_docs_options ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "convert_to_google_docs INTEGER"
                        + ");");

        db.execSQL("CREATE TABLE google_docs_capabilities ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "supports_convert_to_google_docs INTEGER"
                        + ");");
    }

    /**
     * Upgrades from v9 to v10
     * 
     * Drops any leftover temporary table and, when the upgrade started at
     * version 9, runs the 6 to 9 upgrade steps again.
     * 
     * @param db Database to be upgraded.
     * @return The number of the next version of the database to upgrade to.
     */
    private int upgradeFrom9To10(SQLiteDatabase db)  {
        Log.w("SQLiteOpenHelper", "Upgrading database from version 9 to version 10");
        
        // Removes any temp_alter_table left by an interrupted rebuild. Each rebuild creates that
        // table with plain CREATE TABLE, which throws if it already exists.
        db.execSQL("DROP TABLE IF EXISTS temp_alter_table");
        
        // Only a database that began this upgrade at version 9 repeats steps 6 to 9; one that
        // began lower has just run them in the chain. For oldVersion 9 the order is drop, 6To7,
        // 7To8, 8To9, return 10, while for oldVersion 7 this block is skipped. The repeat also
        // clears stored credentials again, and the version numbers it returns are ignored.
        if (previousVersion == 9) {
            upgradeFrom6To7(db);
            upgradeFrom7To8(db);
            upgradeFrom8To9(db);
        }
        return 10;
    }
    
    /**
     * Upgrades from v10 to v11
     * Adds a column for the paper sizes preference and a table for the paper sizes list
     * 
     * @param db Database to be upgraded.
     * @return The number of the next version of the database to upgrade to.
     */
    private int upgradeFrom10To11(SQLiteDatabase db) {
        // An existing paper_size column is tolerated. The UPDATE after it then gives every options
        // row an empty paper size.
        try {
            db.execSQL("ALTER TABLE ipp_print_options"+
                    " ADD COLUMN paper_size TEXT");
        } catch(Exception e) {
            Log.w("Column exists", "paper_size");
        }
        
        db.execSQL("UPDATE ipp_print_options"+
                " SET paper_size = '' ");
        
        // Unlike the ALTER above, this CREATE has no try, so an existing ipp_print_paper_sizes
        // table makes the step throw and sends the upgrade into onUpgrade's rebuild.
        db.execSQL("CREATE TABLE ipp_print_paper_sizes ("
                + "_id INTEGER PRIMARY KEY,"
                + "paper_sizes TEXT"
                + ");");
        
        return 11;
    }
    
    /**
     * Rebuild the ipp print capabilites table to fix lack of paper source.
     */
    private void rebuildIppPrintCapabilities(SQLiteDatabase db) {
        // SQLite cannot change a column's type in place, so the table is rebuilt: create
        // temp_alter_table in the new layout, copy the shared columns, drop the old table, then
        // rename the new one. The copy must come before the DROP, and the rename needs the old
        // name to be free.
        db.execSQL("CREATE TABLE temp_alter_table ("
                + "_id INTEGER PRIMARY KEY,"
                + "supports_copies TEXT,"
                + "supports_color TEXT,"
                + "supports_nup TEXT,"
                + "supports_duplex TEXT,"
                + "supports_collation TEXT,"
                + "supports_bango INTEGER,"
                + "supports_paper_source INTEGER"
                + ");");
        
        // supports_paper_source is not in the copy list, so every copied row starts with NULL
        // there. Old columns that are not listed do not survive the rebuild.
        db.execSQL("INSERT INTO temp_alter_table"+
                   " (" + "_id," 
                        + "supports_copies,"
                        + "supports_color,"
                        + "supports_nup,"
                        + "supports_duplex,"
                        + "supports_collation,"
                        + "supports_bango" + ")"
                   + " SELECT " + "_id," 
                        + "supports_copies,"
                        + "supports_color,"
                        + "supports_nup,"
                        + "supports_duplex,"
                        + "supports_collation,"
                        + "supports_bango"
                   + " FROM ipp_print_capabilities"
                   );
        
        db.execSQL("DROP TABLE ipp_print_capabilities");
        
        db.execSQL("ALTER TABLE temp_alter_table"+
                " RENAME TO ipp_print_capabilities");
        
        // Each of the five flags is mapped in two UPDATEs: '1' becomes PrintOptionNames.typeName
        // and '0' becomes PrintOptionNames.sidesName. Integer 1 and 0 copied into these
        // TEXT-affinity columns are stored as the text '1' and '0', which is why the comparisons
        // use quoted strings. Cells holding other text are left unchanged.
        String check = PrintOptionNames.typeName;
        db.execSQL("UPDATE ipp_print_capabilities"+
                " SET supports_color = '"+check+"' WHERE supports_color = '1';");
        check = PrintOptionNames.sidesName;
        db.execSQL("UPDATE ipp_print_capabilities"+
                " SET supports_color = '"+check+"' WHERE supports_color = '0';");

        check = PrintOptionNames.typeName;
        db.execSQL("UPDATE ipp_print_capabilities"+
                " SET supports_collation = '"+check+"' WHERE supports_collation = '1';");
        check = PrintOptionNames.sidesName;
        db.execSQL("UPDATE ipp_print_capabilities"+
                " SET supports_collation = '"+check+"' WHERE supports_collation = '0';");

        check = PrintOptionNames.typeName;
        db.execSQL("UPDATE ipp_print_capabilities"+
                " SET supports_copies = '"+check+"' WHERE supports_copies = '1';");
        check = PrintOptionNames.sidesName;
        db.execSQL("UPDATE ipp_print_capabilities"+
                " SET supports_copies = '"+check+"' WHERE supports_copies = '0';");

        check = PrintOptionNames.typeName;
        db.execSQL("UPDATE ipp_print_capabilities"+
                " SET supports_duplex = '"+check+"' WHERE supports_duplex = '1';");
        check = PrintOptionNames.sidesName;
        db.execSQL("UPDATE ipp_print_capabilities"+
                " SET supports_duplex = '"+check+"' WHERE supports_duplex = '0';");

        check = PrintOptionNames.typeName;
        db.execSQL("UPDATE ipp_print_capabilities"+
                " SET supports_nup = '"+check+"' WHERE supports_nup = '1';");
        check = PrintOptionNames.sidesName;
        db.execSQL("UPDATE ipp_print_capabilities"+
                " SET supports_nup = '"+check+"' WHERE supports_nup = '0';");
        
        // Fills the NULLs left by the copy, so every rebuilt row reports paper source support as
        // 1.
        db.execSQL("UPDATE ipp_print_capabilities"+
                " SET supports_paper_source = 1 WHERE supports_paper_source IS NULL;");
    }
    
    /**
     * Rebuild the lsp saas capabilites table to add the quota, delegates, title and description columns.
     */
    private void rebuildLspSaasCapabilities(SQLiteDatabase db) {
        // Uses the same create, copy, drop and rename sequence as the IPP rebuild. This layout has
        // no supports_server_release, so that version-5 column and its values are lost here until
        // rebuildLspSaasCapabilitiesWithServerRelease adds the column back.
        db.execSQL("CREATE TABLE temp_alter_table ("
                     + "_id INTEGER PRIMARY KEY,"
                     + "supports_copies TEXT,"
                     + "supports_color TEXT,"
                     + "supports_nup TEXT,"
                     + "supports_duplex TEXT,"
                     + "supports_collation TEXT,"
                     + "supports_delete_on_server INTEGER,"
                     + "supports_third_party INTEGER,"
                     + "supports_cloud_services INTEGER,"
                     + "supports_print_release INTEGER,"
                     + "supports_quota INTEGER,"
                     + "supports_delegates INTEGER,"
                     + "supports_title TEXT,"
                     + "supports_description TEXT"
                     + ");");
        
        db.execSQL("INSERT INTO temp_alter_table"+
                    " (" + "_id,"
                         + "supports_copies,"
                         + "supports_color,"
                         + "supports_nup,"
                         + "supports_duplex,"
                         + "supports_collation,"
                         + "supports_delete_on_server,"
                         + "supports_third_party,"
                         + "supports_cloud_services,"
                         + "supports_print_release" +")"
                    + " SELECT " + "_id,"
                         + "supports_copies,"
                         + "supports_color,"
                         + "supports_nup,"
                         + "supports_duplex,"
                         + "supports_collation,"
                         + "supports_delete_on_server,"
                         + "supports_third_party,"
                         + "supports_cloud_services,"
                         + "supports_print_release"
                    + " FROM lsp_saas_capabilities"
                         );
        
        db.execSQL("DROP TABLE lsp_saas_capabilities");
        
        db.execSQL("ALTER TABLE temp_alter_table"+
                   " RENAME TO lsp_saas_capabilities");
        
        // For each of the five copied flags, '1' maps to StateStrings.secondValue and '0' to
        // StateStrings.fourthValue. This relies on the same integer-to-text conversion as the IPP
        // rebuild.
        String check = ServicesContract.AuthTypes.StateStrings.secondValue;
        db.execSQL("UPDATE lsp_saas_capabilities"+
                " SET supports_color = '"+check+"' WHERE supports_color = '1';");
        check = ServicesContract.AuthTypes.StateStrings.fourthValue;
        db.execSQL("UPDATE lsp_saas_capabilities"+
                " SET supports_color = '"+check+"' WHERE supports_color = '0';");

        check = ServicesContract.AuthTypes.StateStrings.secondValue;
        db.execSQL("UPDATE lsp_saas_capabilities"+
                " SET supports_collation = '"+check+"' WHERE supports_collation = '1';");
        check = ServicesContract.AuthTypes.StateStrings.fourthValue;
        db.execSQL("UPDATE lsp_saas_capabilities"+
                " SET supports_collation = '"+check+"' WHERE supports_collation = '0';");

        check = ServicesContract.AuthTypes.StateStrings.secondValue;
        db.execSQL("UPDATE lsp_saas_capabilities"+
                " SET supports_copies = '"+check+"' WHERE supports_copies = '1';");
        check = ServicesContract.AuthTypes.StateStrings.fourthValue;
        db.execSQL("UPDATE lsp_saas_capabilities"+
                " SET supports_copies = '"+check+"' WHERE supports_copies = '0';");

        check = ServicesContract.AuthTypes.StateStrings.secondValue;
        db.execSQL("UPDATE lsp_saas_capabilities"+
                " SET supports_duplex = '"+check+"' WHERE supports_duplex = '1';");
        check = ServicesContract.AuthTypes.StateStrings.fourthValue;
        db.execSQL("UPDATE lsp_saas_capabilities"+
                " SET supports_duplex = '"+check+"' WHERE supports_duplex = '0';");

        check = ServicesContract.AuthTypes.StateStrings.secondValue;
        db.execSQL("UPDATE lsp_saas_capabilities"+
                " SET supports_nup = '"+check+"' WHERE supports_nup = '1';");
        check = ServicesContract.AuthTypes.StateStrings.fourthValue;
        db.execSQL("UPDATE lsp_saas_capabilities"+
                " SET supports_nup = '"+check+"' WHERE supports_nup = '0';");
        
        // The four new columns are set in three passes that must stay in this order: fourthValue
        // on every row, then secondValue where the lsp_saas_details type is LSPSAAS, then
        // fourthValue where it is LSPPREMISE. An _id whose details row is LSPSAAS ends with
        // secondValue, and an _id with no details row keeps fourthValue from the first pass.
        check = ServicesContract.AuthTypes.StateStrings.fourthValue;
        db.execSQL("UPDATE lsp_saas_capabilities"+
                " SET supports_quota = '"+check+"', "+
                        "supports_delegates = '"+check+"', "+
                        "supports_title = '"+check+"', "+
                        "supports_description = '"+check+"'");
        
       check = ServicesContract.AuthTypes.StateStrings.secondValue;
       db.execSQL("UPDATE lsp_saas_capabilities"+
               " SET supports_quota = '"+check+"', "+
                       "supports_delegates = '"+check+"', "+
                       "supports_title = '"+check+"', "+
                       "supports_description = '"+check+"'"+
               " WHERE _id IN (SELECT _id" +
                                                       " FROM lsp_saas_details"+
                                                       " WHERE type = 'LSPSAAS'"+
               ");");
       
       check = ServicesContract.AuthTypes.StateStrings.fourthValue;
       db.execSQL("UPDATE lsp_saas_capabilities"+
               " SET supports_quota = '"+check+"', "+
                       "supports_delegates = '"+check+"', "+
                       "supports_title = '"+check+"', "+
                       "supports_description = '"+check+"'"+
               " WHERE _id IN (SELECT _id" +
                                                       " FROM lsp_saas_details"+
                                                       " WHERE type = 'LSPPREMISE'"+
               ");");
    }
    
    /**
     * Upgrade from version 11 to version 12 of the database.
     * 
     * @param db Database to be upgraded.
     * @return The number of the next version of the database to upgrade to.
     */
    private int upgradeFrom11To12(SQLiteDatabase db) {
        // Adds product_name to ipp_print_details. An existing column is only logged, so the step
        // returns 12 either way.
        try {
            db.execSQL("ALTER TABLE ipp_print_details"+
                    " ADD COLUMN product_name TEXT");
        } catch(Exception e) {
            Log.w("Column exists", "product_name");
        }
        
        return 12;
    }
    
    /**
     * Rebuild the lsp saas capabilites table to add the server release column.
     */
    private void rebuildLspSaasCapabilitiesWithServerRelease(SQLiteDatabase db) {
        // The same rebuild as rebuildLspSaasCapabilities, but with supports_server_release in the
        // layout. Unlike that method, it does not remap '1' and '0' in the five copied flags, so
        // they keep whatever values are already stored.
        db.execSQL("CREATE TABLE temp_alter_table ("
                     + "_id INTEGER PRIMARY KEY,"
                     + "supports_copies TEXT,"
                     + "supports_color TEXT,"
                     + "supports_nup TEXT,"
                     + "supports_duplex TEXT,"
                     + "supports_collation TEXT,"
                     + "supports_delete_on_server INTEGER,"
                     + "supports_third_party INTEGER,"
                     + "supports_cloud_services INTEGER,"
                     + "supports_print_release INTEGER,"
                     + "supports_server_release INTEGER,"
                     + "supports_quota INTEGER,"
                     + "supports_delegates INTEGER,"
                     + "supports_title TEXT,"
                     + "supports_description TEXT"
                     + ");");
        
        db.execSQL("INSERT INTO temp_alter_table"+
                    " (" + "_id,"
                         + "supports_copies,"
                         + "supports_color,"
                         + "supports_nup,"
                         + "supports_duplex,"
                         + "supports_collation,"
                         + "supports_delete_on_server,"
                         + "supports_third_party,"
                         + "supports_cloud_services,"
                         + "supports_print_release" +")"
                    + " SELECT " + "_id,"
                         + "supports_copies,"
                         + "supports_color,"
                         + "supports_nup,"
                         + "supports_duplex,"
                         + "supports_collation,"
                         + "supports_delete_on_server,"
                         + "supports_third_party,"
                         + "supports_cloud_services,"
                         + "supports_print_release"
                    + " FROM lsp_saas_capabilities"
                         );
        
        db.execSQL("DROP TABLE lsp_saas_capabilities");
        
        db.execSQL("ALTER TABLE temp_alter_table"+
                   " RENAME TO lsp_saas_capabilities");
    
        // supports_server_release is not copied, so every row is set to 0 here instead of being
        // left NULL.
        db.execSQL("UPDATE lsp_saas_capabilities"+
                " SET supports_server_release = 0");

        // Repeats the three ordered passes of rebuildLspSaasCapabilities, recomputing quota,
        // delegates, title and description from the service type, because these columns are not
        // copied either.
        String check = ServicesContract.AuthTypes.StateStrings.fourthValue;
        db.execSQL("UPDATE lsp_saas_capabilities"+
                " SET supports_quota = '"+check+"', "+
                        "supports_delegates = '"+check+"', "+
                        "supports_title = '"+check+"', "+
                        "supports_description = '"+check+"'");
       
	    check = ServicesContract.AuthTypes.StateStrings.secondValue;
	    db.execSQL("UPDATE lsp_saas_capabilities"+
	           " SET supports_quota = '"+check+"', "+
	                   "supports_delegates = '"+check+"', "+
	                   "supports_title = '"+check+"', "+
	                   "supports_description = '"+check+"'"+
	            " WHERE _id IN (SELECT _id" +
	                                                   " FROM lsp_saas_details"+
	                                                   " WHERE type = 'LSPSAAS'"+
	            ");");
       
	    check = ServicesContract.AuthTypes.StateStrings.fourthValue;
	    db.execSQL("UPDATE lsp_saas_capabilities"+
	            " SET supports_quota = '"+check+"', "+
	                    "supports_delegates = '"+check+"', "+
	                    "supports_title = '"+check+"', "+
	                    "supports_description = '"+check+"'"+
	            " WHERE _id IN (SELECT _id" +
	                                                   " FROM lsp_saas_details"+
	                                                   " WHERE type = 'LSPPREMISE'"+
	           ");");
    }
    
    /**
     * Upgrade from version 12 to version 13 of the database.
     * 
     * @param db Database to be upgraded.
     * @return The number of the next version of the database to upgrade to.
     */
    private int upgradeFrom12To13(SQLiteDatabase db) {
        try {
          // Adds document_format_support without a default, so existing rows read NULL. An
          // existing column is only logged.
          db.execSQL("ALTER TABLE ipp_print_capabilities"+
                  " ADD COLUMN document_format_support TEXT");
        } catch (Exception e) {
          Log.w("Column exists", "document_format_support");
        }
        
        return 13;
    }
    
    /**
     * Upgrade from version 13 to version 14 of the database.
     * 
     * @param db Database to be upgraded.
     * @return The number of the next version of the database to upgrade to.
     */
    private int upgradeFrom13To14(SQLiteDatabase db) {
        
        // The three ALTERs and the UPDATE share one try: if is_default already exists, family and
        // mfp are not added and no values are written. On success every existing row gets
        // is_default 0, family -1 and mfp 0.
        try {
            db.execSQL("ALTER TABLE ipp_print_details"+
                 " ADD COLUMN is_default INTEGER");
            db.execSQL("ALTER TABLE ipp_print_details"+
                    " ADD COLUMN family INTEGER");
            db.execSQL("ALTER TABLE ipp_print_details"+
                    " ADD COLUMN mfp INTEGER");
            db.execSQL("UPDATE ipp_print_details"+
                    " SET is_default = 0,"+
                            "family = -1,"+
                            "mfp = 0");
       } catch (Exception e) {
           Log.w("Column exists", "is_default or family or mfp");
       }
        
        try {
            // Each details table has its own try, so lsp_saas_details and google_docs_details are
            // still handled when an earlier table already had its columns.
            db.execSQL("ALTER TABLE lsp_saas_details"+
                    " ADD COLUMN is_default INTEGER");
            db.execSQL("UPDATE lsp_saas_details"+
                    " SET is_default = 0");
         } catch (Exception e) {
             Log.w("Column exists", "is_default");
         }
        
        try {
            db.execSQL("ALTER TABLE google_docs_details"+
                    " ADD COLUMN is_default INTEGER");
            db.execSQL("UPDATE google_docs_details"+
                    " SET is_default = 0");
         } catch (Exception e) {
             Log.w("Column exists", "is_default");
         }

          return 14;
      }    

    /**
     * Upgrade from version 14 to version 15 of the database.
     * Updating the credentials vault.
     * 
     * @param db Database to be upgraded.
     * @return The number of the next version of the database to upgrade to.
     */
    private int upgradeFrom14To15(SQLiteDatabase db) {
        Log.d("SQLiteOpenHelper", "Upgrading database from version 14 to version 15");
        // When no Context was supplied, the vault update is skipped without error.
        if ( context != null ){
            CredentialStore.updateVault(context);
            Log.d("SQLiteOpenHelper", "Upgrading 14-15... credentials vault updated");
        }
        return 15;
    }

    /**
     * Upgrade from version 15 to version 16 of the database.
     * Purging the credentials vault.
     * 
     * @param db Database to be upgraded.
     * @return The number of the next version of the database to upgrade to.
     */
    private int upgradeFrom15To16(SQLiteDatabase db) {
        Log.d("SQLiteOpenHelper", "Upgrading database from version 15 to version 16");
        try {
            Log.d("SQLiteOpenHelper", "Upgrading 15-16... Purging credentials vault");
            // A failure to purge is printed and logged, and the upgrade still moves on to version
            // 16.
            CredentialStore.clear(context);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("SQLiteOpenHelper", "Upgrading 15-16... purging failed");
        }
        return 16;
    }

    /**
     * Called by the platform helper for a new database, and directly by onUpgrade's recovery path
     * and the default upgrade case. createTables logs its failures instead of throwing them.
     */
    @Override
	public void onCreate(SQLiteDatabase db) {
	    Log.d("SQLiteOpenHelper", "onCreate");   
		createTables(db);
    }
    
    /**
     * previousVersion is stored before the chain starts so that upgradeFrom9To10 can tell where
     * this upgrade began. Every exception is caught, so onUpgrade returns normally and the
     * platform helper still records DB_VERSION, even after the recovery path has run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("SQLiteOpenHelper", "onUpgrade");
        previousVersion = oldVersion;
        try {
            upgradeDatabase(db, oldVersion, newVersion);
        } catch (Exception e) {
            e.printStackTrace();
            // Each recovery step has its own try, so one failure does not stop the others.
            // printers is dropped here because createTables never touches it, onCreate drops and
            // recreates every current table and loses the stored services, and stored credentials
            // are cleared.
            try { db.execSQL("DROP TABLE IF EXISTS printers"); } catch (Exception e1) {e1.printStackTrace();}
            try { onCreate(db); } catch (Exception e2) {e2.printStackTrace();}
            try { CredentialStore.clear(context); } catch (Exception e3) {e3.printStackTrace();}
        }
    }
    
    /**
     * Runs the upgrade step for oldVersion, then continues recursively
     * with the version that step returns.
     */
    private void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion)
        throws SQLException {
        Log.d("SQLiteOpenHelper", "upgradeDatabase oldVersion " + oldVersion + " newVersion " + newVersion);
        // Each case runs its step first, because the step call is evaluated as an argument, then
        // recurses with the version that step returns. Starting at 16: upgradeFrom16To17 returns
        // 17, case 17 leads to 18, case 18 leads to 19, and case 19 ends the recursion. newVersion
        // is only passed along and logged; the switch alone decides where the chain stops.
        switch (oldVersion) {

            case 1:
                // Starting at version 1 runs all eighteen steps in sequence, each working on the
                // schema the step before it left.
                upgradeDatabase(db,upgradeFrom1To2(db),newVersion);
                break;
                
            case 2:
                upgradeDatabase(db,upgradeFrom2To3(db),newVersion);
                break;
                
            case 3:
                upgradeDatabase(db,upgradeFrom3To4(db),newVersion);
                break;
                
            case 4:
                upgradeDatabase(db,upgradeFrom4To5(db),newVersion);
                break;
                
            case 5:
                upgradeDatabase(db,upgradeFrom5To6(db),newVersion);
                break;
                
            case 6:
                upgradeDatabase(db,upgradeFrom6To7(db),newVersion);
                break;
                
            case 7:
                upgradeDatabase(db,upgradeFrom7To8(db),newVersion);
                break;
            
            case 8:
                upgradeDatabase(db,upgradeFrom8To9(db),newVersion);
                break;
                
            // This step may itself repeat steps 6 to 9 when the upgrade began at version 9.
            case 9:
                upgradeDatabase(db,upgradeFrom9To10(db),newVersion);
                break;
                
            case 10:
                upgradeDatabase(db,upgradeFrom10To11(db),newVersion);
                break;
                
            case 11:
                upgradeDatabase(db,upgradeFrom11To12(db),newVersion);
                break;
                
            case 12:
                upgradeDatabase(db,upgradeFrom12To13(db),newVersion);
                break;
            
            case 13:
                upgradeDatabase(db,upgradeFrom13To14(db),newVersion);
                break;
                
            case 14:
                upgradeDatabase(db,upgradeFrom14To15(db),newVersion);
                break;
                
            case 15:
                upgradeDatabase(db,upgradeFrom15To16(db),newVersion);
                break;
                
            case 16: {
                    Log.d("SQLiteOpenHelper", "version 16");
                    upgradeDatabase(db,upgradeFrom16To17(db),newVersion);
                    break;
                }
                
            case 17: {
                Log.d("SQLiteOpenHelper", "version 17");
                upgradeDatabase(db,upgradeFrom17To18(db),newVersion);
                break;
            }
                
            case 18: {
                Log.d("SQLiteOpenHelper", "version 18");
                upgradeDatabase(db,upgradeFrom18To19(db),newVersion);
                break;
            }
                
            // Ends every chain; a database already at 19 is left unchanged.
            case 19: {
                Log.d("SQLiteOpenHelper", "version 19");
                return;
            }
                
            // Reached for any oldVersion outside 1 to 19, and the data is discarded instead of
            // migrated. The drops below omit ipp_print_paper_sizes and the google_docs tables, but
            // onCreate's createTables drops and recreates those too. No further recursion follows,
            // and stored credentials are not cleared on this path.
            default: {
                Log.w("SQLiteOpenHelper","Upgrading database from unsupported older version "+ oldVersion + " to " + newVersion);
                db.execSQL("DROP TABLE IF EXISTS printers");
                db.execSQL("DROP TABLE IF EXISTS service_lookup");
                db.execSQL("DROP TABLE IF EXISTS ipp_print_details");
                db.execSQL("DROP TABLE IF EXISTS ipp_print_options");
                db.execSQL("DROP TABLE IF EXISTS ipp_print_capabilities");
                db.execSQL("DROP TABLE IF EXISTS lsp_saas_details");
                db.execSQL("DROP TABLE IF EXISTS lsp_saas_options");
                db.execSQL("DROP TABLE IF EXISTS lsp_saas_capabilities");
                onCreate(db);
                break;
            }
        }
    }
}
