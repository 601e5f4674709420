/*
 * Walks the print app's start-up flow screen by screen with Robolectric, without the automatic
 * play helper: each test builds the next activity itself from the intent the previous one started,
 * clicks its views and hands results back with receiveResult. The helper started idles the main
 * looper and asserts which activity was requested next, so the order of screens is the main thing
 * checked. The store-listing test changes shared AppStore state and restores it in finally, then
 * waits for the availability check to follow.
 */
package com.dranotia.mobile.print.mobileprintcore.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;

import androidx.fragment.app.Fragment;

import com.dranotia.mobile.print.mobileprintcore.R;
import com.dranotia.mobile.print.mobileprintcore.activity.about.AboutActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.config.ConfigFileActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.dashboard.DashboardActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.licenses.EulaActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.licenses.LicensesActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.newlmp.NewLMPPromotionActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.setup.SetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.config.ConfigFileStore;
import app.drawables.ViewIds;
import app.printer.PlayStoreChecker;
import app.screens.SetupPluginFragment;
import prefs.Prefs;
import stubs.appstore.AppStore;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Before
    public void grantStorage() {
        // Granted before each test, so start-up runs as on a phone where access to images is
        // already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    private static ShadowActivity.IntentForResult started(Activity a, Class<?> expected) {
        // Idles first because screens are started from posted tasks;
        // getNextStartedActivityForResult removes the request it returns, so consecutive calls see
        // successive requests.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(expected.getName(), next.intent.getComponent().getClassName());
        return next;
    }

    @Test
    public void firstStartGoesThroughEulaAndSetupToDashboardThenStraightToDashboard() {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        Intent eulaIntent = started(init, EulaActivity.class).intent;
        EulaActivity eula = Robolectric.buildActivity(EulaActivity.class, eulaIntent).setup().get();
        // The licence box is ticked before Agree is clicked.
        eula.findViewById(ViewIds.cbSoftwareLicense).performClick();
        eula.findViewById(ViewIds.buttonAgree).performClick();
        // Only the result code is passed back, with no data intent.
        shadowOf(init).receiveResult(eulaIntent, shadowOf(eula).getResultCode(), null);
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, started(init, SetupActivity.class).intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Skip, then Done on every SetupPluginFragment page, completes the setup, which is
        // recorded in the setup_done preference.
        setup.findViewById(ViewIds.action_skip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : setup.setupNavigator.getChildFragmentManager().getFragments())
            if (page instanceof SetupPluginFragment) page.getView().findViewById(ViewIds.action_done).performClick();
        assertTrue(Prefs.getBoolean("setup_done", false));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, started(setup, DashboardActivity.class).intent).setup().get();
        // Opens the job status view and checks that the history list is present.
        dashboard.findViewById(ViewIds.job_status).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dashboard.findViewById(ViewIds.lv_jobs_history));
        dashboard.findViewById(ViewIds.app_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An id from the app's R rather than ViewIds, unlike the other views here.
        dashboard.findViewById(R.id.settings_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started(dashboard, AboutActivity.class).intent).setup().get();
        about.findViewById(ViewIds.llLicenses).performClick();
        LicensesActivity licenses = Robolectric.buildActivity(LicensesActivity.class, started(about, LicensesActivity.class).intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The licences screen loads a bundled asset page into its WebView.
        assertEquals("file:///android_asset/notice_files.html", shadowOf((WebView) licenses.findViewById(ViewIds.licensesWebView)).getLastLoadedUrl());

        // Second launch: with the EULA accepted and setup done, init goes straight to
        // SetupActivity, which forwards to the dashboard and finishes itself.
        InitActivity second = Robolectric.buildActivity(InitActivity.class).setup().get();
        SetupActivity again = Robolectric.buildActivity(SetupActivity.class, started(second, SetupActivity.class).intent).setup().get();
        started(again, DashboardActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void aNewerAppInTheStoreIsPromotedAndEitherButtonLeadsIntoTheApp() throws Exception {
        // The listing stays on for both buttons and is cleared in finally, together with a fresh
        // availability check, so later tests see no newer app.
        AppStore.setListed(true);
        try {
            for (int button : new int[] {ViewIds.btn_whatsnew, ViewIds.tv_remindme}) {
                Prefs.putBoolean(NewLMPPromotionActivity.SHOWN_PREF_KEY, false); // it shows once: cleared for each button
                InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
                // Polls up to 100 × 20 ms, about two seconds, for the store check to report
                // availability before the EULA result leads to the promotion.
                for (int i = 0; i < 100 && !PlayStoreChecker.isAvailable(); i++) Thread.sleep(20);
                shadowOf(init).receiveResult(started(init, EulaActivity.class).intent, Activity.RESULT_OK, null);
                Intent promo = started(init, NewLMPPromotionActivity.class).intent;
                NewLMPPromotionActivity screen = Robolectric.buildActivity(NewLMPPromotionActivity.class, promo).setup().get();
                screen.findViewById(button).performClick();
                // What's new opens a store page; Remind me starts nothing, so the expected data
                // string is null.
                Intent store = shadowOf(screen).getNextStartedActivity();
                assertEquals(button == ViewIds.btn_whatsnew ? "market://details?id=com.dranotia.mobile.lxkprint" : null, store == null ? null : store.getDataString());
                // Whichever button was pressed, its result lets init carry on to setup.
                shadowOf(init).receiveResult(promo, shadowOf(screen).getResultCode(), null);
                started(init, SetupActivity.class);
            }
        } finally {
            AppStore.setListed(false);
            PlayStoreChecker.checkAvailability();
            // Waits for the recheck to clear availability before the next test starts.
            for (int i = 0; i < 100 && PlayStoreChecker.isAvailable(); i++) Thread.sleep(20);
        }
    }

    @Test
    public void decliningTheEulaEndsTheApp() {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        Intent eulaIntent = started(init, EulaActivity.class).intent;
        // A cancelled EULA finishes InitActivity.
        shadowOf(init).receiveResult(eulaIntent, Activity.RESULT_CANCELED, null);
        assertTrue(init.isFinishing());
    }

    @Test
    public void aConfigFileOnDiskIsLoadedOnStart() throws Exception {
        // The path comes from ConfigFileStore; missing parent folders are created before a minimal
        // document is written.
        File file = ConfigFileStore.getInstance(RuntimeEnvironment.getApplication()).getConfigFile();
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "<config/>".getBytes());
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // The extra tells the config screen that the file came from disk rather than from the
        // start intent.
        assertTrue(started(init, ConfigFileActivity.class).intent.getBooleanExtra("EXTRA_CONFIG_FROM_DISK", false));
    }

    @Test
    public void aConfigFileOpensTheConfigScreenBeforeTheEula() {
        // A VIEW intent for a config file: the config screen comes before the EULA, and cancelling
        // it still leads to the EULA and then setup.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/lxmobileprint.lmpcf"), "application/octet-stream");
        InitActivity init = Robolectric.buildActivity(InitActivity.class, view).setup().get();
        Intent config = started(init, ConfigFileActivity.class).intent;
        shadowOf(init).receiveResult(config, Activity.RESULT_CANCELED, null);
        Intent eula = started(init, EulaActivity.class).intent;
        shadowOf(init).receiveResult(eula, Activity.RESULT_OK, null);
        started(init, SetupActivity.class);
    }
}
