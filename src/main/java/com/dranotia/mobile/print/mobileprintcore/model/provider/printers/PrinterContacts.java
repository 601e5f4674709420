/*
 * Stores printer contacts in a printers SQLite table and serves them through a content provider.
 * onCreate builds the URI matcher (1 for all printers, 2 for printers/<id>, 3 for its options, 4
 * for its capabilities, 5 for its token) and the database helper that the other methods share. The
 * sub-URIs differ only in the column map that query applies, so each is a narrower view of the
 * same row. insert fills defaults for missing columns, and every write notifies observers of the
 * URI it was given, which query cursors watch.
 */
package com.dranotia.mobile.print.mobileprintcore.model.provider.printers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import app.contacts.PrinterContactsContract;
import app.contacts.PrinterContactsDbHelper;

import java.util.HashMap;

public class PrinterContacts extends ContentProvider {

	/**
	 * Each map lists the columns that a query through the matching URI may select. A requested
	 * column missing from the map makes the query fail, and a null projection returns every mapped
	 * column.
	 */
	private static final HashMap<String, String> printerProjection = buildPrinterProjection();
	private static final HashMap<String, String> optionsProjection = buildOptionsProjection();
	private static final HashMap<String, String> capabilitiesProjection = buildCapabilitiesProjection();
	private static final HashMap<String, String> tokenProjection = buildTokenProjection();

	/**
	 * Holds the capability flags and document_format_support, served by
	 * printers/<id>/capabilities.
	 */
	private static HashMap<String, String> buildCapabilitiesProjection() {

		HashMap<String, String> capabilities = new HashMap<>();

		capabilities.put("_id", "_id");

		capabilities.put("supports_copies", "supports_copies");
		capabilities.put("supports_nup", "supports_nup");
		capabilities.put("supports_duplex", "supports_duplex");
		capabilities.put("supports_color", "supports_color");
		capabilities.put("supports_collation", "supports_collation");
		capabilities.put("supports_accounting", "supports_accounting");

		capabilities.put("document_format_support", "document_format_support");

		return capabilities;
	}

	/**
	 * Full view for printers and printers/<id>, combining settings, connection details, the token
	 * and the capability flags.
	 */
	private static HashMap<String, String> buildPrinterProjection() {

		HashMap<String, String> map = new HashMap<>();

		map.put("_id", "_id");
		map.put("name", "name");
		map.put("hostname", "hostname");
		map.put("port", "port");
		map.put("userid", "userid");
		map.put("copies", "copies");
		map.put("nup", "nup");
		map.put("duplex", "duplex");
		map.put("color", "color");
		map.put("type", "type");
		map.put("usersettings", "usersettings");
		map.put("token", "token");
		map.put("compid", "compid");
		map.put("homeserver_url", "homeserver_url");


		map.put("supports_copies", "supports_copies");
		map.put("supports_nup", "supports_nup");
		map.put("supports_duplex", "supports_duplex");
		map.put("supports_color", "supports_color");
		map.put("collation", "collation");
		map.put("supports_collation", "supports_collation");
		map.put("accounting", "accounting");
		map.put("supports_accounting", "supports_accounting");

		map.put("document_format_support", "document_format_support");

		return map;
	}

	/**
	 * Settings view for printers/<id>/options; unlike the full map, it carries accounting but not
	 * collation.
	 */
	private static HashMap<String, String> buildOptionsProjection() {

		HashMap<String, String> options = new HashMap<String, String>();

		options.put("_id", "_id");

		options.put("copies", "copies");
		options.put("nup", "nup");
		options.put("duplex", "duplex");
		options.put("color", "color");

		options.put("accounting", "accounting");

		return options;
	}

	/**
	 * Holds only the id and the token, served by printers/<id>/token.
	 */
	private static HashMap<String, String> buildTokenProjection() {

		HashMap<String, String> map = new HashMap<>();

		map.put("_id", "_id");
		map.put("token", "token");

		return map;
	}

	private PrinterContactsDbHelper dbHelper;
	private UriMatcher uriMatcher;

	private UriMatcher buildUriMatcher(Context context) {
		final String authority = PrinterContactsContract.getAuthority(context);
		UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Every switch below compares these codes by number. '#' matches only digit segments, so
		// segment 1 is always the numeric id.
		uriMatcher.addURI(authority, "printers", 1);
		uriMatcher.addURI(authority, "printers/#", 2);
		uriMatcher.addURI(authority, "printers/#/options", 3);
		uriMatcher.addURI(authority, "printers/#/capabilities", 4);
		uriMatcher.addURI(authority, "printers/#/token", 5);
		return uriMatcher;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		// Deletion is allowed only for the collection and single-printer URIs; the options,
		// capabilities and token URIs throw.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int rowsDeleted = 0;

		final int match = uriMatcher.match(uri);
		switch(match) {

			case 1:
				rowsDeleted = db.delete("printers",
										selection,
										selectionArgs);
				break;
			case 2:
				String printerId = uri.getPathSegments().get(1);
				// The path id is ANDed with the caller selection in parentheses. For example,
				// printers/3 with 'port=0 OR port=9100' gives '_id=3 AND (port=0 OR port=9100)'.
				rowsDeleted = db.delete("printers", "_id=" + printerId
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers of the given URI are notified even when nothing was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {

		// Maps each matcher code to a MIME type; unknown URIs give null.
		final int match = uriMatcher.match(uri);
		switch(match) {

			case 1:
				return "vnd.android.cursor.dir/vnd.dranotia.printer";
			case 2:
				return "vnd.android.cursor.item/vnd.dranotia.printer";
			case 3:
				return "vnd.android.cursor.dir/vnd.dranotia.printer.options";
			case 4:
				return "vnd.android.cursor.dir/vnd.dranotia.printer.capabilities";

			case 5:
				return "vnd.android.cursor.dir/vnd.dranotia.printer.token";

			default:
				return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		final int match = uriMatcher.match(uri);

		switch(match) {

			// Only the collection URI accepts inserts.
			case 1:
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		ContentValues initialValues;
		if (values != null) {
			// Defaults are added to a copy so that the caller's values stay unchanged.
			initialValues = new ContentValues(values);
		} else {
			initialValues = new ContentValues();
		}

		// No column is required, since every column checked here gets a default when absent. Even
		// an empty insert yields a row with copies, nup and color at 1, one-sided duplex, and
		// every capability flag set except supports_accounting.
		if (false == initialValues.containsKey("name"))
		{
			initialValues.put("name", "");
		}

		if (false == initialValues.containsKey("hostname"))
		{
			initialValues.put("hostname", "Unspecified Hostname or IP");
		}

		if (false == initialValues.containsKey("port"))
		{
			initialValues.put("port", 0);
		}

		if (false == initialValues.containsKey("userid"))
		{
			initialValues.put("userid", "");
		}

		if (false == initialValues.containsKey("copies"))
		{
			initialValues.put("copies", 1);
		}

		if (false == initialValues.containsKey("nup"))
		{
			initialValues.put("nup", 1);
		}

		if (false == initialValues.containsKey("duplex"))
		{
			initialValues.put("duplex", "one-sided");
		}

		if (false == initialValues.containsKey("color"))
		{
			initialValues.put("color", 1);
		}

		if (false == initialValues.containsKey("type"))
		{
			initialValues.put("type", "Unspecified Type");
		}

		if (false == initialValues.containsKey("usersettings"))
		{
			// The default user settings blob comes from the contract rather than being built here.
			initialValues.put("usersettings", PrinterContactsContract.EMPTY_BYTES);
		}

		if (false == initialValues.containsKey("token"))
		{
			initialValues.put("token", "");
		}

		if (false == initialValues.containsKey("compid"))
		{
			initialValues.put("compid", "");
		}

		if (false == initialValues.containsKey("homeserver_url"))
		{
			initialValues.put("homeserver_url", "");
		}

		if (false == initialValues.containsKey("supports_copies"))
		{
			initialValues.put("supports_copies", 1);
		}

		if (false == initialValues.containsKey("supports_nup"))
		{
			initialValues.put("supports_nup", 1);
		}

		if (false == initialValues.containsKey("supports_duplex"))
		{
			initialValues.put("supports_duplex", 1);
		}

		if (false == initialValues.containsKey("supports_color"))
		{
			initialValues.put("supports_color", 1);
		}

		if (false == initialValues.containsKey("collation"))
		{
			initialValues.put("collation", 1);
		}

		if (false == initialValues.containsKey("supports_collation"))
		{
			initialValues.put("supports_collation", 1);
		}

		if (false == initialValues.containsKey("accounting"))
		{
			initialValues.put("accounting", "");
		}

		if (false == initialValues.containsKey("supports_accounting"))
		{
			initialValues.put("supports_accounting", 0);
		}

		if (false == initialValues.containsKey("document_format_support"))
		{
			initialValues.put("document_format_support", "");
		}

		final SQLiteDatabase db = dbHelper.getWritableDatabase();

		long rowId = db.insert("printers", null, initialValues);

		// A positive row id means success, as insert returns -1 on failure. An exception while
		// building the new row's URI is only printed.
		if (0 < rowId) {
			Uri sendersUri = null;
			try {
				sendersUri = PrinterContactsContract.getPrinterUri(getContext(), rowId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			getContext().getContentResolver().notifyChange(sendersUri, null);
			return sendersUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {

		// Both fields are created here and used by every other method, so nothing else works
		// before onCreate.
		uriMatcher = buildUriMatcher(getContext());
		dbHelper = new PrinterContactsDbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		final int match = uriMatcher.match(uri);

		switch(match) {

			case 1:
				qb.setTables("printers");
				qb.setProjectionMap(printerProjection);
				break;

			case 2:
				qb.setTables("printers");
				qb.setProjectionMap(printerProjection);
				// The appended WHERE term restricts results to the path id and is ANDed with any
				// caller selection.
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				break;

			case 3:
				qb.setTables("printers");
				qb.setProjectionMap(optionsProjection);
				qb.appendWhere( "_id=" + uri.getPathSegments().get(1));
				break;

			case 4:
				qb.setTables("printers");
				qb.setProjectionMap(capabilitiesProjection);
				qb.appendWhere( "_id=" + uri.getPathSegments().get(1));
				break;

			case 5:
				qb.setTables("printers");
				qb.setProjectionMap(tokenProjection);
				qb.appendWhere( "_id=" + uri.getPathSegments().get(1));
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// If no sort order is specified use the default
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			// Sorts case-insensitively by name, falling back to hostname for unnamed printers.
			// Rows ('Beta', h1) and ('', 'alpha.local') compare as BETA and ALPHA.LOCAL, so the
			// unnamed one comes first.
			orderBy = "CASE WHEN length(name) != 0 THEN upper(name) ELSE upper(hostname) END ASC";
		} else {
			orderBy = sortOrder;
		}

		// Get the database and run the query
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

		// Tell the cursor what uri to watch, so it knows when its source data changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

		// No column is rejected here, so any column, including token, may be written through any
		// matched URI.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int rowsUpdated = 0;

		final int match = uriMatcher.match(uri);
		switch(match) {

			case 1:
				rowsUpdated = db.update("printers", values, selection, selectionArgs);
				break;

			case 2:
				String printerId = uri.getPathSegments().get(1);
				rowsUpdated = db.update("printers", values, "_id=" + printerId
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
				break;

			case 3:
				// The options, capabilities and token URIs update the same row as printers/<id>;
				// the sub-URI does not restrict which columns values may change.
				printerId = uri.getPathSegments().get(1);
				rowsUpdated = db.update("printers", values, "_id=" + printerId
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
				break;

			case 4:
				printerId = uri.getPathSegments().get(1);
				rowsUpdated = db.update("printers", values, "_id=" + printerId
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
				break;

			case 5:
				printerId = uri.getPathSegments().get(1);
				rowsUpdated = db.update("printers", values, "_id=" + printerId
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers of the given URI are notified even when no rows changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}
}
