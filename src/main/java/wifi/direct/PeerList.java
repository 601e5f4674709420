/*
 * Keeps one shared copy of the latest Wi-Fi Direct peer list and finds a device in it by address,
 * ignoring letter case.
 */
package wifi.direct;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;

public class PeerList
{
	private WifiP2pDeviceList deviceList;
	private static PeerList	instance;

	/**
	 * Returns null if no list is set, the list is empty, or no address matches.
	 */
	public WifiP2pDevice findDevice( String deviceAddress) {
		if (deviceList != null && !deviceList.getDeviceList().isEmpty()) {
			for (WifiP2pDevice device : deviceList.getDeviceList()) {
				if (device.deviceAddress.toLowerCase().equals(
						(deviceAddress.toLowerCase())
				)) {
					return device;
				}
			}
		}
		return null;
	}

	private PeerList() {
	}

	public static PeerList getInstance() {
		if(instance == null) {
			instance = new PeerList();
		}
		return instance;
	}

	public void setDeviceList(WifiP2pDeviceList deviceList) {
		this.deviceList = deviceList;
	}
}
