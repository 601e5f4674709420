package loginui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;

import app.drawables.StyleRes;
import app.http.HttpStatusException;
import app.printer.ActivityCallback;
import app.printer.AppConfig;
import app.printer.ProviderRequest;

import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;

/**
 * The LoginTask performs the sign-in when the user clicks the sign-in button.
 * <p/>
 * The task may only be executed one time, attempting to execute multiple times will result in
 * an IllegalStateException being thrown.
 */
public class LoginTask extends AsyncTask<Bundle, Integer, Integer> implements DialogInterface.OnCancelListener
{

    /**
     * Callback for result of a login attempt.
     */
    public interface ResultCallback
    {
        /**
         * Called when task execution completes. This will call even if execution has been cancelled.
         *
         * @param resultCode The result code.
         * @param bundle     The original input args to {@link #execute(Object[])}
         * @param exception  If non-null, the exception that caused the failure.
         */
        void onResult(Integer resultCode, Bundle bundle, Exception exception);
    }

    private final String dialogTitle;

    /** The context used to create the ProgressDialog. */
    private Context context;

    /** Error delivered to the callback with the result. */
    private Exception exception = null;

    /**
     * The original input args, it is clone of the args passed to {@link #execute(Object[])}
     * and this is internally manipulated.
     */
    private Bundle args;

    /** Callback to deliver completion result to. */
    private ResultCallback callback = null;

    /** Progress indicator. Only remains non-null for life of the task. */
    private ProgressDialog progressDialog = null;

    /** Provider service. */
    private ProviderRequest service = null;

    /** Text to display */
    private final String message;

    /** Text for the cancel button label */
    private String cancelLabel;

    /**
     * Constructor to create the login task, it will create and display a ProgressDialog
     * while the task runs.
     *
     * @param context     The context used to create the ProgressDialog.
     * @param dialogTitle The title for the progress dialog.
     * @param message     The message for the progress dialog.
     * @param cancelLabel The label for the cancel button, or null for no button.
     */
    public LoginTask(Context context, String dialogTitle, String message, String cancelLabel)
    {
        this.context = context;
        this.dialogTitle = dialogTitle;
        this.message = message;
        this.cancelLabel = cancelLabel;
    }

    /**
     * Synchronised with the callback setters so a callback cleared from another thread is not
     * invoked afterwards.
     */
    private synchronized void notifyResult(Integer result)
    {
        final ResultCallback callback = this.callback;
        if (callback != null)
        {
            callback.onResult(result, args, exception);
        }
    }

    /**
     * Closing happens off the UI thread because both callers run on it.
     */
    private void releaseService()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
// Wait for close to complete on a separate thread.
                synchronized (service)
                {
                    if (service != null)
                    {
                        service.release();
                        service = null;
                    }
                }
            }
        }).start();
    }

    /**
     * Overridden Methods
     */
    @Override
    protected Integer doInBackground(Bundle... args)
    {
        // Stays -1 on any failure; 0 means signed in, and 1 is reported only on cancellation.
        Integer result = -1;

        // A copy is kept so the status exception can be added without changing the caller's
        // bundle, and that copy is what the callback receives.
        this.args = (Bundle)args[0].clone();

        LspsaasService serviceProvider = args[0].getParcelable("KEY_SERVICE_PROVIDER");
        String userName = args[0].getString("KEY_USERNAME_STRING");
        String password = args[0].getString("KEY_PASSWORD_STRING");

        try
        {
// Create the service used to sign in
            service = new ProviderRequest(context, serviceProvider);
            AppConfig appConfig = AppConfig.getInstance();
            service.setClientId(appConfig.getApiKey());
            service.setClientSecret(appConfig.getApiSecret());

            Context context = this.context;
            if (context instanceof Activity)
            {
                service.setActivityCallback(new ActivityCallback((Activity)context));
            }

            service.login(userName, password);

            result = 0;
        }
        catch (HttpStatusException statusException)
        {
            // The HTTP failure reaches the callback inside the bundle under this key, not through
            // the exception argument.
            this.args.putSerializable("KEY_STATUS_CODE_EXCEPTION", statusException);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        super.onPostExecute(result);
        // The callback fires before the dialog is dismissed and the service released.
        notifyResult(result);

        // If dialog is showing, dismiss it.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }

// Release the service object.
        if (service != null)
        {
            releaseService();
        }
    }

    /**
     * Nullify the callback reference.
     */

    public synchronized void clearCallback()
    {
        this.callback = null;
    }

    /**
     * Sets the callback to deliver the result to.
     *
     * @param callback The callback to deliver the result to.
     */
    public synchronized void setCallback(ResultCallback callback)
    {
        this.callback = callback;
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();

        // Cancellation reports result 1 through the same callback as a normal finish.
        notifyResult(1);

// Clean up the dialog.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }

// Release the service object.
        if (service != null)
        {
            releaseService();
        }
    }

    @Override
    protected void onPreExecute()
    {
// Create a ProgressDialog to block UI while signing in.

        progressDialog = new ProgressDialog(context, StyleRes.AppThemeProgressDialog);
        progressDialog.setOnCancelListener(this);
        // Back and outside touches are ignored; only the optional cancel button can cancel,
        // through onCancel.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(dialogTitle);
        progressDialog.setMessage(message);

        if (null != cancelLabel)
        {
            progressDialog.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    cancelLabel,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                        }
                    });
        }

        progressDialog.show();

        // Window attributes are changed after show() because the window is set up at that point.
        WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
        params.dimAmount = 0.0f;
        progressDialog.getWindow().setAttributes(params);
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

    }

    /**
     * cancel(true) interrupts the background sign-in and leads to onCancelled instead of
     * onPostExecute.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
// The dialog was cancelled. Cancel the task.
        cancel(true);
    }

}
