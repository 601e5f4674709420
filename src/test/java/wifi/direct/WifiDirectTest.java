package wifi.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.dranotia.mobile.print.mobileprintcore.core.wifidirect.WifiDirectTimerBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.util.ArrayList;

import handover.WifiHandoverMessage;

/** An NFC Wi-Fi handover tag starts a Wi-Fi Direct connection; the link timer tears it down on expiry. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiDirectTest.PeerShadow.class)
public class WifiDirectTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Robolectric's Wi-Fi P2P has no peer discovery: this one finds the tag's printer as the only peer. */
    @Implements(WifiP2pManager.class)
    public static class PeerShadow extends ShadowWifiP2pManager {
        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
            listener.onSuccess();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        }

        @Implementation
        protected void requestPeers(WifiP2pManager.Channel c, WifiP2pManager.PeerListListener listener) {
            WifiP2pDevice printer = new WifiP2pDevice();
            printer.deviceAddress = "02:11:22:33:44:55";
            ArrayList<WifiP2pDevice> peers = new ArrayList<>();
            peers.add(printer);
            listener.onPeersAvailable(new WifiP2pDeviceList(peers));
        }
    }

    @Test
    public void handoverTagStartsConnectionToItsDevice() {
        // vnd.wfa.p2p payload: empty WSC block, then a P2P Device Info attribute (id 13)
        byte[] payload = {0, 0, 0, 9, 13, 0, 6, 0x02, 0x11, 0x22, 0x33, 0x44, 0x55};
        NdefMessage tag = new NdefMessage(new NdefRecord[]{
                NdefRecord.createMime("application/vnd.wfa.p2p", payload)});
        WifiHandoverMessage handover = new WifiHandoverMessage(tag);
        assertTrue(handover.isValid());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI_DIRECT, true);
        WifiConnectionController controller = WifiConnectionController.getInstance(app);
        assertTrue(controller.isP2pSupported());
        controller.connect(handover.getDeviceAddress());
        shadowOf(app.getMainLooper()).idle();
        assertEquals("02:11:22:33:44:55", controller.getTargetDeviceAddress());
        assertTrue(controller.isConnected());
    }

    @Test
    public void expiredTimerWithoutJobsEndsTheLink() {
        // an installed app always has its signing certificates; Robolectric's package has none
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[0];
        WifiDirectTimer timer = WifiDirectTimer.getInstance(app);
        timer.init(42L, "02:11:22:33:44:55");
        timer.startTimer();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        new WifiDirectTimerBroadcastReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());

        assertEquals(-1L, timer.getServiceProviderId());
    }
}
