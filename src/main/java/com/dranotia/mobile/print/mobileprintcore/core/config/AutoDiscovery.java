/*
 * Runs a one-shot discovery of a single queued print server and reports when it is done. A caller
 * first queues a server with setPendingServer, then calls start3. If the device is online, start3
 * passes the server's trimmed address and name to startDiscovery, which may start a
 * DiscoverAddNewDeviceTask with this object as its listener. Completion is reported from start3
 * itself when no task starts, or later from onTaskUpdate, which sends a local broadcast chosen by
 * the discovered provider's type. The singleton keeps the pending server, provider id, context and
 * listener between these calls.
 */
package com.dranotia.mobile.print.mobileprintcore.core.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import configmodel.ProviderKey;

import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;

import app.discovery.AddDeviceOptions;
import app.discovery.DiscoverAddNewDeviceTask;

import prefs.Prefs;

import app.printer.NetworkUtils;
import app.printer.UrlHelper;

import app.drawables.StringIds;

public class AutoDiscovery implements DiscoverAddNewDeviceTask.DiscoverTaskListener {
    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static AutoDiscovery instance = null;
    private boolean inProgress = false;
    private DiscoverAddNewDeviceTask discoveryTask;
    private Context appContext;
    private ProviderKey pendingServer;
    private Long providerId;
    private AutoDiscoveryListener listener;

    public interface AutoDiscoveryListener {
        void onAutoDiscoveryFinished();
    }

    public static AutoDiscovery getInstance() {
        if (instance == null) {
            instance = new AutoDiscovery();
        }

        return instance;
    }

    private AutoDiscovery() {

    }

    @Override
    public void onTaskUpdate(Integer aStatus, Integer aProgress, Bundle aBundle) throws Exception {
        inProgress = false;
        if (Activity.RESULT_OK == aStatus) {
            ServiceProvider provider = aBundle.getParcelable("PROVIDER");
            if (ServiceProvider.ProviderType.TYPE_IPP_DIRECT == provider.getType()) {
                Intent intent = new Intent();
                intent.setAction("com.dranotia.print.plugin.ACTION_ADD_DEVICE");
                intent.putExtra("com.dranotia.print.plugin.EXTRA_DEVICE_ID", provider.getId());
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            } else if (ServiceProvider.ProviderType.TYPE_LSPSAAS == provider.getType() || ServiceProvider.ProviderType.TYPE_LSP_PREMISE == provider.getType()) {
                Intent intent = new Intent();
                intent.setAction("com.dranotia.print.plugin.ACTION_UPDATE_SERVER");
                intent.putExtra("com.dranotia.print.plugin.EXTRA_DEVICE_ID", provider.getId());
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                // Persisting the id lets getAutoDiscoveredServer return it later, even after this
                // singleton's fields are reset.
                setAutoDiscoveredServer(provider.getId());
            }
        }

        // The listener is the one stored by start3, so start3 must run before the task reports
        // back.
        listener.onAutoDiscoveryFinished();
    }

    public long getAutoDiscoveredServer() {
        Prefs.ensureInitialized();
        // Returns -1 when no server provider has been recorded yet.
        return Prefs.getLong("AUTO_DISCOVERED_SERVER", -1L);
    }

    /**
     * Clears only the queued server and id; the context and listener stay for a task that is still
     * running.
     */
    public void reset() {
        pendingServer = null;
        providerId = null;
    }

    /**
     * The listener is called on every path that starts no task, so it must not be null.
     */
    public void start3(Context context, AutoDiscoveryListener listener) {
        appContext = context;
        this.listener = listener;
        inProgress = true;

        boolean connected = NetworkUtils.isConnected(context);

        if (connected && hasPendingServer()) {
            Log.d("auto discovery", "name: " + pendingServer.getName());
            Log.d("auto discovery", "address: " + pendingServer.getAddress());
            Log.d("auto discovery", "type: " + pendingServer.getType());
            Log.d("auto discovery", "provider id: " + providerId);
            Log.d("auto discovery", "running auto discovery ...");

            // Completion is reported later through onTaskUpdate when a task starts; otherwise here.
            discoveryTask = null;
            discoverServer(context, pendingServer);
            // discoveryTask stays null when startDiscovery returns early, for an empty or invalid
            // address or an already known provider; completion must then be reported here.
            if (discoveryTask == null) {
                inProgress = false;
                this.listener.onAutoDiscoveryFinished();
            }
        } else {
            if (!connected) {
                Log.d("auto discovery", "No network connection.");
            } else if (!hasPendingServer()) {
                Log.d("auto discovery", "No printers set to auto discover found.");
            }

            inProgress = false;
            this.listener.onAutoDiscoveryFinished();
        }

        //so it only tries to discover once
        reset();
    }

    //remembers the provider id of the auto discovered server
    public void setAutoDiscoveredServer(long aProviderId) {
        Prefs.ensureInitialized();
        Prefs.putLong("AUTO_DISCOVERED_SERVER", aProviderId);
    }

    //only one server is pending at a time, and only servers flagged for auto discovery are taken
    //a known id is only taken again if its provider is still of unknown type
    public void setPendingServer(Context context, ProviderKey server, Long id) {
        // For example, with an id whose stored provider is IPP direct, nothing is queued; a null
        // provider is skipped too. providerId is set only in the unknown-type case.
        if (!hasPendingServer() && isAutoDiscoverable(server)) {
            inProgress = false;

            if (id == null) {
                pendingServer = server; //new
            } else {
                ServiceProvider provider = ServiceProviderRegistry.getInstance().getProvider(context, id);

                if (provider != null) {
                    ServiceProvider.ProviderType type = provider.getType();

                    if (ServiceProvider.ProviderType.TYPE_UNKNOWN == type) {
                        pendingServer = server; //reimport of unknown, needs discovery
                        providerId = provider.getId();
                    } //else reimport of known, skip discovery
                }
            }
        }
    }

    public void discoverServer(Context context, ProviderKey server) {
        // Auto-discovered servers are never requested as the default.
        startDiscovery(context, server.getAddress().trim(), server.getName().trim(), false);
    }

    public void startDiscovery(Context context, String serverAddr, String nickName, boolean default1) {
        serverAddr = serverAddr.trim();

        boolean validAddr = false;
        // An empty address is never validated, so validAddr stays false and no task starts.
        if (!serverAddr.isEmpty()) {
            validAddr = UrlHelper.getInstance().isValidAddress(serverAddr);
        }

        if (validAddr) {
            final String noScheme = UrlHelper.getInstance().removeScheme(serverAddr);
            // The registry lookup uses only the host, so the scheme is stripped before the host is
            // taken.
            String host = UrlHelper.getInstance().getHost(noScheme);

            // check the provider list to determine if we already
            // have a provider with this host address
            boolean hasAddr = ServiceProviderRegistry.getInstance().findProviderByAddress(host, context);

            if (hasAddr) {
                ServiceProvider selectedProvider = ServiceProviderRegistry.getInstance().getSelectedProvider();

                // This checks the selected provider, not the one that matched the host. Discovery
                // is skipped only when that selected provider's type is already known.
                if (selectedProvider != null && selectedProvider.getType() != ServiceProvider.ProviderType.TYPE_UNKNOWN) {
                    return;
                }
            }

            Bundle bundle = new Bundle();
            bundle.putString("NICKNAME", nickName);
            // HOSTNAME gets the full trimmed address, scheme included, not the stripped host.
            bundle.putString("HOSTNAME", serverAddr);
            bundle.putBoolean("IS_DEFAULT", default1);

            AddDeviceOptions options = new AddDeviceOptions(context,
                    StringIds.CORE_empty,
                    StringIds.CORE_discovering_device,
                    StringIds.CORE_cancel,
                    StringIds.CORE_skip,
                    false,
                    false,
                    false,
                    true,
                    true,
                    AppConfig.Defaults.mode,
                    AppConfig.ConfigFlags.defaultMode);

            // Assigning discoveryTask here is what tells start3 that completion will arrive
            // through onTaskUpdate.
            discoveryTask = new DiscoverAddNewDeviceTask(options, false);
            // The listener is registered before execute so the task's result reaches onTaskUpdate
            // on this instance.
            discoveryTask.onCredentialsReady(this);
            discoveryTask.execute(bundle);
        }
    }

    public boolean hasPendingServer() {
        return pendingServer != null;
    }

    public boolean isAutoDiscoverable(ProviderKey key) {
        return key.autoDiscover();
    }
}
