/*
 * Creates AlertDialogs that always use the app's AppThemeDialog style from StyleRes.
 */
package app.brirotia;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.drawables.StyleRes;

public class ThemedDialogBuilder extends AlertDialog.Builder {
	
	public ThemedDialogBuilder(Context context) {
		super(context, StyleRes.AppThemeDialog);
	}
}
