/*
 * Drives the device list screen for its DeviceListFragment: it wires the list, the fab and the
 * footer cell, feeds a PrinterListAdapter, and turns clicks and adapter selections into
 * ActionEvents sent to the fragment's listener. A selected provider is routed by type to action
 * 300, to action 200, or is added and discovered directly. When an on-premise LSP provider is
 * added in the plugin package and a cloud server URL is set, the provider is kept in
 * selectedProvider and an authorize URI is opened. startSsoLogin later runs an SsoLoginTask with
 * the stored auth code, and the task's callbacks either store credentials or clear the code and
 * report the error.
 */
package app.screens;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.base.BaseFragment;
import app.drawables.ColorResources;
import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import events.ActionEvent;
import app.print.adapters.PrinterListAdapter;
import app.printer.ActivityLauncher;
import app.printer.AppMetadata;
import app.printer.CredentialStore;
import app.printer.DefaultPrinters;
import prefs.Prefs;
import app.sso.AdfsUrls;
import app.sso.SsoLoginTask;

import com.google.android.material.snackbar.Snackbar;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;

/**
 * Responsibility - to handle Device List specific stuff
 */
public class DeviceListController extends AddPrinterBaseFragment implements SsoLoginTask.Callback
{
	private View rootView;

	/**
	 * Same object as the fragment passed to the constructor, cast once so its list view, adapter,
	 * buttons and listener can be reached directly; every method below reads or writes through it.
	 */
	private DeviceListFragment fragment16;

	/**
	 * Set by onLspProviderAdded while the browser authorization runs; startSsoLogin and onSuccess
	 * do their work only when it is non-null.
	 */
	private ServiceProvider selectedProvider;

	/**
	 * Assigned only in startSsoLogin; the SSO callbacks call dismissProgress on it, so they depend
	 * on startSsoLogin having created a task first.
	 */
	private SsoLoginTask ssoTask = null;

	public DeviceListController(BaseFragment fragment)
	{
		super(fragment);

		// The cast throws ClassCastException for any other BaseFragment, so this controller can
		// only serve a DeviceListFragment.
		fragment16 = (DeviceListFragment) fragment;
	}

	/**
	 * The fab is shown when cloud is enabled, otherwise it is hidden.
	 */
	private void updateEmptyState()
	{

		if (AppConfig.cloudEnabled)
		{
			fragment16.addButton.show();
		}
		else
		{
			fragment16.addButton.hide();
		}
	}

	public void onClick(View v)
	{
		int id = v.getId();

		if (null != fragment16)
		{
			// The footer add cell and the fab in the next branch send the same action 100, so the
			// listener handles both in the same way.
			if (id == ViewIds.add_device_btn)
			{
				if (null != fragment16.listener)
				{
					ActionEvent evt = new ActionEvent();
					evt.setAction(100);

					fragment16.listener.handleEvent(DeviceListFragment.TAG, evt);
				}
				else
				{
					Log.d(AddPrinterBaseFragment.TAG4, "_fragment._communicator is null.");
				}
			}
			else if (id == ViewIds.fab)
			{
				if (null != fragment16.listener)
				{
					ActionEvent evt = new ActionEvent();
					evt.setAction(100);

					fragment16.listener.handleEvent(DeviceListFragment.TAG, evt);
				}
				else
				{
					Log.d(AddPrinterBaseFragment.TAG4, "_fragment._communicator is null.");
				}
			}
			else if (id == ViewIds.rlStartContainer)
			{
				// Tapping the start container acts like the system Back key on the hosting
				// activity.
				fragment16.getActivity().onBackPressed();
			}
		}
		else
		{
			Log.d(AddPrinterBaseFragment.TAG4, "Fragment is null.");
		}
	}

	private void handleProviderSelected(long selectedId)
	{
		// Looks the provider up by id. TYPE_LSPSAAS and TYPE_LSP_PREMISE send action 300 with the
		// provider, and TYPE_IPP_DIRECT and TYPE_IPP_DIRECT_WFD send action 200. Any other type is
		// added through addProviderDevice, and an id the registry doesn't know is only logged.
		if (null != fragment16)
		{
			ServiceProvider selected =
				ServiceProviderRegistry.getInstance().getProvider(fragment16.getActivity(), selectedId);

			if (null != selected)
			{
				ServiceProvider.ProviderType type = selected.getType();

				if ((ServiceProvider.ProviderType.TYPE_LSPSAAS == type)
					|| (ServiceProvider.ProviderType.TYPE_LSP_PREMISE == type))
				{
					if (null != fragment16.listener)
					{
						ActionEvent evt = new ActionEvent();
						evt.setAction(300);
						evt.setProvider(selected);

						fragment16.listener.handleEvent(DeviceListFragment.TAG, evt);
					}
					else
					{
						Log.d(AddPrinterBaseFragment.TAG4, "_fragment._communicator is null.");
					}
				}
				else if ((ServiceProvider.ProviderType.TYPE_IPP_DIRECT == type)
					|| (ServiceProvider.ProviderType.TYPE_IPP_DIRECT_WFD == type))
				{
					if (null != fragment16.listener)
					{
						ActionEvent evt = new ActionEvent();
						evt.setAction(200);
						evt.setProvider(selected);

						fragment16.listener.handleEvent(DeviceListFragment.TAG, evt);
					}
					else
					{
						Log.d(AddPrinterBaseFragment.TAG4, "_fragment._communicator is null.");
					}
				}
				else
				{
					addProviderDevice(selected);
				}
			}
			else
			{
				Log.d(AddPrinterBaseFragment.TAG4, "Provider is null.");
			}
		}
		else
		{
			Log.d(AddPrinterBaseFragment.TAG4, "Fragment is null.");
		}
	}

	@Override
	public void handleEvent(String event, ActionEvent action)
	{
		int actionCode = action.getAction();

		// Only action 100 from PrinterListAdapter is handled, and it is consumed before dispatch;
		// any other source or code is ignored. The event name must be non-null because equals is
		// called on it.
		if (event.equals(PrinterListAdapter.TAG))
		{
			if (actionCode == 100)
			{
				action.consume();
				handleProviderSelected(action.getProviderId());
			}
		}
	}

	public void setupViews(View v)
	{
		// Must run before setupAddButton and setupAdapter, because it assigns the deviceListView,
		// headerCell and addButton fields that those methods dereference.
		rootView = v;

		Activity activity = fragment16.getActivity();

		// create the footer list view
		LayoutInflater inflater = activity.getLayoutInflater();
		View headerView = inflater.inflate(LayoutRes.frag_device_list_footer, null);

		fragment16.deviceListView = v.findViewById(ViewIds.device_list);
		fragment16.headerCell = headerView.findViewById(ViewIds.add_device_btn);
		fragment16.addButton = v.findViewById(ViewIds.fab);
		fragment16.addButton.setOnClickListener(fragment16);
		// Called after addButton is assigned, because updateEmptyState shows or hides that button.
		updateEmptyState();
	}

	public void setupAddButton(View v)
	{
		// Relies on the headerCell that setupViews found in the footer layout; clicks on it go to
		// the fragment.
		fragment16.headerCell.setOnClickListenerCustomComp(fragment16);
	}

	public void setupAdapter()
	{
		Bundle bundle = fragment16.getArguments();

		// getArguments must return a bundle here. Bundle.getBoolean gives false when
		// EXTRA_SHOW_DEFAULT is absent, and the same value is stored as autoRefresh and passed to
		// the adapter.
		fragment16.autoRefresh = bundle.getBoolean("EXTRA_SHOW_DEFAULT");
		fragment16.deviceAdapter = new PrinterListAdapter(fragment16.getActivity(), true, fragment16.autoRefresh);
		fragment16.deviceAdapter.setListener(fragment16);

		fragment16.deviceListView.setAdapter(fragment16.deviceAdapter);

		// The first load is requested only after the adapter is attached to the list view.
		fragment16.deviceAdapter.refresh();
	}


	@Override
	public void onProviderSelected(ServiceProvider provider)
	{
		fragment16.deviceAdapter.refresh();
	}

	@Override
	public void onProviderAdded(ServiceProvider provider)
	{
		// Refreshes the list, then reports action 100 with the new provider under
		// AddNetworkDeviceFragment's name instead of this fragment's TAG. listener is dereferenced
		// with no check, so it must be set before this callback runs.
		fragment16.deviceAdapter.refresh();
		ActionEvent evt = new ActionEvent();
		evt.setAction(100);
		evt.setProvider(provider);
		fragment16.listener.handleEvent(AddNetworkDeviceFragment.fragmentName, evt);
	}


	@Override
	public void onLspProviderAdded(ServiceProvider provider)
	{
		Context context = fragment16.getActivity();
		fragment16.deviceAdapter.refresh();

		// The list is refreshed even if the activity is gone. Starting SSO also needs an activity,
		// the plugin package, an on-premise LSP provider and a non-empty server URL, and in every
		// other case only the refresh happens.
		if (context != null)
		{
			if (AppMetadata.isPluginPackage(context.getApplicationContext()))
			{
				if ((ServiceProvider.ProviderType.TYPE_LSP_PREMISE == provider.getType()) &&
					!AppConfig.CloudSettings.serverUrl.isEmpty())
				{
					// Start sso flow.
					selectedProvider = provider;
					// The authorize URI opens outside this screen; startSsoLogin later goes on
					// only if an auth code is found in Prefs.
					Uri startUri = AdfsUrls.getAuthorizeUri();

					ActivityLauncher.openUri(fragment16.getActivity(), startUri);
				}
			}
		}
	}

	@Override
	public void onDiscoveryCancelled()
	{
		// nothing to do
	}

	/**
	 * Delete Provider and ALL its data.
	 */
	@Override
	public void removeProvider(ServiceProvider provider)
	{
		FragmentActivity context = fragment16.getActivity();
		// Becomes true only when both the option edit and the save succeed; any exception leaves
		// it false and skips every default-printer change below.
		boolean addedTag = false;

		// The fragment being added also gates the removal.
		if (null != context && fragment16.isAdded())
		{
			try
			{
				// Both the fragment and its activity must be present; the provider's option is set
				// to UNKNOWN_PROVIDER and then saved with the activity.
				provider.getOptions().getEditor().setBangoId("UNKNOWN_PROVIDER");
				provider.getOptions().getBinder().save(context);
				addedTag = true;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				Log.d("FragDeviceListCtrlr", "Failed to undo unknown discovery");

			}


			if (addedTag)
			{
				// isDefault is read before the clear, so setDefaultPrinter receives the old flag.
				// For example, a default provider clears the stored default and then passes true,
				// while a non-default provider skips the clear and passes false.
				boolean wasDefault = provider.isDefault();
				if (wasDefault)
				{
					DefaultPrinters.clearDefaultPrinter(context);
				}
				DefaultPrinters.setDefaultPrinter(context, provider, wasDefault);
				fragment16.deviceAdapter.refresh();

				// The broadcast comes after the default has been written and the list refreshed.
				DefaultPrinters.broadcastDefaultPrinter(context);
			}
		}
	}

	@Override
	public void onProviderSaved()
	{
	}

	@Override
	public void onProviderNeedsSetup(ServiceProvider provider)
	{
	}

	@Override
	public void onOkPressed()
	{
	}

	@Override
	public Activity getActivity()
	{
		return fragment16.getActivity();
	}

	@Override
	public void onCancelled2()
	{
		// Dismisses the task's progress and drops the stored auth code, so a later startSsoLogin
		// finds it empty and starts no task.
		Log.d(AddPrinterBaseFragment.TAG4, "onSsoCancelled");

		ssoTask.dismissProgress();
		Prefs.remove("com.dranotia.mobile.print.mobileprintcore.sso.AUTH_CODE");
	}

	@Override
	public void onCancelled3()
	{
	}

	@Override
	public void onNetworkError(String message)
	{
		// Same cleanup as a cancel, and the invalid-credentials snackbar is shown whatever the
		// network failure message says.
		Log.d(AddPrinterBaseFragment.TAG4, "onSSoFailure: " + message);

		ssoTask.dismissProgress();
		Prefs.remove("com.dranotia.mobile.print.mobileprintcore.sso.AUTH_CODE");
		showInvalidCredentialsSnackbar();
	}

	@Override
	public void onServerError(String message)
	{
		Log.d(AddPrinterBaseFragment.TAG4, "onSsoError: " + message);

		ssoTask.dismissProgress();
		Prefs.remove("com.dranotia.mobile.print.mobileprintcore.sso.AUTH_CODE");

		// Only the ERR003 server message shows the invalid-credentials snackbar; any other message
		// is just logged after the cleanup.
		if ("ERR003".equals(message))
		{
			showInvalidCredentialsSnackbar();
		}
	}

	@Override
	public void onDeleteBlocked()
	{
	}

	@Override
	public void onProviderDeleted()
	{
	}

	private void showInvalidCredentialsSnackbar()
	{
		// Skipped while the fragment has no activity, because the strings and the accent color are
		// read through it.
		if (fragment16.getActivity() != null)
		{
			String message = getActivity().getResources().getString(StringIds.CORE_error_invalid_credentials);
			// The activity is dereferenced here only after the null check above.
			String action = fragment16.getResources().getString(StringIds.CORE_ok);

			// Anchored on the rootView saved by setupViews. The OK action's handler is empty, so
			// tapping it only dismisses the snackbar.
			Snackbar snackbar = Snackbar.make(rootView,
													message,
													Snackbar.LENGTH_LONG)
										.setActionTextColor(ContextCompat.getColor(fragment16.getActivity(),
																	    ColorResources.colorAccent))
										.setAction(action, new View.OnClickListener()
										{
											@Override
											public void onClick(View view)
											{

											}
										});
			snackbar.show();
		}
	}

	private void addProviderDevice(ServiceProvider provider)
	{
		// The provider's description is used as the URI. When cloud is available the provider's
		// own default flag is passed on; otherwise the printer is always added as default.
		String uri = provider.getDescription();
		String name = provider.getName();

		if (isCloudAvailable())
		{
			addProviderAndDiscover(uri, name, provider.isDefault());
		}
		else
		{
			addProviderAndDiscover(uri, name, true);
		}
	}

	///////////////////////////////////////////////////////////////
	// SingleSignOn
	// /////////////////////////////////////////////////////////////

	public void startSsoLogin()
	{
		// Does its work only when both the activity and selectedProvider exist. If the plugin,
		// on-premise type and server URL checks all pass, a task starts only for a non-empty
		// stored auth code; if any check fails, the stored code is cleared instead.
		Context context = fragment16.getActivity();
		ServiceProvider provider = selectedProvider;

		if ((null != context) && (null != provider))
		{
			if (AppMetadata.isPluginPackage(context.getApplicationContext()) &&
				(ServiceProvider.ProviderType.TYPE_LSP_PREMISE == provider.getType()) &&
				!AppConfig.CloudSettings.serverUrl.isEmpty())
			{
				String authCode = Prefs.getString("com.dranotia.mobile.print.mobileprintcore.sso.AUTH_CODE", "");

				if (!authCode.isEmpty())
				{
					Resources res = fragment16.getResources();

					String message = String.format(res.getString(StringIds.DeviceLoginActivity_string_progress_message),
														 provider.getName());

					// The type test above admits only TYPE_LSP_PREMISE here; this cast throws
					// ClassCastException if such a provider is not an LspsaasService.
					String serverUrl = ((LspsaasService) provider).getAuthenticationServer();

					// The bundle is empty; the task gets its titles, server URL and callback
					// target through the constructor.
					Bundle data = new Bundle();
					ssoTask = new SsoLoginTask(fragment16.getActivity(),
										  		    res.getString(StringIds.DeviceLoginActivity_string_progress_title),
										  		    message,
										  		    res.getString(StringIds.CORE_cancel),
										  		    serverUrl,
										  		    this);
					ssoTask.execute(data);
				}
			}
			else
			{
				// Clear the stored auth code
				Prefs.remove("com.dranotia.mobile.print.mobileprintcore.sso.AUTH_CODE");
			}
		}
	}

	@Override
	public void onSuccess(String username, String displayName, String token, String tokenType)
	{
		Activity activity = getActivity();
		ServiceProvider provider = selectedProvider;

		if ((null != activity) && (null != provider))
		{
			Uri serviceUri = provider.getServiceUri(activity);
			// The auth code is removed before the credentials are stored, so it is gone even if
			// storing throws.
			Prefs.remove("com.dranotia.mobile.print.mobileprintcore.sso.AUTH_CODE");

			try
			{
				// Credentials are keyed by the provider's service URI: the display name and token
				// are stored first, then the token at index 0 and the token type at index 1.
				CredentialStore.storeCredentials(activity, serviceUri, displayName, token);
				CredentialStore.storeCredentialValue(activity, serviceUri, token, 0);
				CredentialStore.storeCredentialValue(activity, serviceUri, tokenType, 1);
				((LspsaasService.LspsaasEditor) provider.getEditor()).setUserId(username);
				((LspsaasService.LspsaasEditor) provider.getEditor()).setDisplayName(displayName);

				provider.getBinder().update2(activity);
			}
			catch (Exception e)
			{
				// An exception anywhere from storing to update2 is only logged, and the steps
				// after it are skipped.
				Log.d(AddPrinterBaseFragment.TAG4, "Failed saving sso credentials");
			}
		}
		// Progress is dismissed even when the activity or provider is missing.
		ssoTask.dismissProgress();
	}

	@Override
	public void onExistingProviderChosen(ServiceProvider provider)
	{

	}

}
