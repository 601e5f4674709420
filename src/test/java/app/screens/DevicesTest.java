package app.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.discovery.PrinterDiscovery;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import app.printer.PrintServiceHelper;
import com.dranotia.mobile.imaginglib.ImageFileCamera;
import com.dranotia.mobile.print.mobileprintcore.activity.device.ManageDeviceActivity;
import com.dranotia.mobile.print.mobileprintcore.barcode.AnyOrientationCaptureActivity;
import com.dranotia.mobile.print.mobileprintcore.core.discovery.PrinterInfoService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import events.ActionEvent;
import prefs.Prefs;
import stubs.printer.StandInPrinter;
import ui.cell.PrinterCardView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The device screens against the stand-in printer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /**
     * Holds the printer's job folder and the QR label image; JUnit deletes it after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    StandInPrinter printer;
    ActivityController<ManageDeviceActivity> controller;
    ManageDeviceActivity activity;

    /**
     * The printer starts and its ports are in Prefs before the activity is built.
     */
    @Before public void start() throws Exception {
        printer = standIn(tmp.newFolder("jobs"));
        controller = Robolectric.buildActivity(ManageDeviceActivity.class, new Intent()).setup();
        activity = controller.get();
    }

    /** The stand-in printer on the app's printer ports; PrinterInfoService bound as a phone binds the one the manifest declares. */
    public static StandInPrinter standIn(java.io.File jobs) throws Exception {
        StandInPrinter printer = new StandInPrinter(jobs);
        printer.name = "Dranotia Laser 500";
        // start(0, 0) takes free ports for both services; their numbers are read back into Prefs
        // below.
        printer.start(0, 0);
        // Prefs is initialised before the two port keys are written, and each port is stored as a
        // string.
        Prefs.init();
        Prefs.putString("direct-printing-port", "" + printer.getIppPort());
        Prefs.putString("printer-capabilities-data-port", "" + printer.getRawPort());
        // PrinterInfoClient binds PrinterInfoService: hand it the real service's binder
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), PrinterInfoService.class);
        // The component name comes from resolveService, so it is the service class the manifest
        // declares; if nothing resolves, the test fails here.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getPackageManager().resolveService(bind, 0).serviceInfo.name),
                Robolectric.setupService(PrinterInfoService.class).onBind(bind));
        return printer;
    }

    @After public void stop() throws Exception {
        printer.stop();
    }

    /**
     * Each round advances the main looper by 50 ms and sleeps 50 ms of real time so other threads
     * can progress. After at most 400 rounds, about 20 seconds, the final assertTrue fails if the
     * condition still does not hold.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Sends action 100 under AddDeviceFragment's tag and idles the looper so the address field
     * exists before setText; the click on rlEndContainer then submits the typed address.
     */
    public static void submitAddress(ManageDeviceActivity activity, String address) {
        ActionEvent add = new ActionEvent();
        add.setAction(100);
        activity.handleEvent(AddDeviceFragment.TAG, add);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(ViewIds.et_network_address)).setText(address);
        activity.findViewById(ViewIds.rlEndContainer).performClick();
    }

    /**
     * Reads the registry on every call, so it reflects saves made while waitFor runs.
     */
    List<ServiceProvider> saved() {
        return ServiceProviderRegistry.getInstance().getProviders(activity);
    }

    /**
     * Returns null when no dialog has been shown; otherwise it reads the platform message view,
     * which the dialog must have.
     */
    String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Waits until PrinterInfoFragment fills the content container, then takes the first saved
     * provider; callers rely on the registry starting empty.
     */
    ServiceProvider addStandIn() throws Exception {
        submitAddress(activity, "127.0.0.1");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(ViewIds.frag_content_container) instanceof PrinterInfoFragment);
        return saved().get(0);
    }

    @Test public void addByAddressSavesTheProbedPrinter() throws Exception {
        ServiceProvider p = addStandIn();
        // The probed printer is saved once, as an IPP direct provider, under a name that contains
        // the printer's advertised name.
        assertEquals(ServiceProvider.ProviderType.TYPE_IPP_DIRECT, p.getType());
        assertTrue(p.getName().contains("Dranotia Laser 500"));
        assertEquals(1, saved().size());
    }

    @Test @Config(shadows = {ImageFileCamera.class, ImageFileCamera.PreviewSurface.class})
    public void addByQrCodeSavesThePrinterItNames() throws Exception {
        // The assignment sets the shadow camera's static image and passes the same file to
        // writeQrCode, so the scanner sees the printer's label.
        printer.writeQrCode(ImageFileCamera.image = tmp.newFile("label.png"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the scanner beeps
        // Camera permission is granted up front so the scanner activity does not stop to ask for
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ActionEvent choice = new ActionEvent();
        choice.setAction(100);
        activity.handleEvent(DeviceListFragment.TAG, choice); // Add device
        shadowOf(Looper.getMainLooper()).idle();
        choice.setAction(200);
        activity.handleEvent(AddDeviceFragment.TAG, choice); // its QR code
        // The scan intent is taken from the activity's started-for-result record and run in its
        // own capture activity; receiveResult then hands back that activity's result code and
        // intent.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity scanner = Robolectric.buildActivity(AnyOrientationCaptureActivity.class, scan).setup().get();
        waitFor(scanner::isFinishing);
        shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(ViewIds.frag_content_container) instanceof PrinterInfoFragment);
        assertTrue(saved().get(0).getName().contains("Dranotia Laser 500"));
    }

    @Test public void wrongOrEmptyAddressIsRefusedWithTheAppsMessage() throws Exception {
        String refused = activity.getString(StringIds.CORE_error_service_not_reachable);
        // A blank address is refused without a wait, and the dialog record is then cleared so the
        // second check sees only a new dialog.
        submitAddress(activity, "   ");
        assertEquals(refused, dialogMessage());
        ShadowDialog.reset();
        // try-with-resources closes the socket before the probe, so the port is free and unbound
        // when the app tries it.
        try (ServerSocket s = new ServerSocket(0)) {
            Prefs.putString("direct-printing-port", "" + s.getLocalPort()); // nothing answers IPP there
        }
        submitAddress(activity, "127.0.0.1");
        waitFor(() -> refused.equals(dialogMessage()));
        assertTrue(saved().isEmpty());
    }

    @Test public void infoShowsStateAndTonerFromThePrinter() throws Exception {
        // With state 4 and these four levels, the assertions expect 55% on black, 22% on yellow
        // and the busy state text.
        printer.state = 4;
        printer.markerLevels = new int[]{55, 44, 33, 22};
        addStandIn();
        TextView black = activity.findViewById(ViewIds.tvBlackLvl);
        // The wait is on the black level because the values appear only after the info fragment
        // has queried the printer.
        waitFor(() -> black.getText().toString().contains("55%"));
        assertTrue(((TextView) activity.findViewById(ViewIds.tvYellowLvl)).getText().toString().contains("22%"));
        assertTrue(((TextView) activity.findViewById(ViewIds.tvDeviceState)).getText().toString()
                .contains(activity.getString(StringIds.printer_state_busy)));
    }

    @Test public void renameMakeDefaultAndRemove() throws Exception {
        ServiceProvider p = addStandIn();
        ((EditText) activity.findViewById(ViewIds.et_nickname)).setText("Office");
        ((CheckBox) activity.findViewById(ViewIds.cb_default_printer)).setChecked(false);
        // The edits are checked only after a pause and resume, and the provider is read again by
        // id, so the test sees the stored values and not the old object.
        controller.pause().resume();
        p = ServiceProviderRegistry.getInstance().getProvider(activity, p.getId());
        assertEquals("Office", p.getName());
        assertFalse(p.isDefault());
        // Remove asks for confirmation; after the positive button, the wait covers a removal that
        // is not done at once.
        activity.findViewById(ViewIds.btn_remove_device).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> saved().isEmpty());
    }

    /** Tapping a listed printer of unknown type that turns out to be another maker's, then Cancel on "may not be supported": the default stays. */
    @Test public void cancellingAnUnsupportedPrinterKeepsTheDefaultPrinter() throws Exception {
        // The printer added here is the one that must still be the default at the end.
        ServiceProvider office = addStandIn();
        printer.name = "Contoso Laser 9"; // the printer at the other address is another maker's
        PrintServiceHelper.saveUnknownServiceNamed("localhost", "Lab"); // as a config file's provider entry is saved
        PrintServiceHelper.disconnectCurrentService(activity);
        // A second ManageDeviceActivity is built so that its list includes the newly saved Lab
        // entry.
        ManageDeviceActivity list = Robolectric.buildActivity(ManageDeviceActivity.class, new Intent()).setup().get();
        ListView rows = list.deviceFragment.deviceListView;
        // Builds each row's view from the adapter and clicks the container of the row whose
        // provider is named Lab.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            PrinterCardView row = (PrinterCardView) rows.getAdapter().getView(i, null, rows);
            if ("Lab".equals(((ServiceProvider) row.getData().getData()).getName())) row.findViewById(ViewIds.rlCompContainer).performClick();
        }
        waitFor(() -> activity.getString(StringIds.printer_may_not_be_supported).equals(dialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // After Cancel and an idle, both the default id in Prefs and the registry's default flag
        // must still point to the first printer.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(office.getId(), Prefs.getLong("KEY_DEFAULT_PRINTER_ID", -1));
        assertTrue(ServiceProviderRegistry.getInstance().getProvider(activity, office.getId()).isDefault());
    }

    @Test public void networkSearchFindsTheAdvertisedPrinter() throws Exception {
        android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(java.net.InetAddress.getLoopbackAddress()); // PrinterDiscovery browses on the Wi-Fi address
        shadowOf(activity.getSystemService(android.net.wifi.WifiManager.class)).setConnectionInfo(wifi);
        // The printer advertises itself on the loopback address that the shadow Wi-Fi connection
        // reports.
        printer.advertise(java.net.InetAddress.getLoopbackAddress());
        ActionEvent search = new ActionEvent();
        // Action 300 under AddDeviceFragment's tag starts the search; the test then waits for the
        // print fragment's list to have an entry.
        search.setAction(300);
        activity.handleEvent(AddDeviceFragment.TAG, search);
        waitFor(() -> activity.printFragment.listView != null && activity.printFragment.listView.getCount() > 0);
        activity.printFragment.listView.getAdapter().getView(0, null, activity.printFragment.listView)
                .findViewById(ViewIds.rlCompContainer).performClick(); // the cell listens on its container
        // Tapping the first printer found saves it, and one saved provider ends the test.
        waitFor(() -> saved().size() == 1);
    }

    /**
     * Calls serviceResolved directly with hand-made ServiceEvents, so no network or JmDNS instance
     * is used, and getDNS can return null.
     */
    @Test public void mdnsFilterKeepsOnlyOemPrintersOfTheChosenKind() {
        List<String> found = new ArrayList<>();
        PrinterDiscovery discovery = new PrinterDiscovery(activity);
        discovery.setListener(new PrinterDiscovery.DiscoveryListener() {
            public void onDeviceFound(ServiceInfo info) { found.add(info.getName()); }
            public void onSearchFinished() { }
        });
        discovery.setScope(2); // mono printers only
        // Each row is a name, a product and a Color value; only the first, whose product names the
        // app's maker and whose Color is F, may pass under scope 2.
        for (String[] p : new String[][]{{"mono", "(Dranotia M1)", "F"}, {"color", "(Dranotia C1)", "T"}, {"other", "(Contoso X)", "F"}}) {
            Map<String, String> txt = new HashMap<>();
            txt.put("product", p[1]);
            txt.put("Color", p[2]);
            // Port 631, weight and priority 0, and the product and Color TXT entries as the only
            // properties.
            ServiceInfo info = ServiceInfo.create("_ipp._tcp.local.", p[0], 631, 0, 0, txt);
            discovery.serviceResolved(new ServiceEvent(this) {
                public JmDNS getDNS() { return null; }
                public String getType() { return info.getType(); }
                public String getName() { return info.getName(); }
                public ServiceInfo getInfo() { return info; }
                public ServiceEvent clone() { return this; }
            });
        }
        assertEquals(List.of("mono"), found);
    }
}
