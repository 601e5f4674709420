/*
 * Discovery succeeds at once and announces a peer change; the app's later requestPeers call gets a
 * device list built from peers, each device carrying only its address. cancelConnect always fails
 * as busy.
 */
package app.start;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * The phone's Wi-Fi Direct radio: Robolectric's has no peer discovery; here a discovery finds the Wi-Fi Direct devices
 * in range: their P2P device addresses, from P2P_PEERS (comma-separated) or added by a test.
 */
@Implements(WifiP2pManager.class)
public class ShadowP2pRadio extends ShadowWifiP2pManager {
    /**
     * Shared by all cases and changeable by a test; an unset P2P_PEERS yields one empty string,
     * which requestPeers skips, as it does any empty entry from a,,b.
     */
    public static final List<String> peers = new ArrayList<>(Arrays.asList(System.getenv().getOrDefault("P2P_PEERS", "").split(",")));

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        listener.onSuccess();
        // Success is reported first, then the peers-changed broadcast goes to the app.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel c, WifiP2pManager.PeerListListener listener) {
        ArrayList<WifiP2pDevice> peers = new ArrayList<>();
        for (String address : ShadowP2pRadio.peers) {
            if (address.isEmpty()) continue;
            WifiP2pDevice device = new WifiP2pDevice();
            // Only the address is set; every other device field keeps its default.
            device.deviceAddress = address;
            peers.add(device);
        }
        listener.onPeersAvailable(new WifiP2pDeviceList(peers));
    }

    /**
     * No connection is ever being negotiated here, so there is none to cancel: Android's radio then answers busy, in
     * turn after the requests made before.
     */
    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        // Posted to the main looper, so the failure comes after callbacks already queued there,
        // never within this call.
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(WifiP2pManager.BUSY));
    }
}
