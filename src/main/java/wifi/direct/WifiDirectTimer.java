/*
 * Schedules a one-shot alarm that broadcasts to WifiDirectTimerBroadcastReceiver a minute after
 * startTimer, and tracks which service provider and MAC address it concerns. Both values live in
 * fields and are mirrored in Prefs, so a new singleton reloads them; init must set them before
 * startTimer schedules anything. isTimerRunning looks for the same PendingIntent without creating
 * it, and stopTimer cancels it, tears down the connection, deletes the provider entry and clears
 * the stored values.
 */
package wifi.direct;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.core.wifidirect.WifiDirectTimerBroadcastReceiver;

import app.printer.DebugSignatureCheck;
import prefs.Prefs;

public class WifiDirectTimer
{
	private static final String TAG = "WifiDirectTimer";

	private Context context;
	private static WifiDirectTimer instance;
	/**
	 * -1 here and an empty MAC mean there is no target; isTimerValid refuses to start the timer in
	 * that case.
	 */
	private long serviceProviderId = -1;
	private String macAddress = "";


	private WifiDirectTimer(Context context)
	{
		this.context = context;
	}

	/**
	 * Only the first call's context is kept, as its application context; contexts passed later are
	 * ignored.
	 */
	public static WifiDirectTimer getInstance(Context context)
	{
		if(instance == null) {
			Log.d(TAG, "Create new instance of WifiDirectTimer");
			instance = new WifiDirectTimer(context.getApplicationContext());
			instance.loadTimerValues();
		}
		else {
			Log.d(TAG, "Use existing instance");
		}

    	return instance;
	}

	private void loadTimerValues() {
		Prefs.init();
		long wifiId = Prefs.getLong("LAST_WIFI_DIRECT_DEVICE_ID", -1);
		String macs = Prefs.getString("LAST_WIFI_DIRECT_DEVICE_MACS", "");
		Log.d(TAG, "Load TimerValues-wifiId: " + wifiId);
		Log.d(TAG, "Load TimerValues-mac: " + macs);
		this.serviceProviderId = wifiId;
		this.macAddress = macs;
	}

	/**
	 * Writes the same empty markers to Prefs so a later reload also sees no target.
	 */
	private void resetTimerValues() {
		Log.d(TAG, "Reset Timer values");
		this.serviceProviderId = -1;
		this.macAddress = "";
		saveTimerValues(-1, "");
	}

	private void saveTimerValues(long wifiId, String mac) {
		Prefs.init();
		Prefs.putLong("LAST_WIFI_DIRECT_DEVICE_ID", wifiId);
		Prefs.putString("LAST_WIFI_DIRECT_DEVICE_MACS", mac);
		Log.d(TAG, "Save TimerValues-wifiId: " + wifiId);
		Log.d(TAG, "Save TimerValues-mac: " + mac);
	}

	/**
	 * When the feature flag is off, the fields keep their earlier values and nothing is saved.
	 */
	public void init(long serviceProviderId, String macAddress)
	{
		if (AppConfig.Features.wifiDirectSupported) {
			this.serviceProviderId = serviceProviderId;
			this.macAddress = macAddress;
			saveTimerValues(serviceProviderId, macAddress);
		}
		else {
			Log.d(TAG, "Wifi direct is not supported");
		}

		Log.d(TAG, "Init Timer with context: " + context);
		Log.d(TAG, "Init Timer with serviceProviderID: " + this.serviceProviderId);
		Log.d(TAG, "Init Timer with macAddress: " + this.macAddress);
	}

	public boolean isTimerRunning()
	{
		boolean isRunning = false;

		if(context != null) {
			Intent intent = new Intent(this.context, WifiDirectTimerBroadcastReceiver.class);
			// FLAG_NO_CREATE makes getBroadcast return null rather than create an intent when no
			// matching one with request code 0 exists.
			int flag = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE;
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, flag);
			if(pendingIntent == null) {
				Log.d(TAG, "isTimerRunning: " + "The timer is not running");
			}
			else {
				Log.d(TAG, "isTimerRunning: " + "The timer is running");
				isRunning = true;
			}
		}
		else {
			Log.d(TAG, "isTimerRunning: " + "Context is null");
		}

		return isRunning;
	}

	public void startTimer()
	{
		Log.d(TAG, "Start Timer");

		if (!isTimerValid()) {
			Log.d(TAG, "Timer values are not valid OR Wifi Direct is not supported");
			return;
		}

		DebugSignatureCheck.isDebugSigned(context);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		int flag = PendingIntent.FLAG_IMMUTABLE;

		Intent intent = new Intent(context, WifiDirectTimerBroadcastReceiver.class);

		// Request code 0 and the same receiver intent match what isTimerRunning and stopTimer look
		// up, so a repeated start replaces the earlier alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, flag);

		// RTC_WAKEUP at now plus 60000 ms fires once, one minute later, waking the device if
		// needed.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, pendingIntent);
	}

	public void stopTimer()
	{
		if(context != null) {
			Log.d(TAG, "Stop Timer");
			int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

			Intent intent = new Intent(context, WifiDirectTimerBroadcastReceiver.class);

			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flag);

			// The alarm is cancelled before teardown, and serviceProviderId is read for the delete
			// before resetTimerValues sets it back to -1.
			pendingIntent.cancel();
			WifiDirectHelper.tearDownConnection(context);
			WifiDirectHelper.removeDbEntry(context, serviceProviderId);

			resetTimerValues();

			Log.d(TAG, "Timer cancelled");
		}
	}

	private boolean isTimerValid() {
		if(context != null && serviceProviderId != -1 && macAddress != "") {
			return true;
		}
		else {
			return false;
		}
	}

	public long getServiceProviderId()
	{
		return this.serviceProviderId;
	}

}
