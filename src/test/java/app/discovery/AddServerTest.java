/*
 * Starts a ReleaseServer on a free port, runs DiscoverAddNewDeviceTask against it by host and
 * port, and pumps the main looper while answering the certificate prompt until the task reports a
 * result Bundle. It then checks the returned provider: premise type, an https home server on the
 * same port, an assigned id, and the certificate's hash stored as an alias in the provider's key
 * store.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;

import com.dranotia.mobile.print.mobileprintcore.activity.device.AddDeviceActivity;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider.ProviderType;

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
    @Test
    public void premiseServerIsAddedOnceItsCertificateIsTrusted() throws Exception {
        ReleaseServer server = new ReleaseServer("alice", "secret", false);
        // start(0) takes a free port and returns it, so the host string below names the port the
        // server actually listens on.
        int port = server.start(0);
        AddDeviceActivity activity = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        final Bundle[] result = new Bundle[1];
        DiscoverAddNewDeviceTask task = new DiscoverAddNewDeviceTask(new AddDeviceOptions(activity, StringIds.CORE_empty,
                StringIds.CORE_discovering_device, StringIds.CORE_cancel, StringIds.CORE_skip, false, false, false, true, false, false, null));
        // The listener keeps the extras of whichever update arrives; the loop below stops at the
        // first one.
        task.onCredentialsReady(new DiscoverAddNewDeviceTask.DiscoverTaskListener() {
            public void onTaskUpdate(Integer code, Integer error, Bundle extras) {
                result[0] = extras;
            }
        });
        Bundle input = new Bundle();
        input.putString("HOSTNAME", "127.0.0.1:" + port);
        task.execute(input);
        // Polls at most 200 times with 50 ms sleeps, about ten seconds; if no update came,
        // result[0] stays null and the later getParcelable throws.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog trust = ShadowAlertDialog.getLatestAlertDialog();
            // Progress dialogs are skipped so the click goes only to the trust prompt.
            if (trust != null && trust.isShowing() && !(trust instanceof ProgressDialog)) {
                shadowOf(trust).clickOnItem(2); // Continue
            }
            Thread.sleep(50);
        }
        server.stop();

        LspsaasService provider = (LspsaasService) result[0].getParcelable("PROVIDER");
        assertEquals(ProviderType.TYPE_LSP_PREMISE, provider.getType());
        assertEquals("https://127.0.0.1:" + port, provider.getHomeServer());
        assertTrue(provider.getId() > 0);
        // The key store is loaded through the provider's credentials, so the alias check shows the
        // trusted certificate was saved for this provider.
        assertTrue(provider.getCredentials().loadKeyStore(activity)
                .containsAlias(UntrustedCertificateDialog.getCertificateHash(server.getCertificate())));
    }
}
