/*
 * Finds printers on the local network with PrinterDiscovery and lists them in a PrinterRowAdapter
 * on the host screen. Discovery callbacks post to the main looper, filter each device by the
 * host's printerType and connectionType, and add rows that pass. When a row is chosen, the device
 * is added as a provider by host address. The results come back through the provider callbacks,
 * which either send an ActionEvent to the host's listener or finish the activity. Views, spinners,
 * filters and the discovery controller all live on the host DeviceSearchFragment, and bindViews
 * must run before showSearchResults, startSearch, applyFilters or the pause and restart calls.
 */
package app.screens;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseFragment;
import app.discovery.PrinterDiscovery;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import app.print.adapters.PrinterRowAdapter;
import app.printer.NetworkUtils;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import events.ActionEvent;
import components.ComponentParams;
import ui.cell.DeviceIconCell;
import javax.jmdns.ServiceInfo;
import printer.info.DeviceCapabilities;

public class NetworkSearchFragment extends AddPrinterBaseFragment implements PrinterDiscovery.DiscoveryListener {
    /**
     * The cast needs a DeviceSearchFragment; every view and the discovery controller are read
     * through this reference.
     */
    private DeviceSearchFragment host;
    /**
     * Stays null until bindViews creates it.
     */
    private PrinterRowAdapter adapter = null;

    public NetworkSearchFragment(BaseFragment host) {
        super(host);
        this.host = (DeviceSearchFragment) host;
    }

    /**
     * pos is the row index that the adapter reports through handleEvent.
     */
    private void onDeviceSelected(int pos) {
        // The row's data service is assumed to be an ServiceInfo, since only mDNS results are
        // added to the adapter here.
        Object service = ((DeviceIconCell) adapter.getItem(pos)).getData().getService();
        ServiceInfo info = (ServiceInfo) service;
        connectDevice(info);
    }

    private void connectDevice(ServiceInfo device) {
        // Uses the first address the service reports, so the service must report at least one.
        String ipAddress = device.getHostAddresses()[0];
        String macName = device.getName();

        // The third argument is false when cloud is available and true otherwise.
        if (isCloudAvailable()) {
            addProviderByHost(ipAddress, macName, false);
        } else {
            addProviderByHost(ipAddress, macName, true);
        }
    }

    @Override
    public void onExistingProviderChosen(ServiceProvider selectedProvider) {
        if (null != host && null != host.listener) {
            if (forceRefresh) {
                ActionEvent action = new ActionEvent();

                action.setAction(401);
                action.setProvider(selectedProvider);
                host.listener.handleEvent(DeviceSearchFragment.TAG, action);

            } else if (isAllowSkip()) {
                host.getActivity().finish();
            } else if (null != selectedProvider) {
                ServiceProvider.ProviderType type = selectedProvider.getType();
                if (ServiceProvider.ProviderType.TYPE_IPP_DIRECT == type) {
                    ActionEvent action = new ActionEvent();
                    action.setAction(100);
                    action.setProvider(selectedProvider);
                    host.listener.handleEvent(AddNetworkDeviceFragment.fragmentName, action);
                }
            } else {
                Log.d(TAG, "Provider is null.");
            }
        } else {
            Log.d(TAG, "Fragment and/or communicator is null.");
        }
    }

    @Override
    public void onProviderAdded(ServiceProvider provider) {
        if (forceRefresh) {
            ActionEvent action = new ActionEvent();
            action.setAction(403);
            action.setProvider(provider);
            host.listener.handleEvent(DeviceSearchFragment.TAG, action);
        } else if (isAllowSkip()) {
            Toast.makeText(host.getActivity(), StringIds.device_added, Toast.LENGTH_SHORT).show();
            host.getActivity().finish();
        } else {
            ActionEvent action = new ActionEvent();
            action.setAction(100);
            action.setProvider(provider);
            host.listener.handleEvent(AddNetworkDeviceFragment.fragmentName, action);
        }
    }

    @Override
    public void onLspProviderAdded(ServiceProvider provider) {
        if (forceRefresh) {
            ActionEvent action = new ActionEvent();
            action.setAction(402);
            action.setProvider(provider);
            host.listener.handleEvent(DeviceSearchFragment.TAG, action);
        } else {
            if (isAllowSkip()) {
                Toast.makeText(host.getActivity(), StringIds.device_added, Toast.LENGTH_SHORT).show();
                host.getActivity().finish();
            } else {
                ActionEvent action = new ActionEvent();
                action.setAction(200);
                action.setProvider(provider);
                host.listener.handleEvent(AddNetworkDeviceFragment.fragmentName, action);
            }
        }
    }

    @Override
    public void onProviderSelected(ServiceProvider provider) {
        if (forceRefresh) {
            ActionEvent action = new ActionEvent();
            action.setAction(405);
            action.setProvider(provider);
            host.listener.handleEvent(DeviceSearchFragment.TAG, action);
        } else if (isAllowSkip()) {
            Toast.makeText(host.getActivity(), StringIds.device_added, Toast.LENGTH_SHORT).show();
            host.getActivity().finish();
        } else {
            ActionEvent action = new ActionEvent();
            action.setAction(300);
            action.setProvider(provider);
            host.listener.handleEvent(AddNetworkDeviceFragment.fragmentName, action);
        }
    }

    @Override
    public void onProviderNeedsSetup(ServiceProvider provider) {
        if (forceRefresh) {
            ActionEvent action = new ActionEvent();
            action.setAction(404);
            action.setProvider(provider);
            host.listener.handleEvent(DeviceSearchFragment.TAG, action);

        } else if (isAllowSkip()) {
            Toast.makeText(host.getActivity(), StringIds.device_added, Toast.LENGTH_SHORT).show();
            host.getActivity().finish();
        } else {
            ActionEvent action = new ActionEvent();
            action.setAction(300);
            action.setProvider(provider);
            host.listener.handleEvent(AddNetworkDeviceFragment.fragmentName, action);
        }
    }

    @Override
    public void onDeviceFound(ServiceInfo device) {
        try {
            final ComponentParams item = new ComponentParams();
            item.setService(device);

            final Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Hidden for each found device, even one the filters below then drop.
                    host.statusText.setVisibility(View.GONE);

                    // Skip devices that do not match the selected type and connection filters
                    DeviceCapabilities capabilities = new DeviceCapabilities(device);
                    // For example, with printerType 1 a device that has neither print management
                    // nor colour is dropped, while with connectionType 6 any device with scanning
                    // or print management is dropped.
                    if ((host.printerType == 1) && !capabilities.isPrintManagement() && !capabilities.isColorEnabled()) {
                        return;
                    } else if ((host.printerType == 2) && !capabilities.isPrintManagement() && capabilities.isColorEnabled()) {
                        return;
                    } else if ((host.connectionType == 5) && !capabilities.isPrintManagement()) {
                        return;
                    } else if ((host.connectionType == 6) && (capabilities.isScanEnabled() || capabilities.isPrintManagement())) {
                        return;
                    } else if ((host.connectionType == 8) && !capabilities.isScanEnabled()) {
                        return;
                    }
                    // Reached only when no branch above returned.
                    adapter.addRow(item);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSearchFinished() {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter.getCount() == 0) {
                    host.listView.setVisibility(View.GONE);
                    host.statusText.setVisibility(View.VISIBLE);
                    host.statusText.setText(StringIds.MdnsDiscoveryActivity_no_device_found);
                } else {
                    host.statusText.setVisibility(View.GONE);
                    host.listView.setVisibility(View.VISIBLE);
                }
                // After the views are updated, the host listener gets action 300 under
                // DeviceSearchFragment.TAG.
                if (null != host.listener) {
                    ActionEvent action = new ActionEvent();
                    action.setAction(300);
                    host.listener.handleEvent(DeviceSearchFragment.TAG, action);
                }
            }
        });
    }

    @Override
    public void onDiscoveryCancelled() {

    }

    /**
     * Creates the adapter and the discovery controller, so the search methods need this call
     * first.
     */
    public void bindViews(View contentView) {
        host.listView = (ListView) contentView.findViewById(ViewIds.network_search_list);
        host.statusText = (TextView) contentView.findViewById(ViewIds.no_devices);
        adapter = new PrinterRowAdapter(host.getActivity());
        // Row actions go to the host, which is expected to pass them back through handleEvent
        // here.
        adapter.setActionListener(host);
        host.listView.setAdapter(adapter);
        host.dialogController = new PrinterDiscovery(host.getActivity());
        // Discovery results come back to this object's callbacks.
        host.dialogController.setListener(this);
        host.typeSpinner = (Spinner) contentView.findViewById(ViewIds.spDeviceFilter);
        host.protocolSpinner = (Spinner) contentView.findViewById(ViewIds.spSupportsColorFilter);
        // Both spinners are set to their first item before the host is registered as their
        // selection listener.
        host.typeSpinner.setSelection(0, false);
        host.protocolSpinner.setSelection(0, false);
        host.typeSpinner.setOnItemSelectedListener(host);
        host.protocolSpinner.setOnItemSelectedListener(host);
    }

    @Override
    public void handleEvent(String tag, ActionEvent event) {
        int action = event.getAction();
        if (tag.equals(PrinterRowAdapter.TAG)) {
            if (action == 100) {
                onDeviceSelected(event.getPosition());
            }
        }
    }

    @Override
    public void onOkPressed() {

    }

    @Override
    public void onCancelled3() {

    }

    @Override
    public void onProviderSaved() {

    }

    @Override
    public void onProviderDeleted() {

    }

    @Override
    public void onDeleteBlocked() {

    }

    public void stopSearch() {
        // Guarded because it may run before bindViews has created the controller.
        if ((null != host) && (null != host.dialogController)) {
            host.dialogController.unregisterService();
        }
    }

    /**
     * The host's filters are applied before the search starts, so the first results are filtered.
     */
    public void showSearchResults() {
        host.listView.setVisibility(View.VISIBLE);
        host.statusText.setVisibility(View.GONE);
        applyFilters(host.connectionType, host.printerType);
        startSearch();
    }

    /**
     * showSearchResults passes the connection type as the filter mode and the printer type as the
     * scope.
     */
    public void applyFilters(int filter, int scope) {
        host.dialogController.setFilterMode(filter);
        host.dialogController.setScope(scope);
    }

    public void startSearch() {
        // Rows are cleared even when no network is available, so old results never stay next to
        // the error text.
        adapter.clearRows();
        if (NetworkUtils.isNetworkAvailable(host.getActivity())) {
            host.dialogController.start();
            if (null != host.listener) {
                ActionEvent action = new ActionEvent();
                action.setAction(200);
                host.listener.handleEvent(DeviceSearchFragment.TAG, action);
            }
        } else {
            host.listView.setVisibility(View.GONE);
            host.statusText.setText(StringIds.CORE_error_no_network);
            host.statusText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Activity getActivity() {
        return host.getActivity();
    }

    public void pauseSearch() {
        host.dialogController.stop();
    }

    public void restartSearch() {
        host.dialogController.stop();
    }
}
