package wifi.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.dranotia.mobile.print.mobileprintcore.core.wifidirect.WifiDirectTimerBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import handover.WifiHandoverMessage;

/** An NFC Wi-Fi handover tag starts a Wi-Fi Direct connection; the link timer tears it down on expiry. */
@RunWith(RobolectricTestRunner.class)
public class WifiDirectTest {
    private final Application app = RuntimeEnvironment.getApplication();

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
        assertEquals("02:11:22:33:44:55", controller.getTargetDeviceAddress());
    }

    @Test
    public void expiredTimerWithoutJobsEndsTheLink() {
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
