/*
 * Runs one configuration import for each accepted intent on the IntentService worker thread. It
 * loads config either from the stored config file or from a bundle saved in the intent, then
 * either applies only the flag config or loads every section and reconciles the stored providers
 * with it. Reconciliation takes the pending name changes, new providers and deleted providers from
 * ConfigLoader2, wipes providers first when the reset_all behavior applies, then updates, adds and
 * deletes, and finally starts auto discovery. The static processing flag blocks overlapping runs.
 * Listeners follow progress through started and done broadcasts, and the done broadcast carries
 * extras when there is an error.
 */
package com.dranotia.mobile.print.mobileprintcore.core.config;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.LongSparseArray;

import app.model.Analytics;
import app.bookmark.BookmarkStore;
import app.config.ConfigException;
import app.config.ConfigFileStore;
import app.config.ProviderManager;
import app.history.WebHistoryStore;
import prefs.Prefs;
import app.printer.DataCenterManager;
import app.printer.DefaultPrinters;
import app.printer.PrintServiceHelper;
import configmodel.ProviderKey;

import com.dranotia.mobile.print.mobileprintcore.core.print.PrintService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * IntentService that loads the app configuration and applies the provider changes it contains.
 */
public class ConfigFileService extends IntentService {	
	/**
	 * Static, so every service instance shares it. It is set when an intent is accepted and
	 * cleared around the final done or error broadcast, and intents that arrive while it is true
	 * are skipped, not queued.
	 */
	private static boolean processing = false;
	private static boolean active = false;
	
	/**
	 * These are copies of ConfigLoader2's pending changes taken at the start of startProcessing.
	 * When a list is null, the matching step does nothing.
	 */
	private HashMap<ServiceProvider,String> updateList;
	private HashMap<ProviderKey,ConfigLoader2.ProviderType> addList;
	private ArrayList<ServiceProvider> deleteList;
	
	/**
	 * Moves from PENDING to RUNNING in startProcessing and to FINISHED when a run ends.
	 * onHandleIntent turns FINISHED back into PENDING so that a later full run can start.
	 */
	private volatile ProcessState state = ProcessState.PENDING;
	/**
	 * These are wall-clock milliseconds, and elapsedTime is endTime minus startTime. For example,
	 * a start of 1000 and an end of 1450 log 450 ms.
	 */
	private long startTime = 0;
	private long endTime = 0;
	private long elapsedTime = 0;
	/**
	 * Set only when loading throws ConfigException. The error branch resets it before
	 * broadcasting, so the next intent starts without a stale error.
	 */
	private boolean hasError = false;
	private Intent lastIntent;

	public enum ProcessState {
		PENDING,
		RUNNING,
		FINISHED
	}
	
	public ConfigFileService() {
		super("ConfigFileService");
	}
	
	/**
	 * Saves each pending addition according to its config type. Printer providers become direct
	 * IPP services, premise providers become unknown premise services, and any other type becomes
	 * an unknown named service. The current service is disconnected after each save. The first
	 * added key that ProviderManager matches becomes the selected provider, using the id of the
	 * service that is current at that moment. HashMap iteration order is unspecified, so if
	 * several keys match, which one is selected is not fixed.
	 */
	private void addProviders() {
		if (addList != null) {
			Log.d("###", "add list is not empty");
			boolean defaultFound = false;
			for(Map.Entry<ProviderKey, ConfigLoader2.ProviderType> entry : addList.entrySet()) {
				Log.d("###", "add: ");
			    ProviderKey key = entry.getKey();
			    ConfigLoader2.ProviderType type = entry.getValue();
			    String address = key.getAddress();
			    String name = key.getName();
			    
			    if (type == ConfigLoader2.ProviderType.PRINTER_PROVIDER) {
					PrintServiceHelper.saveService(address, ServiceProvider.ProviderType.TYPE_IPP_DIRECT, name);
			    } else {
			    	if (type == ConfigLoader2.ProviderType.PREMISE_PROVIDER) {
			    		PrintServiceHelper.saveUnknownPremiseService(address, name);
			    	} else {
			    		PrintServiceHelper.saveUnknownServiceNamed(address,  name);
			    	}
			    }
			    
			    PrintServiceHelper.disconnectCurrentService(getApplicationContext());
			    
			    // After one match, defaultFound skips the matchesProvider check for the remaining
			    // entries.
			    if (!defaultFound) {
			    	if (ProviderManager.getInstance().matchesProvider(key)) {
			    		defaultFound = true;
			    		Long providerId = PrintServiceHelper.getCurrentService().getId();
			    		ProviderManager.getInstance().setSelectedId(providerId);
			    	}
			    }
			}
			// Runs only when addList was non-null, and empties ConfigLoader2's pending additions
			// once all of them are saved.
			ConfigLoader2.getInstance().clearProviderTypes();
		}
	}
	
	/**
	 * Used for a reset_all import. It stops the print service first, clears session and cache
	 * prefs, and sets the default-printer flag to false with id -1. It then removes the common
	 * cloud id and calls the registry's deleteProviders with null arguments.
	 */
	private void clearProviderList() {
		Log.d("###", "executeClearProviderList");
		
		stopService(new Intent(this, PrintService.class));
		
		Prefs.clearSession();
		Prefs.clearCache();
		Prefs.openEditor();
		Prefs.putBoolean("KEY_DEFAULT_PRINTER", false);
		Prefs.putLong("KEY_DEFAULT_PRINTER_ID", -1);
		
		Prefs.remove("PREF_COMMON_CLOUD_ID");	
		
		ServiceProviderRegistry.getInstance().deleteProviders(this, null, null);
	   
	    // startProcessing calls this method only when import is not allowed. Setting the flag to
	    // true makes a later reset_all run skip the wipe for as long as the flag stays true.
	    ConfigLoader2.getInstance().setImportAllowed(true);
	}
	
	/**
	 * For each provider being deleted, this first clears the default-printer prefs if that
	 * provider is the default, and removes the common cloud id if it matches. It then deletes the
	 * registry's copy through its binder and tells DefaultPrinters. A failure on one provider is
	 * printed and the loop goes on to the next.
	 */
	private void deleteProviders() {
		if (deleteList != null) {
			Log.d("###", "delete list is not empty");
			for(ServiceProvider provider : deleteList) {
				Log.d("###", "delete: ");
				long providerId = provider.getId();

				Prefs.openEditor();
				long commonCloudId = Prefs.getLong("PREF_COMMON_CLOUD_ID", -1);

				boolean clearCtxDefaultPrinter = provider.isDefault();
				if(clearCtxDefaultPrinter) {
					Prefs.openEditor();
					Prefs.putBoolean("KEY_DEFAULT_PRINTER", false);
					Prefs.openEditor();
					Prefs.putLong("KEY_DEFAULT_PRINTER_ID", -1);
				}
				// -1 is the default for an unset key, so an absent cloud id never matches. For
				// example, a stored id of 7 and a provider id of 7 remove the key.
				if(-1 != commonCloudId && providerId == commonCloudId) {
					Prefs.openEditor();
					Prefs.remove("PREF_COMMON_CLOUD_ID");
				}

	    		try {
	    			// The provider is looked up again by id in the registry, and the delete acts
	    			// on that object instead of on the list entry.
	    			ServiceProvider serviceProvider = ServiceProviderRegistry.getInstance().getProvider(getApplicationContext(), providerId);
			    	Context context = getApplicationContext();
			    	
			    	serviceProvider.getBinder().delete2(context);
					DefaultPrinters.onPrinterRemoved(serviceProvider.getId());
				}
				catch (Exception e) {
				    e.printStackTrace();
				}
	    	}
	    	ConfigLoader2.getInstance().clearDeletedProviders();
		}
	}
	
	/**
	 * Renames each provider by looking it up by id, setting the new name on its editor and saving
	 * it through update2. A failure on one provider is printed and skipped. updateUnknownProviders
	 * runs even when updateList is null.
	 */
	private void updateProviders() {
		if (updateList != null) {
			Log.d("###", "update list is not empty");
			for(Map.Entry<ServiceProvider, String> entry : updateList.entrySet()) {
				Log.d("###", "update: ");
			    ServiceProvider provider = entry.getKey();
			    String name = entry.getValue();
			    Long providerId = provider.getId();
			    
			    try {
					ServiceProvider serviceProvider = ServiceProviderRegistry.getInstance().getProvider(getApplicationContext(), providerId);
				    
					serviceProvider.getEditor().setName(name);
					serviceProvider.getBinder().update2(getApplicationContext());
				}
				catch (Exception e) {
				    e.printStackTrace();
				}
			}
			
			ConfigLoader2.getInstance().clearNameChanges();
		}
		updateUnknownProviders();
	}
	
	/**
	 * Ends a run that applies only flags. It marks the state FINISHED, logs the elapsed time,
	 * sends the done broadcast, and then clears the static processing flag.
	 */
	private void finishProcessing() {
		// set the start/stop events here for time tracker
		state = ProcessState.FINISHED;
		Log.d("###", "processing is done");
		endTime = System.currentTimeMillis();
		elapsedTime = endTime - startTime;
		Log.d("###", "elapse time ms = " + elapsedTime);
		
		sendDoneBroadcast();
		processing = false;
	}
			
	private void sendDoneBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.dranotia.mobile.print.intent.ACTION_PROCESSING_DONE");
		sendBroadcast(intent);
	}
	
	/**
	 * Uses the same done action as sendDoneBroadcast. Only EXTRA_HAS_ERROR and the message tell
	 * success and failure apart.
	 */
	private void sendErrorBroadcast(String extraInfo) {
		Intent intent = new Intent();
		intent.setAction("com.dranotia.mobile.print.intent.ACTION_PROCESSING_DONE");
		intent.putExtra("EXTRA_HAS_ERROR", true);
		intent.putExtra("EXTRA_ERROR_MSG", extraInfo);
		sendBroadcast(intent);
	}
	
	private void sendStartedBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.dranotia.mobile.print.intent.ACTION_PROCESSING_STARTED");
		sendBroadcast(intent);
	}
	
	/**
	 * Completion is reported from the auto discovery callback, not when this method returns, so
	 * processing stays true until that callback runs.
	 */
	private void startProcessing() {
		// set the start/stop events here for time tracker
		state = ProcessState.RUNNING;
		Log.d("###", "processing is started");
		updateList = ConfigLoader2.getInstance().getNameChanges();
		addList = ConfigLoader2.getInstance().getProviderTypes();
		deleteList = ConfigLoader2.getInstance().getDeletedProviders();

		boolean importAllowed = ConfigLoader2.getInstance().isImportAllowed();								
		Prefs.openReader();
		// The behavior defaults to merge. Providers are wiped first only when the behavior is
		// reset_all and import is not yet allowed.
		String behavior = Prefs.getString("import-configList", "merge");
		Log.d("###", "behavior: " + behavior);
		
		if (behavior.equals("reset_all") && importAllowed == false) {
			Log.d("###", "delete list is not empty");
			
			clearProviderList();
		}
		
		// Each step works from the copies taken above. Each step clears the matching pending data
		// in ConfigLoader2 only if its own copy was non-null.
		updateProviders();
		addProviders();
		deleteProviders();

		if (AppConfig.supportsWeb) {
			// clear all stored bookmarks
			BookmarkStore.getInstance(this).deleteAll();
			// clear all stored web history
			WebHistoryStore.getInstance(this).clearAll();
		}
		
		Analytics.clearLastUsedDevices();
		
		DataCenterManager.selectCloudAccount();
		
		if (AppConfig.easySaas) { 
			DataCenterManager.validateCloudServer();
		} 
		
		// When discovery ends, the callback applies the selected provider and records the elapsed
		// time. It reports an error with the message "empty" if ConfigLoader2 loaded nothing, and
		// done otherwise. processing is cleared last.
		AutoDiscovery.getInstance().start3(this, new AutoDiscovery.AutoDiscoveryListener() {
            @Override
            public void onAutoDiscoveryFinished() {
                ProviderManager.getInstance().applySelectedProvider(ConfigFileService.this);
                state = ProcessState.FINISHED;
                Log.d("###", "processing is done");
                endTime = System.currentTimeMillis();
                elapsedTime = endTime - startTime;
                Log.d("###", "elapse time ms = " + elapsedTime);

                if (ConfigLoader2.getInstance().isNothingLoaded()) {
                    sendErrorBroadcast("empty");
                } else {
                    sendDoneBroadcast();
                }
                processing = false;
            }
        });
	}
	
	// marks providers of unknown type as premise or saas providers, based on the type given in the config
	private void updateUnknownProviders() {
		// Each entry maps a provider id to a value whose toString gives the type. The bango id is
		// written and saved only when the stored entry differs, ignoring case, so a provider that
		// is already tagged is not saved again. Providers whose type is not unknown are left as
		// they are, and lookup failures are printed and skipped.
		LongSparseArray list = ConfigLoader2.getInstance().getAddressById();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Long providerId = list.keyAt(i);
			String type = list.get(providerId).toString();
			
			String bangoEntry;
			try {
				ServiceProvider provider = ServiceProviderRegistry.getInstance().getProvider(getApplicationContext(), providerId);
				if (provider.getType() == ServiceProvider.ProviderType.TYPE_UNKNOWN) {
					bangoEntry = provider.getOptions().getBangoId();
					if (type.equalsIgnoreCase("server-premise") && !bangoEntry.equalsIgnoreCase("UNKNOWN_PREMISE_PROVIDER")) {
						provider.getOptions().getEditor().setBangoId("UNKNOWN_PREMISE_PROVIDER");
						provider.getOptions().getBinder().save(getApplicationContext());
					}
					else if (type.equalsIgnoreCase("server") && !bangoEntry.equalsIgnoreCase("UNKNOWN_PROVIDER")) {
						provider.getOptions().getEditor().setBangoId("UNKNOWN_PROVIDER");
						provider.getOptions().getBinder().save(getApplicationContext());
					}
				}
			}
			catch (Exception e) {
			    e.printStackTrace();
			}			
		}
		list.clear();
	}

	/**
	 * With extras present and no run in progress, this method sets processing, records the start
	 * time and broadcasts started. It then loads the config file when EXTRA_CONFIG_FROM_DISK is
	 * true, or otherwise restores state from the bundle extra if there is one. A ConfigException
	 * becomes an error broadcast that carries its detail.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Accepted intents have their extras read; an intent without extras is ignored.
		lastIntent = intent;
		// if the intent is valid and we are not already running
		if (intent != null && !processing) {
			Bundle results = intent.getExtras();
			
			if (results != null) {
				processing = true;
				startTime = System.currentTimeMillis();
				sendStartedBroadcast();

				boolean isFromDisk = results.getBoolean("EXTRA_CONFIG_FROM_DISK", false);
				String errorMessage = "";
				
			    try {
					if (isFromDisk) {
						Log.d("###", "fromDisk");
						File config = ConfigFileStore.getInstance(getApplicationContext()).getConfigFile();
						ConfigLoader2.getInstance().loadConfigFromFile(config, getContentResolver());
					} else {
						Object pState = results.get("EXTRA_FROM_CONFIG_PARCELABLE");
						if (pState != null) {
							Bundle state = (Bundle)results.get("EXTRA_FROM_CONFIG_PARCELABLE");
							ConfigLoader2.getInstance().restoreState(state);
						} else {
							Log.d("###", "NOT fromDisk");
						}
					}
				}
				catch (ConfigException ce) {
					hasError = true;
					errorMessage = ce.getDetail();
				}
				finally {
					if (!hasError) {
						// If settings configs are already present, only the flag config is loaded
						// and the run finishes right away. Otherwise every section is loaded,
						// AppConfig is refreshed through ConfigLoader.loadConfig, and provider
						// reconciliation starts.
						if (ConfigLoader2.getInstance().getSettingsConfigs().size() > 0) {
							ConfigLoader2.getInstance().loadFlagConfig();
							finishProcessing();
						} else {
							ConfigLoader2.getInstance().loadBehaviorConfig();
							ConfigLoader2.getInstance().loadProviderConfig(getApplicationContext());
							ConfigLoader2.getInstance().loadSettingsConfig();
							ConfigLoader2.getInstance().loadNetworkConfig();
							ConfigLoader2.getInstance().loadSaasConfig();
							ConfigLoader2.getInstance().loadCloudConfig();
							ConfigLoader2.getInstance().loadPremiseConfig();
							ConfigLoader.loadConfig();
							// A FINISHED state left by an earlier run goes back to PENDING so that
							// startProcessing runs. A RUNNING state skips startProcessing.
							if (this.state == ProcessState.FINISHED) {
								this.state = ProcessState.PENDING;
							}
							if (this.state == ProcessState.PENDING) {
								startProcessing();
							}
						}
						// Sent on both success paths right after startProcessing returns, which
						// can be before the discovery callback reports done.
						Intent wIntent = new Intent();
						wIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
						sendBroadcast(wIntent);
					} else {
						// Both flags are reset before the broadcast so that the next intent can
						// run.
						processing = false;
						hasError = false;

						sendErrorBroadcast(errorMessage);
					}
				}
			}
		}
	}
	
	/**
	 * Allows to check whether permission request has been already shown to user.
	 * 
	 * @return true if permission request was shown.
	 */
	public static boolean isPermissionShown() {
		Prefs.openEditor();
		return Prefs.getBoolean( "SHARED_PREF_PERMISSION_SHOWN", false );
	}
	
	/**
	 * Allows to check whether permission rationalle dialog has been already shown to user.
	 * 
	 * @return true if dialog was shown.
	 */
	public static boolean isDenyDialogShown() {
		Prefs.openEditor();
		return Prefs.getBoolean( "SHARED_PREF_DIALOG_DENY_SHOWN", false );
	}
	
	/**
	 * Updates SharedPreferences to indicate that permission request has been already shown to user.
	 * 
	 * @param shown set to true if permission request shown.
	 */
	public static void setPermissionShown(boolean shown) {
		Prefs.openEditor();
		Prefs.putBoolean( "SHARED_PREF_PERMISSION_SHOWN", shown );
	}
	
	/**
	 * Updates SharedPreferences to indicate that permission rationalle dialog has been already shown to user.
	 * 
	 * @param shown set to true if dialog was shown.
	 */
	public static void setDenyDialogShown(boolean shown) {
		Prefs.openEditor();
		Prefs.putBoolean( "SHARED_PREF_DIALOG_DENY_SHOWN", shown );
	}
	
	/**
	 * True from the moment an intent is accepted until that run's done or error broadcast.
	 */
	public static boolean isProcessing() {
		return processing;
	}
	
	public static void setActive(boolean isActive) {
		ConfigFileService.active = isActive;
	}
}
