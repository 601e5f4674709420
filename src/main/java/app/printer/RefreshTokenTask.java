/*
 * Refreshes an LSPSaaS provider's token on a background thread and reports the outcome to an
 * optional listener on the main thread. doInBackground reads the provider from the "PROVIDER"
 * entry of the first bundle and builds a ProviderRequest with the app's timeouts. It records the
 * success flag and any caught exception in fields, which onPostExecute then reads to choose the
 * callback.
 */
package app.printer;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import app.logging2.FileLogger;

import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;

import print.http.LspStatusCodeException;

import java.security.GeneralSecurityException;

public class RefreshTokenTask extends AsyncTask<Bundle, Integer, Integer> {
   private Context context;

   private Listener callback = null;

   private Exception lastException = null;
   private LspStatusCodeException lspException = null;
   private boolean refreshSucceeded = false;

   public RefreshTokenTask(Context context) {
      this.context = context;
   }

   @Override
   protected Integer doInBackground(Bundle... params) {
      Bundle args = (Bundle) params[0].clone();
      LspsaasService provider = args.getParcelable("PROVIDER");
      ProviderRequest opw = new ProviderRequest(context, provider);
      AppConfig config = AppConfig.getInstance();
      opw.setConnectTimeout(config.getConnectTimeout());
      opw.setReadTimeout(config.getReadTimeout());
      // Stays -1 only when an exception is thrown; it becomes 0 even when refreshToken returns
      // false.
      int result = -1;

      try {
         if (context instanceof Activity) {
            opw.setActivityCallback(new ActivityCallback((Activity)context));
         }

         // The refreshed token is applied only when refreshToken reports success.
         refreshSucceeded = opw.refreshToken();
         if(refreshSucceeded) {
            FileLogger.logDebug("RefreshTokenAsyncTask", "RefreshTokenAsyncTask");
            opw.applyRefreshedToken();
         }
         result = 0;
      }
      catch (LspStatusCodeException e) {
         FileLogger.logError("RefreshTokenAsyncTask", "LspClientStatusCodeException " + e.getMessage());
         e.printStackTrace();
         lastException = e;
         // Kept apart from lastException so onPostExecute can test isUnauthorized on status errors
         // only.
         lspException = e;
      }
      catch (GeneralSecurityException e) {
         FileLogger.logError("RefreshTokenAsyncTask", "GeneralSecurityException " + e.getMessage());
         e.printStackTrace();
         lastException = e;
      }
      catch (Exception e) {
         FileLogger.logError("RefreshTokenAsyncTask", "Exception " + e.getMessage());
         e.printStackTrace();
         lastException = e;
      }

      return result;
   }

   @Override
   protected void onPostExecute(Integer result) {
      super.onPostExecute(result);
      if (callback != null) {
         // && binds tighter than ||, so onRefreshFailed runs on an unauthorized status error or
         // whenever refresh did not succeed. Otherwise onRefreshed runs.
         if (lspException != null && lspException.isUnauthorized() || !refreshSucceeded ) {
            // Example: refreshToken returns false without throwing, so this is called as
            // onRefreshFailed(0, null); any exception instead gives onRefreshFailed(-1, e), since
            // refreshSucceeded stays false.
            callback.onRefreshFailed(result, lastException);
         }
         else {
            callback.onRefreshed();
         }
      }
   }

   /**
    * If no listener is set by the time onPostExecute runs, the outcome is dropped.
    */
   public synchronized void setCallback(Listener callback) {
      this.callback = callback;
   }

   public interface Listener {
      public void onRefreshed();

      public void onRefreshFailed(Integer errorCode, Exception e);
   }
}
