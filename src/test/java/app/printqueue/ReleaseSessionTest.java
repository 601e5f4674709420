/*
 * Each test starts a ReleaseServer with one held document for the user, signs in through
 * HeldJobsScreenTest.signedIn, and stops the server afterwards. The tests cover an expired token
 * that ProviderRequest refreshes, revoked tokens that QueueRefreshTask reports as invalid
 * credentials, job counts that include a delegating user, and a wrong password that makes
 * LoginTask return -1.
 */
package app.printqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Bundle;

import com.dranotia.mobile.print.mobileprintcore.activity.jobs.HeldJobsScreenTest;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;

import java.util.HashMap;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.drawables.StringIds;
import app.http.HttpStatusException;
import app.printer.ProviderRequest;
import print.api.GetPrintDocuments;
import loginui.LoginTask;
import stubs.release.ReleaseServer;
import user.jobs.UserJobCountTask;

/** Signs in to the stand-in print-release server, then lets the session's tokens run out. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseSessionTest {
    private ReleaseServer server;
    private LspsaasService provider;
    private Context context;

    @Before
    public void signIn() throws Exception {
        server = new ReleaseServer("alice", "secret", false);
        server.start(0);
        // This one-byte document is the file name the refreshed request must find in the listing.
        server.addDocument("alice", "report.pdf", new byte[] { 1 }, 1);
        context = RuntimeEnvironment.getApplication();
        provider = HeldJobsScreenTest.signedIn(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void expiredTokenIsRefreshed() throws Exception {
        // Tokens are expired, not revoked: the first request fails as unauthorized, refreshToken
        // then succeeds, and a new request gets the document list.
        server.expireTokens();
        ProviderRequest request = new ProviderRequest(context, provider);
        try {
            request.execute(new GetPrintDocuments());
            fail("an expired token was accepted");
        } catch (HttpStatusException e) {
            assertTrue(e.isUnauthorized());
        }
        assertTrue(request.refreshToken());
        // The response is cast to String and searched for the file name; a fresh ProviderRequest
        // is used after the refresh.
        assertTrue(((String) new ProviderRequest(context, provider).execute(new GetPrintDocuments())).contains("report.pdf"));
    }

    @Test
    public void endedSessionReportsInvalidCredentials() {
        server.revokeTokens();
        final String[] message = new String[1];
        QueueRefreshTask task = new QueueRefreshTask(context);
        task.setListener(new QueueRefreshTask.RefreshListener() {
            @Override
            public void onRefreshed(Integer result, JSONArray documents, String text) {
                message[0] = text;
            }
        });
        // doInBackground and onPostExecute are called directly on the test thread, so the listener
        // has run before the assertion without pumping a looper.
        task.onPostExecute(task.doInBackground(provider));
        assertEquals(context.getString(StringIds.CORE_error_invalid_credentials), message[0]);
    }

    @Test
    public void delegatorsComeWithJobCounts() throws Exception {
        server.addDocument("bob", "plan.pdf", new byte[] { 2 }, 1);
        // After addDelegator, the count map holds an entry for the second user as well as the
        // signed-in one, with one document each.
        server.addDelegator("alice", "bob");
        Bundle args = new Bundle();
        args.putParcelable("PROVIDER", provider);
        // get() blocks until the task's result is ready.
        HashMap<String, Integer> counts = new UserJobCountTask(context).execute(args).get();
        assertEquals(Integer.valueOf(1), counts.get("alice"));
        assertEquals(Integer.valueOf(1), counts.get("bob"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Bundle args = new Bundle();
        args.putParcelable("KEY_SERVICE_PROVIDER", provider);
        args.putString("KEY_USERNAME_STRING", "alice");
        args.putString("KEY_PASSWORD_STRING", "guess");
        // Same user as the sign-in, wrong password: the task's result is -1.
        assertEquals(Integer.valueOf(-1), new LoginTask(context, "", "", null).execute(args).get());
    }
}
