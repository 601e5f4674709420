package net.ixletra;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

import elnezo.ImageResult;
import elnezo.SlotHolder;

/**
 * Common interface for the two network scan implementations chosen by ScanDeviceFactory.
 */
public interface ScanDevice {

    public interface Callback {
        void onComplete();
    }

    /**
     * Sends the start scan to the MFP with the given slots
     *
     * @param slots the slots to use in the scan request
     * @return 0 - success, 1 - HTTP 500 from the device, 2 - any other error status
     */
    public int startScan(SlotHolder slots);

    /**
     * Returns true if the device object is ready to be used
     *
     * @return isReady
     */
    public boolean isReady();

    /**
     * May return null; NetworkScanDevice always does.
     */
    public Integer getFamilyId();

    /**
     * cancels the scan session
     */
    public void cancel();

    /**
     * get all information about the current device, does not have capabilities
     *
     * @return <code>ImageResult</code> containing the information of the current device
     */
    public ImageResult getDeviceInfo();

    /**
     * gets the supported capabilities supported by the current device
     *
     * @return <code>SlotHolder</code> containing all the capabilities of the current device
     */
    public SlotHolder getCapabilities();

    /**
     * Runs the scan for the MFP that started the scan
     *
     * @param callback    the callback passed on to the scan session
     * @param server      the server socket the scan data is received on
     * @param strScanName the name of the scan
     * @return 3 - success; 4, 5 or 6 - the scan did not complete
     */
    public int runScan(Callback callback, ServerSocket server, String strScanName);

    /**
     * Gets the files that were collected from a previous scan
     *
     * @return the list of scanned files
     */
    public List<File> getScannedFiles();
}
