/*
 * Stores print and document service records in SQLite tables and exposes them to other components
 * as a content provider. Each service gets a row in service_lookup. That row's generated _id and
 * its type string key everything else. An insert then writes one row into each companion table for
 * that type, all using the same _id: details, options and capabilities, plus paper sizes for
 * IPPDIRECT. If any of those writes fails, the insert removes what it wrote. URIs map to integer
 * codes 1 to 15 through the matcher built in onCreate, and insert, query, update, delete and
 * getType each switch on those codes. Every write sends a change notification on the request URI,
 * and query cursors register to receive notifications on theirs.
 */
package com.dranotia.mobile.print.mobileprintcore.model.provider.services;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

import util.Logger;

public class ServicesProvider extends ContentProvider {

    /**
     * Column maps like this one are handed to SQLiteQueryBuilder, which throws
     * IllegalArgumentException when a requested column is not a key in the map, so each map also
     * lists which columns may be read through its URI codes. Codes 1 and 2 also use this map to
     * build the column list for the SELECT over both ipp_print_details and lsp_saas_details, so
     * every key here has to name a column that exists in both tables.
     */
    private static final HashMap<String, String> serviceLookupProjection;
    static {
        serviceLookupProjection = new HashMap<String, String>();
        serviceLookupProjection.put("_id", "_id");
        serviceLookupProjection.put("name", "name");
        serviceLookupProjection.put("description", "description");
        serviceLookupProjection.put("type", "type");
        serviceLookupProjection.put("temporary", "temporary");
        serviceLookupProjection.put("is_third_party", "is_third_party");
        serviceLookupProjection.put("is_default", "is_default");
    }

    /**
     * Columns readable through services/IPPPrint and services/IPPPrint/# (codes 3 and 4). The _id
     * in ipp_print_details equals the service_lookup _id it was created with.
     */
    private static final HashMap<String, String> ippPrintDetailsProjection;
    static {
        ippPrintDetailsProjection = new HashMap<String, String>();
        ippPrintDetailsProjection.put("_id", "_id");
        ippPrintDetailsProjection.put("name", "name");
        ippPrintDetailsProjection.put("description", "description");
        ippPrintDetailsProjection.put("type", "type");
        ippPrintDetailsProjection.put("temporary", "temporary");
        ippPrintDetailsProjection.put("is_third_party", "is_third_party");
        ippPrintDetailsProjection.put("is_default", "is_default");
        ippPrintDetailsProjection.put("address", "address");
        ippPrintDetailsProjection.put("product_name", "product_name");
        ippPrintDetailsProjection.put("family", "family");
        ippPrintDetailsProjection.put("mfp", "mfp");
    }

    /**
     * Columns readable through code 5. The keys match those filled in by buildIppPrintOptions, so
     * a row created by insert can be read back in full.
     */
    private static final HashMap<String, String> ippPrintOptionsProjection;
    static {
        ippPrintOptionsProjection = new HashMap<String, String>();
        ippPrintOptionsProjection.put("_id", "_id");
        ippPrintOptionsProjection.put("copies", "copies");
        ippPrintOptionsProjection.put("color", "color");
        ippPrintOptionsProjection.put("nup", "nup");
        ippPrintOptionsProjection.put("duplex", "duplex");
        ippPrintOptionsProjection.put("collation", "collation");
        ippPrintOptionsProjection.put("bango_id", "bango_id");
        ippPrintOptionsProjection.put("paper_source", "paper_source");
        ippPrintOptionsProjection.put("paper_size", "paper_size");
        ippPrintOptionsProjection.put("staple", "staple");
        ippPrintOptionsProjection.put("hole_punch", "hole_punch");
        ippPrintOptionsProjection.put("output_bin", "output_bin");
        ippPrintOptionsProjection.put("paper_sources", "paper_sources");
        ippPrintOptionsProjection.put("staple_options", "staple_options");
        ippPrintOptionsProjection.put("hole_punch_options", "hole_punch_options");
        ippPrintOptionsProjection.put("output_bin_options", "output_bin_options");
    }

    /**
     * Columns readable through code 6, one row per IPP service, matching the keys written by
     * buildIppPrintCapabilities.
     */
    private static final HashMap<String, String> ippPrintCapabilitiesProjection;
    static {
        ippPrintCapabilitiesProjection = new HashMap<String, String>();
        ippPrintCapabilitiesProjection.put("_id", "_id");
        ippPrintCapabilitiesProjection.put("supports_copies", "supports_copies");
        ippPrintCapabilitiesProjection.put("supports_color", "supports_color");
        ippPrintCapabilitiesProjection.put("supports_nup", "supports_nup");
        ippPrintCapabilitiesProjection.put("supports_duplex", "supports_duplex");
        ippPrintCapabilitiesProjection.put("supports_collation", "supports_collation");
        ippPrintCapabilitiesProjection.put("supports_bango", "supports_bango");
        ippPrintCapabilitiesProjection.put("supports_paper_source", "supports_paper_source");
        ippPrintCapabilitiesProjection.put("document_format_support", "document_format_support");
        ippPrintCapabilitiesProjection.put("supports_staple", "supports_staple");
        ippPrintCapabilitiesProjection.put("supports_hole_punch", "supports_hole_punch");
        ippPrintCapabilitiesProjection.put("supports_output_bin", "supports_output_bin");
    }

    /**
     * Columns readable through code 7. paper_sizes holds one comma-joined string per service, such
     * as the insert default "LETTER,A4", rather than one row per size.
     */
    private static final HashMap<String, String> ippPrintPaperSizesProjection;
    static {
        ippPrintPaperSizesProjection = new HashMap<String, String>();
        ippPrintPaperSizesProjection.put("_id", "_id");
        ippPrintPaperSizesProjection.put("paper_sizes", "paper_sizes");
    }

    /**
     * Columns readable through codes 8 and 9. These include the authentication columns. certchain
     * holds a file path, and deleteLspSaasRows removes that file from disk when the service is
     * deleted.
     */
    private static final HashMap<String, String> lspSaasDetailsProjection;
    static {
        lspSaasDetailsProjection = new HashMap<String, String>();
        lspSaasDetailsProjection.put("_id", "_id");
        lspSaasDetailsProjection.put("name", "name");
        lspSaasDetailsProjection.put("description", "description");
        lspSaasDetailsProjection.put("temporary", "temporary");
        lspSaasDetailsProjection.put("is_third_party", "is_third_party");
        lspSaasDetailsProjection.put("is_default", "is_default");
        lspSaasDetailsProjection.put("type", "type");
        lspSaasDetailsProjection.put("authserver", "authserver");
        lspSaasDetailsProjection.put("homeserver", "homeserver");
        lspSaasDetailsProjection.put("userid", "userid");
        lspSaasDetailsProjection.put("userdata", "userdata");
        lspSaasDetailsProjection.put("accesstoken", "accesstoken");
        lspSaasDetailsProjection.put("certchain", "certchain");
        lspSaasDetailsProjection.put("authenticationtype", "authenticationtype");
        lspSaasDetailsProjection.put("domain_supported", "domain_supported");
        lspSaasDetailsProjection.put("domain_list", "domain_list");
        lspSaasDetailsProjection.put("domain_default", "domain_default");
        lspSaasDetailsProjection.put("current_version", "current_version");
        lspSaasDetailsProjection.put("supported_versions", "supported_versions");
        lspSaasDetailsProjection.put("refresh_token", "refresh_token");
    }

    /**
     * Columns readable through code 10, matching the keys produced by buildLspSaasOptions.
     */
    private static final HashMap<String, String> lspSaasOptionsProjection;
    static {
        lspSaasOptionsProjection = new HashMap<String, String>();
        lspSaasOptionsProjection.put("_id", "_id");
        lspSaasOptionsProjection.put("copies", "copies");
        lspSaasOptionsProjection.put("color", "color");
        lspSaasOptionsProjection.put("nup", "nup");
        lspSaasOptionsProjection.put("duplex", "duplex");
        lspSaasOptionsProjection.put("collation", "collation");
        lspSaasOptionsProjection.put("delete_on_server", "delete_on_server");
    }

    /**
     * Columns readable through code 11, matching the fourteen flags produced by
     * buildLspSaasCapabilities.
     */
    private static final HashMap<String, String> lspSaasCapabilitiesProjection;
    static {
        lspSaasCapabilitiesProjection = new HashMap<String, String>();
        lspSaasCapabilitiesProjection.put("_id", "_id");
        lspSaasCapabilitiesProjection.put("supports_copies", "supports_copies");
        lspSaasCapabilitiesProjection.put("supports_color", "supports_color");
        lspSaasCapabilitiesProjection.put("supports_nup", "supports_nup");
        lspSaasCapabilitiesProjection.put("supports_duplex", "supports_duplex");
        lspSaasCapabilitiesProjection.put("supports_collation", "supports_collation");
        lspSaasCapabilitiesProjection.put("supports_delete_on_server", "supports_delete_on_server");
        lspSaasCapabilitiesProjection.put("supports_third_party", "supports_third_party");
        lspSaasCapabilitiesProjection.put("supports_cloud_services", "supports_cloud_services");
        lspSaasCapabilitiesProjection.put("supports_print_release", "supports_print_release");
        lspSaasCapabilitiesProjection.put("supports_server_release", "supports_server_release");
        lspSaasCapabilitiesProjection.put("supports_quota", "supports_quota");
        lspSaasCapabilitiesProjection.put("supports_delegates", "supports_delegates");
        lspSaasCapabilitiesProjection.put("supports_title", "supports_title");
        lspSaasCapabilitiesProjection.put("supports_description", "supports_description");
    }
    /**
     * Columns readable through codes 12 and 13. The two token columns are written as byte arrays
     * by buildGoogleDocsDetails.
     */
    private static final HashMap<String, String> googleDocsDetailsProjection;
    static {
        googleDocsDetailsProjection = new HashMap<String, String>();
        googleDocsDetailsProjection.put("_id", "_id");
        googleDocsDetailsProjection.put("name", "name");
        googleDocsDetailsProjection.put("description", "description");
        googleDocsDetailsProjection.put("type", "type");
        googleDocsDetailsProjection.put("temporary", "temporary");
        googleDocsDetailsProjection.put("is_third_party", "is_third_party");
        googleDocsDetailsProjection.put("is_default", "is_default");
        googleDocsDetailsProjection.put("userid", "userid");
        googleDocsDetailsProjection.put("accesstoken", "accesstoken");
        googleDocsDetailsProjection.put("refreshtoken", "refreshtoken");
    }
    /**
     * Columns readable through code 14. The only option column is the conversion flag.
     */
    private static final HashMap<String, String> googleDocsOptionsProjection;
    static {
        googleDocsOptionsProjection = new HashMap<String, String>();
        googleDocsOptionsProjection.put("_id", "_id");
        googleDocsOptionsProjection.put("convert_to_google_docs", "convert_to_google_docs");
    }
    
    /**
     * Columns readable through code 15. The only capability column is the conversion flag.
     */
    private static final HashMap<String, String> googleDocsCapabilitiesProjection;
    static {
        googleDocsCapabilitiesProjection = new HashMap<String, String>();
        googleDocsCapabilitiesProjection.put("_id", "_id");
        googleDocsCapabilitiesProjection.put("supports_convert_to_google_docs",
                    "supports_convert_to_google_docs");
    }

    /**
     * Assigned in onCreate. Every public entry point calls match on it, so none of them can run
     * before onCreate has finished.
     */
    private UriMatcher uriMatcher;

    /**
     * Created once per provider instance in onCreate. Every method asks it for a database on each
     * call. The close checks below run only on very old API levels, so on current devices the same
     * open connection is handed out again and again.
     */
    private PrintContactsOpenHelper dbHelper;

    /**
     * Maps paths under the ServicesContract authority to the codes used by every switch in this
     * class. The # wildcard matches only a numeric segment, so services/IPPPrint resolves to 3 and
     * never to the services/# code 2. Example: services/LSPSaaS/12/Options resolves to 10.
     * Renumbering any entry requires the same change in insert, query, update, delete and getType.
     */
    private UriMatcher buildUriMatcher( Context context )
        {
        String authority = ServicesContract.getAuthority(context);
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, "services", 1);
        matcher.addURI(authority, "services/#", 2);
        matcher.addURI(authority, "services/IPPPrint", 3);
        matcher.addURI(authority, "services/IPPPrint/#", 4);
        matcher.addURI(authority, "services/IPPPrint/#/Options", 5);
        matcher.addURI(authority, "services/IPPPrint/#/Capabilities", 6);
        matcher.addURI(authority, "services/IPPPrint/#/PaperSizes", 7);
        matcher.addURI(authority, "services/LSPSaaS", 8);
        matcher.addURI(authority, "services/LSPSaaS/#", 9);
        matcher.addURI(authority, "services/LSPSaaS/#/Options", 10);
        matcher.addURI(authority, "services/LSPSaaS/#/Capabilities", 11);
		matcher.addURI(authority, "services/GoogleDocs", 12);
        matcher.addURI(authority, "services/GoogleDocs/#", 13);
        matcher.addURI(authority, "services/GoogleDocs/#/Options", 14);
        matcher.addURI(authority, "services/GoogleDocs/#/Capabilities", 15);
		return matcher;
        }

    /**
     * Creates a GOOGLEDOCS service. It writes the lookup row first, then the details, options and
     * capabilities rows, all with the lookup _id. It returns the URI from
     * ServicesContract.getGoogleDocsUri, or null when any companion insert failed and was rolled
     * back.
     */
    private Uri insertGoogleDocs( Uri uri, ContentValues values )
        {
        // Forcing the type ensures the lookup row says GOOGLEDOCS. deleteServiceRows relies on
        // that value to choose deleteGoogleDocsRows when this service is removed.
        values.put("type", "GOOGLEDOCS");
        // A failed lookup insert throws SQLException from here, before the try below, so no
        // cleanup runs and the exception reaches the caller of insert.
        long rowId = insertServiceLookup(uri, values);

        Uri insertedUri = null;
        SQLiteDatabase db = null;
        try
          {
	      try
	        {
	        db = dbHelper.getWritableDatabase();
	        ContentValues detailValues;
	        detailValues = buildGoogleDocsDetails(values);
	        // Companion rows reuse the lookup _id instead of getting their own.
	        // SQLiteDatabase.insert returns the new rowid, or -1 on failure, so the comparison on
	        // the next line catches both a failed insert and a row stored under a different id.
	        detailValues.put("_id", rowId);
	        long insertedRowId = db.insert("google_docs_details", null, detailValues);
	        // Throwing moves control to the catch, which deletes the lookup row and any companion
	        // rows already written, so no partly built service remains.
	        if( rowId != insertedRowId ) throw new Exception("Unable to insert row into details table");
	        detailValues = buildGoogleDocsOptions(values);
	        detailValues.put("_id", rowId);
	        insertedRowId = db.insert("google_docs_options", null, detailValues);
	        if( rowId != insertedRowId ) throw new Exception("Unable to insert row into options table");
	        detailValues = buildGoogleDocsCapabilities(values);
	        detailValues.put("_id", rowId);
	        insertedRowId = db.insert("google_docs_capabilities", null, detailValues);
	        if( rowId != insertedRowId ) throw new Exception("Unable to insert row into capabilities table");
	        // Reached only after all three companion inserts returned rowId, so a non-null result
	        // means every table holds a row for this service.
	        insertedUri = ServicesContract.getGoogleDocsUri(getContext(), rowId);
	        }
		    catch( Exception e )
	        {
	        // deleteServiceRows reads the type back from the service_lookup row, so it works only
	        // while that row still exists. Nothing before this point removes it.
	        deleteServiceRows(rowId);
	        e.printStackTrace();
	        }
		    catch( OutOfMemoryError e )
	        {
	        // An OutOfMemoryError during the inserts gets the same rollback as an exception, so
	        // insertedUri stays null and the caller sees a failed insert rather than a crash.
	        deleteServiceRows(rowId);
	        e.printStackTrace();
	        }
          }
        finally
          {
          // SDK_INT is an int compared against the double 4.1, so this is true only for API levels
          // 4 and below. On every later level the database is left open for the helper to return
          // on the next call.
          if (db != null && Build.VERSION.SDK_INT < 4.1)
            {
            db.close();
            }
          }

        return insertedUri;
        }

    /**
     * Creates an IPPDIRECT service in four companion tables. Besides details, options and
     * capabilities, it adds a paper-sizes row with the same _id. It returns the URI from
     * ServicesContract.getIppUri, or null after a rollback.
     */
    private Uri insertIppPrint( Uri uri, ContentValues values )
        {
        // Overwriting the type means the lookup row always says IPPDIRECT, even if a caller
        // reached this method with a differently cased value. deleteServiceRows matches that exact
        // string to choose deleteIppPrintRows.
        values.put("type", "IPPDIRECT");
        long rowId = insertServiceLookup(uri, values);

        Uri insertedUri = null;
        SQLiteDatabase db = null;
        try
          {
	      try
	        {
	        db = dbHelper.getWritableDatabase();
	        ContentValues detailValues;
	        detailValues = buildIppPrintDetails(values);
	        detailValues.put("_id", rowId);
	        long insertedRowId = db.insert("ipp_print_details", null, detailValues);
	        if( rowId != insertedRowId ) throw new Exception("Unable to insert row into details table");
	        detailValues = buildIppPrintOptions(values);
	        detailValues.put("_id", rowId);
	        insertedRowId = db.insert("ipp_print_options", null, detailValues);
	        if( rowId != insertedRowId ) throw new Exception("Unable to insert row into options table");
	        detailValues = buildIppPrintCapabilities(values);
	        detailValues.put("_id", rowId);
	        insertedRowId = db.insert("ipp_print_capabilities", null, detailValues);
	        if( rowId != insertedRowId ) throw new Exception("Unable to insert row into capabilities table");
	        // This fourth companion row is what makes code 7 (services/IPPPrint/#/PaperSizes)
	        // readable and updatable for the new service.
	        detailValues = buildIppPrintPaperSizes(values);
	        detailValues.put("_id", rowId);
	        insertedRowId = db.insert("ipp_print_paper_sizes", null, detailValues);
	        if( rowId != insertedRowId ) throw new Exception("Unable to insert row into capabilities table");
	        // Reached only when all four inserts returned rowId. Any earlier mismatch jumps to the
	        // catch, and the method returns null.
	        insertedUri = ServicesContract.getIppUri(getContext(), rowId);
	        }
		    catch( Exception e )
	        {
    	    deleteServiceRows(rowId); // clean up any previous rows if one fails to insert
    	    e.printStackTrace();
    	    }
		    catch( OutOfMemoryError e )
	        {
    	    deleteServiceRows(rowId);
    	    e.printStackTrace();
    	    }
          }
        finally
          {
          if (db != null && Build.VERSION.SDK_INT < 4.1)
            {
            db.close();
            }
          }

        return insertedUri;
        }

    /**
     * Serves both LSPSAAS and LSPPREMISE. Unlike the other two inserters, it leaves the caller's
     * type in place, so the lookup row keeps whichever of the two was sent. deleteServiceRows
     * accepts either value and routes both to deleteLspSaasRows.
     */
    private Uri insertLspSaas( Uri uri, ContentValues values )
        {
        long rowId = insertServiceLookup(uri, values);

        Uri insertedUri = null;
        SQLiteDatabase db = null;
        try
          {
          try
            {
            db = dbHelper.getWritableDatabase();
            ContentValues detailValues;
            detailValues = buildLspSaasDetails(values);
            detailValues.put("_id", rowId);
            // The details row carries the certchain path that deleteLspSaasRows later uses to find
            // and delete the certificate file. The options and capabilities rows carry no such
            // reference.
            long insertedRowId = db.insert("lsp_saas_details", null, detailValues);
            if( rowId != insertedRowId ) throw new Exception("Unable to insert row into details table");
            detailValues = buildLspSaasOptions(values);
            detailValues.put("_id", rowId);
            insertedRowId = db.insert("lsp_saas_options", null, detailValues);
            if( rowId != insertedRowId ) throw new Exception("Unable to insert row into options table");
            detailValues = buildLspSaasCapabilities(values);
            detailValues.put("_id", rowId);
            insertedRowId = db.insert("lsp_saas_capabilities", null, detailValues);
            if( rowId != insertedRowId ) throw new Exception("Unable to insert row into capabilities table");
            // Both LSP types get their URI from ServicesContract.getLspUri, so LSPSAAS and
            // LSPPREMISE services share codes 9 to 11 for later reads and updates.
            insertedUri = ServicesContract.getLspUri(getContext(), rowId);
            }
            catch( Exception e )
            {
            deleteServiceRows(rowId);
            e.printStackTrace();
            }
            catch( OutOfMemoryError e )
            {
            deleteServiceRows(rowId);
            e.printStackTrace();
            }
          }
        finally
          {
          if (db != null && Build.VERSION.SDK_INT < 4.1)
            {
            db.close();
            }
          }
        return insertedUri;
        }

    /**
     * Called by insert for codes 1, 3, 8 and 12. The URI only decides that an insert is allowed;
     * the "type" value decides which tables are written. Example: inserting to services/IPPPrint
     * with type LSPSAAS creates an LSP service. Null values, a missing type, or an unrecognised
     * type throw IllegalArgumentException before anything is written.
     */
    private Uri insertByType( Uri uri, ContentValues values )
        {
        Uri insertedUri = null;
        if( values != null )
            {
            if( values.containsKey("type") )
                {
                String insertType = values.getAsString("type");
                // String comparisons are exact and case-sensitive, so "ippdirect" falls through to
                // the unsupported-type exception.
                if( insertType.equals("IPPDIRECT") )
                    {
                    insertedUri = insertIppPrint(uri, values);
                    }
                else if( insertType.equals("LSPSAAS") || insertType.equals("LSPPREMISE") )
                    {
                    insertedUri = insertLspSaas(uri, values);
                    }
                else if( insertType.equals("GOOGLEDOCS"))
                {
                	insertedUri = insertGoogleDocs(uri, values);
                }
                else
                    {
                    throw new IllegalArgumentException("Attempt to insert unsupported service type [" + insertType + "] : " + uri);
                    }
                }
            else
                {
                throw new IllegalArgumentException("Unable to support new service without [type] value : " + uri);
                }
            }
        else
            {
            throw new IllegalArgumentException("Non-null initial values are required for inserting to this Uri : " + uri);
            }
        return insertedUri;
        }

    /**
     * Creates the service_lookup row holding only the type. Its generated _id becomes the key for
     * every companion row. An exception or OutOfMemoryError during the insert is printed and
     * swallowed, which leaves the id at its starting value of -1.
     */
    private long insertServiceLookup( Uri uri, ContentValues values )
        {
        ContentValues lookupValues = new ContentValues();
        lookupValues.put("type", values.getAsString("type"));
        SQLiteDatabase db = null;
        long LookupRowID = -1;
        try{

            db = dbHelper.getWritableDatabase();
            LookupRowID = db.insert("service_lookup", null, lookupValues);
        }catch(Exception e){
            e.printStackTrace();
        }catch(OutOfMemoryError e){
            e.printStackTrace();
        }finally
        {
            if(null != db){
                if (Build.VERSION.SDK_INT < 4.1)
                {
                    db.close();
                }
            }
        }


        // Turns any negative id, including the -1 left after a caught exception, into an
        // SQLException. The inserters therefore never key companion rows off a lookup row that was
        // not created.
        if( 0 > LookupRowID )
            {
            throw new SQLException("Failed to insert row into " + uri);
            }
        
        return LookupRowID;
        }

    /**
     * The capability row for a GoogleDocs service has a single column. The stored value is
     * whatever getAsInteger returns for the same key in initialValues. ContentValues returns null
     * for that call when the key is missing or cannot be read as an integer.
     */
    private ContentValues buildGoogleDocsCapabilities(ContentValues initialValues)
        {
        ContentValues defaultValues = new ContentValues();
        defaultValues.put("supports_convert_to_google_docs", 1);
        if( defaultValues.containsKey("supports_convert_to_google_docs") )
            {defaultValues.put("supports_convert_to_google_docs",
                        initialValues.getAsInteger("supports_convert_to_google_docs"));}
        return defaultValues;
        }

    /**
     * Builds the GoogleDocs details row. After the defaults are set, each listed column is
     * assigned from initialValues under the same key. The type arrives as GOOGLEDOCS because
     * insertGoogleDocs sets it first. The token columns are read with getAsByteArray, which
     * returns a byte array only when the caller stored one.
     */
    private ContentValues buildGoogleDocsDetails( ContentValues initialValues )
        {
        ContentValues defaultValues = new ContentValues();
        defaultValues.put("name", "");
        defaultValues.put("description", "");
        defaultValues.put("type", "GOOGLEDOCS");
        defaultValues.put("temporary", 0);
        defaultValues.put("is_third_party", 0);
        defaultValues.put("is_default", "is_default");
        defaultValues.put("userid", "");        
        defaultValues.put("accesstoken",  ServicesContract.EmptyBytes.emptyDataA);
        defaultValues.put("refreshtoken",  ServicesContract.EmptyBytes.emptyDataB);
        if( defaultValues.containsKey("name") )
            {defaultValues.put("name", initialValues.getAsString("name"));}
        if( defaultValues.containsKey("description") )
            {defaultValues.put("description", initialValues.getAsString("description"));}
        if( defaultValues.containsKey("type") )
            {defaultValues.put("type", initialValues.getAsString("type"));}
        if( defaultValues.containsKey("userid") )
        {
        defaultValues.put("userid", initialValues.getAsString("userid"));
        }
        if( defaultValues.containsKey("accesstoken") )
        {
        	defaultValues.put("accesstoken", initialValues.getAsByteArray("accesstoken"));}
        if( defaultValues.containsKey("refreshtoken") )
        {
        	defaultValues.put("refreshtoken", initialValues.getAsByteArray("refreshtoken"));}
        if( defaultValues.containsKey("temporary") )
            {defaultValues.put("temporary", initialValues.getAsString("temporary"));}
        if( defaultValues.containsKey("is_third_party") )
            {defaultValues.put("is_third_party",
                        initialValues.getAsString("is_third_party"));}
        if( defaultValues.containsKey("is_default") )
            {defaultValues.put("is_default",
                        initialValues.getAsString("is_default"));}
        return defaultValues;
        }

    /**
     * Builds the options row for a GoogleDocs service. The single conversion flag is assigned from
     * initialValues under the same key.
     */
    private ContentValues buildGoogleDocsOptions( ContentValues initialValues )
        {
        ContentValues defaultValues = new ContentValues();
        defaultValues.put("convert_to_google_docs", 0);
       if( defaultValues.containsKey("convert_to_google_docs") )
           {defaultValues.put("convert_to_google_docs",
                        initialValues.getAsInteger("convert_to_google_docs"));}
      return defaultValues;
        }

    /**
     * Builds the IPP capability row. Unlike most builders, these checks test initialValues, so
     * defaults survive for any key the caller left out. Example: with only supports_staple=1
     * supplied, the row holds 1 for the seven support flags from copies to paper_source, plus
     * staple. It holds 0 for hole_punch and output_bin, and "" for document_format_support.
     */
    private ContentValues buildIppPrintCapabilities( ContentValues initialValues )
        {
        ContentValues defaultValues = new ContentValues();
        defaultValues.put("supports_copies", 1);
        defaultValues.put("supports_color", 1);
        defaultValues.put("supports_nup", 1);
        defaultValues.put("supports_duplex", 1);
        defaultValues.put("supports_collation", 1);
        defaultValues.put("supports_bango", 1);
        defaultValues.put("supports_paper_source", 1);
        defaultValues.put("document_format_support", "");
        defaultValues.put("supports_staple", 0);
        defaultValues.put("supports_hole_punch", 0);
        defaultValues.put("supports_output_bin", 0);

        // The first five flags are copied as strings and the rest as integers. The Java type put
        // here is what ContentValues hands to the insert for that column.
        if( initialValues.containsKey("supports_copies") )
            {defaultValues.put("supports_copies",
                        initialValues.getAsString("supports_copies"));}
        if( initialValues.containsKey("supports_color") )
            {defaultValues.put("supports_color",
                        initialValues.getAsString("supports_color"));}
        if( initialValues.containsKey("supports_nup") )
            {defaultValues.put("supports_nup",
                        initialValues.getAsString("supports_nup"));}
        if( initialValues.containsKey("supports_duplex") )
            {defaultValues.put("supports_duplex",
                        initialValues.getAsString("supports_duplex"));}
        if( initialValues.containsKey("supports_collation") )
            {defaultValues.put("supports_collation",
                        initialValues.getAsString("supports_collation"));}
        if( initialValues.containsKey("supports_bango") )
            {defaultValues.put("supports_bango",
                        initialValues.getAsInteger("supports_bango"));}
        if( initialValues.containsKey("supports_paper_source") )
            {defaultValues.put("supports_paper_source",
                        initialValues.getAsInteger("supports_paper_source"));}
        if( initialValues.containsKey("document_format_support") )
            {defaultValues.put("document_format_support",
                        initialValues.getAsString("document_format_support"));}
        if( initialValues.containsKey("supports_staple") )
            {defaultValues.put("supports_staple",
                        initialValues.getAsInteger("supports_staple"));}
        if( initialValues.containsKey("supports_hole_punch") )
            {defaultValues.put("supports_hole_punch",
                        initialValues.getAsInteger("supports_hole_punch"));}
        if( initialValues.containsKey("supports_output_bin") )
            {defaultValues.put("supports_output_bin",
                        initialValues.getAsInteger("supports_output_bin"));}
        
        return defaultValues;
        }

    /**
     * Builds the IPP details row. After the defaults are set, each column is assigned from
     * initialValues under the same key. Name, description, address and product_name are read as
     * strings. The flags, family and mfp are read with getAsInteger, which returns null for text
     * that does not parse as an integer.
     */
    private ContentValues buildIppPrintDetails( ContentValues initialValues )
        {
        ContentValues defaultValues = new ContentValues();
        defaultValues.put("name", "");
        defaultValues.put("description", "");
        defaultValues.put("type", "IPPDIRECT");
        defaultValues.put("address", "");
        defaultValues.put("temporary", 0);
        defaultValues.put("is_third_party", 0);
        defaultValues.put("is_default", "is_default");
        defaultValues.put("product_name", "product_name");
        defaultValues.put("family", "family");
        defaultValues.put("mfp", "mfp");

        if( defaultValues.containsKey("name") )
            {defaultValues.put("name", initialValues.getAsString("name"));}
        if( defaultValues.containsKey("description") )
            {defaultValues.put("description", initialValues.getAsString("description"));}
        if( defaultValues.containsKey("type") )
            {defaultValues.put("type", initialValues.getAsString("type"));}
        if( defaultValues.containsKey("address") )
            {defaultValues.put("address", initialValues.getAsString("address"));}
        if( defaultValues.containsKey("temporary") )
            {defaultValues.put("temporary", initialValues.getAsInteger("temporary"));}
        if( defaultValues.containsKey("is_third_party") )
            {defaultValues.put("is_third_party",
                        initialValues.getAsInteger("is_third_party"));}
        if( defaultValues.containsKey("is_default") )
            {defaultValues.put("is_default", initialValues.getAsInteger("is_default"));}
        if( defaultValues.containsKey("product_name") )
            {defaultValues.put("product_name",
                        initialValues.getAsString("product_name"));}
        if( defaultValues.containsKey("family") )
            {defaultValues.put("family", initialValues.getAsInteger("family"));}
        if( defaultValues.containsKey("mfp") )
            {defaultValues.put("mfp", initialValues.getAsInteger("mfp"));}
        return defaultValues;
        }

    /**
     * Builds the IPP options row. Each of the fifteen columns is assigned from initialValues under
     * the same key. Numeric settings such as copies, color, nup and collation are read as
     * integers. The choice and list columns such as duplex, staple and paper_sources are read as
     * strings.
     */
    private ContentValues buildIppPrintOptions( ContentValues initialValues )
        {
        ContentValues defaultValues = new ContentValues();
        defaultValues.put("copies", 1);
        defaultValues.put("color", 1);
        defaultValues.put("nup", 1);
        defaultValues.put("duplex", "one-sided");
        defaultValues.put("collation", 1);
        defaultValues.put("bango_id", "");
        defaultValues.put("paper_source", "");
        defaultValues.put("paper_size", "");
        defaultValues.put("staple", "OFF");
        defaultValues.put("hole_punch", "OFF");
        defaultValues.put("output_bin", "UPPER");
        defaultValues.put("paper_sources", "TRAY1");
        defaultValues.put("staple_options", "OFF");
        defaultValues.put("hole_punch_options", "OFF");
        defaultValues.put("output_bin_options", "UPPER");

        if( defaultValues.containsKey("copies") )
            {defaultValues.put("copies", initialValues.getAsInteger("copies"));}
        if( defaultValues.containsKey("color") )
            {defaultValues.put("color", initialValues.getAsInteger("color"));}
        if( defaultValues.containsKey("nup") )
            {defaultValues.put("nup", initialValues.getAsInteger("nup"));}
        if( defaultValues.containsKey("duplex") )
            {defaultValues.put("duplex", initialValues.getAsString("duplex"));}
        if( defaultValues.containsKey("collation") )
            {defaultValues.put("collation", initialValues.getAsInteger("collation"));}
        if( defaultValues.containsKey("bango_id") )
            {defaultValues.put("bango_id", initialValues.getAsString("bango_id"));}
        if( defaultValues.containsKey("paper_source") )
            {defaultValues.put("paper_source", initialValues.getAsString("paper_source"));}
        if( defaultValues.containsKey("paper_size") )
            {defaultValues.put("paper_size", initialValues.getAsString("paper_size"));}
        if( defaultValues.containsKey("staple") )
            {defaultValues.put("staple", initialValues.getAsString("staple"));}
        if( defaultValues.containsKey("hole_punch") )
            {defaultValues.put("hole_punch", initialValues.getAsString("hole_punch"));}
        if( defaultValues.containsKey("output_bin") )
            {defaultValues.put("output_bin", initialValues.getAsString("output_bin"));}
        if( defaultValues.containsKey("paper_sources") )
            {defaultValues.put("paper_sources", initialValues.getAsString("paper_sources"));}
        if( defaultValues.containsKey("staple_options") )
        {defaultValues.put("staple_options", initialValues.getAsString("staple_options"));}
        if( defaultValues.containsKey("hole_punch_options") )
        {defaultValues.put("hole_punch_options", initialValues.getAsString("hole_punch_options"));}
        if( defaultValues.containsKey("output_bin_options") )
        {defaultValues.put("output_bin_options", initialValues.getAsString("output_bin_options"));}
        return defaultValues;
        }

    /**
     * Builds the IPP paper-sizes row. The single comma-joined list is assigned from initialValues
     * under the same key.
     */
    private ContentValues buildIppPrintPaperSizes( ContentValues initialValues )
        {
        ContentValues defaultValues = new ContentValues();
        defaultValues.put("paper_sizes", "LETTER,A4");

        if( defaultValues.containsKey("paper_sizes") )
            {defaultValues.put("paper_sizes",  initialValues.getAsString("paper_sizes"));}
        return defaultValues;
        }

    /**
     * Builds the LSP capability row. Each of the fourteen flags is assigned from initialValues
     * under the same key. The first five and the last two are read as strings, and the others with
     * getAsInteger.
     */
    private ContentValues buildLspSaasCapabilities( ContentValues initialValues )
        {
        ContentValues defaultValues = new ContentValues();
        defaultValues.put("supports_copies", 1);
        defaultValues.put("supports_color", 1);
        defaultValues.put("supports_nup", 1);
        defaultValues.put("supports_duplex", 1);
        defaultValues.put("supports_collation", 1);
        defaultValues.put("supports_delete_on_server", 1);
        defaultValues.put("supports_third_party", 1);
        defaultValues.put("supports_cloud_services", 1);
        defaultValues.put("supports_print_release", 1);
        defaultValues.put("supports_server_release", 0);
        defaultValues.put("supports_quota", 1);
        defaultValues.put("supports_delegates", 1);
        defaultValues.put("supports_title", 1);
        defaultValues.put("supports_description", 1);
    
        if( defaultValues.containsKey("supports_copies") )
            {defaultValues.put("supports_copies",
                        initialValues.getAsString("supports_copies"));}
        if( defaultValues.containsKey("supports_color") )
            {defaultValues.put("supports_color",
                        initialValues.getAsString("supports_color"));}
        if( defaultValues.containsKey("supports_nup") )
            {defaultValues.put("supports_nup",
                        initialValues.getAsString("supports_nup"));}
        if( defaultValues.containsKey("supports_duplex") )
            {defaultValues.put("supports_duplex",
                        initialValues.getAsString("supports_duplex"));}
        if( defaultValues.containsKey("supports_collation") )
            {defaultValues.put("supports_collation",
                        initialValues.getAsString("supports_collation"));}
        if( defaultValues.containsKey("supports_delete_on_server") )
            {defaultValues.put("supports_delete_on_server",
                        initialValues.getAsInteger("supports_delete_on_server"));}
        if( defaultValues.containsKey("supports_third_party") )
        {defaultValues.put("supports_third_party",
                        initialValues.getAsInteger("supports_third_party"));}
        if( defaultValues.containsKey("supports_cloud_services") )
        {defaultValues.put("supports_cloud_services",
                    initialValues.getAsInteger("supports_cloud_services"));}
        if( defaultValues.containsKey("supports_print_release") )
        {defaultValues.put("supports_print_release",
                    initialValues.getAsInteger("supports_print_release"));}
        if( defaultValues.containsKey("supports_server_release") )
        {defaultValues.put("supports_server_release",
                    initialValues.getAsInteger("supports_server_release"));}
        if( defaultValues.containsKey("supports_quota") )
        {defaultValues.put("supports_quota",
                    initialValues.getAsInteger("supports_quota"));}
        if( defaultValues.containsKey("supports_delegates") )
        {defaultValues.put("supports_delegates",
                    initialValues.getAsInteger("supports_delegates"));}
        if( defaultValues.containsKey("supports_title") )
        {defaultValues.put("supports_title",
                    initialValues.getAsString("supports_title"));}
        if( defaultValues.containsKey("supports_description") )
        {defaultValues.put("supports_description",
                    initialValues.getAsString("supports_description"));}
        return defaultValues;
        }

    /**
     * Builds the LSP details row. These checks test initialValues, so a key the caller omits keeps
     * its default. Example: supplying only name "Floor 3" and type LSPPREMISE gives that name and
     * type, current_version "1.0", supported_versions "2.0", domain_supported 0, and
     * ServicesContract.AuthTypes.DEFAULT_AUTH as the authentication type.
     */
    private ContentValues buildLspSaasDetails( ContentValues initialValues )
        {
        ContentValues defaultValues = new ContentValues();
        defaultValues.put("name", "");
        defaultValues.put("description", "");
        defaultValues.put("type", "LSPSAAS");
        defaultValues.put("temporary", 0);
        defaultValues.put("is_third_party", 0);
        defaultValues.put("is_default", "is_default");
        defaultValues.put("authserver", "");
        defaultValues.put("homeserver", "");
        defaultValues.put("userid", "");
        // The byte-array defaults come from ServicesContract constants. userdata, accesstoken and
        // refresh_token are replaced only when the caller supplied those keys, and then via
        // getAsByteArray.
        defaultValues.put("userdata", ServicesContract.AuthTypes.emptyBytesOne);
        defaultValues.put("accesstoken", ServicesContract.AuthTypes.emptyBytesTwo);
        defaultValues.put("certchain", "");
        defaultValues.put("authenticationtype", ServicesContract.AuthTypes.DEFAULT_AUTH);
        defaultValues.put("domain_supported", 0);
        defaultValues.put("domain_list", "");
        defaultValues.put("domain_default", "");
        defaultValues.put("current_version", "1.0");
        defaultValues.put("supported_versions", "2.0");
        defaultValues.put("refresh_token", ServicesContract.AuthTypes.emptyBytesThree);
        
        
        if( initialValues.containsKey("name") )
            {defaultValues.put("name", initialValues.getAsString("name"));}
        if( initialValues.containsKey("description") )
            {defaultValues.put("description", initialValues.getAsString("description"));}
        if( initialValues.containsKey("type") )
            {defaultValues.put("type", initialValues.getAsString("type"));}
        if( initialValues.containsKey("authserver") )
            {defaultValues.put("authserver", initialValues.getAsString("authserver"));}
        if( initialValues.containsKey("homeserver") )
            {defaultValues.put("homeserver", initialValues.getAsString("homeserver"));}
        if( initialValues.containsKey("userid") )
            {defaultValues.put("userid", initialValues.getAsString("userid"));}
        if( initialValues.containsKey("userdata") )
            {defaultValues.put("userdata", initialValues.getAsByteArray("userdata"));}
        if( initialValues.containsKey("accesstoken") )
            {defaultValues.put("accesstoken", initialValues.getAsByteArray("accesstoken"));}
        if( initialValues.containsKey("temporary") )
            {defaultValues.put("temporary", initialValues.getAsInteger("temporary"));}
        if( initialValues.containsKey("is_third_party") )
            {defaultValues.put("is_third_party", initialValues.getAsInteger("is_third_party"));}
        if( initialValues.containsKey("is_default") )
            {defaultValues.put("is_default", initialValues.getAsInteger("is_default"));}
        if( initialValues.containsKey("certchain") )
            {defaultValues.put("certchain", initialValues.getAsString("certchain"));}
        if( initialValues.containsKey("authenticationtype") )
            {defaultValues.put("authenticationtype", initialValues.getAsString("authenticationtype"));}
        if( initialValues.containsKey("domain_supported") )
        {defaultValues.put("domain_supported", initialValues.getAsInteger("domain_supported"));}
        if( initialValues.containsKey("domain_list") )
        {defaultValues.put("domain_list", initialValues.getAsString("domain_list"));}
        if( initialValues.containsKey("domain_default") )
        {defaultValues.put("domain_default", initialValues.getAsString("domain_default"));}        
        if( initialValues.containsKey("current_version") )
            {defaultValues.put("current_version", initialValues.getAsString("current_version"));}            
       if( initialValues.containsKey("supported_versions") )
           {defaultValues.put("supported_versions", initialValues.getAsString("supported_versions"));}
       if( initialValues.containsKey("refresh_token") )
        {defaultValues.put("refresh_token", initialValues.getAsByteArray("refresh_token"));}
        return defaultValues;  
        }

    /**
     * Builds the LSP options row. Each of the six columns is assigned from initialValues under the
     * same key. duplex is read as a string and the rest as integers.
     */
    private ContentValues buildLspSaasOptions( ContentValues initialValues )
        {
        ContentValues defaultValues = new ContentValues();
        defaultValues.put("copies", 1);
        defaultValues.put("color", 1);
        defaultValues.put("nup", 1);
        defaultValues.put("duplex", "one-sided");
        defaultValues.put("collation", 1);
        defaultValues.put("delete_on_server", 1);
    
        if( defaultValues.containsKey("copies") )
            {defaultValues.put("copies", initialValues.getAsInteger("copies"));}
        if( defaultValues.containsKey("color") )
            {defaultValues.put("color", initialValues.getAsInteger("color"));}
        if( defaultValues.containsKey("nup") )
            {defaultValues.put("nup", initialValues.getAsInteger("nup"));}
        if( defaultValues.containsKey("duplex") )
            {defaultValues.put("duplex", initialValues.getAsString("duplex"));}
        if( defaultValues.containsKey("collation") )
            {defaultValues.put("collation", initialValues.getAsInteger("collation"));}
        if( defaultValues.containsKey("delete_on_server") )
        {defaultValues.put("delete_on_server", initialValues.getAsInteger("delete_on_server"));}
        return defaultValues;
        }

    /**
     * Used for code 1 (services). Empties every table of every service type. Each delete runs in
     * order inside one try, so an exception stops at the failing table, leaves the later tables
     * untouched, and is only printed. This path removes no certchain files; only deleteLspSaasRows
     * does that.
     */
    private void deleteAll()
        {
    	SQLiteDatabase db = null;
        Log.d("###", "removeAll");
        try
            {
            db = dbHelper.getWritableDatabase();
            // Delete from service_lookup, then from the tables of each service type
            db.delete("service_lookup", null, null);
            db.delete("ipp_print_details", null, null);
            db.delete("ipp_print_options", null, null);
            db.delete("ipp_print_capabilities", null, null);
            db.delete("ipp_print_paper_sizes", null, null);
            db.delete("lsp_saas_capabilities", null, null);
            db.delete("lsp_saas_details", null, null);
            db.delete("lsp_saas_options", null, null);
            db.delete("google_docs_capabilities", null, null);
            db.delete("google_docs_details", null, null);
            db.delete("google_docs_options", null, null);
            }catch(Exception e){
                e.printStackTrace();
            }catch(OutOfMemoryError e){
                e.printStackTrace();
            }finally
            {
                if(db != null){
                    if( Build.VERSION.SDK_INT < 4.1 )
                    {
                        try{
                            db.close();
                        }catch(Exception e){
                            e.printStackTrace();
                        }catch(OutOfMemoryError e){
                            e.printStackTrace();
                        }
                    }
                }
            }

        }

    /**
     * Removes one GoogleDocs service's companion rows. Each table has its own try, so a failure on
     * one table does not stop the others. rowId is a long, so the concatenated where clause is
     * always a plain number.
     */
    private void deleteGoogleDocsRows(long rowId)
        {
        SQLiteDatabase db = null;
        try
            {
            db = dbHelper.getWritableDatabase();
            db.delete("google_docs_details", "_id=" + rowId,  null);
            }catch(Exception e){
                e.printStackTrace();
            }catch(OutOfMemoryError e){
                e.printStackTrace();
            }finally
            {
                if(db != null){
                    if( Build.VERSION.SDK_INT < 4.1 )
                    {
                        try{
                            db.close();
                        }catch(Exception e){
                            e.printStackTrace();
                        }catch(OutOfMemoryError e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        
        // Clearing db before the next attempt means that if getWritableDatabase throws, the
        // finally below sees null and does not try to close the handle from the previous block.
        db = null;
        try
            {
            db = dbHelper.getWritableDatabase();
            db.delete("google_docs_options", "_id=" + rowId, null);
            }catch(Exception e){
                e.printStackTrace();
            }catch(OutOfMemoryError e){
                e.printStackTrace();
            }finally
            {
                if(db != null){
                    if( Build.VERSION.SDK_INT < 4.1 )
                    {
                        try{
                            db.close();
                        }catch(Exception e){
                            e.printStackTrace();
                        }catch(OutOfMemoryError e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        
        db = null;
        try
            {
            db = dbHelper.getWritableDatabase();
            db.delete("google_docs_capabilities", "_id=" + rowId, null);
            }catch(Exception e){
                e.printStackTrace();
            }catch(OutOfMemoryError e){
                e.printStackTrace();
            }finally
            {
                if(db != null){
                    if( Build.VERSION.SDK_INT < 4.1 )
                    {
                        try{
                            db.close();
                        }catch(Exception e){
                            e.printStackTrace();
                        }catch(OutOfMemoryError e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        
        }

    /**
     * IPP counterpart of deleteGoogleDocsRows. It clears the details, options, capabilities and
     * paper-sizes rows for rowId one table at a time, printing and skipping past any failure.
     */
    private void deleteIppPrintRows( long rowId )
        {
        SQLiteDatabase db = null;
        try
            {
            db = dbHelper.getWritableDatabase();
            db.delete("ipp_print_details", "_id=" + rowId,  null);
            }catch(Exception e){
                e.printStackTrace();
            }catch(OutOfMemoryError e){
                e.printStackTrace();
            }finally
            {
                if(db != null){
                    if( Build.VERSION.SDK_INT < 4.1 )
                    {
                        try{
                            db.close();
                        }catch(Exception e){
                            e.printStackTrace();
                        }catch(OutOfMemoryError e){
                            e.printStackTrace();
                        }
                    }
                }
            }

        db = null;
        try
            {
            db = dbHelper.getWritableDatabase();
            db.delete("ipp_print_options", "_id=" + rowId, null);
            }catch(Exception e){
                e.printStackTrace();
            }catch(OutOfMemoryError e){
                e.printStackTrace();
            }finally
            {
                if(db != null){
                    if( Build.VERSION.SDK_INT < 4.1 )
                    {
                        try{
                            db.close();
                        }catch(Exception e){
                            e.printStackTrace();
                        }catch(OutOfMemoryError e){
                            e.printStackTrace();
                        }
                    }
                }
            }

        db = null;
        try
            {
            db = dbHelper.getWritableDatabase();
            db.delete("ipp_print_capabilities", "_id=" + rowId,
                        null);
            }catch(Exception e){
                e.printStackTrace();
            }catch(OutOfMemoryError e){
                e.printStackTrace();
            }finally
            {
                if(db != null){
                    if( Build.VERSION.SDK_INT < 4.1 )
                    {
                        try{
                            db.close();
                        }catch(Exception e){
                            e.printStackTrace();
                        }catch(OutOfMemoryError e){
                            e.printStackTrace();
                        }
                    }
                }
            }

        db = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            db.delete("ipp_print_paper_sizes", "_id=" +
                    rowId, null);
        }catch(Exception e){
            e.printStackTrace();
        }catch(OutOfMemoryError e){
            e.printStackTrace();
        }finally
        {
            if(db != null){
                if( Build.VERSION.SDK_INT < 4.1 )
                {
                    try{
                        db.close();
                    }catch(Exception e){
                        e.printStackTrace();
                    }catch(OutOfMemoryError e){
                        e.printStackTrace();
                    }
                }
            }
        }
        }

    /**
     * LSP counterpart with one extra step. Before the details row is deleted, it reads the
     * certchain path stored there and deletes that file. The query has to come first, because the
     * path can no longer be found once the row is gone.
     */
    private void deleteLspSaasRows( long rowId )
        {
        SQLiteDatabase db = null;
        try
            {
            db = dbHelper.getWritableDatabase();
                // delete the certificate chain files referenced by this row
            String[] projection = new String[]{"certchain"};
            String selection = "_id=" + rowId;
            Cursor certChainCursor = db.query("lsp_saas_details", projection, selection, null, null, null, null);
            if(null != certChainCursor) {
                if(certChainCursor.moveToFirst()){
                    do {
                        // Each row has its own try, so a failed column lookup or file deletion is
                        // printed and the loop still reaches the details-row delete below.
                        try{  //may be thrown IllegalStateException, we should catch it.
                            String fileName = certChainCursor.getString(certChainCursor.getColumnIndex("certchain"));
                            if (!TextUtils.isEmpty(fileName)) {
                                File file = new File(fileName);
                                // The result of File.delete is ignored. A file that cannot be
                                // removed stays on disk while its row is still deleted.
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }while (certChainCursor.moveToNext());
                }

                certChainCursor.close();
            }

            // If the certchain query throws, control skips this delete too and jumps to the catch.
            // The details row then stays, while the options and capability blocks below still run.
            db.delete("lsp_saas_details", "_id=" + rowId,  null);
            }catch(Exception e){
                e.printStackTrace();
            }catch(OutOfMemoryError e){
                e.printStackTrace();
            }finally
            {
                if(db != null){
                    if( Build.VERSION.SDK_INT < 4.1 )
                    {
                        try{
                            db.close();
                        }catch(Exception e){
                            e.printStackTrace();
                        }catch(OutOfMemoryError e){
                            e.printStackTrace();
                        }
                    }
                }
            }

        // Options and capabilities rows carry no file references, so they are removed directly,
        // each in its own try like the other per-type delete methods.
        db = null;
        try
            {
            db = dbHelper.getWritableDatabase();
            db.delete("lsp_saas_options", "_id=" + rowId, null);
            }catch(Exception e){
                e.printStackTrace();
            }catch(OutOfMemoryError e){
                e.printStackTrace();
            }finally
            {
                if(db != null){
                    if( Build.VERSION.SDK_INT < 4.1 )
                    {
                        try{
                            db.close();
                        }catch(Exception e){
                            e.printStackTrace();
                        }catch(OutOfMemoryError e){
                            e.printStackTrace();
                        }
                    }
                }
            }

        db = null;
        try
            {
            db = dbHelper.getWritableDatabase();
            db.delete("lsp_saas_capabilities", "_id=" + rowId,
                        null);
            }catch(Exception e){
                e.printStackTrace();
            }catch(OutOfMemoryError e){
                e.printStackTrace();
            }finally
            {
                if(db != null){
                    if( Build.VERSION.SDK_INT < 4.1 )
                    {
                        try{
                            db.close();
                        }catch(Exception e){
                            e.printStackTrace();
                        }catch(OutOfMemoryError e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    /**
     * Fully removes one service. It is used by delete() and by the insert rollbacks. It reads the
     * type, deletes the lookup row, then deletes the companion rows for that type. Every failure
     * is printed and swallowed, so callers never learn that a removal was partial.
     */
    private void deleteServiceRows( long rowId )
        {
        // 0. Need to successfully delete the content
        // a. Get the type information
        // b. Delete the service_lookup row
        // c. Delete specific service rows

        //
        // 0. Get type
        //
        try{
            // Taken from the helper without a matching close. On current API levels this is the
            // same shared connection the per-table delete methods use.
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            String selection = "_id=" + rowId;
            String type = "";
            cursor = db.query("service_lookup", new String[] {"type"},
                        selection, null, null, null, null);
            if( cursor != null )
            {
                // Because _id selects a single lookup row, moveToLast simply lands on that row.
                // When no row has this id, the cursor is empty and type stays "".
                if( cursor.moveToLast() )
                {
                    type = cursor.getString(cursor.getColumnIndex("type"));
                }
                cursor.close();
            }


            //
            // 1. Delete the lookup row
            //
            deleteServiceLookup(rowId);



            //
            // 2. Delete the service rows
            //
            if( type.equals("IPPDIRECT") )
            {
                deleteIppPrintRows(rowId);
            }
            else if( type.equals("LSPSAAS") || type.equals("LSPPREMISE") )
            {
                deleteLspSaasRows(rowId);
            }
            else if(type.equals("GOOGLEDOCS"))
            {
            deleteGoogleDocsRows(rowId);
            }
            else
            {
                // Reached when no lookup row existed (type "") or the stored type is unrecognised.
                // The catch below prints it, so companion rows with that id are left in place.
                throw new IllegalArgumentException("Unknow service type encountered");
            }
        }catch(Exception e){
            e.printStackTrace();
        }catch(OutOfMemoryError e){
            e.printStackTrace();
        }
    }

    /**
     * Removes the single service_lookup row for rowId. A failure is printed and swallowed, like
     * the other per-table deletes.
     */
    private void deleteServiceLookup( long rowId )
        {
        SQLiteDatabase db = null;
        try
            {
            db = dbHelper.getWritableDatabase();
            db.delete("service_lookup", "_id=" + rowId, null);
            }catch(Exception e){
                e.printStackTrace();
            }catch(OutOfMemoryError e){
                e.printStackTrace();
            }finally
            {
                if(db != null){
                    if( Build.VERSION.SDK_INT < 4.1 )
                    {
                        try{
                            db.close();
                        }catch(Exception e){
                            e.printStackTrace();
                        }catch(OutOfMemoryError e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    /**
     * Accepts code 1, which deletes everything, and the per-service codes 2, 4, 9 and 13. Options,
     * Capabilities and PaperSizes URIs throw. The stored type, not the URI segment, decides which
     * tables are cleared, so services/IPPPrint/5 on a GoogleDocs service still removes its
     * GoogleDocs rows. selection and selectionArgs are not used.
     */
    @Override
    public int delete( Uri uri, String selection, String[] selectionArgs )
        {
        int deletedRows = 0;
        String sRowId = "";
        switch( uriMatcher.match(uri) )
            {
                case 1:
                    deleteAll();
                    break;

                case 2:
                case 4:
                case 9:
                case 13:
                // services/5 has two path segments, so the id sits at index 1. services/LSPSaaS/5
                // has three, so the id sits at index 2.
                if( uri.getPathSegments().size() == 2 )
                    {
                    sRowId = uri.getPathSegments().get(1);
                    // The matcher guarantees digits, but a digit string beyond the long range
                    // makes parseLong throw NumberFormatException, which reaches the caller before
                    // anything is deleted.
                    deleteServiceRows(Long.parseLong(sRowId));
                    }
                else
                    {
                    sRowId = uri.getPathSegments().get(2);
                    deleteServiceRows(Long.parseLong(sRowId));
                    }
                break;

                default:
                throw new IllegalArgumentException("Unknown or unsupported URI for delete mothod " + uri);
            }

        // The notification is sent even when no row had that id. The returned count stays at 0, so
        // observers learn of a removal only through this notification.
        getContext().getContentResolver().notifyChange(uri, null);
        return deletedRows;
        }

    /**
     * Accepts the collection codes 1, 3, 8 and 12 and hands off to insertByType. It can return
     * null when a companion insert failed and was rolled back. The change notification is sent in
     * that case too.
     */
    @Override
    public Uri insert( Uri uri, ContentValues values )
        {
        Uri insertedUri = null;

        switch( uriMatcher.match(uri) )
            {
                case 1:
                case 3:
                case 8:
                case 12:
                insertedUri = insertByType(uri, values);
                break;

                default:
                throw new IllegalArgumentException("Unknown or unsupported URI for insert method " + uri);
            }

        getContext().getContentResolver().notifyChange(uri, null);
        return insertedUri;
        }

    /**
     * Builds the URI matcher and the open helper. The database itself opens lazily, on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    @Override
    public boolean onCreate()
        {
        uriMatcher = buildUriMatcher(getContext());
        dbHelper = createDatabaseHelper();
        return true;
        }

    /**
     * Builds a SQLiteQueryBuilder or a raw SQL string depending on the URI code. Codes 1 and 2
     * read the IPP and LSP details tables together. Codes 4 to 15 filter by the id in path segment
     * 2. A failure to open the database returns null instead of throwing.
     */
    @Override
    public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
        {
        Cursor c = null;
        SQLiteDatabase db = null;

        int matchType = uriMatcher.match(uri);

        SQLiteQueryBuilder qb = null;
        String[] unionQueries = null;
        String allProjection = null;
        // Default ordering falls back to the description when a service has no name, compared in
        // upper case. Example: ("", "lab") sorts under "LAB" and ("Alpha", "x") under "ALPHA", so
        // Alpha comes first.
        if( TextUtils.isEmpty(sortOrder) )
            {
            sortOrder = "CASE WHEN length(name) != 0 THEN upper(name) ELSE upper(description) END ASC";
            }
        switch( matchType )
            {
                case 1:
                case 2:
                    	qb = new SQLiteQueryBuilder();
                        qb.setProjectionMap(serviceLookupProjection);
                        StringBuilder allProjectionBuilder = new StringBuilder();
                        // Join the requested columns into a comma-separated list
                        for( String s : projection != null ? projection : serviceLookupProjection.keySet().toArray(new String[0]) )
                        	{
                        	String column = serviceLookupProjection.get(s);
                        	if( column == null )
                        		{
                        		throw new IllegalArgumentException("Invalid column " + s);
                        		}
                    		allProjectionBuilder.append(column);
                    		allProjectionBuilder.append(",");
                    		} // for
                        allProjection = allProjectionBuilder.toString();
                        // Drops the trailing comma. An empty projection array leaves an empty
                        // string, so substring(0, -1) throws StringIndexOutOfBoundsException.
                        allProjection = allProjection.substring(0, allProjection.length() - 1);
                        if( 2 == matchType )
                            {
                        	
                        	// Item URI: select the row with this id from each details table
                            String whereItemClause = " WHERE _id="
                                        + uri.getPathSegments().get(1);
                            unionQueries = new String[] {
                                        "SELECT " + allProjection + " FROM ipp_print_details"
                                                    + whereItemClause,
                                        "SELECT " + allProjection + " FROM lsp_saas_details"
                                                    + whereItemClause };
                            }
                        else
                            {
                        	// This is a typical query across all tables, so define the table string(s)
                            unionQueries = new String[] {
                                        "SELECT " + allProjection + " FROM ipp_print_details",
                                        "SELECT " + allProjection + " FROM lsp_saas_details" };
                            if( selection != null )
                                {
                                qb.appendWhere(selection);
                                } // if - merge any added selection criteria
                            } // else - typical query criteria

                        break;

                case 3:
                    qb = new SQLiteQueryBuilder();
                    qb.setTables("ipp_print_details");
                    qb.setProjectionMap(ippPrintDetailsProjection);
                    if( selection != null && selectionArgs == null )
                        {
                        qb.appendWhere(selection);
                        } // if - merge any added selection criteria
                    break;
                case 12:
                    qb = new SQLiteQueryBuilder();
                    qb.setTables("google_docs_details");
                    qb.setProjectionMap(googleDocsDetailsProjection);
                    if( selection != null )
                        {
                        qb.appendWhere(selection);
                        } // if - merge any added selection criteria
                    break;

                case 4:
                    qb = new SQLiteQueryBuilder();
                    qb.setTables("ipp_print_details");
                    qb.setProjectionMap(ippPrintDetailsProjection);
                    // Example: services/IPPPrint/3 gives path segments [services, IPPPrint, 3], so
                    // the filter is _id=3. The matcher accepted only digits there, so the unquoted
                    // value is always numeric.
                    qb.appendWhere("_id=" + uri.getPathSegments().get(2));
                    break;

                case 5:
                    qb = new SQLiteQueryBuilder();
                    qb.setTables("ipp_print_options");
                    qb.setProjectionMap(ippPrintOptionsProjection);
                    qb.appendWhere("_id=" + uri.getPathSegments().get(2));
                    // These single-row tables have no name column in their projection maps, so the
                    // default name-based ORDER BY is cleared. An empty sort order adds no ORDER BY
                    // clause.
                    sortOrder = "";
                    break;

                case 6:
                    qb = new SQLiteQueryBuilder();
                    qb.setTables("ipp_print_capabilities");
                    qb.setProjectionMap(ippPrintCapabilitiesProjection);
                    qb.appendWhere("_id=" + uri.getPathSegments().get(2));
                    sortOrder = "";
                    break;
                    
                case 7:
                    qb = new SQLiteQueryBuilder();
                    qb.setTables("ipp_print_paper_sizes");
                    qb.setProjectionMap(ippPrintPaperSizesProjection);
                    qb.appendWhere("_id=" + uri.getPathSegments().get(2));
                    sortOrder = "";
                    break;

                case 8:
                    qb = new SQLiteQueryBuilder();
                    qb.setTables("lsp_saas_details");
                    qb.setProjectionMap(lspSaasDetailsProjection);
                    if( selection != null )
                        {
                        qb.appendWhere(selection);
                        } // if - merge any added selection criteria
                    break;

                case 9:
                    qb = new SQLiteQueryBuilder();
                    qb.setTables("lsp_saas_details");
                    qb.setProjectionMap(lspSaasDetailsProjection);
                    qb.appendWhere("_id=" + uri.getPathSegments().get(2));
                    break;

                case 10:
                    qb = new SQLiteQueryBuilder();
                    qb.setTables("lsp_saas_options");
                    qb.setProjectionMap(lspSaasOptionsProjection);
                    qb.appendWhere("_id=" + uri.getPathSegments().get(2));
                    sortOrder = "";
                    break;

                case 11:
                    qb = new SQLiteQueryBuilder();
                    qb.setTables("lsp_saas_capabilities");
                    qb.setProjectionMap(lspSaasCapabilitiesProjection);
                    qb.appendWhere("_id=" + uri.getPathSegments().get(2));
                    sortOrder = "";
                    break;

               case 13:
                    qb = new SQLiteQueryBuilder();
                    qb.setTables("google_docs_details");
                    qb.setProjectionMap(googleDocsDetailsProjection);
                    qb.appendWhere("_id=" + uri.getPathSegments().get(2));
                    break;
                case 14:
                    qb = new SQLiteQueryBuilder();
                    qb.setTables("google_docs_options");
                    qb.setProjectionMap(googleDocsOptionsProjection);
                    qb.appendWhere("_id=" + uri.getPathSegments().get(2));
                    sortOrder = "";
                    break;
                case 15:
                    qb = new SQLiteQueryBuilder();
                    qb.setTables("google_docs_capabilities");
                    qb.setProjectionMap(googleDocsCapabilitiesProjection);
                    qb.appendWhere("_id=" + uri.getPathSegments().get(2));
                    sortOrder = "";
                    break;
                default:
                throw new IllegalArgumentException("Unknown or unsupported URI for query method" + uri);
            }

        try
                {
                db = dbHelper.getReadableDatabase();
            // Code 2 runs the union built by SQLiteQueryBuilder with no sort and no limit. It
            // returns at most one row from each details table that holds this _id.
            if( 2 == matchType )
            {
                c = db.rawQuery(
                            qb.buildUnionQuery(unionQueries, null, null), null);
            }
            else if( 1 == matchType ) {
                // Code 1 uses UNION ALL, so rows from both tables are all kept. It orders by
                // lower(name), or by the raw description when the name is empty. Example: ("Beta",
                // ""), ("", "alpha") sort by "beta" and "alpha", so the second row comes first.
                // The caller's sortOrder is not part of this SQL.
                c = db.rawQuery("SELECT tempTable.* FROM ( SELECT " + allProjection
                            + " FROM ipp_print_details UNION ALL SELECT " + allProjection
                            + " FROM lsp_saas_details) As tempTable"

                    + " ORDER BY CASE "
                    + " WHEN length(tempTable.name) !=0 then "
                    + " lower(tempTable.name) else tempTable.description"
                    + " END ",
                    null);
            }
            else
            {
                // All other codes go through the builder. It combines the table, the projection
                // map, the where clauses appended above, and the caller's selection, args and sort
                // order.
                c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            }
                }
            catch( SQLiteException error )
                {
            Logger.debug("Database cannot be opened for writing.");
            return c;
                }
          try{
// Registers the cursor for change notifications on this URI. insert, update and delete all call
// notifyChange on their own request URI.
c.setNotificationUri(getContext().getContentResolver(), uri);
          }
          catch( SQLiteException error )
          {
      Logger.debug("Database cannot be opened for writing.");
          }

        return c;
        }

    /**
     * Updates one row of a companion table, picked by the code and the _id in path segment 2. The
     * collection codes and code 2 throw. The caller's selection is wrapped in parentheses and
     * ANDed, so it can only narrow the match. Example: services/LSPSaaS/4/Options with "copies>1"
     * becomes "_id=4 AND (copies>1)".
     */
    @Override
    public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs )
        {
        int updateCount = 0;

        SQLiteDatabase db = null;

        // The database is opened before the URI is checked, so an unsupported URI still opens it
        // before IllegalArgumentException is thrown. Values are written exactly as given, without
        // the defaults that insert applies.
        db = dbHelper.getWritableDatabase();

        int matchType = uriMatcher.match(uri);
        String sRowId = "";

        switch( matchType )
            {
                case 4:
                    sRowId = uri.getPathSegments().get(2);
                    updateCount = db.update("ipp_print_details", values,
                            "_id=" + sRowId
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                    break;
                case 13:
                    sRowId = uri.getPathSegments().get(2);
                    updateCount = db.update("google_docs_details", values,
                            "_id=" + sRowId
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                    break;
                case 14:
                    sRowId = uri.getPathSegments().get(2);
                    updateCount = db.update("google_docs_options", values,
                            "_id=" + sRowId
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                    break;
                case 15:
                    sRowId = uri.getPathSegments().get(2);
                    updateCount = db.update("google_docs_capabilities", values,
                            "_id=" + sRowId
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                    break;
                case 5:
                    sRowId = uri.getPathSegments().get(2);
                    updateCount = db.update("ipp_print_options", values,
                                "_id=" + sRowId
                                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                    break;

                case 6:
                    sRowId = uri.getPathSegments().get(2);
                    updateCount = db.update("ipp_print_capabilities", values,
                                "_id=" + sRowId
                                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                    break;
                    
                case 7:
                    sRowId = uri.getPathSegments().get(2);
                    updateCount = db.update("ipp_print_paper_sizes", values,
                                "_id=" + sRowId
                                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                    break;

                case 9:
                    sRowId = uri.getPathSegments().get(2);
                    updateCount = db.update("lsp_saas_details", values,
                                "_id=" + sRowId
                                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                    break;

                case 10:
                    sRowId = uri.getPathSegments().get(2);
                    updateCount = db.update("lsp_saas_options", values,
                                "_id=" + sRowId
                                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                    break;

                case 11:
                    sRowId = uri.getPathSegments().get(2);
                    updateCount = db.update("lsp_saas_capabilities", values,
                                "_id=" + sRowId
                                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                    break;

                default:
                throw new IllegalArgumentException("Unknown or unsupported URI for update method " + uri);
            }

        // Observers of this URI are notified even when updateCount is 0 and nothing changed.
        getContext().getContentResolver().notifyChange(uri, null);

        return updateCount;
        }

    /**
     * Creates the PrintContactsOpenHelper once per provider instance, from onCreate, using the
     * provider's context.
     */
    private PrintContactsOpenHelper createDatabaseHelper()
        {
        return new PrintContactsOpenHelper(getContext());
        }

    /**
     * Collection codes 1, 3, 8 and 12 report a vnd.android.cursor.dir type, and every per-service
     * code reports a vnd.android.cursor.item type. Unmatched URIs return null instead of throwing.
     */
    @Override
    public String getType(Uri uri)
        {
        switch( uriMatcher.match(uri) )
            {
                case 1:
                    return "vnd.android.cursor.dir/vnd.dranotia.services";
                case 2:
                    return "vnd.android.cursor.item/vnd.dranotia.services";
                case 3:
                    return "vnd.android.cursor.dir/vnd.dranotia.service.ippprint";
                case 4:
                    return "vnd.android.cursor.item/vnd.dranotia.service.ippprint.details";
                case 5:
                    return "vnd.android.cursor.item/vnd.dranotia.service.ippprint.options";
                case 6:
                    return "vnd.android.cursor.item/vnd.dranotia.service.ippprint.capabilities";
                case 7:
                    return "vnd.android.cursor.item/vnd.dranotia.service.ippprint.papersizes";
                case 8:
                    return "vnd.android.cursor.dir/vnd.dranotia.service.lspsaas";
                case 9:
                    return "vnd.android.cursor.item/vnd.dranotia.service.lspsaas.details";
                case 10:
                    return "vnd.android.cursor.item/vnd.dranotia.service.lspsaas.options";
                case 11:
                    return "vnd.android.cursor.item/vnd.dranotia.service.lspsaas.capabilities";
                case 12:
                    return "vnd.android.cursor.dir/vnd.dranotia.service.googledocs";
                case 13:
                    return "vnd.android.cursor.item/vnd.dranotia.service.googledocs.details";
                case 14:
                    return "vnd.android.cursor.item/vnd.dranotia.service.googledocs.options";
                case 15:
                    return "vnd.android.cursor.item/vnd.dranotia.service.googledocs.capabilities";
                default:
                    return null;
            }
        }
}
