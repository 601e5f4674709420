/*
 * Fetches per-user job counts from a print service on a background thread and hands them to a
 * listener on the UI thread. The request type is chosen from the provider's version and type. Each
 * of three known response shapes is turned into a map from user id to job count. Errors are kept,
 * not thrown, and sent to the listener together with whatever was collected before the failure.
 */
package user.jobs;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider.ProviderType;

import java.util.HashMap;

import print.api.GetDelegators;
import print.api.GetInfo;
import print.api.request.UserInfoRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import app.printer.ActivityCallback;
import app.printer.AppConfig;
import app.printer.ProviderRequest;

/**
 * Takes a Bundle carrying the provider, reports no progress, and yields a user-id-to-count map.
 */
public class UserJobCountTask extends AsyncTask<Bundle, Integer, HashMap<String, Integer>> {

	private Context context;
    /**
     * Written on the background thread and read in onPostExecute; stays null on success.
     */
    private Exception lastError;
    
    public static interface Listener {
        public void onResult(HashMap<String, Integer> result, Exception error);
    };
    /**
     * Guarded by synchronized setters; when it is null at completion, the result is dropped.
     */
    private Listener listener = null;
    
    public UserJobCountTask(Context c){
        context = c;
    }
	
	@Override
	protected HashMap<String, Integer> doInBackground(Bundle... params) {	
		
        // Precondition: the first Bundle must hold the provider under "PROVIDER".
        LspsaasService serviceProvider = params[0].getParcelable("PROVIDER");
		HashMap<String, Integer> result = new HashMap<String, Integer>();
		
        try {
            ProviderRequest pr = new ProviderRequest(context, serviceProvider);
            AppConfig c = AppConfig.getInstance();
            pr.setConnectTimeout(c.getConnectTimeout());
            pr.setReadTimeout(c.getReadTimeout());

            // The activity callback is attached only when the task was created with an Activity
            // context.
            if (context instanceof Activity) {
                pr.setActivityCallback(new ActivityCallback((Activity)context));
            }

            String response = null;
            
            // Version "2.0" picks a request by provider type. Versions "1.0" and "1.1" use
            // GetDelegators. Any other version or type leaves response null.
            if (serviceProvider.getCurrentVersion().equals("2.0")) {
                if (serviceProvider.getType() == ProviderType.TYPE_LSP_PREMISE) {
                    response = (String) pr.execute(new UserInfoRequest());
                }
                else if (serviceProvider.getType() == ProviderType.TYPE_LSPSAAS) {
                    response = (String) pr.execute(new GetInfo());
                }
            }
            else if (serviceProvider.getCurrentVersion().equals("1.0") || serviceProvider.getCurrentVersion().equals("1.1")) {
            	response = (String) pr.execute(new GetDelegators());
            }
            
            // A response that is not a JSON object throws and ends parsing here.
            JSONObject responseObj = new JSONObject(response);
            JSONArray usersArray = new JSONArray();
            
            // Three shapes are handled: users under _embedded; a single user with documents,
            // quotas, delegators and _links; or a plain delegators array. Any other shape leaves
            // usersArray empty.
            if (responseObj.has("_embedded")) {
            	usersArray = responseObj.getJSONObject("_embedded").getJSONArray("users");
            }
            else if (responseObj.has("userId") && responseObj.has("documents") && responseObj.has("quotas") && responseObj.has("delegators") && responseObj.has("_links")){
            	JSONArray docArray = responseObj.getJSONArray("documents");
            	String userId = responseObj.getString("userId");
            	// In this shape the requesting user's count is the number of documents, not a
            	// jobCount field.
            	result.put(userId, docArray.length());
            	usersArray = responseObj.getJSONObject("delegators").getJSONArray("users");
            }
            else if (responseObj.has("delegators")) {
            	usersArray = responseObj.getJSONArray("delegators");
            }
            
			// Later entries overwrite earlier ones with the same userId, including the user added
			// from the documents count. A missing userId or jobCount throws and stops the loop,
			// keeping the entries added so far.
			for (int i = 0, l = usersArray.length(); i < l; i++) {
				JSONObject userObj = usersArray.getJSONObject(i);
				String userId = userObj.getString("userId");
				int jobCount = userObj.getInt("jobCount");
				result.put(userId, jobCount);
			}
        }
        catch (Exception e) {
            e.printStackTrace();
            lastError = e;
        }

		// Never null: on failure it holds the entries collected before the exception.
		return result;
	}
	
	@Override
	protected void onPostExecute(HashMap<String, Integer> result) {
		// Runs on the UI thread; the listener receives the map and any stored error together.
		if (listener != null) {
            listener.onResult(result, lastError);
        }
	}
	
	public synchronized void clearListener(){
        listener = null;
    }
    
    public synchronized void setListener( Listener listener){
        this.listener = listener;
    }
}
