/*
 * Fetches quota information for a service's user on a background thread and hands the listener a
 * Bundle holding a QuotaInfo, plus any exception caught. doInBackground reads the service from the
 * input Bundle, opens a ProviderRequest session with the app's client credentials and sends one
 * GetQuotas request. setUserIdOverride, called before execute, replaces the user only for SaaS
 * services.
 */
package app.printqueue;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dranotia.mobile.print.mobileprintcore.model.quota.QuotaInfo;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

import print.api.GetQuotas;

import app.printer.ActivityCallback;
import app.printer.AppConfig;
import app.printer.ProviderRequest;

public class QuotaTask extends AsyncTask<Bundle, Integer, Bundle> {

    private QuotaTask.ResultListener listener = null;
    private Exception error = null;
    private Context context = null;
    private String userIdOverride = null;

    public QuotaTask(Context context) {
        this.context = context;
    }

    public void setUserIdOverride(String id) {
        userIdOverride = id;
    }

    @Override
    protected Bundle doInBackground(Bundle... params) {
        // Only the first Bundle is read; a missing PROVIDER entry gives a null service, which the
        // branch below skips.
        LspsaasService provider = params[0].getParcelable("PROVIDER");

        Bundle result = new Bundle();
        String response = null;

        try {
            ProviderRequest session = new ProviderRequest(context, provider);
            AppConfig config = AppConfig.getInstance();
            session.setClientId(config.getClientId());
            session.setClientSecret(config.getClientSecret());

            if (context instanceof Activity) {
                session.setActivityCallback(new ActivityCallback((Activity) context));
            }

            // For a null service or a type other than these two, no request is sent and response
            // stays null, which is still passed to QuotaInfo.
            if (provider != null) {

                ServiceProvider.ProviderType providerType = provider.getType();

                if(providerType == ServiceProvider.ProviderType.TYPE_LSP_PREMISE) {
                    String userId = provider.getUserId();
                    GetQuotas request = new GetQuotas(userId);
                    response = (String) session.execute(request);
                } else if(providerType == ServiceProvider.ProviderType.TYPE_LSPSAAS) {

                    String quotaUserId = userIdOverride != null ? userIdOverride : provider.getUserId();
                    GetQuotas request = new GetQuotas(quotaUserId);
                    response = (String) session.execute(request);
                }
            }

            QuotaInfo quotaInfo = new QuotaInfo(response);
            result.putParcelable("KEY_QUOTAINFO", quotaInfo);

        } catch (Exception e) {
            // On any exception the Bundle is returned without KEY_QUOTAINFO, and the exception
            // reaches the listener alongside it.
            error = e;
        }

        return result;
    }

    @Override
    protected void onPostExecute(final Bundle result) {
        // error is set on the background thread and read here after doInBackground has returned;
        // without a listener both are dropped.
        if (listener != null) {
            listener.onResult(result, error);
        }
    }

    public interface ResultListener {
        void onResult(Bundle data, Exception exception);
    }

    public synchronized void clearListener() {
        listener = null;
    }

    public synchronized void setListener(QuotaTask.ResultListener listener) {
        this.listener = listener;
    }
}
