/*
 * Adds, edits and deletes printer service providers for a screen. A host string is trimmed,
 * validated and matched against providers already in the registry. If no known provider matches,
 * the host goes to a DiscoverAddNewDeviceTask, whose result returns through onTaskUpdate. From the
 * result code and provider type, onTaskUpdate decides whether to make the provider the default,
 * store its id as the cloud id, ask about an unsupported device, or save the host as a service,
 * and then calls one of the abstract callbacks that subclasses implement. The last task and its
 * running flag are static, so every instance sees and cancels the same discovery. Default state is
 * kept both in Prefs and in the provider's own flag, and edits and deletes of the default are
 * pushed to AppWidget.
 */
package app.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import app.base.BaseFragment;
import app.base.FragmentKeyboardHelper;
import app.discovery.AddDeviceOptions;
import app.discovery.DiscoverAddNewDeviceTask;
import app.discovery.FeatureFlags;
import app.discovery.PrinterSetupTask;
import app.drawables.StringIds;
import app.drawables.StyleRes;
import prefs.Prefs;
import app.printer.DataCenterManager;
import app.printer.DefaultPrinters;
import app.printer.PrintServiceHelper;
import app.printer.UrlHelper;

import com.dranotia.mobile.print.mobileprintcore.core.AppContext;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider.ProviderType;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskManager;
import com.dranotia.mobile.print.mobileprintcore.widget.AppWidget;
import wifi.direct.WifiConnectionController;

/**
 * Base fragment class that handles the discovery step of adding a printer. It also
 * has some fragment callback functions to help guide the captured details on the screen.
 */
public abstract class AddPrinterBaseFragment extends FragmentKeyboardHelper
		implements DiscoverAddNewDeviceTask.DiscoverTaskListener {

	/**
	 * Log tag for the discovery and deletion messages below.
	 */
	public static final String TAG4 = "z7.q";

	/**
	 * Passed negated to AddDeviceOptions when discovery starts; read only through isCancelable.
	 */
	private boolean cancelable = false;
	private boolean allowSkip = false;
	/**
	 * Set by addProviderWithOptions; when true, startDiscoveryAndShow adds an NFC key to the task
	 * input.
	 */
	private boolean nfcEnabled = false;
	/**
	 * Sent as BYPASS_FOR_WIFI_DIRECT only by startDiscoveryAndShow; startDiscovery leaves it out.
	 */
	private boolean bypassWifiDirect = false;
	public boolean forceRefresh = false;
	public String pendingText;

	/**
	 * Inputs of the current add or edit, set by the addProvider methods and saveProviderEdits, and
	 * read when discovery starts and when its result comes back.
	 */
	private String hostname;
	private String nickname;
	private boolean isDefault;
	/**
	 * Compared with the new isDefault in saveProviderEdits, so callers must set it to the
	 * provider's prior default state before saving.
	 */
	public boolean wasDefault = false;

	/**
	 * Discovery task that was started last, shared by all instances.
	 */
	private static PrinterSetupTask discoveryTask;
	/**
	 * Set true just before execute, and false on any task update, an invalid host, or a match with
	 * an existing provider; cancelDiscovery leaves it unchanged.
	 */
	private static boolean discoveryRunning;

	public AddPrinterBaseFragment(BaseFragment aFragment) {
		super(aFragment);
	}

	public void setBypassWifiDirect(boolean on) {
		bypassWifiDirect = on;
	}

	public void setAllowSkip(boolean on) {
		allowSkip = on;
	}

	public void setCancelable(boolean on) {
		cancelable = on;
	}

	public void setForceRefresh(boolean on) {
		forceRefresh = on;
	}

	/**
	 * Get the associated Activity.
	 */
	abstract public Activity getActivity();

	/**
	 * Reports only whether DefaultPrinters has a default set; clearDefaultPrinter uses it as its
	 * guard.
	 */
	public boolean isCloudAvailable() {
		return DefaultPrinters.isDefaultPrinterSet();
	}

	private boolean isCancelable() {
		return cancelable;
	}

	public boolean isDiscoveryRunning() {
		return discoveryRunning;
	}

	public boolean isAllowSkip() {
		return allowSkip;
	}

	abstract public void onProviderAdded(ServiceProvider provider);

	abstract public void onLspProviderAdded(ServiceProvider provider);

	abstract public void onProviderNeedsSetup(ServiceProvider provider);

	abstract public void onProviderSelected(ServiceProvider provider);

	abstract public void onExistingProviderChosen(ServiceProvider provider);

	abstract public void onDiscoveryCancelled();

	abstract public void onProviderDeleted();

	abstract public void onProviderSaved();

	abstract public void onDeleteBlocked();

	abstract public void onCancelled3();

	abstract public void onOkPressed();

	/**
	 * Clear out the stored default printer.
	 */
	private void clearDefaultPrinter() {
		// Does nothing unless a default is set and the stored id is not -1. The prefs are reset
		// only after update2 succeeds, so a failed update leaves the stored id pointing at the old
		// provider even though its editor flag was already set to false.
		if (isCloudAvailable()) {
			Prefs.init();
			long defaultId = Prefs.getLong(
					"KEY_DEFAULT_PRINTER_ID", -1L);
			if (defaultId != -1L) {
				ServiceProvider provider = ServiceProviderRegistry
						.getInstance().getProvider(getActivity(), defaultId);
				if (provider != null && provider.getEditor() != null) {
					// Clear out the old provider.
					provider.getEditor().setDefault(false);
					boolean ok = false;
					try {
						provider.getBinder().update2(getActivity());
						ok = true;
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (ok) {
						Prefs.init();
						Prefs.putLong("KEY_DEFAULT_PRINTER_ID",
								-1L);

						Prefs.init();
						Prefs.putBoolean("KEY_DEFAULT_PRINTER",
								false);
					}
				}
			}
		}
	}

	/**
	 * Shown by deleteProvider when the provider still has active tasks; the OK button only closes
	 * it.
	 */
	private void showDeviceBusyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity(), StyleRes.AppThemeDialog);
		builder.setTitle(getActivity()
				.getResources().getString(StringIds.device_busy_title));
		builder.setMessage(getActivity()
				.getResources().getString(StringIds.device_busy_message));
		builder.setCancelable(true);

		builder.setNegativeButton(StringIds.CORE_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Nothing to do.
					}
				});

		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Resolves the resource and shows it untitled through showMessageDialog, so its OK and cancel
	 * still reach onOkPressed and onCancelled3.
	 */
	private void showErrorResource(int resourceId) {
		showMessageDialog(null, getActivity()
				.getResources().getString(resourceId));
	}

	/********************************************************************************
	 * Task listener functions
	 */
	@Override
	public void onTaskUpdate(Integer resultCode, Integer stageCode,
			Bundle results) throws Exception {
		// Cleared before the switch, so the flag is false after any result code, including ones
		// the switch ignores. Exceptions thrown inside propagate to the task.
		discoveryRunning = false;
		switch (resultCode) {
		// The provider read from PROVIDER is used without a null check. A non-empty nickname
		// replaces the discovered name.
		case -1: {
			// Discovery succeeded.
			ServiceProvider provider = (ServiceProvider) results
					.getParcelable("PROVIDER");
			ProviderType providerType = provider.getType();
			Log.d(TAG4, "DiscoveryAddNewProviderAsyncTask.RESULT_OK");
			Log.d(TAG4, "Provider type = " + providerType);
			if (nickname != null && !nickname.isEmpty()) {
				provider.getEditor().setName(nickname);
			}
			// Both LSP types become the default and have their id checked against the gateway
			// host. IPP direct becomes the default without that check. The Wi-Fi Direct variant is
			// reported as added without becoming the default, and every other type goes to
			// onProviderNeedsSetup.
			if (ProviderType.TYPE_LSPSAAS == providerType
					|| ProviderType.TYPE_LSP_PREMISE == providerType) {
				DefaultPrinters.setDefaultPrinter(getActivity(), provider,
						false);
				DefaultPrinters.broadcastDefaultPrinter(getActivity());
				// save this as the cloud id
				storeCloudPrinterId(provider);
				onLspProviderAdded(provider);

			} else if (ProviderType.TYPE_IPP_DIRECT == providerType) {
				DefaultPrinters.setDefaultPrinter(getActivity(), provider,
						false);
				DefaultPrinters.broadcastDefaultPrinter(getActivity());
				onProviderAdded(provider);

			} else if (ProviderType.TYPE_IPP_DIRECT_WFD == providerType) {
				onProviderAdded(provider);

			} else {
				onProviderNeedsSetup(provider);
			}
			break;
		}

		case 0: {
			onDiscoveryCancelled();
			break;
		}

		// Split further by stageCode; stages other than 1, 4 and 5 do nothing visible here.
		case 1: {
			switch (stageCode) {
			case 1: {

				// Drops the Wi-Fi Direct connection before reporting that the service cannot be
				// reached.
				WifiConnectionController.getInstance(
						getActivity().getApplicationContext()).disconnect();
				showErrorResource(StringIds.CORE_error_service_not_reachable);

				break;
			}
			case 4: {

				// A dialog appears only when results holds KEY_REASON_CODE equal to 4; null
				// results or any other reason end this stage silently. The dialog's title is the
				// task's KEY_MESSAGE and its body the model-not-supported text.
				boolean showRetryDialog = false;
				if (results != null) {
					if (results
							.containsKey("KEY_REASON_CODE")) {
						if (results
								.getInt("KEY_REASON_CODE") == 4) {
							showRetryDialog = true;
						}
					}
				}
				if (showRetryDialog) {
					String retryCloudSetup = getActivity()
							.getResources()
							.getString(StringIds.CORE_error_model_not_supported);
					showMessageDialog(
							results.getString("KEY_MESSAGE"),
							retryCloudSetup);
				}
				break;
			}
			case 5: {
				/*
				 * Fall through to 'addThirdPartyProvider' unless we get a
				 * cancel.
				 */
				showNotSupportedDialog(results);
				break;
			}

			default:
				break;
			}
			break;
		}

		case 2: {
			// Deletes a provider carried in the results only when it has a positive id, and
			// removes it from DefaultPrinters.
			if (results != null) {
				ServiceProvider provider = (ServiceProvider) results
						.getParcelable("PROVIDER");
				if (provider != null && provider.getId() > 0) {
					provider.getBinder().delete2(getActivity());
					DefaultPrinters.onPrinterRemoved(provider
							.getId());
				}
			}
			// With cloud enabled the host is saved as an unknown-type service; otherwise it is
			// saved as an LSP premise service with a null third argument.
			if (AppConfig.cloudEnabled) {
				PrintServiceHelper.saveUnknownService(hostname);
			}
			else {
				PrintServiceHelper
				.saveService(
						hostname,
						ProviderType.TYPE_LSP_PREMISE,
						null);
			}
			// Whatever PrintServiceHelper reports as current after connecting is what
			// onProviderSelected receives.
			PrintServiceHelper.connectCurrentService(getActivity());
			ServiceProvider selectedProvider = PrintServiceHelper
					.getCurrentService();
			onProviderSelected(selectedProvider);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Alert the user that the device is not known by the system and may not
	 * work. This enables the user to continue or cancel.
	 */
	private void showNotSupportedDialog(Bundle providerInfo) {
		// providerInfo must be non-null. A missing PROVIDER entry yields null, which
		// removeProvider catches and addThirdPartyProvider ignores.
		final ServiceProvider provider = (ServiceProvider) providerInfo
				.getParcelable("PROVIDER");

		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity(), StyleRes.AppThemeDialog);
		builder.setTitle(null);
		builder.setMessage(StringIds.printer_may_not_be_supported)
				.setNegativeButton(StringIds.CORE_cancel,
						new DialogInterface.OnClickListener() {
							/*
							 * User cancels the printer save process entirely.
							 */
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (dialog != null) {
									dialog.cancel();
									dialog.dismiss();
								}

								removeProvider(provider);
							}
						})
				.setPositiveButton(StringIds.CORE_ok,
						new DialogInterface.OnClickListener() {
							/*
							 * User presses go anyway.
							 */
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (dialog != null) {
									dialog.cancel();
									dialog.dismiss();
								}
								addThirdPartyProvider(provider);
							}
						});

		Dialog dialog = builder.create();
		// Back presses and outside touches are disabled, so only Cancel (removeProvider) or OK
		// (addThirdPartyProvider) ends the dialog.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Launch the discovery task for the current hostname.
	 */
	private void startDiscovery() {
		// Sends nickname, hostname and the default flag only. Unlike startDiscoveryAndShow, it
		// sends no Wi-Fi Direct bypass or NFC entries and always passes false for the retry
		// option.
		Bundle inputData = new Bundle();
		inputData.putString("NICKNAME",
				nickname);
		inputData
				.putString("HOSTNAME", hostname);
		inputData.putBoolean("IS_DEFAULT", isDefault);

		AddDeviceOptions options = new AddDeviceOptions(getActivity(),
				StringIds.CORE_empty,
				StringIds.CORE_discovering_device,
				StringIds.CORE_cancel,
				StringIds.CORE_skip,
				false, AppConfig.Defaults.secure,
				false,
				!isCancelable(), FeatureFlags.isFlagEnabled(),
				AppConfig.Defaults.mode,
				AppConfig.ConfigFlags.defaultMode);

		// Replaces the shared static task, so a later cancelDiscovery from any instance interrupts
		// this one. This fragment is handed to onCredentialsReady before the flag is set and
		// execute runs.
		discoveryTask = new DiscoverAddNewDeviceTask(options);
		discoveryTask.onCredentialsReady(this);
		discoveryRunning = true;
		discoveryTask.execute(inputData);
	}

	/**
	 * Launch the discovery task for the current hostname, also passing the
	 * Wi-Fi Direct bypass and NFC options.
	 */
	private void startDiscoveryAndShow(boolean showRetryDialog) {

		Bundle inputData = new Bundle();
		inputData.putString("NICKNAME",
				nickname);
		inputData
				.putString("HOSTNAME", hostname);
		inputData.putBoolean("IS_DEFAULT", isDefault);
		inputData.putBoolean(
				"BYPASS_FOR_WIFI_DIRECT",
				bypassWifiDirect);

		// Only the key's presence is added here, with an empty value.
		if (nfcEnabled) {
			inputData.putString("NFC", "");
		}
		// showRetryDialog goes to AddDeviceOptions where startDiscovery passes a constant false.
		AddDeviceOptions options = new AddDeviceOptions(getActivity(),
				StringIds.CORE_empty,
				StringIds.CORE_discovering_device,
				StringIds.CORE_cancel,
				StringIds.CORE_skip,
				false, AppConfig.Defaults.secure,
				showRetryDialog,
				!isCancelable(), FeatureFlags.isFlagEnabled(),
				AppConfig.Defaults.mode,
				AppConfig.ConfigFlags.defaultMode);
		discoveryTask = new DiscoverAddNewDeviceTask(options);
		discoveryTask.onCredentialsReady(this);
		discoveryRunning = true;
		discoveryTask.execute(inputData);
	}

	/*
	 * Handle the user asking to continue with a third party source.
	 */
	public void addThirdPartyProvider(ServiceProvider provider) {
		// A null provider is ignored; otherwise the provider is made the default and broadcast
		// before onProviderAdded.
		if (provider != null) {
			Log.d("onThirdPartyPromptOk", "null provider");
			DefaultPrinters
					.setDefaultPrinter(getActivity(), provider, false);
			DefaultPrinters.broadcastDefaultPrinter(getActivity());
			onProviderAdded(provider);
		}
	}

	/********************************************************************************
	 * Presenter stuff.
	 */

	/*
	 * Delete a service provider.
	 */
	public void removeProvider(ServiceProvider provider) {
		// The provider is fetched again by id from the registry, and that copy is deleted and
		// removed from DefaultPrinters. Any exception, including one from a null argument or a
		// null registry result, is printed and swallowed.
		try {
			long id = provider.getId();
			ServiceProvider deletedProvider = ServiceProviderRegistry
					.getInstance().getProvider(getActivity(), id);
			deletedProvider.getBinder().delete2(getActivity());
			DefaultPrinters.onPrinterRemoved(deletedProvider.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Display a dialog to alert user they are about to delete the printer.
	 */
	public void confirmDeleteProvider(final ServiceProvider provider) {
		// delete dialog
		DialogInterface.OnClickListener dialogOkClickListener = new DialogInterface.OnClickListener() {

			// Yes calls deleteProvider, which can still refuse if the provider has active tasks.
			public void onClick(DialogInterface dialog, int which) {
				deleteProvider(provider);
			}
		};

		// cancel dialog
		DialogInterface.OnClickListener dialogCancelClickListener = new DialogInterface.OnClickListener() {

			// No does nothing beyond closing the dialog.
			public void onClick(DialogInterface dialog, int which) {
			}
		};

		// The label prefers the provider's name and falls back to its description when the name is
		// null or empty.
		String nickname = provider.getDescription();
		String localPrinterName = provider.getName();
		if (!TextUtils.isEmpty(localPrinterName)) {
			nickname = localPrinterName;
		}

		String message = String
				.format(getActivity()
						.getResources()
						.getString(
								StringIds.CORE_delete_confirmation),
						nickname);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity(), StyleRes.AppThemeDialog);
		builder.setMessage(message)
				.setPositiveButton(StringIds.CORE_yes,
						dialogOkClickListener)
				.setNegativeButton(StringIds.CORE_no,
						dialogCancelClickListener);
		// Create and show the dialog
		Dialog dialog = builder.create();
		dialog.show();
	}

	/*
	 * Generic dialog message with a passed in title and message.
	 */
	public void showMessageDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity(), StyleRes.AppThemeDialog);
		if (title != null) {
			builder.setTitle(title);
		}

		// Cancelling by back press or outside touch runs onCancelled3; OK runs onOkPressed. The
		// subclass decides what follows either way.
		builder.setMessage(message).setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (dialog != null) {
					dialog.cancel();
					dialog.dismiss();
				}
				onCancelled3();
			}
		}).setNegativeButton(StringIds.CORE_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
						onOkPressed();
					}
				});

		Dialog dialog = builder.create(); 
		dialog.show();
	}

	/**
	 * Add a new provider to the list. A known provider for the host is used
	 * directly; otherwise discovery is done with the passed in hostname.
	 */
	public void addProviderByHost(String aHost, String aNickname,
			boolean aIsDefault) {
		hideKeyboard();

		hostname = aHost.trim();
		nickname = aNickname;
		isDefault = aIsDefault;

		boolean validHost = false;
		if (!hostname.isEmpty()) {
			validHost = UrlHelper.getInstance().isValidAddress(hostname);
		}
		if (validHost) {
			// The registry is searched with the string left after removeScheme and getHost, not
			// with the raw input.
			String host = UrlHelper.getInstance().removeScheme(hostname);
			host = UrlHelper.getInstance().getHost(host);

			if (ServiceProviderRegistry.getInstance().findProviderByAddress(
					host, getActivity())) {
				// After a match, the provider used is whatever getSelectedProvider returns.
				ServiceProvider provider = ServiceProviderRegistry
						.getInstance().getSelectedProvider();
				// With cloud disabled, an existing IPP direct match shows the not-reachable error
				// and then, since its type is not unknown, is still passed to
				// onExistingProviderChosen.
				if (!AppConfig.cloudEnabled && provider != null && provider.getType() == ProviderType.TYPE_IPP_DIRECT) {
					showErrorResource(StringIds.CORE_error_service_not_reachable);
				}
				
				// A null or unknown-type match falls through to a fresh discovery.
				if (provider != null
						&& provider.getType() != ProviderType.TYPE_UNKNOWN) {
					discoveryRunning = false;
					onExistingProviderChosen(provider);
					return;
				}
			}
			startDiscovery();

		} else {
			// For an invalid host, the flag is cleared, the error is shown and no task runs.
			discoveryRunning = false;
			showErrorResource(StringIds.CORE_error_service_not_reachable);
		}
	}

	/**
	 * Add a new provider to the list. A known provider for the host is used
	 * directly; otherwise discovery is done with the passed in hostname.
	 */
	public void addProviderWithOptions(String aHost, String aNickname,
			boolean aIsDefault, boolean showRetyDialog, boolean aNFC) {
		// Same lookup as addProviderByHost but without the non-cloud IPP direct error. Discovery
		// goes through startDiscoveryAndShow, carrying the retry option and the NFC flag.
		hideKeyboard();

		hostname = aHost.trim();
		nickname = aNickname;
		isDefault = aIsDefault;
		nfcEnabled = aNFC;

		boolean validHost = false;
		if (!hostname.isEmpty()) {
			validHost = UrlHelper.getInstance().isValidAddress(hostname);
		}
		if (validHost) {
			String host = UrlHelper.getInstance().removeScheme(hostname);
			host = UrlHelper.getInstance().getHost(host);

			if (ServiceProviderRegistry.getInstance().findProviderByAddress(
					host, getActivity())) {
				ServiceProvider provider = ServiceProviderRegistry
						.getInstance().getSelectedProvider();
				if (provider != null
						&& provider.getType() != ProviderType.TYPE_UNKNOWN) {
					discoveryRunning = false;
					onExistingProviderChosen(provider);
					return;
				}
			}

			startDiscoveryAndShow(showRetyDialog);

		} else {
			discoveryRunning = false;
			showErrorResource(StringIds.CORE_error_service_not_reachable);
		}
	}

	/**
	 * Add a new provider to the list. Discovery is always done with the
	 * passed in hostname.
	 */
	public void addProviderAndDiscover(String aHost, String aNickname,
			boolean aIsDefault) {
		// Skips the registry lookup, so a host that already has a provider is discovered again.
		// Unlike the other add methods, an invalid host leaves discoveryRunning as it was.
		hideKeyboard();

		hostname = aHost.trim();
		nickname = aNickname;
		isDefault = aIsDefault;

		boolean validHost = false;
		if (!hostname.isEmpty()) {
			validHost = UrlHelper.getInstance().isValidAddress(hostname);
		}
		if (validHost) {
			startDiscoveryAndShow(false);
		} else {
			showErrorResource(StringIds.CORE_error_service_not_reachable);
		}
	}

	/*
	 * When default printer status changes, update widget.
	 */
	public void updateDefaultWidget() {
		// Sends AppWidget the UPDATE_DEFAULT action with DefaultPrinters' current default as
		// EXTRA_DEFAULT.
		Intent intent = new Intent(AppContext.getInstance(), AppWidget.class);
		intent.setAction("com.dranotia.mobile.print.mobileprintcore.widget.WidgetMgr.UPDATE_DEFAULT");
		intent.putExtra("EXTRA_DEFAULT",
				DefaultPrinters.getDefaultPrinter(getActivity()));
		getActivity().sendBroadcast(intent);
	}

	/*
	 * When a provider is edited, we need to save the provider and update our
	 * cached version stored as the default printer.
	 */
	public void saveProviderEdits(ServiceProvider provider, String shortName,
			String nickname, boolean aIsDefault) {

		// nickname and shortName must be non-null. An empty nickname falls back to the untrimmed
		// shortName, e.g. ("printer-1", "") names the provider "printer-1".
		if (nickname.isEmpty()) {
			this.nickname = shortName;
		} else {
			this.nickname = nickname;
		}

		this.hostname = shortName.trim();
		this.isDefault = aIsDefault;

		if (provider != null) {
			provider.getEditor().setName(this.nickname);

			// Default handling runs only when the flag differs from wasDefault and the type is
			// known, so saving with an unchanged default flag leaves the prefs and widget
			// untouched.
			if (wasDefault != isDefault
					&& provider.getType() != ProviderType.TYPE_UNKNOWN) {
				updateDefaultPrinter(provider, isDefault);
			}

			// If update2 throws, the error is printed, the keyboard stays open and onProviderSaved
			// is not called.
			try {
				provider.getBinder().update2(getActivity());
				hideKeyboard();
				onProviderSaved();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Interrupt the running discovery task, if any.
	 */
	public void cancelDiscovery() {
		if (discoveryTask != null) {
			// Only interrupts the task's threads; the shared running flag is not touched here.
			discoveryTask.interruptThreads();
		}
	}

	/**
	 * Make sure cached default printer info is also updated when changing a
	 * printers preference to default.
	 */
	private void updateDefaultPrinter(ServiceProvider provider, boolean isDefault) {
		// Making a provider the default first clears the previous one, then stores this id in
		// Prefs and saves the flag on the provider. A provider with id -1 gets neither, though the
		// old default has already been cleared.
		if (isDefault) {
			clearDefaultPrinter();
			if (provider != null && provider.getId() != -1L) {
				Prefs.init();
				Prefs.putLong("KEY_DEFAULT_PRINTER_ID",
						provider.getId());

				Prefs.init();
				Prefs.putBoolean("KEY_DEFAULT_PRINTER", true);

				provider.getEditor().setDefault(true);
				try {
					provider.getBinder().update2(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// Unsetting clears the stored default only if this provider currently reports itself
			// as default, then saves its flag as false.
			if (provider != null && provider.getId() != -1L) {
				if (provider.isDefault()) {
					clearDefaultPrinter();
				}
				provider.getEditor().setDefault(false);
				try {
					provider.getBinder().update2(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The widget is refreshed in both branches, even when nothing was saved.
		updateDefaultWidget();
	}

	private void storeCloudPrinterId(ServiceProvider provider) {
		// The description and the gateway URL are each reduced with removeScheme and getHost and
		// compared ignoring case. Only a match stores the id under PREF_COMMON_CLOUD_ID, which
		// deleteProvider reads later.
		String providerDescription = provider.getDescription();
		String host = UrlHelper.getInstance().removeScheme(providerDescription);
		host = UrlHelper.getInstance().getHost(host).toLowerCase();

		String lpmGatewayUrl = DataCenterManager.getLpmGatewayUrl();
		lpmGatewayUrl = UrlHelper.getInstance().removeScheme(lpmGatewayUrl);
		String lpmHost = UrlHelper.getInstance().getHost(lpmGatewayUrl)
				.toLowerCase();

		if (host.equalsIgnoreCase(lpmHost)) {
			final long cloudId = provider.getId();
			Prefs.init();
			Prefs.putLong("PREF_COMMON_CLOUD_ID", cloudId);
		}
	}

	/*
	 * Delete a provider unless it still has active tasks.
	 */
	public void deleteProvider(ServiceProvider provider) {
		// A null provider is ignored.
		if (provider != null) {
			long id = provider.getId();
			Prefs.init();
			long lspSaasId = Prefs.getLong(
					"PREF_COMMON_CLOUD_ID", -1L);

			// A provider with active tasks is kept, and onDeleteBlocked runs before the busy
			// dialog is shown.
			if (!TaskManager.getInstance().hasActiveTasks(
					getActivity().getApplicationContext(), id)) {
				// Both flags are read before delete2 runs.
				boolean needsDefaultUpdate = provider.isDefault();
				boolean needsSaasUpdate = (id == lspSaasId);

				if (needsSaasUpdate) {
					Prefs.init();
					Prefs.remove("PREF_COMMON_CLOUD_ID");
				}

				// The default is cleared and the widget refreshed before the provider itself is
				// deleted.
				if (needsDefaultUpdate) {
					DefaultPrinters.clearDefaultPrinter(getActivity());

					Log.d(TAG4, "Default Device was deleted");
					updateDefaultWidget();
				}

				// Exceptions from delete2 are not caught here, so onProviderDeleted runs only
				// after a delete that returns normally.
				provider.getBinder().delete2(getActivity());
				Log.d(TAG4, "Device was deleted");
				onProviderDeleted();
			}

			else {
				onDeleteBlocked();
				showDeviceBusyDialog();
			}
		}
	}
}
