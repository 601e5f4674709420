/*
 * Runs WebUtils.exportPageUris for a captured web page on an AsyncTask worker thread and passes
 * the resulting URI list, on the main thread through onPostExecute, to the listener given at
 * construction.
 */
package app.imaging3;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.dranotia.mobile.print.mobileprintcore.core.web.WebUtils;
import com.dranotia.mobile.print.mobileprintcore.core.web.WebPageCapture;

import java.util.ArrayList;

public class UriListLoader extends AsyncTask<Void, Void, ArrayList<Uri>>
{

	public interface UriListListener {
		void onUrisLoaded(ArrayList<Uri> result);
	}

	private final Context context;
	private UriListListener listener = null;
	private WebPageCapture webClient = null;

	public UriListLoader(Context ctx, WebPageCapture client, UriListListener listee) {
		context = ctx;
		webClient = client;
		listener = listee;
	}

	@Override
	protected void onPostExecute(ArrayList<Uri> result) {
		// With no listener, the loaded list is dropped.
		if (listener != null) {
			listener.onUrisLoaded(result);
		}
	}

	@Override
	protected ArrayList<Uri> doInBackground(Void... params) {
		return WebUtils.exportPageUris(context, webClient);
	}

}
