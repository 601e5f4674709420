/*
 * Runs a ProviderRequest for an LSPSAAS provider off the UI thread and hands the resulting JSON to
 * a listener on the UI thread. The provider comes in a Bundle under the key "PROVIDER". Client id
 * and secret come from AppConfig. If the context is an Activity, an ActivityCallback is attached
 * as well. A failure is kept in a field and passed to the listener together with the result.
 */
package app.printer;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;

import org.json.JSONObject;

public class ProviderInfoTask extends AsyncTask<Bundle, Integer, JSONObject> {

    private Context context;
    private ResultListener listener = null;
    private Exception error;

    public interface ResultListener {
        void onResult(JSONObject preferences, Exception error);
    }

    @SuppressWarnings("deprecation")
    public ProviderInfoTask( Context context ) {
        super();
        this.context = context;
    }

    @Override
    protected JSONObject doInBackground(Bundle... params) {
        // Only the first Bundle is read. Calling execute() with no Bundle throws here, before the
        // try block, so the error is not captured for the listener.
        LspsaasService provider = (LspsaasService) params[0].getParcelable("PROVIDER");

        // Stays as the empty object when initialize throws, so the listener gets an empty
        // JSONObject together with the non-null error, not a null result.
        JSONObject providerJson = new JSONObject();

        try {
            ProviderRequest providerRequest = new ProviderRequest( context, provider );

            AppConfig appConfig = AppConfig.getInstance();

            providerRequest.setClientId( appConfig.getClientId() );
            providerRequest.setClientSecret( appConfig.getClientSecret() );
            if ( context instanceof Activity ){
                providerRequest.setActivityCallback( new ActivityCallback( (Activity)context ) );
            }

            providerJson = providerRequest.initialize( 1 );

        } catch (Exception e) {
            e.printStackTrace();
            error = e;
        }

        return providerJson;
    }

    @Override
    protected void onPostExecute(JSONObject providerJson) {

        // Runs on the UI thread after doInBackground. If clearListener was called first, the
        // result is dropped.
        if (listener != null) {
            listener.onResult( providerJson, error );
        }
    }

    synchronized public void clearListener() {
        listener = null;
    }
    synchronized public void setListener(ResultListener listener) {
        this.listener = listener;
    }
}
