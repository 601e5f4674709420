/*
 * Translates Wi-Fi P2P framework broadcasts into calls on the WifiStateListener given at
 * construction. onReceive matches the intent action against four WifiP2pManager actions and calls
 * the matching listener callback, passing along any extra that action carries. Broadcasts with a
 * null context or intent are dropped without effect, and other actions fall through every branch
 * without any listener call.
 */
package com.dranotia.mobile.print.mobileprintcore.core.wifidirect;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import java.util.Objects;

import wifi.direct.WifiStateListener;

@SuppressLint ("InlinedApi")
public class WifiBroadcastReceiver extends BroadcastReceiver
{
	private WifiP2pManager p2pManager;
	private WifiP2pManager.Channel channel;
	private WifiStateListener listener;

	public WifiBroadcastReceiver(WifiP2pManager p2pManager, WifiP2pManager.Channel channel, WifiStateListener listener)
	{
		this.p2pManager = p2pManager;
		this.channel = channel;
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (context != null && intent != null)
		{
			String action = intent.getAction();
			// Runs before any action is matched, so a null listener throws NullPointerException
			// with this message even for actions no branch handles.
			Objects.requireNonNull(listener, "No IWifiBroadcastListener was found. Please register a listener.");
			if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action))
			{
				// A missing state extra yields -1, which never equals the enabled constant, so it
				// is reported to the listener as disabled.
				int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
				boolean enabled = state == WifiP2pManager.WIFI_P2P_STATE_ENABLED;
				Log.d("###", "WifiP2P is enabled: " + enabled);
				listener.onWifiToggled(enabled);
			}
			else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action))
			{
				listener.onPeersChanged();
			}
			else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action))
			{
				// The extra is passed on as read, so the listener receives null if the intent
				// carries no network info.
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
				listener.onConnectionChanged(networkInfo);
			}
			else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action))
			{
				WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
				listener.onDeviceChanged(device);
			}
		}
	}
}
