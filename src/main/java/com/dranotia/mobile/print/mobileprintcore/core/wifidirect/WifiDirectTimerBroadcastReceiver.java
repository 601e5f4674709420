/*
 * Reacts to broadcasts using the service provider id held by the WifiDirectTimer singleton. A
 * shutdown action stops a running timer and sets a stop-jobs preference flag. Any other action,
 * for a set provider id, starts the timer again while TaskManager reports active tasks for that
 * provider and stops it when none remain. A toast naming the provider appears only when
 * DebugSignatureCheck.isDebugSigned is true and the registry has that provider.
 */
package com.dranotia.mobile.print.mobileprintcore.core.wifidirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskManager;

import app.printer.DebugSignatureCheck;

import app.drawables.StringIds;

import prefs.Prefs;

import wifi.direct.WifiDirectTimer;

public class WifiDirectTimerBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (context != null && intent != null)
		{
			// -1 means no provider id is set; the toast and the start/stop branch both skip that
			// case.
			long serviceProviderId = WifiDirectTimer.getInstance(context).getServiceProviderId();
			Log.d("WifiDirectTimer", context.getResources().getString(StringIds.timer_has_expired_for) + serviceProviderId);
			if (serviceProviderId != -1L && DebugSignatureCheck.isDebugSigned(context) && ServiceProviderRegistry.getInstance().providerExists(context, serviceProviderId))
			{
				Toast.makeText(context, context.getResources().getString(StringIds.timer_has_expired_for) + ServiceProviderRegistry.getInstance().getProvider(context, serviceProviderId).getName(),
					Toast.LENGTH_SHORT).show();
			}
			
			
			// Shutdown is handled before the active-task check, and the return keeps the timer
			// from being started again afterwards.
			if(Intent.ACTION_SHUTDOWN.equals(intent.getAction()))
			{
				if(WifiDirectTimer.getInstance(context).isTimerRunning())
					WifiDirectTimer.getInstance(context).stopTimer();
				stopJobs();
				return;
			}
			
			if (serviceProviderId != -1L)
			{
				if (TaskManager.getInstance().hasActiveTasks(context, serviceProviderId))
				{
					WifiDirectTimer.getInstance(context).startTimer();
				}
				else
				{
					WifiDirectTimer.getInstance(context).stopTimer();
				}
			}
			
		}
	}
	
	private void stopJobs()
	{
		// The key is a plain literal, so any reader of this flag must use the same string.
		String FLAG_STOP_JOBS = "FLAG_STOP_JOBS";
		
		Prefs.initialize();
		Prefs.putBoolean(FLAG_STOP_JOBS, true);
	}
}
