/*
 * Static steps for ending a Wi-Fi Direct session: one tears down the shared controller's
 * connection, the other deletes a stored service provider and tells DefaultPrinters it was
 * removed.
 */
package wifi.direct;

import android.content.Context;
import android.util.Log;

import app.printer.DefaultPrinters;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;

public class WifiDirectHelper
{
	private static final String TAG = "WifiDirectTimer";

	public static void tearDownConnection(Context context){
		Log.d(TAG, "Wifi Direct Connection will be teared down");
		try {

			// Suspension is cleared first because disconnect does nothing while suspended; any
			// exception, such as one from building the controller, is only logged.
			WifiConnectionController.getInstance(context.getApplicationContext()).setSuspended(false);
			WifiConnectionController.getInstance(context.getApplicationContext()).disconnect();
		}catch(Exception e){
			Log.d(TAG, "There was an exception tearing down:"+e.getMessage());
		}
	}

	public static void removeDbEntry(Context context, long providerId) {
		if (context != null) {
			if (ServiceProviderRegistry.getInstance().providerExists(context, providerId)) {
				Log.d(TAG, "removeDBEntry-Entry is existing: " + providerId);
				ServiceProviderRegistry.getInstance().getProvider(context, providerId).getBinder().delete2(context);
				DefaultPrinters.onPrinterRemoved(providerId);
			} else {
				Log.d(TAG, "removeDBEntry-Entry is not existing: " + providerId);
			}
		}
	}
}
