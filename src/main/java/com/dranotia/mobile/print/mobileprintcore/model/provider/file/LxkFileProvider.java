/*
 * Adapts FileProvider query results so that every cursor also exposes _data and mime_type columns,
 * and builds content URIs for files served by this provider. query lets the base class produce its
 * cursor, widens the column list through addIfMissing, copies each row as strings into a
 * MatrixCursor and closes the original. getFileUri takes the authority from the application's
 * package name, so it must agree with the authority under which this provider is declared.
 */
package com.dranotia.mobile.print.mobileprintcore.model.provider.file;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dranotia.mobile.print.mobileprintcore.core.AppContext;

import java.io.File;
import java.util.Arrays;

import util.Logger;

/** A file provider whose query results always contain the _data and mime_type columns **/
public class LxkFileProvider extends FileProvider {

  // Override query method
  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
                      String[] selectionArgs, String sortOrder) {

	  Cursor fileCursor = super.query(uri, projection, selection, selectionArgs, sortOrder);

	  if (fileCursor != null) {

		  String[] columns = fileCursor.getColumnNames();

		  // New names are appended only at the end, so the original columns keep indexes 0 to n-1,
		  // which the positional copy below relies on.
		  String[] allColumns = addIfMissing(addIfMissing(columns, "_data"), "mime_type");

		  final Cursor dataCursor = new MatrixCursor(allColumns, fileCursor.getCount());

		  // Rewinding makes the loop start at the first row, whatever position the base cursor was
		  // left at.
		  fileCursor.moveToPosition(-1);
		  while (fileCursor.moveToNext()) {
			  MatrixCursor.RowBuilder newRow = ((MatrixCursor)dataCursor).newRow();

			  // Only the original columns are copied; added columns stay empty
			  for (int ii = 0; ii < columns.length; ii++) {
				  newRow.add( fileCursor.getString(ii) );
			  }
		  }

		  fileCursor.close();

		  return dataCursor;
	  }

	  Logger.debug("Could not perform query, got null");
	  return null;
  }

	/**
	 * Returns the same array when column is already present. Otherwise it returns a copy one
	 * longer with column last: {name, size} plus _data gives {name, size, _data}.
	 */
	private String[] addIfMissing(String[] columns, String column) {
		boolean found = false;
		for (String existingColumn : columns) {
			if (existingColumn.equals(column)) {
				found = true;
				break;
			}
		}

		if (!found) {
			String[] newColumns = Arrays.copyOf(columns, columns.length + 1);
			newColumns[newColumns.length - 1] = column;
			return newColumns;
		}

		return columns;
	}

  /** Returns a content URI for the given file, served by this provider **/
  public static Uri getFileUri(final Context context, final File file) {
    final String packageName = AppContext.getInstance().getApplicationContext().getPackageName();
    return FileProvider.getUriForFile(context, packageName + ".mobileprintcore.LxkFileProvider", file);
  }

}
