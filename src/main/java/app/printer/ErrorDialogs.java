/*
 * Builds the app's themed AlertDialogs for permission prompts and for server, network,
 * certificate, print and configuration errors. Each static factory only creates the dialog and
 * leaves showing it to the caller. Every builder uses the StyleRes.AppThemeDialog theme and string
 * ids from StringIds. Button presses go through shared static listeners: a no-op one, a
 * cancel-then-dismiss one, or a CallbackClickListener that closes the dialog and then runs an
 * ActionCallback. The server-error factories pick a session-expired or contact-administrator
 * dialog by HTTP status, and the location dialog reads a stored preference to choose its button
 * labels.
 */
package app.printer;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.net.HttpURLConnection;

import app.drawables.StringIds;
import app.drawables.StyleRes;
import prefs.Prefs;

public class ErrorDialogs
{
	/**
	 * Preference key whose stored boolean, read in createLocationPermissionDialog with a false
	 * default, switches the grant-access button to the go-to-settings label. It is public and not
	 * final, so other code can reassign it.
	 */
	public static String doNotAskAgainLocationPermKey = "DO_NOT_ASK_AGAIN_LOCATION_PERM_KEY";

	// Click listener that does nothing.
	private static final DialogInterface.OnClickListener noOpClickListener =
		new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
			}
		};

	private static final DialogInterface.OnDismissListener noOpDismissListener =
			new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(final DialogInterface dialog)
				{
				}
			};

	/**
	 * Calls cancel() before dismiss() so that any OnCancelListener on the dialog runs as if the
	 * user had backed out, and only then closes it. The null check covers a call made without a
	 * dialog.
	 */
	static final private DialogInterface.OnClickListener cancelOnClickListener =
		new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				if (dialog != null)
				{
					dialog.cancel();
					dialog.dismiss();
				}
			}
		};

	/**
	 * Set on cancelable dialogs so that closing with the back key or an outside tap goes through
	 * the same cancel-then-dismiss path as the button listeners.
	 */
	static final private DialogInterface.OnCancelListener cancelOnCancelListener =
		new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(final DialogInterface dialog)
			{
				if (dialog != null)
				{
					dialog.cancel();
					dialog.dismiss();
				}

			}
		};

	/**
	 * Has two layouts. When locationRequired and gpsRequired are both true, it shows a titled GPS
	 * message: the negative button only closes the dialog and the positive button calls callback.
	 * In every other case, for example locationRequired true and gpsRequired false, it shows the
	 * untitled permission request and sends both buttons to callback, which must check which to
	 * tell grant from cancel.
	 */
	public static AlertDialog createLocationPermissionDialog(final Context context, final boolean locationRequired, final boolean gpsRequired, DialogInterface.OnClickListener callback)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);

		// Zero means no id was chosen. titleId stays zero in the permission branch and is never
		// passed to the builder there.
		int titleId = 0, messageId = 0, positiveButtonLabelId = 0, negativeButtonLabelId = 0;

		if (locationRequired && gpsRequired)
		{
			titleId = StringIds.location_required_dialog_title;
            messageId = StringIds.only_gps_required;
            positiveButtonLabelId = StringIds.CORE_ok;
            negativeButtonLabelId = StringIds.CORE_cancel;

			builder.setTitle(titleId);
			builder.setMessage(messageId);
			builder.setNegativeButton(negativeButtonLabelId, null);
			builder.setPositiveButton(positiveButtonLabelId, callback);
		}
		else
        {
            // The returned instance is discarded and the flag is read through the static
            // getBoolean. An absent key counts as false, so the first request offers access rather
            // than settings.
            Prefs.getInstance();
            if (!Prefs.getBoolean(ErrorDialogs.doNotAskAgainLocationPermKey, false))
            {
                messageId = StringIds.permission_request_message;
                positiveButtonLabelId = StringIds.permission_give_access;
                negativeButtonLabelId = StringIds.permission_cancel;
            }
            else
            {
                messageId = StringIds.permission_request_message;
                positiveButtonLabelId = StringIds.permission_go_settings;
                negativeButtonLabelId = StringIds.permission_cancel;

            }

            builder.setMessage(messageId);
            builder.setPositiveButton(positiveButtonLabelId, callback);
            builder.setNegativeButton(negativeButtonLabelId, callback);
		}

		// Back-key presses and outside taps are ignored, so the user can only close the dialog
		// with one of its buttons.
		builder.setCancelable(false);

		return builder.create();
	}

	public static AlertDialog createSessionExpiredDialog(final Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
		builder.setTitle(StringIds.server_connection_error);
		builder.setMessage(StringIds.server_session_expired_try_again);
		// A button with a null listener still closes the dialog when pressed, so OK here only
		// dismisses it.
		builder.setPositiveButton(StringIds.CORE_ok, null);
		return builder.create();
	}

	/**
	 * Only the OK press runs callback, and it runs after the dialog has closed. Cancelling with
	 * the back key goes through cancelOnCancelListener and never reaches callback.
	 */
	public static AlertDialog createSessionExpiredRetryDialog(final Context context, final ActionCallback callback)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
		builder.setTitle(StringIds.server_connection_error);
		builder.setMessage(StringIds.server_session_expired_try_again);
		builder.setOnCancelListener(cancelOnCancelListener);
		CallbackClickListener clickListener = new CallbackClickListener(callback);
		builder.setNegativeButton(StringIds.CORE_ok, clickListener);
		return builder.create();
	}

	public static AlertDialog createCameraDeniedDialog(final Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
		builder.setTitle(StringIds.DIALOG_DENIED_TITLE_REQUEST_CAMERA);
		builder.setMessage(StringIds.DIALOG_DENIED_MESSAGE_REQUEST_CAMERA);
		builder.setPositiveButton(StringIds.CORE_ok, noOpClickListener);
		return builder.create();
	}

	public static AlertDialog createNoPagesSelectedDialog(final Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
		builder.setTitle(StringIds.CORE_error_general);
		builder.setMessage(StringIds.cannot_print_no_pages_selected);
		builder.setPositiveButton(StringIds.CORE_ok, null);
		return builder.create();
	}

	/**
	 * Maps appRetStatus to a message. "empty", "cannot_open_file", "file_not_found" and "invalid"
	 * each pick their own text, while "unknown" and any unmatched value keep the unknown-error
	 * text set first. For example, "file_not_found" shows the no-file message. The status must not
	 * be null, since equals is called on it.
	 */
	public static AlertDialog createConfigLoadErrorDialog(final Context context, final String appRetStatus, final DialogInterface.OnClickListener listener)
	{

		CharSequence alertMsg = context.getText(StringIds.ERROR_CONFIG_FILE_LOADING_UNKNOWN);
		final CharSequence alertTitle = context.getText(StringIds.CORE_error_general);

		if (appRetStatus.equals("empty"))
		{
			alertMsg = context.getText(StringIds.ERROR_CONFIG_FILE_LOADING_EMPTY);
		}
		else if (appRetStatus.equals("cannot_open_file"))
		{
			alertMsg = context.getText(StringIds.ERROR_CONFIG_FILE_LOADING_PERMISSION);
		}
		else if (appRetStatus.equals("file_not_found"))
		{
			alertMsg = context.getText(StringIds.ERROR_CONFIG_FILE_LOADING_NO_FILE);
		}
		else if (appRetStatus.equals("invalid"))
		{
			alertMsg = context.getText(StringIds.ERROR_CONFIG_FILE_LOADING_INVALID);
		}
		else if (appRetStatus.equals("unknown"))
		{
			alertMsg = context.getText(StringIds.ERROR_CONFIG_FILE_LOADING_UNKNOWN);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
		builder.setTitle(alertTitle);
		builder.setMessage(alertMsg);
		builder.setPositiveButton(StringIds.CORE_ok, listener);

		return builder.create();
	}

	public static AlertDialog createReadStorageCaptureDeniedDialog(final Context context)
	{
		// Passes noOpClickListener, so OK only closes the dialog.
		return createReadStorageCaptureDeniedDialog(context, noOpClickListener);
	}

	public static AlertDialog createReadStorageCaptureDeniedDialog(final Context context, DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
		builder.setTitle(StringIds.DIALOG_DENIED_TITLE_REQUEST_READ_EXTERNAL_STORAGE);
		builder.setMessage(StringIds.DIALOG_DENIED_MESSAGE_REQUEST_READ_EXTERNAL_STORAGE_CAPTURE);
		builder.setPositiveButton(StringIds.CORE_ok, listener);
		return builder.create();
	}

	/**
	 * OK does nothing itself. The caller's listener is a dismiss listener, so it runs however the
	 * dialog closes: by OK, the back key or an outside tap.
	 */
	public static AlertDialog createReadStorageConfigDeniedDialog(Context context, DialogInterface.OnDismissListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
		builder.setTitle(StringIds.DIALOG_DENIED_TITLE_REQUEST_READ_EXTERNAL_STORAGE);
		builder.setMessage(StringIds.DIALOG_DENIED_MESSAGE_REQUEST_READ_EXTERNAL_STORAGE_CONFIG);
		builder.setPositiveButton(StringIds.CORE_ok, noOpClickListener);
		builder.setOnDismissListener(listener);
		return builder.create();
	}

	public static AlertDialog createReadStoragePrintDeniedDialog(final Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
		builder.setTitle(StringIds.DIALOG_DENIED_TITLE_REQUEST_READ_EXTERNAL_STORAGE);
		builder.setMessage(StringIds.DIALOG_DENIED_MESSAGE_REQUEST_READ_EXTERNAL_STORAGE_PRINT);
		builder.setPositiveButton(StringIds.CORE_ok, noOpClickListener);
		return builder.create();
	}

	public static AlertDialog createReadStorageSaveDeniedDialog(final Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
		builder.setTitle(StringIds.DIALOG_DENIED_TITLE_REQUEST_READ_EXTERNAL_STORAGE);
		builder.setMessage(StringIds.DIALOG_DENIED_MESSAGE_REQUEST_READ_EXTERNAL_STORAGE_SAVE);
		builder.setPositiveButton(StringIds.CORE_ok, noOpClickListener);
		return builder.create();
	}

	/**
	 * Same text as createReadStorageSaveDeniedDialog, but OK is wired to the caller's listener
	 * instead of the no-op one.
	 */
	public static AlertDialog createReadStorageSaveRetryDialog(final Context context, final DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
		builder.setTitle(StringIds.DIALOG_DENIED_TITLE_REQUEST_READ_EXTERNAL_STORAGE);
		builder.setMessage(StringIds.DIALOG_DENIED_MESSAGE_REQUEST_READ_EXTERNAL_STORAGE_SAVE);
		builder.setPositiveButton(StringIds.CORE_ok, listener);
		return builder.create();
	}

	/**
	 * OK and back-key cancellation both end in cancel-then-dismiss, and no caller code runs.
	 */
	public static AlertDialog createFeatureDisabledDialog(final Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
		builder.setTitle(StringIds.CORE_error_general);
		builder.setMessage(StringIds.error_feature_disabled);
		builder.setOnCancelListener(cancelOnCancelListener);
		builder.setPositiveButton(StringIds.CORE_ok, cancelOnClickListener);
		return builder.create();
	}

	/**
	 * The dialog is not cancelable and has only a positive button, so pressing OK is the only way
	 * for the user to close it.
	 */
	public static AlertDialog createBriroTiaClearConfirmDialog(final Context context, DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
		builder.setMessage(StringIds.held_job_clear_confirmation);
		builder.setPositiveButton(StringIds.CORE_ok, listener);
		builder.setCancelable(false);

		return builder.create();
	}

	/**
	 * Keep is the negative button and Clear the positive one. Because cancelling is disabled, the
	 * user must press one of the two.
	 */
	public static AlertDialog createBriroTiaClearDialog(final Context context, DialogInterface.OnClickListener negativeButtonClickListener, DialogInterface.OnClickListener positiveButtonClickListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
		builder.setTitle(StringIds.held_job_clear_dlg_title);
		builder.setMessage(StringIds.held_job_clear_dlg_msg);
		builder.setNegativeButton(StringIds.held_job_clear_dlg_btn_keep, negativeButtonClickListener);
		builder.setPositiveButton(StringIds.held_job_clear_dlg_btn_clear, positiveButtonClickListener);
		builder.setCancelable(false);
		return builder.create();
	}

	/**
	 * Follows the same pattern as createSessionExpiredRetryDialog: OK closes the dialog and then
	 * calls callback, while cancelling does not call it.
	 */
	public static AlertDialog createInvalidAcimServerDialog(final Context context, final ActionCallback callback)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
		builder.setTitle(StringIds.CORE_error_server);
		builder.setMessage(StringIds.CORE_error_invalid_acim_server);
		builder.setOnCancelListener(cancelOnCancelListener);
		CallbackClickListener clickListener = new CallbackClickListener(callback);
		builder.setNegativeButton(StringIds.CORE_ok, clickListener);
		return builder.create();
	}


	/**
	 * Without a callback, OK and cancel both just cancel and dismiss. createNoNetworkRetryDialog
	 * is the variant that reports the OK press.
	 */
	public static AlertDialog createNoNetworkDialog(final Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
		builder.setTitle(StringIds.CORE_error_general);
		builder.setMessage(StringIds.CORE_error_no_network);
		builder.setOnCancelListener(cancelOnCancelListener);
		builder.setNegativeButton(StringIds.CORE_ok, cancelOnClickListener);
		return builder.create();
	}

	public static AlertDialog createNoNetworkRetryDialog(final Context context, final ActionCallback callback)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
		builder.setTitle(StringIds.CORE_error_general);
		builder.setMessage(StringIds.CORE_error_no_network);
		builder.setOnCancelListener(cancelOnCancelListener);
		CallbackClickListener clickListener = new CallbackClickListener(callback);
		builder.setNegativeButton(StringIds.CORE_ok, clickListener);
		return builder.create();
	}

	public static AlertDialog createPluginServiceErrorDialog(final Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
		builder.setTitle("");
		builder.setMessage(StringIds.plugin_service_error);
		builder.setPositiveButton(StringIds.CORE_ok, null);
		return builder.create();

	}
	public static AlertDialog createPrintJobErrorDialog(final Context context, DialogInterface.OnClickListener callback)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
		builder.setTitle(StringIds.CORE_error_general);
		builder.setMessage(StringIds.error_generating_print_job);
		builder.setPositiveButton(StringIds.CORE_ok, callback);
		return builder.create();
	}

	/**
	 * The dialog is not cancelable, so the positive button and its callback are the only way for
	 * the user to leave it.
	 */
	public static AlertDialog createPrinterUnavailableDialog(final Context context, DialogInterface.OnClickListener callback)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
		builder.setTitle(StringIds.CORE_error_general);
		builder.setMessage(StringIds.printer_may_not_be_available);
		builder.setCancelable(false);
		builder.setPositiveButton(StringIds.CORE_ok, callback);
		return builder.create();
	}

	/**
	 * Same as createPrinterUnavailableDialog except for the message and the dismiss label on its
	 * only button.
	 */
	public static AlertDialog createDeviceUnreachableDialog(final Context context, DialogInterface.OnClickListener callback)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
		builder.setTitle(StringIds.CORE_error_general);
		builder.setMessage(StringIds.device_not_reachable);
		builder.setCancelable(false);
		builder.setPositiveButton(StringIds.dismiss, callback);
		return builder.create();
	}

	public static AlertDialog createSecuredPdfDialog(final Context context, DialogInterface.OnClickListener callback)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
		builder.setTitle(StringIds.CORE_error_general);
		builder.setMessage(StringIds.error_secured_pdf);
		builder.setPositiveButton(StringIds.CORE_ok, callback);
		return builder.create();
	}

	public static AlertDialog createServerNotAvailableDialog(final Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
		builder.setTitle(StringIds.CORE_error_server);
		builder.setMessage(StringIds.please_contact_administrator);
		builder.setPositiveButton(StringIds.CORE_ok, null);
		return builder.create();
	}

	/**
	 * For example, status 401 gives the session-expired dialog, while 403, 500 or any other value
	 * gives the contact-administrator dialog.
	 */
	public static AlertDialog createServerErrorDialog(final Context context, final int status)
	{
		// An unauthorized status is shown as an expired session.
		if (HttpURLConnection.HTTP_UNAUTHORIZED == status)
		{
			return createSessionExpiredDialog(context);
		}
		else
		{
			return createServerNotAvailableDialog(context);
		}

	}

	/**
	 * Uses the same status split as createServerErrorDialog, but both outcomes run callback after
	 * OK. The non-401 branch builds the contact-administrator dialog inline because
	 * createServerNotAvailableDialog takes no callback.
	 */
	public static AlertDialog createServerErrorRetryDialog(final Context context, final int status, final ActionCallback callback)
	{
		if (HttpURLConnection.HTTP_UNAUTHORIZED == status)
		{
			return createSessionExpiredRetryDialog(context, callback);
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
			builder.setTitle(StringIds.CORE_error_server);
			builder.setMessage(StringIds.please_contact_administrator);
			builder.setOnCancelListener(cancelOnCancelListener);
			builder.setNegativeButton(StringIds.CORE_ok, new CallbackClickListener(callback));
			return builder.create();
		}
	}

	/**
	 * Follows the retry pattern: OK closes the dialog and then calls callback, while back-key
	 * cancellation only closes it.
	 */
	public static AlertDialog createUntrustedCertificateDialog(final Context context, final ActionCallback callback)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
		builder.setTitle(StringIds.CORE_error_server);
		builder.setMessage(StringIds.CORE_error_untrusted_certificate);
		builder.setOnCancelListener(cancelOnCancelListener);
		CallbackClickListener clickListener = new CallbackClickListener(callback);
		builder.setNegativeButton(StringIds.CORE_ok, clickListener);
		return builder.create();
	}

	public static AlertDialog createLoginServerUnavailableDialog(final Context context, final ActionCallback callback)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
		builder.setTitle(StringIds.CORE_error_general);
		builder.setMessage(StringIds.login_code_server_not_available);
		builder.setOnCancelListener(cancelOnCancelListener);
		CallbackClickListener clickListener = new CallbackClickListener(callback);
		builder.setNegativeButton(StringIds.CORE_ok, clickListener);
		return builder.create();
	}

	/**
	 * Called with no arguments by CallbackClickListener after the dialog has been cancelled and
	 * dismissed.
	 */
	public interface ActionCallback
	{
		public void onAction();
	}

	/**
	 * Adapts an ActionCallback to a button listener and ignores which button was pressed.
	 */
	private static class CallbackClickListener implements DialogInterface.OnClickListener
	{
		private final ActionCallback callback;

		public CallbackClickListener(final ActionCallback callback)
		{
			this.callback = callback;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which)
		{
			// Closing comes first, so the dialog is already gone when the callback runs. A null
			// callback only closes the dialog.
			if (dialog != null)
			{
				dialog.cancel();
				dialog.dismiss();
			}
			if (callback != null)
			{
				callback.onAction();
			}
		}

	}

}
