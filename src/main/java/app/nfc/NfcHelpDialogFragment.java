/*
 * Static helpers build the NFC help alert in the app dialog theme, with an OK button that calls
 * the given listener; callers pass getScreenSize's result as size.
 */
package app.nfc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;

import androidx.appcompat.app.AlertDialog;

import app.drawables.DrawableIds;
import app.drawables.StringIds;
import app.drawables.StyleRes;

/**
 * The help dialog that tells how to tap a printer's NFC tag.
 */
public class NfcHelpDialogFragment {

    /** The screen size class, one of Configuration.SCREENLAYOUT_SIZE_*. */
    public static int getScreenSize(Context context) {
        // Masking screenLayout keeps only the size bits, giving SMALL through XLARGE, or UNDEFINED
        // when the size is unknown.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /** Large screens show the NFC icon beside the title. */
    public static Dialog createDialog(Context context, int size, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog)
                .setTitle(StringIds.NFC_help_title)
                .setMessage(StringIds.NFC_help_message)
                .setPositiveButton(StringIds.CORE_ok, listener);
        // The size constants rise with the screen, so this holds for both LARGE and XLARGE;
        // UNDEFINED, SMALL and NORMAL get no icon.
        if (size >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            builder.setIcon(DrawableIds.icon_nfc);
        }
        return builder.create();
    }
}
