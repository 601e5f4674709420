/*
 * Runs DiscoverAddNewDeviceTask against a local ReleaseServer whose certificate the device does
 * not know. The task blocks on the certificate question until the test answers the trust prompt on
 * the main looper. The first case answers Continue and checks the provider that is saved. The
 * second case first sends a notify on the prompt's monitor while no answer is recorded, and shows
 * the task does not move on. It then answers Cancel and checks that the task is cancelled without
 * reporting a result.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;

import com.dranotia.mobile.print.mobileprintcore.activity.device.AddDeviceActivity;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider.ProviderType;
import com.dranotia.mobile.print.mobileprintcore.util.certificate.CertificateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.drawables.StringIds;
import app.printer.UntrustedCertificateDialog;
import stubs.release.ReleaseServer;

/** Adds the stand-in print-release server by address; the user trusts its self-signed certificate. */
@RunWith(RobolectricTestRunner.class)
public class AddServerTest {
    /** Starts adding the server at port as the add-device screen does; result[0] receives what the task reports. */
    private static DiscoverAddNewDeviceTask add(AddDeviceActivity activity, int port, final Bundle[] result) {
        DiscoverAddNewDeviceTask task = new DiscoverAddNewDeviceTask(new AddDeviceOptions(activity, StringIds.CORE_empty,
                StringIds.CORE_discovering_device, StringIds.CORE_cancel, StringIds.CORE_skip, false, false, false, true, false, false, null));
        // Every update overwrites result[0]. The tests take a non-null value as the task having
        // reported its outcome.
        task.onCredentialsReady(new DiscoverAddNewDeviceTask.DiscoverTaskListener() {
            public void onTaskUpdate(Integer code, Integer error, Bundle extras) {
                result[0] = extras;
            }
        });
        Bundle input = new Bundle();
        input.putString("HOSTNAME", "127.0.0.1:" + port);
        task.execute(input);
        return task;
    }

    /** Runs the main looper until the certificate prompt shows. */
    private static AlertDialog trustPrompt() throws InterruptedException {
        // Gives about ten seconds (200 rounds of 50 ms) for the background task to reach the
        // certificate check. Each idle runs the UI work it posts, such as showing the dialog.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog trust = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is itself an AlertDialog, so the discovery progress dialog is
            // skipped. Only a showing dialog of another kind counts as the prompt.
            if (trust != null && trust.isShowing() && !(trust instanceof ProgressDialog)) {
                return trust;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void premiseServerIsAddedOnceItsCertificateIsTrusted() throws Exception {
        ReleaseServer server = new ReleaseServer("alice", "secret", false);
        int port = server.start(0);
        AddDeviceActivity activity = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        final Bundle[] result = new Bundle[1];
        add(activity, port, result);
        // clickOnItem selects by position, so changing the order of the prompt's items changes
        // what this index answers.
        shadowOf(trustPrompt()).clickOnItem(2); // Continue
        // Polls for up to about ten seconds, idling the main looper so the task's update can reach
        // the listener.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        server.stop();

        LspsaasService provider = (LspsaasService) result[0].getParcelable("PROVIDER");
        assertEquals(ProviderType.TYPE_LSP_PREMISE, provider.getType());
        assertEquals("https://127.0.0.1:" + port, provider.getHomeServer());
        assertTrue(provider.getId() > 0);
        // The trusted certificate must sit in the provider's key store under the alias that
        // getCertificateHash gives for it.
        assertTrue(provider.getCredentials().loadKeyStore(activity)
                .containsAlias(UntrustedCertificateDialog.getCertificateHash(server.getCertificate())));
    }

    @Test
    public void wakeupBeforeTheUserAnswersDoesNotTrustTheServer() throws Exception {
        ReleaseServer server = new ReleaseServer("alice", "secret", false);
        int port = server.start(0);
        AddDeviceActivity activity = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        // This is the same singleton that ActivityCallback.validate locks and waits on, so locking
        // it here reaches the waiting task.
        UntrustedCertificateDialog prompt = UntrustedCertificateDialog.getInstance();
        AlertDialog earlier = prompt.createTrustDialog(activity, new CertificateInfo(server.getCertificate()));
        earlier.show();
        // The singleton has already taken one Continue answer. The null result after the notify
        // shows that this earlier answer does not carry over to the new prompt.
        shadowOf(earlier).clickOnItem(2); // an earlier prompt, answered with Continue
        final Bundle[] result = new Bundle[1];
        DiscoverAddNewDeviceTask task = add(activity, port, result);
        AlertDialog trust = trustPrompt();
        // The pause lets the task enter wait(). Otherwise the notify could reach no waiting thread
        // and test nothing.
        Thread.sleep(500); // the task waits for the answer
        // notify must hold the monitor. Since no answer is set for this prompt, validate's
        // isAnswered loop puts the task back to waiting.
        synchronized (prompt) {
            prompt.notify(); // a wakeup that is no answer
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // After a further pause and idle, a null result means the task is still blocked on the
        // prompt.
        assertNull(result[0]);

        // Item 1 is Cancel. Declining ends with the task cancelled, which the loop below polls
        // for, with no result reported.
        shadowOf(trust).clickOnItem(1); // Cancel
        for (int i = 0; i < 200 && !task.isCancelled(); i++) {
            Thread.sleep(50);
        }
        server.stop();
        assertTrue(task.isCancelled());
        assertNull(result[0]);
    }
}
