/*
 * Feeds ConfigFileService the three kinds of input it handles. They are a config file opened
 * through ConfigLoader2 (EXTRA_FROM_CONFIG), a restrictions Bundle (EXTRA_FROM_CONFIG_PARCELABLE)
 * and the stored config file (EXTRA_CONFIG_FROM_DISK). run calls onHandleIntent on the test
 * thread, then requires the processing-started broadcast first and returns the processing-done one
 * with its error extras. Outcomes are read from the provider registry, AppConfig's static flags
 * and Prefs. The flags are put back after every case.
 */
package com.dranotia.mobile.print.mobileprintcore.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.ConfigFileStore;
import prefs.Prefs;

/** Applying a config file or a restrictions Bundle through ConfigFileService. */
@RunWith(RobolectricTestRunner.class)
public class ConfigFileServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetFlags() {
        // Static flags survive into the next case, so both copies are reset to true after each
        // case.
        AppConfig.supportsWeb = AppConfig.supportsJobs = true;
        AppConfig.ConfigFlags.supportsWeb = AppConfig.ConfigFlags.supportsJobs = true;
    }

    private Intent run(Intent intent) {
        // create runs onCreate only. Calling onHandleIntent directly finishes the work before the
        // broadcasts are read.
        ConfigFileService service = Robolectric.buildService(ConfigFileService.class, intent).create().get();
        service.onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The started broadcast must be the first one sent.
        assertEquals("com.dranotia.mobile.print.intent.ACTION_PROCESSING_STARTED", sent.get(0).getAction());
        // Returns the first done broadcast. If none was sent, the case fails.
        for (Intent i : sent) {
            if ("com.dranotia.mobile.print.intent.ACTION_PROCESSING_DONE".equals(i.getAction())) return i;
        }
        throw new AssertionError("no done broadcast");
    }

    private boolean hasProvider(String address) {
        for (ServiceProvider p : ServiceProviderRegistry.getInstance().getProviders(app)) {
            if (p.getDescription() != null && p.getDescription().contains(address)) return true;
        }
        return false;
    }

    /** Opens a config file holding xml as the app does, then lets the service import it. */
    private Intent importConfig(String xml) throws Exception {
        File f = new File(app.getFilesDir(), "test.lmpcf");
        try (FileWriter w = new FileWriter(f)) {
            w.write(xml);
        }
        // The file is loaded through ConfigLoader2 first. The intent carries only the
        // EXTRA_FROM_CONFIG flag, not the file.
        ConfigLoader2.getInstance().loadConfigFromUri(Uri.fromFile(f), app.getContentResolver());
        return run(new Intent(app, ConfigFileService.class).putExtra("EXTRA_FROM_CONFIG", true));
    }

    @Test
    public void configFileAddsPrinterSettingsAndPorts() throws Exception {
        Intent done = importConfig("<config><providers><provider><name>Office</name><address>127.0.0.1</address>"
                + "<providerType>printer</providerType></provider></providers>"
                + "<settings><supports-web>false</supports-web></settings>"
                + "<network><direct-printing-port>8631</direct-printing-port></network></config>");

        assertFalse(done.getBooleanExtra("EXTRA_HAS_ERROR", false));
        assertTrue(hasProvider("127.0.0.1"));
        // supports-web false must clear AppConfig.supportsWeb. Prefs needs init before the port,
        // stored as a string, can be read.
        assertFalse(AppConfig.supportsWeb);
        Prefs.init(app);
        assertEquals("8631", Prefs.getString("direct-printing-port", ""));
    }

    @Test
    public void serverWhoseHostStartsLikeAPrinterPathKeepsItsHost() throws Exception {
        importConfig("<config><providers><provider><name>Hub</name><address>ipphub.example</address>"
                + "<providerType>server</providerType></provider></providers></config>");

        assertTrue(hasProvider("http://ipphub.example"));
    }

    @Test
    public void restrictionsBundleAddsPrinter() {
        Bundle restrictions = new Bundle();
        // Bundle keys pair by their suffix: address-lobby with type-lobby.
        restrictions.putString("address-lobby", "127.0.0.2");
        restrictions.putString("type-lobby", "printer");
        // Settings arrive as strings. The text false must clear AppConfig.supportsJobs.
        restrictions.putString("supports-jobs", "false");
        Intent done = run(new Intent(app, ConfigFileService.class).putExtra("EXTRA_FROM_CONFIG_PARCELABLE", restrictions));

        assertFalse(done.getBooleanExtra("EXTRA_HAS_ERROR", false));
        assertTrue(hasProvider("127.0.0.2"));
        assertFalse(AppConfig.supportsJobs);
    }

    @Test
    public void restrictionsBundleAddsPrinterWithHyphenatedName() {
        Bundle restrictions = new Bundle();
        // The name main-office holds a hyphen of its own. Everything after the key's first hyphen
        // must be taken as the name, or address and type would not pair.
        restrictions.putString("address-main-office", "127.0.0.3");
        restrictions.putString("type-main-office", "printer");
        run(new Intent(app, ConfigFileService.class).putExtra("EXTRA_FROM_CONFIG_PARCELABLE", restrictions));

        assertTrue(hasProvider("127.0.0.3"));
    }

    @Test
    public void intentWithoutExtrasLeavesTheServiceReady() {
        // With no extras, the service must not be left marked as processing. No broadcasts are
        // checked here.
        Robolectric.buildService(ConfigFileService.class).create().get().onHandleIntent(new Intent(app, ConfigFileService.class));

        assertFalse(ConfigFileService.isProcessing());
    }

    @Test
    public void badConfigFileIsReportedAsInvalid() throws Exception {
        File f = ConfigFileStore.getInstance(app).getConfigFile();
        // The store's directory may not exist yet in a fresh test app.
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            // The eula element is never closed, so the XML cannot be parsed.
            w.write("<config><settings><eula>accept</settings>");
        }
        Intent done = run(new Intent(app, ConfigFileService.class).putExtra("EXTRA_CONFIG_FROM_DISK", true));

        assertTrue(done.getBooleanExtra("EXTRA_HAS_ERROR", false));
        assertEquals("invalid", done.getStringExtra("EXTRA_ERROR_MSG"));
        assertFalse(ConfigFileService.isProcessing());
    }

    @Test
    public void autoDiscoverServerWithBadPortStillFinishesImport() throws Exception {
        // Port 80800 is above 65535, the highest TCP port. Import must still end without error and
        // clear the processing flag.
        Intent done = importConfig("<config><providers><provider><name>Office</name><address>127.0.0.1:80800</address>"
                + "<providerType>server</providerType><auto-discover>true</auto-discover></provider>"
                + "</providers></config>");

        assertFalse(done.getBooleanExtra("EXTRA_HAS_ERROR", false));
        assertFalse(ConfigFileService.isProcessing());
    }
}
