/*
 * Deletes the print jobs queued in ProviderRegistry from the service passed to execute, on a
 * background thread behind a cancelable progress dialog. onPreExecute shows the dialog.
 * doInBackground drains the registry, builds one delete request per job or one batch request
 * depending on provider type and version, and sends them through a ProviderRequest session.
 * onPostExecute or onCancelled then reports to the listener, dismisses the dialog and releases the
 * session. The listener gets -1 once any delete reports success, 1 otherwise with errorMessage
 * set, and 0 on cancel.
 */
package app.printqueue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

import app.print.source.PrintJob2;

import java.security.InvalidParameterException;
import java.util.ArrayList;

import javax.net.ssl.SSLPeerUnverifiedException;

import print.api.ApiRequest;
import print.api.DeletePrintDocument;
import print.api.DeletePrintDocuments;

import app.http.HttpStatusException;
import print.http.PrintFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.printer.ActivityCallback;
import app.printer.AppConfig;
import app.printer.ProviderRequest;

import app.drawables.StringIds;
import app.drawables.StyleRes;

public class ProviderValidateTask extends AsyncTask<LspsaasService, Integer, Integer> implements DialogInterface.OnCancelListener {

    private final String title;
    private final String message;

    private ProviderValidateTask.TaskListener listener = null;
    private Context context = null;
    private LspsaasService provider = null;
    /**
     * Written on the background thread and read when the listener is notified on the UI thread; it
     * stays set even when a later request in the same run succeeds.
     */
    private String errorMessage = null;
    private ProgressDialog progressDialog = null;
    private PrintJob2 account;
    /**
     * Created only after the requests are built, so it stays null if building fails; it is
     * released and nulled when the task ends either way.
     */
    private ProviderRequest session = null;

    public ProviderValidateTask(Context context, String title, String message, PrintJob2 account) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.account = account;
    }

    /**
     * onTaskFinished receives the result code, the account given to the constructor and the error
     * text. onTaskCancelled fires when the user cancels the dialog, and once the cancel takes
     * effect onCancelled also reports 0 through onTaskFinished.
     */
    public interface TaskListener {
        void onTaskFinished(Integer result, PrintJob2 name, String errorMessage);
        void onTaskCancelled();
    }

    public synchronized void clearListener() {
        listener = null;
    }

    public synchronized void setListener(ProviderValidateTask.TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Synchronized with setListener and clearListener, so a listener replaced from another thread
     * is either called in full or not at all.
     */
    private synchronized void notifyResult(Integer result) {

        if (listener != null) {
            listener.onTaskFinished(result, account, errorMessage);
        }
    }

    @Override
    protected Integer doInBackground(LspsaasService... params) {
        int result = 1;
        errorMessage = null;
        ArrayList<ApiRequest> requests = new ArrayList<>();
        ApiRequest requestJob = null;

        try {

            provider = params[0];

            // Delete one or more jobs
            if (ServiceProvider.ProviderType.TYPE_LSP_PREMISE == provider.getType() ||
                    (ServiceProvider.ProviderType.TYPE_LSPSAAS == provider.getType() && provider.getCurrentVersion().equals("2.0"))) {
                // Copies the shared list before clearing it, so this run works on its own list and
                // the registry starts empty for anything added afterwards.
                ArrayList<PrintJob2> jobs = (ArrayList<PrintJob2>)ProviderRegistry.getInstance().getItems().clone();
                ProviderRegistry.getInstance().clear();

                // An empty registry throws here and ends in the general error branch below, with
                // result staying 1.
                if(jobs.size() > 0) {
                    for (PrintJob2 job : jobs) {

                        if (ServiceProvider.ProviderType.TYPE_LSP_PREMISE == provider.getType()) {
                            requestJob = new DeletePrintDocument(job.getId());
                            requests.add(requestJob);
                        } else if (ServiceProvider.ProviderType.TYPE_LSPSAAS == provider.getType()) {
                            requestJob = new DeletePrintDocument(job.getId(), job.getOwner());
                            requests.add(requestJob);
                        }
                    }
                } else {
                    throw new InvalidParameterException("Unknown provider type");
                }
            } else if(ServiceProvider.ProviderType.TYPE_LSPSAAS == provider.getType()){
                ArrayList<PrintJob2> jobs = (ArrayList<PrintJob2>)ProviderRegistry.getInstance().getItems().clone();
                ProviderRegistry.getInstance().clear();

                StringBuilder sb = null;
                if(jobs.size() > 0) {
                    sb = new StringBuilder();
                    for (PrintJob2 job : jobs) {
                        sb.append(job.getId());
                        sb.append(",");

                    }
                } else {
                    throw new InvalidParameterException("Unknown provider type");
                }
                // Drops the trailing comma: ids a and b build "a,b," and then "a,b".
                String ids = sb.substring(0, sb.lastIndexOf(","));
                // The first job's owner is used for the whole batch.
                String owner = jobs.get(0).getOwner();

                requestJob = new DeletePrintDocuments(ids, owner, false);
            } else {
                throw new InvalidParameterException("Unknown provider type");
            }

            session = new ProviderRequest(context, provider);
            AppConfig config = AppConfig.getInstance();
            session.setClientId(config.getClientId());
            session.setClientSecret(config.getClientSecret());

            if (context instanceof Activity) {
                session.setActivityCallback(new ActivityCallback((Activity) context));
            }

            if(ServiceProvider.ProviderType.TYPE_LSP_PREMISE == provider.getType() ||
                    (ServiceProvider.ProviderType.TYPE_LSPSAAS == provider.getType() && provider.getCurrentVersion().equals("2.0"))){

                // Requests are sent in turn. Any success sets result to -1 and nothing resets it,
                // while any failure sets errorMessage, so a mixed run reports success together
                // with an error text. An exception stops the loop, and the remaining jobs are not
                // sent although they are already cleared from the registry.
                if(requests.size() > 0){
                    for (ApiRequest request : requests){

                        String jsonResponse = (String)session.execute(request);

                        // The response must parse as a JSON object with a boolean success field; a
                        // missing field lands in the JSONException branch and any other JSON value
                        // in the general one.
                        if(((JSONObject) new JSONTokener(jsonResponse).nextValue()).getBoolean("success")) {
                            result = -1;
                        } else {
                            errorMessage = context.getResources().getString(StringIds.CORE_error_invalid_response);
                        }
                    }
                }

            } else {
                String jsonResponse = (String)session.execute(requestJob);
                if(((JSONObject) new JSONTokener(jsonResponse).nextValue()).getBoolean("success")) {
                    result = -1;
                } else {
                    errorMessage = context.getResources().getString(StringIds.CORE_error_invalid_response);
                }
            }

        } catch (SSLPeerUnverifiedException ex) {
            errorMessage = context.getResources().getString(StringIds.CORE_error_secure_connection);
        } catch (HttpStatusException ex) {
            ex.printStackTrace();
            // 401 and 402 get their own messages with the code appended; any other HTTP status
            // maps to the connection error text.
            if (ex.isUnauthorized()) {
                errorMessage = context.getResources().getString(StringIds.CORE_error_invalid_credentials) + " 401";
            } else if (ex.isPaymentRequired()) {
                errorMessage = context.getResources().getString(StringIds.CORE_error_mobile_not_authorized) + " 402";
            } else {
                errorMessage = context.getResources().getString(StringIds.server_connection_error);
            }
        } catch (PrintFragment ex) {
            ex.printStackTrace();
            errorMessage = context.getResources().getString(StringIds.CORE_error_general);
        } catch (JSONException ex) {
            ex.printStackTrace();
            errorMessage = context.getResources().getString(StringIds.CORE_error_invalid_response);
        } catch (Exception ex) {
            ex.printStackTrace();
            errorMessage = context.getResources().getString(StringIds.CORE_error_general);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        // The listener is told before the dialog is dismissed and the session released.
        notifyResult(result);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (session != null) {
            session.release();
            session = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Runs when the user backs out of the dialog. cancel(true) also interrupts the background
        // thread, and AsyncTask then calls onCancelled instead of onPostExecute.
        listener.onTaskCancelled();
        cancel(true);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // 0 marks cancellation, passed along with whatever errorMessage was set before the cancel.
        notifyResult(0);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (session != null) {
            session.release();
            session = null;
        }
    }

    @Override

    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context, StyleRes.AppThemeProgressDialog);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(this);
        progressDialog.show();

        WindowManager.LayoutParams layoutParams = progressDialog.getWindow().getAttributes();
        // Removes dimming behind the dialog in favour of blur; with outside taps ignored, only a
        // cancel such as the back action reaches onCancel.
        layoutParams.dimAmount = 0;
        progressDialog.getWindow().setAttributes(layoutParams);
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        progressDialog.setCanceledOnTouchOutside(false);
    }
}
