/*
 * Fetches the document list from an LSP service on a background thread and reports a status, the
 * parsed JSONArray and an error message to a listener. doInBackground configures a ProviderRequest
 * from AppConfig, attaches an ActivityCallback when the context is an Activity, uses a
 * token-bearing request for some service versions, and parses the response shape according to the
 * version. Exceptions are mapped to localized messages with result 1, and success returns -1.
 * Completion and cancellation both notify the listener and release the request, and the task
 * cancels itself when a dialog it listens to is cancelled.
 */
package app.printqueue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import app.drawables.StringIds;
import app.http.HttpStatusException;
import app.printer.ActivityCallback;
import app.printer.AppConfig;
import app.printer.ProviderRequest;

import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

import print.api.GetPrintDocuments;
import print.http.LspStatusCodeException;
import print.http.PrintFragment;

import java.net.SocketException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QueueRefreshTask extends AsyncTask<LspsaasService, Integer, Integer> implements DialogInterface.OnCancelListener
{
    public interface RefreshListener
    {
        /**
         * result is -1 on success, 1 on failure or 0 on cancel; documents is null whenever the
         * fetch failed.
         */
        void onRefreshed(Integer result, JSONArray documents, String message);
    }

    private Context context;
    private RefreshListener listener = null;
    private LspsaasService service = null;
    private JSONArray printDocs = null;
    private String errorMessage = null;
    private ProviderRequest request = null;
    private ActivityCallback progressDialog = null;
    /**
     * Must be set before execute; it is used only for versions "1.0" and "1.1", or "2.0" on a SaaS
     * provider.
     */
    private String authToken = null;

    public QueueRefreshTask(Context context)
    {
        this.context = context;
    }

    /**
     * Sends whatever doInBackground left in printDocs and errorMessage, so a failure delivers null
     * documents with a message.
     */
    private synchronized void notifyListener(Integer result)
    {
        if (listener != null) {
            listener.onRefreshed(result, printDocs, errorMessage);
        }
    }

    @Override
    protected Integer doInBackground(LspsaasService... services)
    {
        // -1 signals success, 1 signals failure
        int retval = -1;

        // Both fields start out cleared, so a failing run leaves printDocs null and a successful
        // run leaves errorMessage null.
        printDocs = null;
        errorMessage = null;

        try {
            service = services[0];

            AppConfig config = AppConfig.getInstance();

            GetPrintDocuments getDocs = new GetPrintDocuments();
            request = new ProviderRequest(context, service);
            request.setBaseUrl(config.getBaseUrl());
            request.setClientId(config.getApiKey());

            // A progress callback is attached only for an Activity context, because
            // ActivityCallback is built from one.
            if (context instanceof Activity) {
                progressDialog = new ActivityCallback((Activity) context);
                request.setActivityCallback(progressDialog);
            }

            if (service.getCurrentVersion().equals("1.0") ||
                    service.getCurrentVersion().equals("1.1") ||
                (service.getCurrentVersion().equals("2.0") && service.getType() == ServiceProvider.ProviderType.TYPE_LSPSAAS)) {
                // With no token, the no-argument request built above is sent.
                if (authToken != null) {
                    getDocs = new GetPrintDocuments(authToken);
                }
            }

            String response = (String) request.execute(getDocs);

            // Versions "1.0" and "1.1" return a bare array; other versions wrap it, as in
            // {"_embedded":{"printdocs":[...]}}. A missing key raises JSONException, reported as
            // an invalid response, while a non-array top level fails the cast and falls to the
            // general catch.
            if (service.getCurrentVersion().equals("1.0") || service.getCurrentVersion().equals("1.1")) {
                printDocs = (JSONArray) new JSONTokener(response).nextValue();
            }
            else {
                JSONObject jdocObject = new JSONObject(response);
                printDocs = jdocObject.getJSONObject("_embedded").getJSONArray("printdocs");
            }
        }
        catch (HttpStatusException error) {
            // Unauthorized maps to invalid credentials, payment-required maps to not authorized,
            // and any other status becomes a connection error.
            Log.w("Queue Refresh", "QueueRefresh: server error, status code = " + error.getStatusCode());
            error.printStackTrace();

            if (error.isUnauthorized()) {
                errorMessage = context.getResources().getString(StringIds.CORE_error_invalid_credentials);
            }
            else if (error.isPaymentRequired()) {
                errorMessage = context.getResources().getString(StringIds.CORE_error_mobile_not_authorized);
            }
            else {
                errorMessage = context.getResources().getString(StringIds.server_connection_error);
            }

            retval = 1;
        }
        catch (SSLPeerUnverifiedException e) {
            errorMessage = context.getResources().getString(StringIds.CORE_error_secure_connection);
            retval = 1;
        }
        catch (LspStatusCodeException error) {
            // This path has no payment-required case, so only unauthorized gets its own message.
            Log.w("Queue Refresh", "QueueRefresh: general error, status code = " + error.getStatusCode());
            error.printStackTrace();

            if (error.isUnauthorized()) {
                errorMessage = context.getResources().getString(StringIds.CORE_error_invalid_credentials);
            }
            else {
                errorMessage = context.getResources().getString(StringIds.server_connection_error);
            }

            retval = 1;
        }
        catch (PrintFragment r) {
            r.printStackTrace();
            errorMessage = context.getResources().getString(StringIds.CORE_error_general);
            retval = 1;
        }
        catch (SocketException e) {
            e.printStackTrace();
            errorMessage = context.getResources().getString(StringIds.CORE_error_no_response);
            retval = 1;
        }
        catch (JSONException e) {
            e.printStackTrace();
            errorMessage = context.getResources().getString(StringIds.CORE_error_invalid_response);
            retval = 1;
        }
        catch (Exception e) {
            // Catches everything not matched above, such as a failed cast or a null version
            // string.
            e.printStackTrace();
            errorMessage = context.getResources().getString(StringIds.CORE_error_general);
            retval = 1;
        }

        return retval;
    }

    @Override
    protected void onPreExecute()
    {

    }

    @Override
    protected void onPostExecute(Integer result)
    {
        super.onPostExecute(result);

        // The listener is notified before the request is released.
        notifyListener(result);

        if (request != null) {
            request.release();
            request = null;
        }
    }

    public synchronized void setListener(RefreshListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();

        // Cancellation reports 0, apart from the -1 for success and 1 for failure, and only this
        // path dismisses the progress dialog.
        notifyListener(0);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (request != null) {
            request.release();
            request = null;
        }
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Passing true interrupts the background thread; AsyncTask then runs onCancelled instead
        // of onPostExecute.
        cancel(true);
    }
}
