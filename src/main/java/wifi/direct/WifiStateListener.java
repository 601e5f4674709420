/*
 * Callbacks for Wi-Fi Direct events, implemented by WifiConnectionController to advance its
 * connection steps.
 */
package wifi.direct;

import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;

public interface WifiStateListener
{
	void onWifiToggled(boolean enabled);

	void onPeersChanged();

	void onDeviceChanged(WifiP2pDevice device);

	void onConnectionChanged(NetworkInfo networkInfo);
}
