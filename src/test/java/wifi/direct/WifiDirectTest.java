/*
 * Runs the Wi-Fi Direct paths under Robolectric with ShadowP2pRadio in place of the radio. First,
 * an NFC handover tag handed to LantaNiaActivity must set WifiConnectionController's target
 * address. Second, a P2P connection-change broadcast must mark the controller connected, and a
 * connect to a second peer must then report no error. Third, the WifiDirectTimer alarm, fired by
 * hand into its receiver, must reset the timer's provider id.
 */
package wifi.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import com.dranotia.mobile.print.mobileprintcore.activity.lantania.LantaNiaActivity;
import com.dranotia.mobile.print.mobileprintcore.core.wifidirect.WifiDirectTimerBroadcastReceiver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import app.start.ShadowP2pRadio;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;



/** An NFC Wi-Fi handover tag starts a Wi-Fi Direct connection; the link timer tears it down on expiry. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowP2pRadio.class)
public class WifiDirectTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void handoverTagOnPrintScreenStartsConnectionToItsDevice() {
        // vnd.wfa.p2p payload: empty WSC block, then a P2P Device Info attribute (id 13)
        byte[] payload = {0, 0, 0, 9, 13, 6, 0, 0x02, 0x11, 0x22, 0x33, 0x44, 0x55};
        // One MIME record in the form StandInPrinter.nfcTag writes. The payload's last six bytes
        // are the peer 02:11:22:33:44:55 that the controller is expected to target.
        NdefMessage tag = new NdefMessage(new NdefRecord[]{
                NdefRecord.createMime("application/vnd.wfa.p2p", payload)});
        // Robolectric's package manager reports system features as absent until they are set, so
        // Wi-Fi, Wi-Fi Direct and NFC are declared present here.
        for (String feature : new String[] {PackageManager.FEATURE_WIFI, PackageManager.FEATURE_WIFI_DIRECT, PackageManager.FEATURE_NFC}) {
            shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        }
        // NFC on, GPS on and fine location granted are all set before buildActivity, because
        // setup() takes the activity through create, start and resume with these values already in
        // place.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowP2pRadio.peers.add("02:11:22:33:44:55"); // the printer, within the radio's range
        LantaNiaActivity screen = Robolectric.buildActivity(LantaNiaActivity.class, new Intent(app, LantaNiaActivity.class)).setup().get();

        // The print screen reads tags by foreground dispatch, which hands a tag back as its activity result 155.
        assertEquals(155, shadowOf(shadowOf(NfcAdapter.getDefaultAdapter(app)).getIntent()).getRequestCode());
        // Built like the result foreground dispatch delivers: an NDEF_DISCOVERED intent holding
        // the message array under EXTRA_NDEF_MESSAGES.
        Intent found = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {tag});
        shadowOf(screen).callOnActivityResult(155, Activity.RESULT_OK, found); // the first tap shows the NFC help
        shadowOf(screen).callOnActivityResult(155, Activity.RESULT_OK, found);
        // Drains the main looper so anything the result handling posted there has run before the
        // controller is read.
        shadowOf(app.getMainLooper()).idle();
        WifiConnectionController controller = WifiConnectionController.getInstance(app);
        assertEquals("02:11:22:33:44:55", controller.getTargetDeviceAddress());
        // The radio accepts the connect request, but no group forms here, so nothing is connected yet.
        assertFalse(controller.isConnected());
    }

    @Test
    public void switchToAnotherPrinterKeepsItsConnect() {
        // Only Wi-Fi and Wi-Fi Direct are set, since no tag is read in this test.
        for (String feature : new String[] {PackageManager.FEATURE_WIFI, PackageManager.FEATURE_WIFI_DIRECT}) {
            shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        }
        ShadowP2pRadio.peers.add("02:66:77:88:99:aa"); // the second printer, within the radio's range
        WifiConnectionController controller = WifiConnectionController.getInstance(app);
        controller.cancelPendingConnect(); // the controller is one per process: nothing left under way from an earlier case
        List<String> errors = new ArrayList<>();
        // Only onError is recorded and the other callbacks do nothing, since the test judges the
        // switch by errors alone.
        controller.setCallback(new WifiConnectionController.Callback() {
            public void onHostInfo(Object hostInfo) {}
            public void onError(String error) { errors.add(error); }
            public void onDisconnected() {}
        });
        // The radio reports the phone in a group with the first printer.
        NetworkInfo group = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI_P2P, 0, true, true);
        ReflectionHelpers.setField(group, "mTypeName", "WIFI_P2P"); // Robolectric's NetworkInfo has no type name
        // Delivered the way the system delivers it. Once the looper runs, the controller treats it
        // as a live P2P group, as the next assertion shows.
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, group));
        shadowOf(app.getMainLooper()).idle();
        assertTrue(controller.isConnected());

        // Leaving the group succeeds; cancelling a connect, with none under way, is answered busy.
        controller.connect("02:66:77:88:99:aa");
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(6)); // ten disconnect retries, 500 ms apart
        // An empty list means neither leaving the group nor the busy answer to the cancel reached
        // onError.
        assertEquals(List.of(), errors);
    }

    @Test
    public void expiredTimerWithoutJobsEndsTheLink() {
        // an installed app always has its signing certificates; Robolectric's package has none
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[0];
        WifiDirectTimer timer = WifiDirectTimer.getInstance(app);
        // 42 is simply a provider id other than -1, so the final assertion can tell the reset
        // happened.
        timer.init(42L, "02:11:22:33:44:55");
        timer.startTimer();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Only requires the alarm to lie in the future; its exact delay is not pinned.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        // Fires the alarm by hand with the intent saved in its PendingIntent, so nothing waits for
        // the trigger time.
        new WifiDirectTimerBroadcastReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());

        assertEquals(-1L, timer.getServiceProviderId());
    }
}
