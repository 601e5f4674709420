/*
 * Runs the plug-in's own activities under PluginRunner, using DevicesTest helpers to start a
 * StandInPrinter, enter an address and wait for a condition. One test checks that the device
 * screen shows the busy state. The other opens a config file as the system would and checks that
 * both providers in it reach the registry in file order.
 */
package com.dranotia.print.plugin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import app.screens.DevicesTest;
import com.dranotia.mobile.print.mobileprintcore.core.config.ConfigFileService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.print.plugin.PluginRunner;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.printer.StandInPrinter;

/** The plug-in's own screens, run as its package with its manifest: add a printer, import a config file. */
@RunWith(PluginRunner.class)
public class PluginScreensTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void printerAddedByAddressShowsItsState() throws Exception {
        StandInPrinter printer = DevicesTest.standIn(tmp.newFolder("jobs"));
        // State 4 is the value this test pairs with the busy text checked below.
        printer.state = 4;
        // The printer is stopped in finally, so a failing wait does not leave it running for later
        // tests.
        try {
            PluginManageDeviceActivity screen = Robolectric.buildActivity(PluginManageDeviceActivity.class, new Intent()).setup().get();
            DevicesTest.submitAddress(screen, "127.0.0.1");
            String busy = screen.getString(StringIds.printer_state_busy);
            // The pattern match skips a view that is absent or not yet a TextView; contains allows
            // other text around the state word.
            DevicesTest.waitFor(() -> screen.findViewById(ViewIds.tvDeviceState) instanceof TextView state && state.getText().toString().contains(busy));
        } finally {
            printer.stop();
        }
    }

    @Test
    public void configFileAddsItsPrinterAndServer() throws Exception {
        File file = tmp.newFile("office.lmpcf");
        Files.writeString(file.toPath(), "<config><providers><provider><name>Lobby</name><address>localhost</address><providerType>printer</providerType></provider>"
                + "<provider><name>Release</name><address>127.0.0.1:29443</address><providerType>server-premise</providerType></provider></providers></config>");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/octet-stream");
        // The ACTION_VIEW Intent is resolved through the package manager, so this throws if the
        // manifest declares no activity for the file and type.
        view.setClassName(app, app.getPackageManager().resolveActivity(view, 0).activityInfo.name); // the plug-in opens the file
        PluginInitActivity init = Robolectric.buildActivity(PluginInitActivity.class, view).setup().get();
        // The service PluginInitActivity started is dropped, so the next started service read
        // below is the one the config screen starts.
        shadowOf(app).clearStartedServices(); // the print service it starts
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES); // the user lets it read the file
        // The config screen is built from the Intent that PluginInitActivity started.
        ActivityController<PluginConfigFileActivity> config = Robolectric.buildActivity(PluginConfigFileActivity.class, shadowOf(init).getNextStartedActivity()).setup();
        Intent started = shadowOf(app).getNextStartedService();
        // The Intent gets the class name the manifest resolves it to and is then run by hand,
        // since Robolectric only records started services.
        Robolectric.buildService(ConfigFileService.class, started.setClassName(app, app.getPackageManager().resolveService(started, 0).serviceInfo.name)).create().startCommand(0, 1);
        // The config screen finishing marks the end of the import.
        DevicesTest.waitFor(() -> config.get().isFinishing());
        List<String> names = new ArrayList<>();
        for (ServiceProvider p : ServiceProviderRegistry.getInstance().getProviders(app)) names.add(p.getName());
        assertEquals(List.of("Lobby", "Release"), names);
    }
}
