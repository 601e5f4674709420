package com.dranotia.mobile.print.mobileprintcore.model.provider.tasks;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import util.Logger;
import prefs.Prefs;

/**
 * Exposes print tasks as one shared "tasks" id table, one header table and three detail tables
 * (IPP, LSP print, LSP print release). A task's header row and detail row both use the id of its
 * "tasks" row as their _id. The header row also holds the path of the file backing the task.
 */
public class TasksProvider extends ContentProvider
{
    /**
     * Built in onCreate because the authority comes from the Context. Codes: 1-2 header, 3-5 IPP,
     * 6-8 LSP print, 9-11 LSP print release.
     */
    private UriMatcher uriMatcher;
    private TaskDatabaseHelper dbHelper;

    /**
     * Projection maps let SQLiteQueryBuilder turn client column names into SQL. A column missing
     * from a map is rejected when a client asks for it, so a new database column must also be
     * added here.
     */
    private static final HashMap<String, String> headerProjection = buildHeaderProjection();
    /**
     * Join maps qualify _id with tasks_header because the detail tables have an _id column too. An
     * unqualified _id would be ambiguous in the join.
     */
    private static final HashMap<String, String> ippJoinProjection = buildIppJoinProjection();
    private static final HashMap<String, String> lspPrintJoinProjection = buildLspPrintJoinProjection();
    private static final HashMap<String, String> lspPrintReleaseJoinProjection = buildLspPrintReleaseJoinProjection();
    private static final HashMap<String, String> ippDetailsProjection = buildIppDetailsProjection();
    private static final HashMap<String, String> lspPrintDetailsProjection = buildLspPrintDetailsProjection();
    private static final HashMap<String, String> lspPrintReleaseDetailsProjection = buildLspPrintReleaseDetailsProjection();

    // Constructs a UriMatcher object and sets all the URI patterns that the Content Provider recognizes.
    private UriMatcher buildUriMatcher(Context context)
    {
        // The authority is read from the Context, so the same URIs resolve per installed package.
        String authority = TasksContract.getAuthority(context);
        // Create an object that associates content URIs with numeric codes
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        // If the URI is for the entire tasks table, sets the code to 1
        matcher.addURI(authority, "tasks", 1);

        // If the URI is for single task
        matcher.addURI(authority, "tasks/#", 2);

        // If the URI is for the entire ipp table
        matcher.addURI(authority, "tasks/Ipp", 3);

        // "#" matches only a numeric segment, so "tasks/Ipp" never collides with "tasks/#".
        matcher.addURI(authority, "tasks/Ipp/#", 4);

        // Addresses the IPP detail row alone, by the shared task id.
        matcher.addURI(authority, "tasks/Ipp/details/#", 5);

        // If the URI is for the entire LSP print table
        matcher.addURI(authority, "tasks/LspPrint", 6);

        // One LSP print task, returned as a header and detail join.
        matcher.addURI(authority, "tasks/LspPrint/#", 7);

        // Addresses the LSP print detail row alone, by the shared task id.
        matcher.addURI(authority, "tasks/LspPrint/details/#", 8);

        // If the URI is for the entire LSP print release table
        matcher.addURI(authority, "tasks/LspPrintRelease", 9);

        // One LSP print release task, returned as a header and detail join.
        matcher.addURI(authority, "tasks/LspPrintRelease/#", 10);

        // Addresses the LSP print release detail row alone, by the shared task id.
        matcher.addURI(authority, "tasks/LspPrintRelease/details/#", 11);

        return matcher; // should have all relavant URIs
    }

    /**
     * Identity map of the tasks_header columns, used for the plain header URIs 1 and 2.
     */
    private static HashMap<String, String> buildHeaderProjection()
    {
        HashMap<String, String> headerProjection = new HashMap<String, String>();

        headerProjection.put("_id", "_id");
        headerProjection.put("title", "title");
        headerProjection.put("type", "type");
        headerProjection.put("_data", "_data");
        headerProjection.put("service_id", "service_id");
        headerProjection.put("followup_id", "followup_id");
        headerProjection.put("status", "status");
        headerProjection.put("progress", "progress");
        headerProjection.put("mimetype", "mimetype");
        headerProjection.put("error_code", "error_code");
        headerProjection.put("error_message", "error_message");
        headerProjection.put("complete_date", "complete_date");
        headerProjection.put("destination_name", "destination_name");
        headerProjection.put("source", "source");
        headerProjection.put("num_pages", "num_pages");

        return headerProjection;
    }

    /**
     * Identity map of the tasks_details_ipp columns, used only for tasks/Ipp/details/#.
     */
    private static HashMap<String, String> buildIppDetailsProjection()
    {
        HashMap<String, String> ippDetailsProjection = new HashMap<String, String>();

        ippDetailsProjection.put("_id", "_id");
        ippDetailsProjection.put("copies", "copies");
        ippDetailsProjection.put("duplex", "duplex");
        ippDetailsProjection.put("nup", "nup");
        ippDetailsProjection.put("color", "color");
        ippDetailsProjection.put("paper_source", "paper_source");
        ippDetailsProjection.put("collation", "collation");
        ippDetailsProjection.put("accounting_id", "accounting_id");
        ippDetailsProjection.put("accouting_on", "accouting_on");
        ippDetailsProjection.put("nfc_wfd_on", "nfc_wfd_on");
        ippDetailsProjection.put("paper_size", "paper_size");
        ippDetailsProjection.put("staple", "staple");
        ippDetailsProjection.put("hole_punch", "hole_punch");
        ippDetailsProjection.put("output_bin", "output_bin");
        ippDetailsProjection.put("orientation", "orientation");

        return ippDetailsProjection;
    }

    /**
     * Header columns plus IPP detail columns for the tasks/Ipp join. _id comes from the header, so
     * a task that has no detail row still reports its id through the LEFT OUTER JOIN.
     */
    private static HashMap<String, String> buildIppJoinProjection()
    {
        HashMap<String, String> ippJoinProjection = new HashMap<String, String>();

        // the id is taken from the header table of the join
        ippJoinProjection.put("_id", "tasks_header._id");
        // Every other column name must exist in only one of the two joined tables, or SQLite
        // reports it as ambiguous.
        ippJoinProjection.put("title", "title");
        ippJoinProjection.put("type", "type");
        ippJoinProjection.put("_data", "_data");
        ippJoinProjection.put("service_id", "service_id");
        ippJoinProjection.put("followup_id", "followup_id");
        ippJoinProjection.put("status", "status");
        ippJoinProjection.put("progress", "progress");
        ippJoinProjection.put("mimetype", "mimetype");
        ippJoinProjection.put("error_code", "error_code");
        ippJoinProjection.put("error_message", "error_message");
        ippJoinProjection.put("complete_date", "complete_date");
        ippJoinProjection.put("destination_name", "destination_name");
        ippJoinProjection.put("source", "source");
        ippJoinProjection.put("num_pages", "num_pages");

        ippJoinProjection.put("copies", "copies");
        ippJoinProjection.put("duplex", "duplex");
        ippJoinProjection.put("nup", "nup");
        ippJoinProjection.put("color", "color");
        ippJoinProjection.put("paper_source", "paper_source");
        ippJoinProjection.put("collation", "collation");
        ippJoinProjection.put("accounting_id", "accounting_id");
        ippJoinProjection.put("accouting_on", "accouting_on");
        ippJoinProjection.put("nfc_wfd_on", "nfc_wfd_on");
        ippJoinProjection.put("paper_size", "paper_size");
        ippJoinProjection.put("staple", "staple");
        ippJoinProjection.put("hole_punch", "hole_punch");
        ippJoinProjection.put("output_bin", "output_bin");
        ippJoinProjection.put("orientation", "orientation");

        return ippJoinProjection;
    }

    /**
     * Identity map of the tasks_details_lsp_print columns, used only for tasks/LspPrint/details/#.
     */
    private static HashMap<String, String> buildLspPrintDetailsProjection()
    {
        HashMap<String, String> lspPrintDetailsProjection = new HashMap<String, String>();
        lspPrintDetailsProjection.put("_id", "_id");
        lspPrintDetailsProjection.put("subtype", "subtype");
        lspPrintDetailsProjection.put("description", "description");
        lspPrintDetailsProjection.put("copies", "copies");
        lspPrintDetailsProjection.put("nup", "nup");
        lspPrintDetailsProjection.put("duplex", "duplex");
        lspPrintDetailsProjection.put("color", "color");
        lspPrintDetailsProjection.put("collation", "collation");
        lspPrintDetailsProjection.put("paper_source", "paper_source");
        lspPrintDetailsProjection.put("paper_size", "paper_size");
        lspPrintDetailsProjection.put("staple", "staple");
        lspPrintDetailsProjection.put("hole_punch", "hole_punch");
        lspPrintDetailsProjection.put("output_bin", "output_bin");

        return lspPrintDetailsProjection;
    }

    /**
     * Header columns plus LSP print detail columns for the tasks/LspPrint join.
     */
    private static HashMap<String, String> buildLspPrintJoinProjection()
    {
        HashMap<String, String> lspPrintJoinProjection = new HashMap<String, String>();

        // the id is taken from the header table of the join
        lspPrintJoinProjection.put("_id", "tasks_header._id");
        // Every other column name must exist in only one of the two joined tables, or SQLite
        // reports it as ambiguous.
        lspPrintJoinProjection.put("title", "title");
        lspPrintJoinProjection.put("type", "type");
        lspPrintJoinProjection.put("_data", "_data");
        lspPrintJoinProjection.put("service_id", "service_id");
        lspPrintJoinProjection.put("followup_id", "followup_id");
        lspPrintJoinProjection.put("status", "status");
        lspPrintJoinProjection.put("progress", "progress");
        lspPrintJoinProjection.put("mimetype", "mimetype");
        lspPrintJoinProjection.put("error_code", "error_code");
        lspPrintJoinProjection.put("error_message", "error_message");
        lspPrintJoinProjection.put("complete_date", "complete_date");
        lspPrintJoinProjection.put("destination_name", "destination_name");
        lspPrintJoinProjection.put("source", "source");
        lspPrintJoinProjection.put("num_pages", "num_pages");

        lspPrintJoinProjection.put("subtype", "subtype");
        lspPrintJoinProjection.put("description", "description");
        lspPrintJoinProjection.put("copies", "copies");
        lspPrintJoinProjection.put("nup", "nup");
        lspPrintJoinProjection.put("duplex", "duplex");
        lspPrintJoinProjection.put("color", "color");
        lspPrintJoinProjection.put("collation", "collation");
        lspPrintJoinProjection.put("paper_source", "paper_source");
        lspPrintJoinProjection.put("paper_size", "paper_size");
        lspPrintJoinProjection.put("staple", "staple");
        lspPrintJoinProjection.put("hole_punch", "hole_punch");
        lspPrintJoinProjection.put("output_bin", "output_bin");

        return lspPrintJoinProjection;
    }

    /**
     * Identity map of the tasks_details_lsp_print_release columns, used only for
     * tasks/LspPrintRelease/details/#.
     */
    private static HashMap<String, String> buildLspPrintReleaseDetailsProjection()
    {
        HashMap<String, String> lspPrintReleaseDetailsProjection = new HashMap<String, String>();
        lspPrintReleaseDetailsProjection.put("_id", "_id");
        lspPrintReleaseDetailsProjection.put("json", "json");
        lspPrintReleaseDetailsProjection.put("paper_source", "paper_source");
        lspPrintReleaseDetailsProjection.put("nfc_wfd_on", "nfc_wfd_on");
        lspPrintReleaseDetailsProjection.put("paper_size", "paper_size");
        lspPrintReleaseDetailsProjection.put("staple", "staple");
        lspPrintReleaseDetailsProjection.put("hole_punch", "hole_punch");
        lspPrintReleaseDetailsProjection.put("output_bin", "output_bin");

        return lspPrintReleaseDetailsProjection;
    }

    /**
     * Header columns plus only the json column of the release detail table. The other release
     * detail columns can be read only through tasks/LspPrintRelease/details/#.
     */
    private static HashMap<String, String> buildLspPrintReleaseJoinProjection()
    {
        HashMap<String, String> lspPrintReleaseJoinProjection = new HashMap<String, String>();

        // the id is taken from the header table of the join
        lspPrintReleaseJoinProjection.put("_id", "tasks_header._id");
        // Every other column name must exist in only one of the two joined tables, or SQLite
        // reports it as ambiguous.
        lspPrintReleaseJoinProjection.put("title", "title");
        lspPrintReleaseJoinProjection.put("type", "type");
        lspPrintReleaseJoinProjection.put("_data", "_data");
        lspPrintReleaseJoinProjection.put("service_id", "service_id");
        lspPrintReleaseJoinProjection.put("followup_id", "followup_id");
        lspPrintReleaseJoinProjection.put("status", "status");
        lspPrintReleaseJoinProjection.put("progress", "progress");
        lspPrintReleaseJoinProjection.put("mimetype", "mimetype");
        lspPrintReleaseJoinProjection.put("error_code", "error_code");
        lspPrintReleaseJoinProjection.put("error_message", "error_message");
        lspPrintReleaseJoinProjection.put("complete_date", "complete_date");
        lspPrintReleaseJoinProjection.put("destination_name", "destination_name");
        lspPrintReleaseJoinProjection.put("source", "source");
        lspPrintReleaseJoinProjection.put("num_pages", "num_pages");

        lspPrintReleaseJoinProjection.put("json", "json");

        return lspPrintReleaseJoinProjection;
    }

    /**
     * Sanitize the Header Value
     * 
     * @param values the values supplied by the caller
     * @return the values for the header row
     */
    private ContentValues normalizeHeaderValues(ContentValues values) throws IllegalArgumentException
    {
        // Only the keys copied into this new map reach tasks_header. Any other key in the caller's
        // values is dropped from the header row.
        ContentValues normalizeValues = new ContentValues();

        // invalid to specify because it will be internally managed
        if (true == values.containsKey("_data")) {
            // openFile resolves the task's file through this column, so a caller-supplied path
            // would redirect reads and writes of the task's file.
            throw new IllegalArgumentException("Field _data must not be specified on insert.");
        }

        // required
        if (!values.containsKey("service_id")) {
            throw new IllegalArgumentException("Required field service_id is not present.");
        }

        // getAsString turns a numeric value into its text form. Column affinity decides how SQLite
        // stores it.
        normalizeValues.put("service_id", values.getAsString("service_id"));

        // required
        if (!values.containsKey("type")) {
            throw new IllegalArgumentException("Required field type is not present.");
        }

        normalizeValues.put("type", values.getAsString("type"));

        // A missing title becomes an empty string rather than null.
        if (!values.containsKey("title")) {
            normalizeValues.put("title", "");
        } else {
            // no need to do any error checking
            normalizeValues.put("title", values.getAsString("title"));
        }

        // optional with default
        if (!values.containsKey("followup_id")) {
            // A missing followup_id defaults to -1.
            normalizeValues.put("followup_id", -1);
        } else {
            // no need to do any error checking
            normalizeValues.put("followup_id", values.getAsString("followup_id"));
        }

        if (!values.containsKey("mimetype")) {
            normalizeValues.put("mimetype", "*/*");
        } else {
            // no need to do any error checking
            normalizeValues.put("mimetype", values.getAsString("mimetype"));
        }

        // A missing progress defaults to -1.
        if (!values.containsKey("progress")) {
            normalizeValues.put("progress", -1);
        } else {
            normalizeValues.put("progress", values.getAsString("progress"));
        }

        // A missing status defaults to 0, and error_code below does too.
        if (!values.containsKey("status")) {
            normalizeValues.put("status", 0);
        } else {
            normalizeValues.put("status", values.getAsString("status"));
        }

        if (!values.containsKey("error_code")) {
            normalizeValues.put("error_code", 0);
        } else {
            normalizeValues.put("error_code", values.getAsString("error_code"));
        }

        if (!values.containsKey("error_message")) {
            normalizeValues.put("error_message", "");
        } else {
            normalizeValues.put("error_message", values.getAsString("error_message"));
        }

        // The four columns from here on get no default. When absent they are left out, so the
        // table's own column default applies.
        if (values.containsKey("complete_date")) {
            normalizeValues.put("complete_date", values.getAsString("complete_date"));
        }

        if (values.containsKey("destination_name")) {
            normalizeValues.put("destination_name", values.getAsString("destination_name"));
        }

        if (values.containsKey("source")) {
            normalizeValues.put("source", values.getAsString("source"));
        }

        if (values.containsKey("num_pages")) {
            normalizeValues.put("num_pages", values.getAsString("num_pages"));
        }

        return normalizeValues;
    }

    /**
     * Builds the IPP detail row. Nothing is required, so this never throws. Every missing key gets
     * a fixed default, for example copies 1, duplex "one-sided", paper_source "TRAY1".
     */
    private ContentValues normalizeIppDetailsValues(ContentValues values) throws IllegalArgumentException
    {
        ContentValues normalizeValues = new ContentValues();

        // all fields are optional, missing ones get a default
        if (!values.containsKey("copies")) {
            normalizeValues.put("copies", 1);
        } else {
            normalizeValues.put("copies", values.getAsString("copies"));
        }

        if (!values.containsKey("nup")) {
            normalizeValues.put("nup", 1);
        } else {
            normalizeValues.put("nup", values.getAsString("nup"));
        }

        if (!values.containsKey("duplex")) {
            normalizeValues.put("duplex", "one-sided");
        } else {
            normalizeValues.put("duplex", values.getAsString("duplex"));
        }

        if (!values.containsKey("color")) {
            normalizeValues.put("color", 1);
        } else {
            normalizeValues.put("color", values.getAsString("color"));
        }

        if (!values.containsKey("paper_source")) {
            normalizeValues.put("paper_source", "TRAY1");
        } else {
            normalizeValues.put("paper_source", values.getAsString("paper_source"));
        }

        if (!values.containsKey("collation")) {
            normalizeValues.put("collation", 1);
        } else {
            normalizeValues.put("collation", values.getAsString("collation"));
        }

        if (!values.containsKey("accounting_id")) {
            normalizeValues.put("accounting_id", "");
        } else {
            normalizeValues.put("accounting_id", values.getAsString("accounting_id"));
        }

        // The key is spelled "accouting_on" and must match the projection maps and the table
        // exactly.
        if (!values.containsKey("accouting_on")) {
            normalizeValues.put("accouting_on", 0);
        } else {
            normalizeValues.put("accouting_on", values.getAsString("accouting_on"));
        }

        // Unlike the other fields this one is read as an Integer. A value that cannot be read as a
        // number becomes null.
        if (!values.containsKey("nfc_wfd_on")) {
            normalizeValues.put("nfc_wfd_on", 0);
        } else {
            normalizeValues.put("nfc_wfd_on", values.getAsInteger("nfc_wfd_on"));
        }

        if (!values.containsKey("paper_size")) {
            normalizeValues.put("paper_size", "");
        } else {
            normalizeValues.put("paper_size", values.getAsString("paper_size"));
        }

        if (!values.containsKey("staple")) {
            normalizeValues.put("staple", "OFF");
        } else {
            normalizeValues.put("staple", values.getAsString("staple"));
        }

        if (!values.containsKey("hole_punch")) {
            normalizeValues.put("hole_punch", "OFF");
        } else {
            normalizeValues.put("hole_punch", values.getAsString("hole_punch"));
        }

        if (!values.containsKey("output_bin")) {
            normalizeValues.put("output_bin", "UPPER");
        } else {
            normalizeValues.put("output_bin", values.getAsString("output_bin"));
        }

        if (!values.containsKey("orientation")) {
            normalizeValues.put("orientation", "PORTRAIT");
        } else {
            normalizeValues.put("orientation", values.getAsString("orientation"));
        }

        return normalizeValues;
    }

    /**
     * Builds the LSP print detail row with the same defaults as IPP, plus description, which
     * defaults to empty. It has no accounting, NFC or orientation fields.
     */
    private ContentValues normalizeLspPrintDetailsValues(ContentValues values) throws IllegalArgumentException
    {
        ContentValues normalizeValues = new ContentValues();

        // all fields are optional, missing ones get a default
        if (!values.containsKey("copies")) {
            normalizeValues.put("copies", 1);
        } else {
            normalizeValues.put("copies", values.getAsString("copies"));
        }

        if (!values.containsKey("nup")) {
            normalizeValues.put("nup", 1);
        } else {
            normalizeValues.put("nup", values.getAsString("nup"));
        }

        if (!values.containsKey("duplex")) {
            normalizeValues.put("duplex", "one-sided");
        } else {
            normalizeValues.put("duplex", values.getAsString("duplex"));
        }

        if (!values.containsKey("color")) {
            normalizeValues.put("color", 1);
        } else {
            normalizeValues.put("color", values.getAsString("color"));
        }

        if (!values.containsKey("collation")) {
            normalizeValues.put("collation", 1);
        } else {
            normalizeValues.put("collation", values.getAsString("collation"));
        }

        if (!values.containsKey("description")) {
            normalizeValues.put("description", "");
        } else {
            normalizeValues.put("description", values.getAsString("description"));
        }

        if (!values.containsKey("paper_source")) {
            normalizeValues.put("paper_source", "TRAY1");
        } else {
            normalizeValues.put("paper_source", values.getAsString("paper_source"));
        }

        if (!values.containsKey("paper_size")) {
            normalizeValues.put("paper_size", "");
        } else {
            normalizeValues.put("paper_size", values.getAsString("paper_size"));
        }

        if (!values.containsKey("staple")) {
            normalizeValues.put("staple", "OFF");
        } else {
            normalizeValues.put("staple", values.getAsString("staple"));
        }

        if (!values.containsKey("hole_punch")) {
            normalizeValues.put("hole_punch", "OFF");
        } else {
            normalizeValues.put("hole_punch", values.getAsString("hole_punch"));
        }

        if (!values.containsKey("output_bin")) {
            normalizeValues.put("output_bin", "UPPER");
        } else {
            normalizeValues.put("output_bin", values.getAsString("output_bin"));
        }

        return normalizeValues;
    }

    /**
     * Builds the release detail row. Only json is required. The other fields have no default, and
     * ContentValues.getAs* returns null for an absent key, so missing keys are stored as explicit
     * nulls.
     */
    private ContentValues normalizeLspPrintReleaseValues(ContentValues values) throws IllegalArgumentException
    {
        ContentValues normalizeValues = new ContentValues();
        String paperSource;

        // required
        if (!values.containsKey("json")) {
            throw new IllegalArgumentException("Required field json is not present.");
        }
        // Read before the json value is copied. A null result here is stored as a null column, not
        // skipped.
        paperSource = values.getAsString("paper_source");

        normalizeValues.put("json", values.getAsString("json"));

        normalizeValues.put("paper_source", paperSource);

        // getAsInteger yields null for an absent or non-numeric value.
        normalizeValues.put("nfc_wfd_on", values.getAsInteger("nfc_wfd_on"));

        normalizeValues.put("paper_size", values.getAsString("paper_size"));

        normalizeValues.put("staple", values.getAsString("staple"));

        normalizeValues.put("hole_punch", values.getAsString("hole_punch"));

        normalizeValues.put("output_bin", values.getAsString("output_bin"));

        return normalizeValues;
    }

    /**
     * Convenience method for updating rows in the database.
     * 
     * @param table The table to update
     * @param Id The id of the row to update, or empty to use the where clause only
     * @param values A map of column names to column values
     * @param whereClause Selection based on column names, instead of Id
     * @param whereArgs Selection based on column values, instead of Id
     * @return the number of updated rows
     */
    private int updateRows(String table, String Id, ContentValues values, String whereClause, String[] whereArgs)
    {
        // Stays 0 when the database cannot be opened or the update throws. Callers cannot tell
        // that case from "no rows matched".
        int iRowsUpdated = 0;

        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            String finalWhere;

            // With an empty Id the caller's where clause is used on its own. A null clause updates
            // every row in the table.
            finalWhere = whereClause;

            if (!TextUtils.isEmpty(Id)) {
                // The caller is specifying an Id to update
                finalWhere = "_id" + "=\"" + Id + "\"";

                // If there were additional selection criteria, append them to the final
                // WHERE clause
                if (!TextUtils.isEmpty(whereClause)) {
                    // The caller's clause is wrapped in parentheses so an OR inside it cannot
                    // widen the match beyond the given id.
                    finalWhere = finalWhere + " AND (" + whereClause + ")";
                }
            }

            // Issue the update.
            iRowsUpdated = database.update(table /* The table to update */, values /* A map of column names, and the values to use */,
                    finalWhere /* The final WHERE clause to use placeholders for whereArgs */, whereArgs /*
                                                                                                          * The where clause column values to select on, or null if the
                                                                                                          * values are in the where argument.
                                                                                                          */
                    );

        } catch (SQLiteException e) {
            Logger.debug("The database cannot be opened for writing.");
        }

        return iRowsUpdated;
    }

    /**
     * Convenience method for deleting rows from the database.
     * 
     * @param table The table to delete from
     * @param Id The id of the row to delete, or empty to use the where clause only
     * @param whereClause Selection based on column names, instead of Id
     * @param whereArgs Selection based on column values, instead of Id
     * @return the number of deleted rows
     */
    private int deleteRowsById(String table, String Id, String whereClause, String[] whereArgs)
    {
        // The database is opened outside the try, so a failure to open it propagates to the caller
        // instead of being logged.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int iRowsUpdated = 0;

        try {
            String finalWhere;

            // With an empty Id the caller's clause is used on its own. A null clause deletes every
            // row in the table.
            finalWhere = whereClause;

            if (!TextUtils.isEmpty(Id)) {
                // The caller is specifying an Id to delete
                finalWhere = "_id" + "=" + Id;

                // If there were additional selection criteria, append them to the final
                // WHERE clause
                if (!TextUtils.isEmpty(whereClause)) {
                    // The caller's clause is wrapped in parentheses so an OR inside it cannot
                    // widen the match beyond the given id.
                    finalWhere = finalWhere + " AND (" + whereClause + ")";
                }
            }

            // Issue the delete.
            iRowsUpdated = database.delete(table /* The table to delete from */, finalWhere /*
                                                                                        * The final WHERE clause to use placeholders for whereArgs
                                                                                        */, whereArgs /*
                                                                                                      * The where clause column values to select on, or null if the
                                                                                                      * values are in the where argument.
                                                                                                      */
                    );

        } catch (SQLiteException e) {
            Logger.debug("Error deleting.");
        }

        return iRowsUpdated;
    }

    /**
     * Deletes header rows and, first, the files their _data column points to. The file paths must
     * be read before the rows are deleted, because afterwards nothing records them.
     */
    private int deleteHeaderRows(String Id, String whereClause, String[] whereArgs)
    {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int iRowsUpdated = 0;
        Cursor corsor;

        String finalWhere;

        // The same where clause is used for the file query and for the delete, so exactly the
        // files of the deleted rows are removed.
        finalWhere = whereClause;

        if (!TextUtils.isEmpty(Id)) {
            // The caller is specifying an Id to delete
            finalWhere = "_id" + "=" + Id;

            // If there were additional selection criteria, append them to the final
            // WHERE clause
            if (!TextUtils.isEmpty(whereClause)) {
                finalWhere = finalWhere + " AND (" + whereClause + ")";
            }
        }

        // pull the data from the tasks header table, and delete the associated file
        final String[] columns = {"_data"
        };

        // Only _data is fetched, which is all that is needed to find each task's file.
        corsor = database.query("tasks_header", columns, finalWhere, whereArgs, null, null, null);

        // moveToFirst is false on an empty result, so no file loop runs when nothing matches.
        if (corsor != null && corsor.moveToFirst()) {
            do {
                // A failure on one file is printed and the loop continues, so one bad path does
                // not stop the rows from being deleted.
                try {
                    // get the file path
                    String filePath = corsor.getString(corsor.getColumnIndex("_data"));

                    // delete it if it is there
                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            // The result of delete is ignored. A file that cannot be removed stays
                            // on disk while its row is still deleted.
                            file.delete();
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            } while (corsor.moveToNext());
        }

        // Closed before the delete so the read cursor is released first.
        corsor.close();

        try {
            // Issue the delete.
            iRowsUpdated = database.delete("tasks_header" /* The table to delete from */, finalWhere /*
                                                                                                   * The final WHERE clause to use placeholders for whereArgs
                                                                                                   */, whereArgs /*
                                                                                                                 * The where clause column values to select on, or null if the
                                                                                                                 * values are in the where argument.
                                                                                                                 */
                    );

        } catch (SQLiteException e) {
            Logger.debug("Error deleting.");
        }

        return iRowsUpdated;
    }

    /*
     * Initializes the provider with its URI matcher and database helper.
     */

    @Override
    public boolean onCreate()
    {
        // Sets up a matcher for URI patterns
        uriMatcher = buildUriMatcher(TasksProvider.this.getContext());

        // get the data base helper
        dbHelper = new TaskDatabaseHelper(getContext());

        // Returning true marks the provider as loaded. The helper is only constructed here; it
        // opens the database when one of its get*Database methods is first called.
        return true;
    }

    /**
     * Opens the file blob of a single task.
     * 
     * @param uri The URI whose file is to be opened.
     * @param mode Access mode for the file. May be "r" for read-only access, "rw" for read and write access, or "rwt" for read and write access that truncates any existing file.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        // only the single task URIs (tasks/#, tasks/Ipp/#, tasks/LspPrint/#, tasks/LspPrintRelease/#)
        if (2 == uriMatcher.match(uri) || 4 == uriMatcher.match(uri)
                || 7 == uriMatcher.match(uri) || 10 == uriMatcher.match(uri)) {
            // openFileHelper queries this same URI for the _data column and opens the path it
            // finds. Only the single-task URIs above are passed to it: plain tasks/# and the three
            // per-type joins, each of which maps _data.
            return super.openFileHelper(uri, mode);
        }
        // Directory URIs and details URIs are refused.
        throw new IllegalArgumentException("Operation only permitted for singe file");
    }

    /*
     * Called when a client calls [Query()]{@link ContentResolver#query(Uri, String[], String, String[], String)}. Queries the database and returns a cursor
     * containing the results.
     * @return A cursor containing the results of the query. The cursor exists but is empty if the query returns no results or an exception occurs.
     * @throws IllegalArgumentException if the incoming URI pattern is invalid.
     */

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // Called when a client queries a URI. It picks the table or join and the projection map
        // for the matched URI.
        String finalSortOrder;

        // A new builder is made per call, so the where fragments appended below never leak between
        // queries.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
        case 1: // tasks
            qb.setTables("tasks_header");
            qb.setProjectionMap(headerProjection);
            break;
        case 2: // tasks/#
            // parseId reads the trailing number. The matcher only lets a numeric last segment
            // reach this line.
            qb.appendWhere("_id=" + ContentUris.parseId(uri));
            qb.setTables("tasks_header");
            qb.setProjectionMap(headerProjection);
            break;

        case 5: // tasks/Ipp/details/#
            qb.setTables("tasks_details_ipp");
            qb.setProjectionMap(ippDetailsProjection);
            // The details table is queried alone, so an unqualified _id is unambiguous here.
            qb.appendWhere("_id=" + ContentUris.parseId(uri));
            break;

        case 4: // tasks/Ipp/#
            /*
             * Appends the table ID to the query to get one task
             */
            qb.appendWhere("tasks_header._id=" + ContentUris.parseId(uri));
            // no break, continue to the IPP query

        case 3: // tasks/Ipp
            // A LEFT OUTER JOIN keeps every header row, including tasks of other types. Those rows
            // carry null detail columns, so tasks/Ipp lists all tasks, not only IPP ones.
            qb.setTables("tasks_header LEFT OUTER JOIN tasks_details_ipp ON (tasks_header._id = tasks_details_ipp._id)");
            qb.setProjectionMap(ippJoinProjection);
            // joined results are always sorted by the header id
            sortOrder = "tasks_header._id ASC";
            break;

        case 8: // tasks/LspPrint/details/#
            qb.setTables("tasks_details_lsp_print");
            qb.setProjectionMap(lspPrintDetailsProjection);
            qb.appendWhere("_id=" + ContentUris.parseId(uri));
            break;

        case 7: // tasks/LspPrint/#
            /*
             * Appends the table ID to the query to get one task
             */
            qb.appendWhere("tasks_header._id=" + ContentUris.parseId(uri));
            // no break, continue to the LSP_PRINT query

        case 6: // tasks/LspPrint
            // A LEFT OUTER JOIN keeps all header rows, with null LSP print columns where no detail
            // row exists.
            qb.setTables("tasks_header LEFT OUTER JOIN tasks_details_lsp_print ON (tasks_header._id = tasks_details_lsp_print._id)");
            qb.setProjectionMap(lspPrintJoinProjection);
            // joined results are always sorted by the header id
            sortOrder = "tasks_header._id ASC";
            break;

        case 11: // tasks/LspPrintRelease/details/#
            qb.setTables("tasks_details_lsp_print_release");
            qb.setProjectionMap(lspPrintReleaseDetailsProjection);
            qb.appendWhere("_id=" + ContentUris.parseId(uri));
            break;

        case 10: // tasks/LspPrintRelease/#
            /*
             * Appends the table ID to the query to get one task
             */
            qb.appendWhere("tasks_header._id=" + ContentUris.parseId(uri));
            // no break, continue to the LSP_PRINT_RELEASE query

        case 9: // tasks/LspPrintRelease
            // A LEFT OUTER JOIN keeps all header rows, with null release columns where no detail
            // row exists.
            qb.setTables("tasks_header LEFT OUTER JOIN tasks_details_lsp_print_release ON (tasks_header._id = tasks_details_lsp_print_release._id)");
            qb.setProjectionMap(lspPrintReleaseJoinProjection);
            // joined results are always sorted by the header id
            sortOrder = "tasks_header._id ASC";
            break;

        default:
            // If the URI doesn't match any of the known patterns, throw an exception.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Used only by the single-table cases; every join case has already set sortOrder.
        if (TextUtils.isEmpty(sortOrder)) {
            finalSortOrder = "_id ASC";
        } else {
            finalSortOrder = sortOrder;
        }

        // Run the query
        Cursor c = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, finalSortOrder);
        // Register the Cursor to watch the content URI, and return it;
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Deletes in a fixed order: header rows with their files, then the three detail tables, then
     * the "tasks" table.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int iReturn = 0;
        String idFilter;

        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // Directory URIs delete by the caller's selection only; item and details URIs add the
        // numeric id from the URI.
        switch (uriMatcher.match(uri)) {
        case 1:
        case 3:
        case 6:
        case 9:
            // whole tables, no id filter
            idFilter = "";
            break;

        case 2:
        case 4:
        case 5:
        case 7:
        case 8:
        case 10:
        case 11:
            // get the id, and set the filter
            idFilter = Long.toString(ContentUris.parseId(uri));
            break;

        default:
            throw new IllegalArgumentException("Unsupported URI for delete operations : " + uri);
        }

        // Runs first so the _data paths can still be read before the header rows are gone.
        iReturn = deleteHeaderRows(idFilter, selection, selectionArgs);

        // The same id and selection are applied to every detail table. A selection that names a
        // column missing from one of them makes that table's delete throw, and the throw is logged
        // and swallowed.
        deleteRowsById("tasks_details_ipp", idFilter, selection, selectionArgs);
        deleteRowsById("tasks_details_lsp_print", idFilter, selection, selectionArgs);
        deleteRowsById("tasks_details_lsp_print_release", idFilter, selection, selectionArgs);

        try {
            // The count returned and the change notification come from the header delete and
            // this delete, which applies the id filter as well as the caller's selection.
            iReturn = Math.max(iReturn, deleteRowsById("tasks", idFilter, selection, selectionArgs));
        } catch (SQLiteException e) {
            Logger.debug("Error deleting.");
        }

        // Observers are notified only when the deletes report rows removed.
        if (iReturn > 0) {

            // Notify any observers that a row was changed.
            getContext().getContentResolver().notifyChange(uri, null);
        }

        // Returns the total number of rows deleted to the caller.
        return iReturn;
    }

    /**
     * Returns the MIME type for a URI, or null when the URI does not match. The per-type item URIs
     * 4, 7 and 10 report the same directory type as their lists.
     */
    @Override
    public String getType(Uri uri)
    {
        String type = "";

        switch (uriMatcher.match(uri)) {
        case 1:
            type = "vnd.android.cursor.dir/vnd.dranotia.task.header";
            break;
        case 2:
            type = "vnd.android.cursor.item/vnd.dranotia.task.header";
            break;

        case 4:
        case 3:
            type = "vnd.android.cursor.dir/vnd.dranotia.task.header";
            break;

        case 5:
            type = "vnd.android.cursor.dir/vnd.dranotia.task.header.details.ipp";
            break;

        case 8:
            type = "vnd.android.cursor.dir/vnd.dranotia.task.header.details.lsp";
            break;

        case 7:
        case 6:
            type = "vnd.android.cursor.dir/vnd.dranotia.task.header";
            break;

        case 11:
            type = "vnd.android.cursor.dir/vnd.dranotia.task.header.details.lsp.print.release";
            break;

        case 10:
        case 9:
            type = "vnd.android.cursor.dir/vnd.dranotia.task.header";
            break;

        default:
            type = null;
        }
        return type;
    }

    /**
     * Inserts a task. The tasks row comes first because its row id becomes the _id of both the
     * header row and the detail row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // locals
        Uri rowUri;
        long rowId;
        ContentValues sourceValues;
        ContentValues normalizeValues;

        // inserts are only allowed on tasks/Ipp, tasks/LspPrint and tasks/LspPrintRelease
        if (uriMatcher.match(uri) != 3 && uriMatcher.match(uri) != 6
                && uriMatcher.match(uri) != 9)
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // copy the incoming values
        if (values != null) {
            // The caller's values are copied so that nothing done here changes the caller's map.
            sourceValues = new ContentValues(values);
        } else {
            sourceValues = new ContentValues();
        }

        // validate required elements
        normalizeValues = normalizeHeaderValues(sourceValues);

        // create a file name to store a blob in, and add the file name to the values map
        File file;
        // If External storage mode set, save files to external storage
        Prefs.initialize();
        // Each task gets a random file name, so tasks never share a file.
        if (Prefs.getBoolean("UseExternalJobStorage", false)) {
            file = new File(Environment.getExternalStorageDirectory(), UUID.randomUUID().toString() + ".tmp");
        } else {
            file = new File(this.getContext().getFilesDir(), UUID.randomUUID().toString() + ".tmp");
        }

        // The path is recorded even if the file cannot be created below. openFile and the delete
        // cleanup both rely on this column.
        normalizeValues.put("_data", file.getPath());

        try {
            // An IOException is printed and ignored, so the insert goes on without the file
            // existing.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // insert the count entry
        ContentValues countValueMap = new ContentValues();
        // Only type is written to "tasks". That row exists to hand out the shared id.
        countValueMap.put("type", sourceValues.getAsString("type"));
        // Inserts the row into the table and returns the new row's row ID, or -1 if an error occurred
        rowId = database.insert("tasks", // Table to insert into
                null, // Row in which Android inserts null values
                countValueMap // Map with Table Defaults
                );

        // If the insert succeeded, rowID is the _ID value for the row we have just inserted.
        if (0 < rowId) {

            // insert a header row
            normalizeValues.put("_id", rowId);
            // The result of this insert is not checked. A failed header insert still leads to a
            // detail insert and a returned URI.
            database.insert("tasks_header", // Table to insert into
                    null, // Row in which Android inserts null values
                    normalizeValues // Map with Table Defaults
                    );

            // insert data into the detail table
            String detailTableName;

            switch (uriMatcher.match(uri)) {
            case 3:
                // normalizeValues is reused for the detail row. The header map has already been
                // written, so replacing it is safe.
                normalizeValues = normalizeIppDetailsValues(sourceValues);
                normalizeValues.put("_id", rowId);
                detailTableName = "tasks_details_ipp";
                break;

            case 6:
                normalizeValues = normalizeLspPrintDetailsValues(sourceValues);
                normalizeValues.put("_id", rowId);
                detailTableName = "tasks_details_lsp_print";
                break;

            case 9:
                // Throws when json is absent. By then the tasks and header rows already exist.
                normalizeValues = normalizeLspPrintReleaseValues(sourceValues);
                normalizeValues.put("_id", rowId);
                detailTableName = "tasks_details_lsp_print_release";
                break;

            default:
                // Unreachable after the URI check at the top. The assignment is still needed for
                // definite assignment of detailTableName.
                throw new IllegalArgumentException("Unknown URI " + uri);
            }

            // insert a details row
            database.insert(detailTableName, // Table to insert into
                    null, // Row in which Android inserts null values
                    normalizeValues // Map with normalize values
                    );

            // Creates a URI with the row ID appended and returns it
            rowUri = ContentUris.withAppendedId(uri, rowId);

            // Notify any observers that a row was changed.
            getContext().getContentResolver().notifyChange(rowUri, null);

            // The returned URI is the type URI with the new id, for example tasks/Ipp/42, which
            // openFile and query accept.
            return rowUri;
        }

        // If the insert didn't succeed, throws an exception.
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Updates the table chosen by the URI. All list and per-type item URIs update tasks_header
     * only; details URIs update their own detail table.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        String idFilter;
        String tableFilter;
        int iReturn = 0;

        // invalid to specify because it will be internally managed
        if (values != null && values.containsKey("_data")) {
            // Blocks changes to the file path, just as on insert. A null values map skips this
            // check.
            throw new IllegalArgumentException("Field _data must not be specified on update.");
        }

        // set up the appropriate where arguments
        switch (uriMatcher.match(uri)) {
        case 1:
            // set the filter values
            tableFilter = "tasks_header";
            idFilter = "";
            break;

        case 2:
            tableFilter = "tasks_header";
            // Header ids come from the URI's trailing number, which the matcher guarantees is
            // numeric.
            idFilter = Long.toString(ContentUris.parseId(uri));
            break;

        case 3:
        case 6:
        case 9:
            // set the filter values
            tableFilter = "tasks_header";
            idFilter = "";
            break;
        case 4:
        case 7:
        case 10:
            // set the filter values
            tableFilter = "tasks_header";
            idFilter = Long.toString(ContentUris.parseId(uri));
            break;

        case 5:
            // set the filter values
            tableFilter = "tasks_details_ipp";
            idFilter = Long.toString(ContentUris.parseId(uri));
            break;

        case 8:
            // set the filter values
            tableFilter = "tasks_details_lsp_print";
            idFilter = Long.toString(ContentUris.parseId(uri));
            break;

        case 11:
            // set the filter values
            tableFilter = "tasks_details_lsp_print_release";
            idFilter = Long.toString(ContentUris.parseId(uri));
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // updateRows returns 0 when the database cannot be opened or the update throws, so no
        // notification is sent in that case.
        iReturn = updateRows(tableFilter, idFilter, values, selection, selectionArgs);

        if (iReturn > 0) {
            // Notify any observers that a row was changed.
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return iReturn;
    }
}
