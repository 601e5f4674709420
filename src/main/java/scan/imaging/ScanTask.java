/*
 * Drives a push scan as an AsyncTask. doInBackground opens a listening socket on a free port and
 * fills the SlotHolder with fixed JPEG settings plus this phone's Wi-Fi address and port. It then
 * starts the scan and blocks in runScan while the device delivers pages. A progress update carries
 * either a shortcut number, which is shown, or no value, which dismisses it; onPostExecute then
 * reports the result code with the collected file URIs. close cancels the device and closes the
 * socket, and both early failure and cancellation go through it.
 */
package scan.imaging;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import app.imaging.PrinterFamily;
import app.imaging.ScanOption;
import app.imaging.SettingKey;
import elnezo.ImageResult;
import elnezo.SlotHolder;
import net.ixletra.ScanDevice;
import util.Logger;
import util.NetworkStatus;
import util.OptionBuilder;
import util.WifiAddress;

/**
 * Runs one scan on a network MFP: listens for the scanner's data connection, sends the start
 * request with the chosen settings and where to connect, shows the shortcut to key in at the panel
 * and collects the pages. Results: 0 ok, 1 failed, 2 cancelled, 3 scanner not ready (busy), 4 timed
 * out.
 */
public class ScanTask extends AsyncTask<Void, Integer, Integer> {

    public interface Callback {
        void onScanComplete(int result, ArrayList<Uri> uriList, int numPages, boolean firstScanRequest);

        void showShortcut(int shortcut);

        void dismissShortcut();
    }

    /**
     * Static, so it is shared by every ScanTask in the process, and nothing here resets it.
     */
    private static boolean scannedBefore = false;

    private final ScanDevice device;
    private final Callback callback;
    private final SlotHolder slots;
    private ServerSocket serverSocket;
    private ArrayList<Uri> uris = new ArrayList<>();
    private boolean firstScanRequest;

    public ScanTask(ScanDevice device, Callback callback, SlotHolder slots) {
        this.device = device;
        this.callback = callback;
        this.slots = slots;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Logger.logEntry();
        ImageResult info = device.getDeviceInfo();
        // Without device info there is no printer family to build the settings for, so the scan
        // fails before any socket is opened.
        if (info == null) {
            return 1;
        }
        PrinterFamily family = info.getImage();
        try {
            // Port 0 lets the system choose a free port; the chosen number is read back into slot
            // 14 below.
            serverSocket = new ServerSocket(0);
        } catch (IOException e) {
            Logger.errorWithException("Could not listen for scan data", e);
            return 1;
        }
        // The device connects back to this address and port with the scan data.
        slots.setSlot3(slots.getSlot6());
        slots.setSlot7(OptionBuilder.createJobFromEntry(ScanOption.FILE_FORMAT_JPEG, SettingKey.FILE_FORMAT, family));
        slots.setSlot9(OptionBuilder.createSingleItemJob("Mobile Scan", SettingKey.PROFILE_NAME, family));
        slots.setSlot10(OptionBuilder.createJobFromEntry(ScanOption.COMPRESSION_JPEG, SettingKey.COMPRESSION, family));
        slots.setSlot11(OptionBuilder.createJobFromEntry(ScanOption.KEEP_ALIVE_NO, SettingKey.KEEP_ALIVE, family));
        slots.setSlot12(OptionBuilder.createJobFromEntry(ScanOption.MULTIPLE_USE_NO, SettingKey.MULTIPLE_USE, family));
        slots.setSlot13(OptionBuilder.createSingleItemJob(String.valueOf(WifiAddress.getWifiIpAddress()), SettingKey.IP_ADDRESS, family));
        slots.setSlot14(OptionBuilder.createSingleItemJob(Integer.toString(serverSocket.getLocalPort()), SettingKey.PORT, family));

        int started = device.startScan(slots);
        // A start result of 1 becomes 3 (scanner busy) and any other non-zero value becomes 1
        // (failed); close runs first so the socket does not stay open.
        if (started != 0) {
            close();
            return started == 1 ? 3 : 1;
        }
        Integer shortcut = device.getFamilyId();
        // The shortcut is published only when the device returns one; otherwise no dialog is
        // shown.
        if (shortcut != null) {
            publishProgress(shortcut);
        }

        File dir = NetworkStatus.getShareDir();
        dir.mkdirs();
        int collected = device.runScan(new ScanDevice.Callback() {
            @Override
            public void onComplete() {
                // An empty update is what onProgressUpdate reads as the signal to dismiss the
                // shortcut when the device reports completion.
                publishProgress();
            }
        }, serverSocket, dir.getAbsolutePath());
        // Maps runScan's codes onto this task's results: 3 gives 0 together with the scanned
        // files, 5 gives 4 (timed out), 6 gives 2 (cancelled), and anything else gives 1.
        switch (collected) {
            case 3:
                List<File> files = device.getScannedFiles();
                for (File file : files) {
                    uris.add(Uri.fromFile(file));
                }
                // Read before it is set, so the first successful scan in the process reports true
                // and every later one reports false.
                firstScanRequest = !scannedBefore;
                scannedBefore = true;
                return 0;
            case 5:
                return 4;
            case 6:
                return 2;
            default:
                return 1;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // A value is a shortcut to show; an update with no values comes from the completion
        // callback and closes the dialog.
        if (values.length > 0) {
            callback.showShortcut(values[0]);
        } else {
            callback.dismissShortcut();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Dismissed again here because an early return can end the task without the empty progress
        // update.
        callback.dismissShortcut();
        callback.onScanComplete(result, uris, uris.size(), firstScanRequest);
    }

    /** The user left the shortcut dialog: stop waiting for the scanner. */
    public void cancelShortcut() {
        close();
    }

    /** The screen goes away: stop the scan without reporting back. */
    public void stopScan() {
        // cancel(false) does not interrupt doInBackground, but AsyncTask then calls onCancelled
        // instead of onPostExecute, so no result is reported; close stops the device side.
        cancel(false);
        close();
    }

    private void close() {
        device.cancel();
        try {
            // The null check covers calls made before doInBackground has created the socket, while
            // device.cancel still runs.
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            Logger.warn("Could not close the scan socket");
        }
    }
}
