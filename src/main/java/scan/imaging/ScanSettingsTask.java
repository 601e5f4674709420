/*
 * Connects to a scanning device by host and port in the background, fetches its capabilities and
 * device info, and filters six capability groups down to options known for the device's family.
 * Items in each group survive only when ScanOption.findOption matches them, and each kept item
 * takes the option's native code as rank, its name as tag and an icon. The selected index comes
 * from a stored preference, then the option marked default, then 0. The listener gets status 0, 1
 * or 2 with the settings and device only on success.
 */
package scan.imaging;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.imaging.PrinterFamily;
import app.imaging.ScanOption;
import net.ixletra.ScanDevice;
import net.ixletra.ScanDeviceFactory;
import util.Logger;
import elnezo.ImageResult;
import elnezo.ItemGroup;
import elnezo.ListItem;
import elnezo.SlotHolder;
import prefs.Prefs;

public class ScanSettingsTask extends AsyncTask<Void, Void, SlotHolder> {

    public interface ScanListener {
        void onScanResult(int status, SlotHolder options, ScanDevice device);
    }

    private ScanListener listener;
    private ScanDevice device = null;
    private String host;
    private int port;

    public ScanSettingsTask(final String host, final int port, final ScanListener listener) {
        this.host = host;
        this.port = port;
        this.listener = listener;
    }

    /**
     * defaultIndex is a position in the filtered list: with items A, B, C where A has no matching
     * option and C is the default, the kept list is B, C and defaultIndex is 1. With several
     * defaults the last one wins.
     */
    private void resolveOptions(final ItemGroup group, final PrinterFamily family) {
        List<ListItem> items = group.getItems();
        int defaultIndex = -1;
        List<ListItem> actualItems = new ArrayList<>();
        for (ListItem element : items) {
            ScanOption option = ScanOption.findOption(family, element.getText(), group.getSource());
            if (option == null) {
                continue;
            }
            element.setRank(option.getNativeCode());
            element.setTag(option.getName());
            if (option.isDefault()) {
                defaultIndex = actualItems.size();
            }
            element.setIcon(option);
            actualItems.add(element);
        }
        // The group's items are replaced in place by the filtered list before the selection is
        // chosen.
        group.setItems(actualItems);
        selectDefault(group, actualItems, defaultIndex);
    }

    /**
     * A stored tag under the group's subtitle takes priority over the default; a stored tag not
     * found in the kept items gives index 0 even when a default exists. An empty kept list also
     * ends at index 0.
     */
    private void selectDefault(final ItemGroup group, final List<ListItem> actualItems, final int defaultIndex) {
        Prefs.init();
        if (Prefs.contains(group.getSubtitle())) {
            String prevId = Prefs.getString(group.getSubtitle(), "");
            for (int index = 0; index < actualItems.size(); ++index) {
                if (actualItems.get(index).getTag().equals(prevId)) {
                    group.setIndex(index);
                    return;
                }
            }
            Logger.warn("Unsupported scan option id " + prevId + " stored in shared preferences");
            group.setIndex(0);
        } else if (defaultIndex != -1) {
            group.setIndex(defaultIndex);
        } else {
            Logger.warn("Default value is not defined for " + group.getSubtitle());
            group.setIndex(0);
        }
    }

    public boolean cancelScan() {
        if (device != null) {
            device.cancel();
        }
        // false means the background thread is not interrupted; doInBackground instead checks
        // isCancelled between device calls. device is null if this runs before the factory
        // returns.
        return super.cancel(false);
    }

    @Override
    protected SlotHolder doInBackground(Void... params) {
        device = ScanDeviceFactory.createForFamily(host, port);
        if (device == null) {
            Logger.debug("Could not get MFP from factory");
            return null;
        }
        // Cancellation is checked only after creating the device and after reading capabilities,
        // not after the device info call.
        if (isCancelled()) {
            return null;
        }
        SlotHolder settingItems = device.getCapabilities();
        if (settingItems == null) {
            Logger.warn("Failed to get scan settings");
            return null;
        }
        if (isCancelled()) {
            return null;
        }
        ImageResult deviceMetaData = device.getDeviceInfo();
        if (deviceMetaData == null) {
            Logger.debug("Could not get metadata");
            return null;
        }
        PrinterFamily family = deviceMetaData.getImage();
        // All six groups are filtered against the same family, in this fixed order, and changed in
        // place.
        resolveOptions(settingItems.getSlot1(), family);
        resolveOptions(settingItems.getSlot8(), family);
        resolveOptions(settingItems.getSlot4(), family);
        resolveOptions(settingItems.getSlot6(), family);
        resolveOptions(settingItems.getSlot2(), family);
        resolveOptions(settingItems.getSlot5(), family);
        return settingItems;
    }

    @Override
    protected void onPostExecute(final SlotHolder options) {
        // status 1: failure, 0: success
        if (options == null) {
            // On failure the device is not passed on, even when one was created.
            listener.onScanResult(1, null, null);
        } else {
            listener.onScanResult(0, options, device);
        }
    }

    /**
     * Once cancelled, AsyncTask calls this instead of onPostExecute, even if doInBackground went
     * on to return settings.
     */
    @Override
    protected void onCancelled(final SlotHolder options) {
        // status 2: cancelled
        listener.onScanResult(2, null, null);
    }

}
