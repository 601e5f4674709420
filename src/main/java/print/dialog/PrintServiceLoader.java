/*
 * Runs a background check of whether a print service provider passed in a Bundle is supported,
 * with a modal progress dialog shown meanwhile. onPreExecute shows the dialog, doInBackground
 * reads the provider, fetches a stored token for its URI and asks a ProviderRequest to check it,
 * and onPostExecute dismisses the dialog, releases the request and reports the flag. The supported
 * flag and printSession are written in the background step and read in onPostExecute. Any failure
 * along the way reports false.
 */
package print.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;

import app.printer.CredentialStore;
import app.printer.ProviderRequest;

import app.drawables.StyleRes;

/**
 * AsyncTask that checks, using the stored credentials, whether the selected
 * Print Service is supported
 */
public class PrintServiceLoader extends AsyncTask<Bundle, Void, Void> {

    public interface ResultListener {
        void onResult(Boolean result);
    }
	 
	/**
	 * Reset to false at the start of each run and set true only by a successful checkSupported
	 * call.
	 */
	private boolean supported;
	private Context context = null;
    private String title;
    private String message;
	private ResultListener listener = null;
	private ProgressDialog progressDialog = null;
	private ProviderRequest printSession = null;
	
	/**
	 * Constructor
	 * @param context the context for the dialog and the service
	 */
	public PrintServiceLoader(final Context context, final String title, final String message) {
		this.context = context;
        this.title = title;
        this.message = message;
	}
	
	// Notify the Listener of result of execute
	private synchronized void notifyListener(Boolean result) {
		if (this.listener != null) {
			this.listener.onResult(result);
		}
	}
	
	// Release Service used to asynchronously get credentials
	private void releaseService() {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				synchronized(printSession) {
					if (printSession != null) {
						printSession.release();
						printSession = null;
					}
				}
			}
		};
		// The release runs on a new thread rather than on the thread running onPostExecute.
		new Thread(run).start();
	}
	
	@Override
	protected Void doInBackground(Bundle... bundle) {
        supported = false;
		// Only the first Bundle is read; a missing provider skips the check, leaving supported
		// false and printSession null, so nothing is released later.
		LspsaasService provider = bundle[0].getParcelable("KEY_SERVICE_PROVIDER");
		if (provider != null) {
			printSession = new ProviderRequest(context, provider);
			try {
				Uri uri = provider.getServiceUri(context);
				// The final argument 0 is passed through to retrieveToken unchanged.
				String json = CredentialStore.retrieveToken(context, uri, 0);
                // Any exception from the URI lookup, the token fetch or the check is only printed,
                // leaving supported false.
                supported = printSession.checkSupported(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
		// Release happens before the listener is told the result.
		if (printSession != null) {
			releaseService();
		}
		notifyListener(supported);
	}
	
	public synchronized void clearListener() {
		this.listener = null;
	}
	
	public synchronized void setListener(ResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {

		// Show a modal, non-cancelable ProgressDialog
		progressDialog = new ProgressDialog(context, StyleRes.AppThemeProgressDialog);
		// The dialog cannot be dismissed by the user; only onPostExecute dismisses it.
		progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(this.title);
        progressDialog.setMessage(this.message);
		progressDialog.show();
		Window win = progressDialog.getWindow();
        if (win != null) {
    	    WindowManager.LayoutParams params = win.getAttributes();
    	    // A dim amount of 0 removes the background dimming behind the dialog.
    	    params.dimAmount = 0.0f;
    	    win.setAttributes(params);
    	    win.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        }
	}
}
