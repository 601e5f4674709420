/*
 * Plugin device-management screen built on ManageDeviceActivity. Fragment events passed to
 * handleEvent, and providers saved through request code 800, become local broadcasts carrying a
 * device id and a detail string. On resume, and when the permission dialog closes, it shows the
 * EULA if acceptance is missing or was reset after an upgrade, and otherwise reconnects to an
 * auto-discovered server of an LSP type. onCreate takes the read-from-disk permission from the
 * launching intent, and launchConfigFromDisk hands a synced config to PluginConfigFileActivity.
 * After setup completes it finishes when asked to close after login.
 */
package com.dranotia.print.plugin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.logging2.FileLogger;
import prefs.Prefs;
import events.ActionEvent;
import app.config.ConfigFileStore;
import app.printer.UpgradeChecker;
import app.screens.AddNetworkDeviceFragment;
import app.screens.DeviceInfoFragment;
import app.screens.DeviceListFragment;
import app.screens.PrinterInfoFragment;
import com.dranotia.mobile.print.mobileprintcore.activity.device.ManageDeviceActivity;
import com.dranotia.mobile.print.mobileprintcore.core.config.AutoDiscovery;
import com.dranotia.mobile.print.mobileprintcore.core.config.ConfigFileService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.print.plugin.R;

public class PluginManageDeviceActivity extends ManageDeviceActivity
{
    private static final String TAG_PLUGIN = "PluginManageDeviceAct";

    public PluginManageDeviceActivity()
    {
    }

    /**
     * This and isSupported answer false on every call, replacing the base class's answers.
     */
    @Override
    public boolean canShowList()
    {
        FileLogger.logDebug( TAG_PLUGIN, "" );
        return false;
    }

    @Override
    public boolean isSupported()
    {
        FileLogger.logDebug( TAG_PLUGIN, "" );
        return false;
    }

    private void reconnectSavedDevice()
    {
        AutoDiscovery discovery = AutoDiscovery.getInstance();
        // -1 means no server is stored, so nothing is reconnected.
        long deviceId = discovery.getAutoDiscoveredServer();

        if (deviceId != -1)
        {
            ServiceProviderRegistry providerRegistry = ServiceProviderRegistry.getInstance();
            ServiceProvider provider = providerRegistry.getProvider(this, deviceId);

            if (null != provider)
            {
                ServiceProvider.ProviderType type = provider.getType();
                // Only the two LSP provider types are reconnected; any other type is left alone.
                if(ServiceProvider.ProviderType.TYPE_LSPSAAS == type ||
                    ServiceProvider.ProviderType.TYPE_LSP_PREMISE == type)
                {
                    if (null != presenter)
                    {
                        // The stored id is cleared before selecting, so the same server is
                        // auto-selected at most once.
                        AutoDiscovery.getInstance().setAutoDiscoveredServer(-1);
                        presenter.selectServiceProvider(provider, true);
                    }
                }
            }
        }
    }

    /**
     * Broadcasts go through LocalBroadcastManager, so only receivers in this app process get them;
     * deviceType holds the device type, the queue name or an empty string.
     */
    private void sendDeviceBroadcast(String pluginServiceAction, long deviceId, String deviceType)
    {
        FileLogger.logDebug(TAG_PLUGIN, "");

        // An id of -1, including the null-provider case in handleDeviceChange, is dropped without
        // broadcasting.
        if(-1 == deviceId)
        {
            FileLogger.logDebug( "notifyPluginService", "invalid device id" );
            return;
        }

        Intent intent = new Intent();
        intent.setAction(pluginServiceAction);
        intent.putExtra("com.dranotia.print.plugin.EXTRA_DEVICE_ID", deviceId);
        intent.putExtra("com.dranotia.print.plugin.EXTRA_DEVICE_NAME", deviceType);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void handleDeviceChange(String source, ActionEvent data)
    {
        FileLogger.logDebug( TAG_PLUGIN, "" );

        int eventType = data.getEventType();
        // Events of type 400 are ignored before the payload is read.
        if(400 == eventType)
        {
            return;
        }

        ServiceProvider provider = (ServiceProvider)(data.getPayload());
        // Stays -1 when the payload is null, which makes sendDeviceBroadcast drop the event.
        long deviceId = -1;

        if( null == provider)
        {
            FileLogger.logDebug( "onDeviceChange", "null provider" );
        }
        else
        {
            deviceId = provider.getId();
        }

        // Each branch needs both the source name and the event type to match; any other pair sends
        // nothing.
        if(source.equals(AddNetworkDeviceFragment.fragmentName) && (100 == eventType))
        { //add device
            sendDeviceBroadcast("com.dranotia.print.plugin.ACTION_ADD_DEVICE", deviceId, "");
        }
        else if(source.equals(PrinterInfoFragment.CLASS_NAME) && (100 == eventType))
        { //delete device
            sendDeviceBroadcast("com.dranotia.print.plugin.ACTION_REMOVE_DEVICE", deviceId, "");
        }
        else if(source.equals(DeviceInfoFragment.TAG) && (10007 == eventType))
        { //add device
            sendDeviceBroadcast("com.dranotia.print.plugin.ACTION_ADD_DEVICE", deviceId, "");
        }
        else if(source.equals(DeviceInfoFragment.TAG) && (10008 == eventType))
        { //delete device
            sendDeviceBroadcast("com.dranotia.print.plugin.ACTION_REMOVE_DEVICE", deviceId, "");
        }
        else if(source.equals(DeviceInfoFragment.TAG) && (10009 == eventType))
        { //device change
            String DeviceType = data.getDetail();
            sendDeviceBroadcast("com.dranotia.print.plugin.ACTION_UPDATE_SERVER", deviceId, DeviceType);
        }
        else if (source.equals(PrinterInfoFragment.CLASS_NAME) && (10010 == eventType))
        { //printer change
            String QueueName = data.getDetail();
            sendDeviceBroadcast("com.dranotia.print.plugin.ACTION_UPDATE_PRINTER", deviceId, QueueName);
        }
    }

    @Override
    public void handleEvent( String source, ActionEvent data )
    {
        FileLogger.logDebug( TAG_PLUGIN, "" );
        // Broadcasts go out before the base class processes the same event.
        handleDeviceChange( source, data );
        super.handleEvent( source, data );
    }

    @Override
    public void onPermissionDialogDismissed()
    {
        FileLogger.logDebug( TAG_PLUGIN, "permissionDeniedClicked()" );

        //configure EULA if needed
        if (!ConfigFileService.isProcessing()) {
            // Same rule as onResume: reconnect only when the EULA was not just launched, and not
            // while a config file is processing.
            if (!showEulaIfNeeded()) {
                reconnectSavedDevice();
            }
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        FileLogger.logDebug( TAG_PLUGIN, "requestCode: " + requestCode );
        FileLogger.logDebug( TAG_PLUGIN, "resultCode: " + resultCode );

        // The base handler runs first; request code 800 with RESULT_OK and a saved provider id is
        // turned into the same add-device broadcast a DeviceInfoFragment 10007 event produces.
        super.onActivityResult( requestCode, resultCode, data );
        if ( requestCode == 800 )
        {
            if ( resultCode == RESULT_OK)
            {
                long saveMfp = data
                        .getLongExtra( "INTENT_EXTRA_PROVIDER_ID", -1 );

                if ( -1L != saveMfp )
                {
                    ServiceProviderRegistry providerRegistry = ServiceProviderRegistry.getInstance();
                    // The provider may be null, which leaves the synthesized event's id at -1 and
                    // sends nothing.
                    ServiceProvider provider = providerRegistry.getProvider(getApplicationContext(), saveMfp);

                    ActionEvent addPrinterData = new ActionEvent();
                    addPrinterData.setEventType(10007);
                    addPrinterData.setPayload(provider);

                    handleDeviceChange( DeviceInfoFragment.TAG, addPrinterData );
                }
            }
        }
        else if ( requestCode == 2 )
        {
            // The EULA result (request code 2, as launched by showEulaIfNeeded) is only logged;
            // the next onResume repeats the acceptance check.
            if ( resultCode == RESULT_OK)
            {
                FileLogger.logDebug( TAG_PLUGIN, "EULA user response: RESULT_OK" );
            }
            else
            {
                FileLogger.logDebug( TAG_PLUGIN, "EULA user response: NOT OK" );
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        FileLogger.logDebug( TAG_PLUGIN, "" );

        // On the device list at the root of the task, back sends the task to the background
        // instead of closing the activity.
        if( (getSupportFragmentManager().findFragmentById( R.id.frag_content_container ) instanceof DeviceListFragment) && isTaskRoot() )
        {
            moveTaskToBack( true);
        }
        else
        {
            super.onBackPressed();
        }
    }

	@Override
    public void onClickCustomComp(View v)
    {
        FileLogger.logDebug( TAG_PLUGIN, "" );

        // The custom component follows the same rule as back press.
        if( (getSupportFragmentManager().findFragmentById( R.id.frag_content_container ) instanceof DeviceListFragment) && isTaskRoot() )
        {
            moveTaskToBack( true);
        }
        else
        {
            super.onClickCustomComp(v);
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        // The logger is initialized before its first use in this activity.
        FileLogger.initialize(getApplicationContext());
        FileLogger.logDebug( TAG_PLUGIN, "" );

        Intent intent = getIntent();
        // Defaults to true when there is no intent or the extra is missing.
        boolean isReadFromDiskEnabled = true;

        if (intent != null)
        {
            isReadFromDiskEnabled = intent.getBooleanExtra("com.dranotia.print.plugin.activity.EXTRA_ALLOW_CONFIG_READ_DISK", true);
        }

        FileLogger.logDebug( TAG_PLUGIN, "allowReadFromDisk: " + isReadFromDiskEnabled );
        Log.d(TAG_PLUGIN, "allowReadFromDisk: " + isReadFromDiskEnabled);
        // Set before super.onCreate so the base activity sees the launcher's choice while being
        // created.
        super.setReadFromDiskEnabled(isReadFromDiskEnabled);

        super.onCreate( savedInstanceState );
    }

    @Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults)
    {
		FileLogger.logDebug( TAG_PLUGIN, "onRequestPermissionsResult" );
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if( isHandlingConfig() )
        {
            return;
        }
	}

    @Override
    public void onResume()
    {
        FileLogger.logDebug( TAG_PLUGIN, "onResume()" );

        super.onResume();

        // While a config file is being handled, the EULA and reconnect steps are skipped.
        if ( isHandlingConfig() )
        {
            FileLogger.logDebug( TAG_PLUGIN, "isHandlingConfigFile() is true" );
            Log.d(TAG_PLUGIN, "isHandlingConfigFile() is true");
            return;
        }

        //configure EULA if needed
        if (!ConfigFileService.isProcessing()) {
            // When the EULA screen closes and this activity resumes, this check runs again and,
            // once acceptance is stored, the reconnect happens.
            if (!showEulaIfNeeded()) {
                reconnectSavedDevice();
            }
        }
    }

    //show eula if it has not been accepted, resetting it after an upgrade
    public boolean showEulaIfNeeded()
    {
        boolean showEula = false;
        // Uses checkUpgradeAvailable, not the isUpgradeAvailable call PluginInitActivity makes,
        // but applies the same reset rule.
        boolean isUpgradeAvailable = UpgradeChecker.checkUpgradeAvailable( "PluginManageDeviceAct", this);
        boolean isEulaFromConfig = Prefs.getInstance().getBoolean( "IS_EULA_FROM_CONFIG", false);

        if(isUpgradeAvailable && !isEulaFromConfig)
        {
            FileLogger.logDebug( TAG_PLUGIN, "Upgrade is available and eula is not from config" );
            Prefs.getInstance().putBoolean( "IS_EULA_ACCEPTED", false );
            FileLogger.logDebug( TAG_PLUGIN, "unset eula value" );
        }

        boolean isEulaAccepted = Prefs.getInstance().getBoolean( "IS_EULA_ACCEPTED", false );

        FileLogger.logDebug( TAG_PLUGIN, "isEulaAccepted = " + isEulaAccepted );

        if ( !isEulaAccepted )
        {
            FileLogger.logDebug( TAG_PLUGIN, "launching plugin EULA" );
            showEula = true;

            Intent intent = new Intent(getApplicationContext(), PluginEulaActivity.class );
            // Request code 2 is the one onActivityResult logs as the EULA response.
            startActivityForResult( intent, 2 );
        }

        // True only when the EULA screen was just launched.
        return showEula;
    }

    @Override
	public void launchConfigFromDisk()
    {
        FileLogger.logDebug(TAG_PLUGIN, "");

        // Same hand-off as PluginInitActivity's, without the progress display.
        if(ConfigFileStore.getInstance(getApplicationContext()).syncConfigHash())
        {
            ConfigFileService.setActive(true);
            Intent intent = new Intent();
            intent.setClass(this, PluginConfigFileActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXTRA_FROM_CONFIG", true);
            intent.putExtra("EXTRA_CONFIG_FROM_DISK", true);
            intent.putExtra("EXTRA_CONFIG_URI", ConfigFileStore.getInstance(this).getConfigUri());
            startActivity(intent);
            finish();
        }
        else
        {
            // Clears the handling-config flag that onResume checks, so the EULA and reconnect
            // steps can run.
            setHandlingConfig(false);
        }
    }
    @Override
    protected void onSetupComplete() {
        super.onSetupComplete();

        // PluginInitActivity always sets this extra, defaulting it to true, so this activity
        // closes after setup unless its caller asked otherwise.
        if(Boolean.valueOf(getIntent().getBooleanExtra("com.dranotia.print.plugin.activity.EXTRA_CLOSE_APP_AFTER_LOGIN", false)))
            finish();
    }
}
