/*
 * Exposes print jobs stored in a jobs SQLite table, where each row also owns a spool file whose
 * path is kept in _data. onCreate must run first, because it builds the URI matcher (1 for all
 * jobs, 2 for jobs/<id>, 3 for jobs/<id>/options) and the database helper that every other method
 * uses. insert fills defaults and creates the empty file, openFile hands out that file for the
 * single-job URI, and delete removes files before rows. Each write notifies observers of the URI
 * it was given, and query cursors watch that same URI.
 */
package com.dranotia.mobile.print.mobileprintcore.model.provider.jobs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import printjobs.JobsContract;
import printjobs.PrintJobsDbHelper;

import prefs.Prefs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

public class PrintJobs extends ContentProvider {

	/**
	 * These maps limit the columns a query may select. A requested column missing from the map
	 * makes the query fail, and a null projection returns every mapped column. The job map
	 * includes _data, which openFile depends on.
	 */
	private static final HashMap<String, String> jobProjection = buildJobProjection();
	/**
	 * Serves jobs/<id>/options with only the id and the per-job print settings, so a null
	 * projection there returns just these columns.
	 */
	private static final HashMap<String, String> optionsProjection = buildOptionsProjection();

	private static HashMap<String, String> buildJobProjection() {

		HashMap<String, String> map = new HashMap<String, String>();

		map.put("_id", "_id");

		map.put("_data", "_data");

		map.put("printer_id", "printer_id");

		map.put("title", "title");

		map.put("copies", "copies");
		map.put("nup", "nup");
		map.put("duplex", "duplex");
		map.put("color", "color");
		map.put("type", "type");
		map.put("status", "status");
		map.put("progress", "progress");
		map.put("mimetype", "mimetype");
		map.put("error_message", "error_message");
		map.put("error_code", "error_code");
		map.put("description", "description");
		map.put("collation", "collation");

		map.put("accounting_id", "accounting_id");
		map.put("accouting_on", "accouting_on");

		return map;
	}

	private static HashMap<String, String> buildOptionsProjection() {

		HashMap<String, String> options = new HashMap<String, String>();

		options.put("_id", "_id");

		options.put("copies", "copies");
		options.put("nup", "nup");
		options.put("duplex", "duplex");
		options.put("color", "color");
		options.put("collation", "collation");

		options.put("accounting_id", "accounting_id");
		options.put("accouting_on", "accouting_on");

		return options;
	}

	private PrintJobsDbHelper dbHelper;

	private UriMatcher uriMatcher;

	private UriMatcher buildUriMatcher(Context context) {
		final String authority = JobsContract.getAuthority(context);
		UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Every switch below compares these codes by number. '#' matches only digit segments, so
		// path segment 1 is always a numeric id.
		uriMatcher.addURI(authority, "jobs", 1);
		uriMatcher.addURI(authority, "jobs/#", 2);
		uriMatcher.addURI(authority, "jobs/#/options", 3);
		return uriMatcher;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		// Only the collection and single-job URIs can delete; the options URI falls to the default
		// branch and throws.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int rowsDeleted = 0;

		final int match = uriMatcher.match(uri);
		switch(match) {

			case 1:
				// File paths are read before the rows go, because once db.delete runs the _data
				// values are gone and the files would stay on storage. The same selection and
				// arguments make this visit exactly the rows about to be deleted.
				Cursor dataCursor = db.query("jobs",
										new String[] { "_data" },
										selection,
										selectionArgs,
										null,
										null,
										null);

				// Delete the actual job data from the file system
				if ((dataCursor != null) && (dataCursor.moveToFirst())) {
					do {
						// A failure on one file is printed and skipped, so the remaining files and
						// the row deletion still go ahead.
						try {
							String filepath = dataCursor.getString(dataCursor
									.getColumnIndex("_data"));
							if (!TextUtils.isEmpty(filepath)) {
								File file = new File(filepath);
								if (file.exists()) file.delete();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} while (dataCursor.moveToNext());
				}
				if (dataCursor != null) {
					dataCursor.close();
				}

				rowsDeleted = db.delete("jobs",
										selection,
										selectionArgs);
				break;

			case 2:
				String jobId = uri.getPathSegments().get(1);
				// The path id is combined with any caller selection, which is put in parentheses
				// so an OR inside it cannot escape the id test. For example, jobs/7 with 'status=1
				// OR status=2' becomes '_id=7 AND (status=1 OR status=2)'.
				dataCursor = db.query("jobs",
						new String[] { "_data" },
						"_id=" + jobId
								+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
						selectionArgs,
						null,
						null,
						null);

				// Delete the actual job data from the file system
				if ((dataCursor != null) && (dataCursor.moveToFirst())) {
					do {

						try {
							String filepath = dataCursor.getString(dataCursor
									.getColumnIndex("_data"));
							if (!TextUtils.isEmpty(filepath)) {
								File file = new File(filepath);
								if (file.exists()) file.delete();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} while (dataCursor.moveToNext());
				}

				if (dataCursor != null) {
					dataCursor.close();
				}

				rowsDeleted = db.delete("jobs", "_id=" + jobId
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
				break;

			default:
				throw new IllegalArgumentException("Unsupported URI for delete operations : " + uri);
		}

		// Observers are notified on the URI as given, even when no rows matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {

		// Maps each matcher code to a MIME type; an unknown URI yields null rather than an
		// exception.
		final int match = uriMatcher.match(uri);
		switch(match) {

			case 1:
				return "vnd.android.cursor.dir/vnd.dranotia.job";
			case 2:
				return "vnd.android.cursor.item/vnd.dranotia.job";
			case 3:
				return "vnd.android.cursor.dir/vnd.dranotia.job.options";
			default:
				return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		// Rows can be inserted only through the collection URI.
		final int match = uriMatcher.match(uri);

		switch(match) {

			case 1:
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		ContentValues initialValues;
		if (values != null) {
			// Working on a copy leaves the caller's ContentValues untouched while defaults and
			// _data are added.
			initialValues = new ContentValues(values);
		} else {
			initialValues = new ContentValues();
		}

		if (true == initialValues.containsKey("_data"))
		{
			// Not allowed to specify _data field on insert, it is set internally
			throw new IllegalArgumentException("Field _data must not be specified on insert.");
		}

		// Apart from printer_id, each column checked below is given a default when it is missing.
		if (false == initialValues.containsKey("printer_id"))
		{
			// Printer ID must be provided when submitting the job
			throw new IllegalArgumentException("Required field printer_id is not present.");
		}

		if (false == initialValues.containsKey("title"))
		{
			initialValues.put("title", "Unspecified Title");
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

		if (false == initialValues.containsKey("progress"))
		{
			initialValues.put("progress", 0);
		}

		if (false == initialValues.containsKey("status"))
		{
			initialValues.put("status", 0);
		}

		if (false == initialValues.containsKey("mimetype"))
		{
			initialValues.put("mimetype", "*/*");
		}

		if (false == initialValues.containsKey("error_message"))
		{
			initialValues.put("error_message", "");
		}

		if (false == initialValues.containsKey("error_code"))
		{
			initialValues.put("error_code", 0);
		}

		if (false == initialValues.containsKey("description"))
		{
			initialValues.put("description", "");
		}

		if (false == initialValues.containsKey("accounting_id"))
		{
			initialValues.put("accounting_id", "");
		}

		if (false == initialValues.containsKey("accouting_on"))
		{
			initialValues.put("accouting_on", 0);
		}

		// File representing physical data for this job on device storage
		File file;

		// Save to external or internal storage depending on the preference
		Prefs.getInstance();
		// The preference chooses the directory, and a random UUID name keeps separate jobs from
		// sharing a file.
		if (Prefs.getBoolean("UseExternalJobStorage", false)) {
			file = new File(Environment.getExternalStorageDirectory(), UUID.randomUUID().toString() + ".tmp");
		} else {
			file = new File(getContext().getFilesDir(), UUID.randomUUID().toString() + ".tmp");
		}

		// The path is stored even if file creation below fails, since that failure is only
		// printed.
		initialValues.put("_data", file.getPath());

		// Make sure the file path inserted into the database is valid
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		final SQLiteDatabase db = dbHelper.getWritableDatabase();

		// SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as success
		// and yields the new job's URI.
		long rowId = db.insert("jobs", null, initialValues);

		if (0 < rowId) {
			Uri jobUri = JobsContract.getJobUri(getContext(), rowId);
			getContext().getContentResolver().notifyChange(jobUri, null);
			return jobUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		// Both fields are set here and used by every other method, so those methods work only
		// after the provider has been created.
		uriMatcher = buildUriMatcher(getContext());
		dbHelper = new PrintJobsDbHelper(getContext());
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile ( Uri uri, String mode ) throws FileNotFoundException {

		// Only jobs/<id> may be opened. openFileHelper then queries that URI for its _data column
		// and opens the file at that path in the given mode, which works because the job
		// projection includes _data.
		if (2 != uriMatcher.match(uri)) {
			throw new IllegalArgumentException("Operation only permitted for singe file");
		}

		return openFileHelper(uri, mode);
	}

	@Override
	public Cursor query(Uri uri,
						String[] projection,
						String selection,
						String[] selectionArgs,
						String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		final int match = uriMatcher.match(uri);

		switch(match) {

			case 1:
				qb.setTables("jobs");
				qb.setProjectionMap(jobProjection);
				break;

			case 2:
				qb.setTables("jobs");
				qb.setProjectionMap(jobProjection);
				// The id from the path becomes a WHERE term that the builder ANDs with any caller
				// selection.
				qb.appendWhere( "_id=" + uri.getPathSegments().get(1));
				break;

			case 3:
				qb.setTables("jobs");
				qb.setProjectionMap(optionsProjection);
				qb.appendWhere( "_id=" + uri.getPathSegments().get(1));
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// If no sort order is specified use the default
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = "_id ASC";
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

		// This check runs before URI matching, so _data can be set only by insert, through any
		// URI.
		if ((values != null) && values.containsKey("_data"))
		{
			// Not allowed to specify _data field on update, it is set internally
			throw new IllegalArgumentException("Field _data must not be specified on update.");
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int rowsUpdated = 0;

		final int match = uriMatcher.match(uri);
		switch(match) {

			case 1:
				rowsUpdated = db.update("jobs", values, selection, selectionArgs);
				break;
			case 2:
				String jobId = uri.getPathSegments().get(1);
				rowsUpdated = db.update("jobs", values, "_id=" + jobId
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
				break;

			// The options URI updates the same row as jobs/<id>; values are not limited to the
			// option columns here.
			case 3:
				jobId = uri.getPathSegments().get(1);
				rowsUpdated = db.update("jobs", values, "_id=" + jobId
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}
}
