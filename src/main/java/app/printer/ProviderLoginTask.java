/*
 * Performs a provider sign-in off the main thread and reports the outcome through a
 * ResultCallback. doInBackground reads the provider and redirect code from the first Bundle,
 * configures a ProviderRequest with client credentials from AppConfig, exchanges the code and then
 * initializes the request. onPostExecute passes the JSON, resultCode and any exception to the
 * callback on the main thread. resultCode is -1 when setup or the exchange fails, -2 when only
 * initialization fails, and 0 on success.
 */
package app.printer;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;

import org.json.JSONObject;

public class ProviderLoginTask extends AsyncTask<Bundle,Integer,JSONObject>
{
	public ProviderLoginTask (Context context)
	{
		this.context = context;
		
	}
	
	@Override
	protected JSONObject doInBackground(Bundle... params)
	{
		JSONObject jsonResponse = new JSONObject();
		resultCode = -1;
		// These reads happen outside the try, so a missing Bundle throws instead of producing -1.
		LspsaasService provider = params[0].getParcelable("PROVIDER");
		String redirectCode = params[0].getString("REDIRECT_CODE");
		try 
		{		
			ProviderRequest printFragment = new ProviderRequest(context, provider);
			AppConfig appConfig = AppConfig.getInstance();
			
			printFragment.setClientId(appConfig.getClientId());
			printFragment.setClientSecret(appConfig.getClientSecret());
			
			if (context instanceof Activity)
				printFragment.setActivityCallback(new ActivityCallback((Activity)context));

			// The redirect URI passed with the code depends on whether this is the plugin package.
			if (AppMetadata.isPluginPackage(context) == true)
				printFragment.exchangeCode(redirectCode, "lxkmobileplugin://callback");
			else
				printFragment.exchangeCode(redirectCode, "lxkmobile://callback");

			resultCode = 0;

			// A failure after the code exchange is reported as -2.
			try
			{
				jsonResponse = printFragment.initialize(1);
			}
			catch (Exception ex)
			{
				error = ex;
				resultCode = -2;
			}
			
		}
		catch (Exception ex)
		{
			resultCode = -1;
			error = ex;
		}

		// On either failure this is still the empty object created at the start.
		return jsonResponse;
	}

	@Override
	protected void onPostExecute(JSONObject result) 
	{
		// If no callback has been registered by this point, the result is dropped.
		if (resultCallback != null)
		{
			resultCallback.onResult(result, resultCode, error);
		}
	}

	private Exception error;

	private Context context;
	
	public synchronized void setResultCallback(ResultCallback resultCallback)
	{
	     this.resultCallback = resultCallback;
	}
	
	private ResultCallback resultCallback = null;
	
	int resultCode = -1;
	
	public interface ResultCallback
	{
		public void onResult(JSONObject result, int resultCode, Exception e);
	}
	
}
