/*
 * Runs the server-detail screen on behalf of a DeviceInfoFragment host: it binds the host's views,
 * reads the service provider from the host's arguments, and handles login, logout and single
 * sign-on for that provider. Nearly all state lives on the host (provider, adapter, skipLoad,
 * refreshing, retryCount) and in DeviceInfoFragment's static task fields, so these methods mostly
 * change the host rather than views of their own. bindViews must run first, because the other
 * methods dereference the views it stores on the host. From there refreshDeviceInfo checks the
 * network and stored credentials, then loads delegators, relaunches the login dialog or starts an
 * SSO exchange. Task callbacks feed results back, which updates the login button, sends widget
 * broadcasts and raises events on the host's listener.
 */
package app.screens;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.dranotia.mobile.print.mobileprintcore.activity.jobs.ServerAndJobActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.login.CustomTabsLogoutActivity;
import com.dranotia.mobile.print.mobileprintcore.core.AppContext;
import com.dranotia.mobile.print.mobileprintcore.core.AppContext.ConfigHolder;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService.LspsaasEditor;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider.ProviderType;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintcore.widget.AppWidget;

import app.base.BaseFragment;
import app.drawables.ColorResources;
import app.drawables.DrawableIds;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import app.print.adapters.PrinterListAdapter2;
import app.printer.ActivityLauncher;
import app.printer.AppMetadata;
import app.printer.AuthHelper;
import app.printer.CredentialStore;
import app.printer.ErrorDialogs;
import app.printer.NetworkUtils;
import app.sso.SsoLoginTask;
import app.model.BriroTiaType;
import app.customtabs.CustomTabsHelper;
import app.brirotia.BriroTiaSettings;
import loginui.LoginTask;
import print.dialog.PrintServiceLoader;
import prefs.Prefs;
import user.jobs.UserJobCount;
import user.jobs.UserJobCountTask;
import events.ActionEvent;
import components.ComponentParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Passes itself as the callback when startSsoLogin creates an SsoLoginTask; the SSO handlers below
 * call dismissProgress on ssoTask, so they rely on that task having been created.
 */
public class DeviceServerInfoFragment extends AddPrinterBaseFragment implements SsoLoginTask.Callback {
	private View rootView;
	/**
	 * Holds the last value given to updateLoginButton; onClick reads it through isLoggedIn to
	 * choose between the logout path and the login dialog.
	 */
	private Boolean loggedIn= false;
	/**
	 * Set in readArguments; when true, logOut finishes the host activity once the logout is
	 * complete.
	 */
	private Boolean fromServerAndJob= false;
	private SsoLoginTask ssoTask = null;
	/**
	 * Refers to the same fragment that is passed to super, cast to DeviceInfoFragment, so passing
	 * any other BaseFragment throws ClassCastException here.
	 */
	private DeviceInfoFragment host;

	public DeviceServerInfoFragment(BaseFragment deviceInfoFragment) {
		super(deviceInfoFragment);
		this.host =  (DeviceInfoFragment) deviceInfoFragment;
	}

	/**
	 * Handles the outcome of a login task. Prefs.init runs before the read, and the username shown
	 * is the one loginWithCredentials saved under LAST_USER_ID_KEY, with the blank string resource
	 * as the fallback.
	 */
	private void applyLoginState(Boolean isLoggedIn) {
		Prefs.init();
		if (isLoggedIn)
		{
			notifyLoggingIn();
			host.loadDelegators();
			String username = Prefs.getString("LAST_USER_ID_KEY", host.getActivity().getResources().getString(StringIds.blank));
			host.logInDataText.setText(username);
			updateLoginButton(true);
		}else {
			showInvalidCredentialsSnackbar();
			updateLoginButton(false);
		}
	}

	private void refreshServiceProvider() {
		// Reloads the provider from the registry by its service URI, so host.provider reflects
		// what binder or credential changes have persisted; host.provider must already be
		// non-null.
		host.provider = ServiceProviderRegistry.getInstance().loadProvider( host.getActivity(), host.provider.getServiceUri(getActivity()));
	}

	private void setDefaultCheckVisible(boolean visible) {
		if (visible) {
			host.defaultCheck.setVisibility(View.VISIBLE);
		} else {
			host.defaultCheck.setVisibility(View.GONE);
		}
	}

	private void setEmptyMessage(String message) {
		host.emptyMessage.setText(message);
	}

	/**
	 * When hasQueue is true the empty message is shown with the jobs_list_empty text, and when it
	 * is false that message is hidden; the list itself stays visible in both cases. enableRefresh
	 * alone decides whether pull-to-refresh is enabled.
	 */
	private void updateQueueState( Boolean hasQueue, Boolean enableRefresh) {
		if (hasQueue) {
			host.serviceProvider.setVisibility(View.VISIBLE);
				host.emptyMessage.setVisibility(View.VISIBLE);
				setEmptyMessage(host.getResources().getString(StringIds.jobs_list_empty));
		} else {
			host.serviceProvider.setVisibility(View.VISIBLE);
			host.emptyMessage.setVisibility(View.GONE);
		}
		if (enableRefresh) {
			host.swipeRefresh.setEnabled(enableRefresh);
		} else {
			host.swipeRefresh.setEnabled(false);
		}
	}

	private void setQueueContainerVisible(boolean visible) {
		if (visible) {
			host.queueHeaderContainer.setVisibility(View.VISIBLE);
			host.contentLayout.setVisibility(View.VISIBLE);
		} else {
			host.queueHeaderContainer.setVisibility(View.GONE);
			host.contentLayout.setVisibility(View.GONE);
		}
	}

	private void setLogInDataText(String text, Boolean isError) {
		int color = 0;
		color = !isError ? Color.BLACK: Color.RED;
		host.logInDataText.setText(text);
		host.logInDataText.setTextColor(color);
	}

	/**
	 * A logged-in state relabels the control as logout and hides both the label and the button
	 * only when the app is a plugin package, the provider is LSP premise and the hideLogout flag
	 * is set. With no activity, both stay visible.
	 */
	private void updateLoginButton( Boolean login) {
		if (login) {
			Context ctx =host.getActivity();
			loggedIn = login;
			host.loginText.setText(getActivity().getResources().getString(StringIds.header_logout));
			boolean hideLspPremiseLogout = false;
			if (ctx != null) {
				hideLspPremiseLogout = AppMetadata.isPluginPackage(
						ctx.getApplicationContext()) && host.provider.getType() == ServiceProvider.ProviderType.TYPE_LSP_PREMISE
						&& AppConfig.ConfigFlags.hideLogout;
			}
			if (hideLspPremiseLogout) {
				host.loginText.setVisibility(View.GONE);
				host.removeButton.setVisibility(View.GONE);
			}else {
				host.loginText.setVisibility(View.VISIBLE);
				host.removeButton.setVisibility(View.VISIBLE);
			}

		} else {
			loggedIn = login;
			host.loginText.setVisibility(View.VISIBLE);
			host.removeButton.setVisibility(View.VISIBLE);
			host.loginText.setText(getActivity().getResources().getString(StringIds.header_login));
		}
	}

	private void showInvalidCredentialsSnackbar(){
		// The snackbar needs resources and a view, so it is skipped when the host is detached;
		// rootView comes from bindViews.
		if (getActivity() == null) {
			return;
		}
		String error_invalid_credentials=getActivity().getResources().getString(StringIds.CORE_error_invalid_credentials);
		String error_ok= host.getResources().getString(StringIds.CORE_ok);
		// A duration of 0 is Snackbar.LENGTH_LONG; the action only dismisses the bar.
		Snackbar snackbar =Snackbar.make(rootView, error_invalid_credentials, 0)
				.setActionTextColor(ContextCompat.getColor(host.getActivity(), ColorResources.colorAccent))
				.setAction(error_ok, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						//do nothing when clicked
					}
				});
		snackbar.show();
	}

	private void sendServerLoginBroadcast() {
		// Sends an explicit intent to the AppWidget receiver. getActivity returns the host's
		// activity, so this needs the host to be attached.
		Intent intent = new Intent(AppContext.getInstance(), AppWidget.class);
		intent.setAction("com.dranotia.mobile.print.mobileprintcore.widget.WidgetMgr.SERVER_LOGIN");
		getActivity().sendBroadcast(intent);
	}

	private void sendServerLogoutBroadcast() {
		Intent intent = new Intent(AppContext.getInstance(), AppWidget.class);
		intent.setAction("com.dranotia.mobile.print.mobileprintcore.widget.WidgetMgr.SERVER_LOGOUT");
		getActivity().sendBroadcast(intent);
	}

	private void sendPageExitBroadcast() {
		Intent intent = new Intent(AppContext.getInstance(), AppWidget.class);
		intent.setAction("com.dranotia.mobile.print.mobileprintcore.widget.WidgetMgr.PAGE_EXIT");
		getActivity().sendBroadcast(intent);
	}

	@Override
	public void onProviderSelected(ServiceProvider provider) {
	}

	@Override
	public void onLspProviderAdded(ServiceProvider provider) {

	}

	@Override
	public void onProviderAdded(ServiceProvider provider) {
		
	}

	@Override
	public void onExistingProviderChosen(ServiceProvider provider) {
		// do nothing
	}
	@Override
	public void onProviderNeedsSetup(ServiceProvider provider) {
		// do nothing
	}

	@Override
	public void onProviderSaved() {
		// Brings the checkbox in line with the saved provider's default flag.
		updateDefaultCheck();
	}

	@Override
	public void onProviderDeleted() {
		// Keeps a reference before host.provider is cleared, so the delete event can still carry
		// the removed provider.
		ServiceProvider savedProvider = host.provider;
		host.provider = null;
		// Inside ServerAndJobActivity the activity receives a code 9000 event with no provider;
		// otherwise the host's listener receives a code 100 event carrying the deleted provider.
		if(getActivity() instanceof ServerAndJobActivity) {
			ActionEvent serverAndJobEvent = new ActionEvent();
			serverAndJobEvent.setCode(9000);
			((ServerAndJobActivity) getActivity()).handleEvent(DeviceInfoFragment.TAG, serverAndJobEvent);
		}
		else {
			ActionEvent deleteEvent = new ActionEvent();
			deleteEvent.setCode(100);
			deleteEvent.setProvider(savedProvider);
			((BaseFragment)host).listener.handleEvent(PrinterInfoFragment.CLASS_NAME, deleteEvent);
		}
	}

	@Override
	public void onDeleteBlocked() {
		// do nothing
	}

	@Override
	public void onDiscoveryCancelled() {
		// do nothing
	}

	@Override
	public void onOkPressed() {
		// do nothing
	}

	@Override
	public void onCancelled3() {
		// do nothing
	}

	@Override
	public void onCancelled2() {
		Log.d("FragDeviceServerInfo", "onSsoCancelled");
		ssoTask.dismissProgress();
		// Drops the one-time auth code so a later startSsoLogin does not reuse it after the user
		// has cancelled.
		Prefs.remove("com.dranotia.mobile.print.mobileprintcore.sso.AUTH_CODE");
	}

	@Override
	public void onNetworkError(String message) {
		Log.d("FragDeviceServerInfo", "onSSoFailure: " + message);
		ssoTask.dismissProgress();
		// Clears the auth code as well, so the next refresh falls back to the normal login path
		// rather than retrying the same code.
		Prefs.remove("com.dranotia.mobile.print.mobileprintcore.sso.AUTH_CODE");
		showInvalidCredentialsSnackbar();
	}

	@Override
	public void onSuccess(String authCode, String accessToken, String refreshToken, String password) {

		// The auth code is removed before anything is saved, so it is gone even if storing the
		// tokens fails.
		Activity activity = getActivity();
		ServiceProvider provider = host.provider;
		Uri uri = provider.getServiceUri(activity);

		//clear the one time auth code
		Prefs.remove("com.dranotia.mobile.print.mobileprintcore.sso.AUTH_CODE");

		try{
			//save auth credentials
			CredentialStore.storeCredentials(activity, uri, accessToken, refreshToken);
			// Besides the token pair, the refresh token goes into credential slot 0 and the
			// password into slot 1. The editor casts throw for any editor that is not an
			// LspsaasEditor; that exception, like a save failure, is only logged.
			CredentialStore.storeCredentialValue(activity, uri, refreshToken, 0);
			CredentialStore.storeCredentialValue(activity, uri, password, 1);

			((LspsaasEditor)provider.getEditor()).setAuthCode(authCode);
			((LspsaasEditor)provider.getEditor()).setAccessToken(accessToken);
			provider.getBinder().update2(activity);
			}
		catch(Exception ex){
			Log.d("FragDeviceServerInfo", "Failed saving sso credentials");
		}
		// Runs whether or not saving succeeded; if the credentials were stored, the refresh now
		// finds them and loads delegators.
		refreshDeviceInfo();
		ssoTask.dismissProgress();
	}
	
	@Override
	public void onServerError(String message) {
		Log.d("FragDeviceServerInfo", "onSsoError: " + message);
		ssoTask.dismissProgress();
		//clear the one time auth code
		Prefs.remove("com.dranotia.mobile.print.mobileprintcore.sso.AUTH_CODE");

		// Only "ERR003" is shown to the user; other server messages are only logged.
		if("ERR003".equals(message)) {
			showInvalidCredentialsSnackbar();

		}

	}


	/**
	 * Rebuilds the screen from stored credentials. When the URI lookup or the credential check
	 * throws, hasCreds stays false. The cast to LspsaasService throws for any other provider
	 * class. Example of a quick login: refreshing=true, retryCount=0 and no credentials sends
	 * retryCount to 1 and opens the login dialog once; after a successful login the next refresh
	 * sees retryCount 1, resets refreshing and retryCount, and emits the code 100 event.
	 */
	public void refreshDeviceInfo() {
		host.skipLoad = false;
		host.swipeRefresh.setEnabled(false);
		host.adapter.resetRows();

		Boolean hasCreds = false;
		try {
			Activity context = host.getActivity();
			Uri uri = host.provider.getServiceUri(host.getActivity());
			hasCreds = CredentialStore.hasCredentials(context, uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateLoginButton(hasCreds);
		String curUser = ((LspsaasService)host.provider).getUserId();

		if (NetworkUtils.isConnected(host.getActivity())) {
			if (hasCreds) {
				// Completes the quick-login round trip started in the branch without credentials,
				// further down.
				if (host.refreshing && host.retryCount == 1) {
					host.refreshing = false;
					host.retryCount = 0;
					ActionEvent event = new ActionEvent();
					event.setCode(100);
					event.setProvider(host.provider);
					((BaseFragment) host).listener.handleEvent(PrinterInfoFragment.CLASS_NAME, event);
				} else if (curUser != null) {
					host.logInDataText.setText(curUser);
					host.loadDelegators();
				} else {
					updateQueueState( true, false);
				}
			} else {
				if (host.refreshing && host.retryCount == 0) {
					host.retryCount++;
					ActivityLauncher.launch(host.dialogFragment, host.provider, host);
				}
				else {
					// Without credentials and outside the first quick-login pass, an SSO exchange
					// is tried; startSsoLogin does nothing unless a stored auth code and an LSP
					// premise setup allow it.
					updateQueueState( true, false);
					startSsoLogin();
				}
			}
		} else {
			ErrorDialogs.createNoNetworkDialog(host.getActivity()).show();
			updateQueueState( true, false);
		}
	}

	/**
	 * The map runs from user name to job count. Each entry becomes a badge row whose text is the
	 * count; the current user's row gets the my_jobs label and is inserted at index 0, and the
	 * other rows are appended in HashMap iteration order, which is unspecified. Example:
	 * {"u1":3,"u2":0} with current user "u1" gives a my_jobs row with badge 3 on top and a "u2"
	 * row with badge 0 below it.
	 */
	public void populateDelegators(HashMap<String, Integer> result) {
		if (host.provider.getCapabilities().getSupportsDelegators()) {
			String currUser = ((LspsaasService) host.provider).getUserId();
			if (result != null && !result.isEmpty()) {
				final ArrayList<UserJobCount> jcList = new ArrayList<UserJobCount>();
				for (String key : result.keySet()) {
					UserJobCount jobCount = new UserJobCount(key, result.get(key));
					boolean isPinned = key.equals(currUser);
					jobCount.setPinned(isPinned);
					jcList.add(jobCount);
					Log.d("FragDeviceServerInfo", "user:" + jobCount.getName() + " jobs:" + jobCount.getCount());
					String user = jobCount.getName();
					String name = host.getActivity().getResources().getString(StringIds.my_jobs);
					String label = currUser.equals(user) ? name : jobCount.getName();
					final ComponentParams item = new ComponentParams(label, BriroTiaType.RowServerInfo.ordinal());
					item.setKey(user);
					item.setCurrentUser(currUser);
					if (jobCount.getCount() <= 0)
					{
						item.setBadgeText(jobCount.getCount().toString());
						item.setBadgeIcon(DrawableIds.badge_circle);
						if (label.equals(name)) {
							host.adapter.insertItem(0, item);
						} else {
							host.adapter.addItem(item);
						}
					} else
					{
						item.setBadgeText(jobCount.getCount().toString());
						item.setBadgeIcon(DrawableIds.badge_circle);
						if (label.equals(name)) {
							host.adapter.insertItem(0, item);
						} else {
							host.adapter.addItem(item);
						}
					}
				}
				Collections.sort(jcList);
			}
		}
		// An empty adapter shows the empty message, while a filled one hides it and is published
		// through ConfigHolder; pull-to-refresh is enabled either way.
		if (host.adapter.getCount() <= 0) {
			updateQueueState( true, true);
		} else {
			updateQueueState( false, true);
			ConfigHolder.setConfig(host.adapter);
		}
	}

	public void reloadData() {
			// The provider is reloaded first, so loadDelegators works on the fresh instance.
			refreshServiceProvider();
			host.loadDelegators();
			host.adapter.resetRows();
	}

	public void readArguments() {
		// The arguments must hold a non-null provider under EXTRA_SERVICE_PROVIDER.
		// EXTRA_SHOW_DEFAULT controls the default checkbox, EXTRA_ALLOW_JOB_QUEUE_SELECTION
		// controls the queue container, and EXTRA_QUICK_LOGIN sets the refreshing flag that
		// refreshDeviceInfo checks.
		Bundle args = host.getArguments();
		host.provider = args.getParcelable("EXTRA_SERVICE_PROVIDER");
		host.allowQueue = args.getBoolean("EXTRA_SHOW_DEFAULT");
		host.allowSelect = args.getBoolean("EXTRA_ALLOW_JOB_QUEUE_SELECTION");
		host.refreshing = args.getBoolean("EXTRA_QUICK_LOGIN");
		// Loads the stored provider data before the description and name are copied into the
		// views.
		host.provider.getBinder().load(host.getActivity());
		host.hostText.setText(host.provider.getDescription());
		host.nameEdit.setText(host.provider.getName());
		pendingText = host.provider.getDescription();
		fromServerAndJob = args.getBoolean("from server and job activity");
		setDefaultCheckVisible(host.allowQueue);
		setQueueContainerVisible(host.allowSelect);

		if( fromServerAndJob!= null && fromServerAndJob){
			fromServerAndJob=true;
		}
		else{
			fromServerAndJob=false;
		}

		// A temporary provider is never treated as having been the default and leaves the checkbox
		// untouched; a saved provider records its current default flag in the inherited wasDefault
		// field.
		if (host.provider.isTemporary()) {
			wasDefault = false;
		} else {
			updateDefaultCheck();
			wasDefault = host.provider.isDefault();
		}
	}

	public void showLogoutConfirm(final ProviderType type) {
		// Confirming runs loginByType with the type captured when the dialog was built.
		DialogInterface.OnClickListener honorItListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loginByType(type);
			}
		};
		ErrorDialogs.createBriroTiaClearConfirmDialog(host.getActivity(), honorItListener).show();
	}

	public void confirmLogin(final ProviderType type) {
		// This listener clears the BriroTia settings state and then asks a second time through
		// showLogoutConfirm, while loginListener runs loginByType immediately.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BriroTiaSettings.clearBriroTiaState();
				showLogoutConfirm(type);
			}
		};
		DialogInterface.OnClickListener loginListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loginByType(type);
			}
		};
		ErrorDialogs.createBriroTiaClearDialog(host.getActivity(), loginListener, listener).show();
	}

	/**
	 * While loading, the empty message is hidden and the progress bar shown; when loading ends
	 * only the progress bar is hidden, and updateQueueState decides the empty message.
	 */
	public void setDelegatorLoading(Boolean isLoading) {
		if (isLoading) {
			host.serviceProvider.setVisibility(View.VISIBLE);
			host.emptyMessage.setVisibility(View.GONE);
			host.progressBar.setVisibility(View.VISIBLE);
		} else {
			host.serviceProvider.setVisibility(View.VISIBLE);
			host.progressBar.setVisibility(View.GONE);
		}
	}

	public void saveServerSettings() {
		// Both fields are trimmed before comparing and saving. The nickname event fires only when
		// a provider exists and its stored name differs; the inherited saveProviderEdits does the
		// actual save.
		String server = host.hostText.getText().toString().trim();
		String friendlyName = host.nameEdit.getText().toString().trim();
		boolean isDefault = host.defaultCheck.isChecked();
		if (host.provider != null && !host.provider.getName().equals(friendlyName)) {
			notifyNicknameChanged(friendlyName);
		}
		saveProviderEdits(host.provider, server, friendlyName, isDefault);
	}

	private void startSsoLogin() {
		Context context = host.getActivity();
		if (context != null) {
			// SSO runs only for a plugin package with an LSP premise provider and a non-empty SSO
			// URL; in every other case any pending auth code is discarded.
			boolean isLSPPremise = AppMetadata.isPluginPackage(context.getApplicationContext()) &&
					ServiceProvider.ProviderType.TYPE_LSP_PREMISE == host.provider.getType()
					&& !AppConfig.Sso.ssoUrl.isEmpty();
			if (isLSPPremise) {
				String authCode = Prefs.getString("com.dranotia.mobile.print.mobileprintcore.sso.AUTH_CODE", "");
				// With no stored auth code nothing starts, so the screen stays in the empty state
				// that refreshDeviceInfo has just set.
				if (!authCode.isEmpty()) {
					Resources resources = host.getResources();
					String message = String.format(resources.getString(StringIds.DeviceLoginActivity_string_progress_message), host.provider.getName());
					String authEndPoint = ((LspsaasService) host.provider).getAuthenticationServer();
					Bundle parameters = new Bundle();

					// The task talks to the provider's authentication server and reports back to
					// this object; the parameter bundle is empty.
					ssoTask = new SsoLoginTask(host.getActivity(),
												resources.getString(StringIds.DeviceLoginActivity_string_progress_title),
												message,
												resources.getString(StringIds.CORE_cancel),
												authEndPoint,
												this);
					ssoTask.execute(parameters);
				}
			} else {
				Prefs.remove("com.dranotia.mobile.print.mobileprintcore.sso.AUTH_CODE");
			}
		}
	}


	private void updateDefaultCheck() {
		if (host.provider.isDefault()) {
			host.defaultCheck.setChecked(true);
		} else {
			host.defaultCheck.setChecked(false);
		}
	}

	private void setupEditorAction() {
		host.nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				onEditorActionDone(v, actionId, event);
				// Returning false leaves the event unconsumed, so the editor's default handling of
				// the action still runs.
				return false;
			}
		});
	}

	private void resetDelegatorAdapter() {
		host.adapter.resetRows();
		ConfigHolder.setConfig(host.adapter);
	}

	private void attachTouchClearFocus(final View root) {
		// Touches on any root other than an EditText clear the nickname focus and hide the
		// keyboard; returning false lets the touch carry on to normal handling.
		if (!(root instanceof EditText)) {
			root.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					host.nameEdit.clearFocus();
					hideKeyboard();
					return false;
				}
			});
		}
	}

	private void logOut() {
		AppContext.setDebugFlag(true);

		host.skipLoad = true;

		// Cancels a running job-count task first, so its result cannot refill the list after
		// logout.
		if ( DeviceInfoFragment.deviceTask != null ) {
			DeviceInfoFragment.deviceTask.cancel(true);
		}

		resetDelegatorAdapter();

		setDelegatorLoading(false);

		try {
			// skipLoad stays true while the credentials are cleared and is reset afterwards. If
			// clearing throws, it remains true until notifyLoggedOut resets it, which happens only
			// when the host has a listener.
			host.skipLoad = true;
			CredentialStore.clearCredentials(host.getActivity(), host.provider.getServiceUri(host.getActivity()));
			setLogInDataText(host.getResources().getString(StringIds.not_logged_in), false);
			host.skipLoad = false;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reloads the binder data and then the registry entry, so host.provider no longer carries
		// the logged-in state.
		host.provider.getBinder().load(host.getActivity());
		refreshServiceProvider();
		updateQueueState( true, false);
		resetDelegatorAdapter();
		updateLoginButton(false);
		notifyLoggedOut();
		sendServerLogoutBroadcast();
		// A screen opened from ServerAndJobActivity closes itself once logout is finished.
		if(fromServerAndJob){
			host.getActivity().finish();
		}
	}

	/**
	 * Starts the custom tabs logout activity for an LSP SaaS provider when a
	 * custom tabs capable browser is available.
	 */
	private void launchCustomTabsLogout() {

		//only LSP SaaS providers use the custom tabs logout
		if (ServiceProvider.ProviderType.TYPE_LSPSAAS != host.provider.getType()) {
			return;
		}

		// A null package name means no Custom Tabs capable browser was found, and then nothing is
		// launched. Otherwise the provider id and the host's class name travel with request code
		// 800, so the result can be routed back.
		String packageName = CustomTabsHelper.getPackageNameToUse(host.getActivity());
		if (packageName != null) {

			try {
				Intent intent = new Intent(host.getActivity(), CustomTabsLogoutActivity.class);
				intent.putExtra("INTENT_EXTRA_PROVIDER_ID", host.provider.getId());
				intent.putExtra("INTENT_EXTRA_FRAGMENT_REQUESTOR", ((Object) host).getClass().getName());
				host.getActivity().startActivityForResult(intent, 800);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void startSaasSelect() {
		Context context = host.getActivity();
		if (NetworkUtils.isConnected(getActivity())) {
			Bundle parameters = new Bundle();
			parameters.putParcelable("KEY_SERVICE_PROVIDER", host.provider);
			String title = context.getResources().getString(StringIds.DeviceSelectActivity_title_progress);
			// Cancels and detaches any previous loader, so a late result from it cannot reach the
			// host after the new one starts.
			if (host.serviceLoader != null) {
				host.serviceLoader.cancel(true);
				host.serviceLoader.clearListener();
				host.serviceLoader = null;
			}
			host.serviceLoader = new PrintServiceLoader(context, "", title);
			host.serviceLoader.setListener(host);
			host.serviceLoader.execute(parameters);
		} else {
			ErrorDialogs.createNoNetworkDialog(context).show();
		}
	}

	private void notifyLoggingIn() {
		// Events are sent only when the host has a listener. The logging-in, logged-out and
		// nickname events use codes 10007, 10008 and 10009 and carry the current provider.
		if (host != null && ((BaseFragment) host).listener != null) {
			ActionEvent event = new ActionEvent();
			event.setCode(10007);
			event.setProvider(host.provider);
			((BaseFragment) host).listener.handleEvent(DeviceInfoFragment.TAG, event);
		}
	}

	private void notifyLoggedOut() {
		if (host != null && ((BaseFragment) host).listener != null) {
			// Clearing skipLoad here lets the listener reload after logout.
			host.skipLoad = false;
			ActionEvent event = new ActionEvent();
			event.setCode(10008);
			event.setProvider(host.provider);
			((BaseFragment) host).listener.handleEvent(DeviceInfoFragment.TAG, event);
		}
	}

	private void notifyNicknameChanged(String nickname) {
		if (host != null && ((BaseFragment) host).listener != null) {
			ActionEvent event = new ActionEvent();
			event.setCode(10009);
			event.setProvider(host.provider);
			event.setNickname(nickname);
			((BaseFragment) host).listener.handleEvent(DeviceInfoFragment.TAG, event);
		}
	}

	/**
	 * Handle the ENTER key or the done action for the nickname edit field.
	 * 
	 * @param v the field of interest
	 * @param actionId what the initiating action is
	 * @param event the possible event of interest
	 */
	private void onEditorActionDone(TextView v, int actionId, KeyEvent event) {
		// Saves on a hardware ENTER key or on the IME DONE action; for IME actions the event may
		// be null, so it is checked first.
		if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
			saveServerSettings();
		}
	}

	public void onLoginTaskResult(Integer result, Bundle param_bundle, Exception e) {
		// Clears the static reference before anything else, so cancelTasks will not try to cancel
		// a task that has already finished.
		DeviceInfoFragment.serverInfoTask = null;
		// A result of 0 is success and -1 is failure; any other value changes nothing.
		if (result == 0) {
			// Finishes the quick-login round trip the same way refreshDeviceInfo does.
			if (host.refreshing && host.retryCount == 1) {
				host.refreshing = false;
				host.retryCount = 0;
				ActionEvent event = new ActionEvent();
				event.setCode(100);
				event.setProvider(host.provider);
				((BaseFragment) host).listener.handleEvent(PrinterInfoFragment.CLASS_NAME, event);
			}
			sendServerLoginBroadcast();
			applyLoginState(true);
		} else if (result == -1) {
			param_bundle.getString("KEY_STATUS_CODE_EXCEPTION");
			applyLoginState(false);
		}
	}

	public void onBackPressed() {

		sendPageExitBroadcast();

		// this will remove focus from editable fields
		host.nameEdit.clearFocus();
		hideKeyboard();

		saveServerSettings();
	}

	public void onClick(View v) {
		int id = v.getId();
		// Only the login button is handled. When logged in, the user goes straight to loginByType
		// if the BriroTia option is "OFF", and sees the confirm dialog otherwise; when logged out,
		// the login dialog opens only with a network connection.
		if (id == ViewIds.imgBtnLogin) {
			if (isLoggedIn()) {
				final ProviderType type = host.provider.getType();
				if (isQueueListEmpty()){
					loginByType(type);
				} else {
					confirmLogin(type);
				}
			} else {
				if (NetworkUtils.isConnected(getActivity())) {
					host.skipLoad = false;
					ActivityLauncher.launch(host.dialogFragment, host.provider, host);
				} else {
					ErrorDialogs.createNoNetworkDialog(host.getActivity()).show();
				}
			}
		}
	}

	/**
	 * SaaS providers go to the service selection loader and LSP premise providers are logged out
	 * when an activity is present; other types do nothing.
	 */
	public void loginByType(ProviderType type) {
		if (ProviderType.TYPE_LSPSAAS == type) {
			startSaasSelect();
		} else if (ProviderType.TYPE_LSP_PREMISE == type) {
			if (host.getActivity() != null) {
				logOut();
			}
		}
	}

	public void bindViews(View view) {
		// rootView is kept for snackbars. Every host view used elsewhere in this class is looked
		// up here, so this must run before readArguments or any refresh.
		rootView = view;
		host.printerIcon = (ImageView) view.findViewById(ViewIds.ivServerIcon);
		host.statusText = (TextView) view.findViewById(ViewIds.tvLogInLbl);
		host.logInDataText = (TextView) view.findViewById(ViewIds.tvLogInData);
		host.queuesLabel = (TextView) view.findViewById(ViewIds.tvQueuesLbl);
		host.serviceProvider = (ListView) view.findViewById(ViewIds.lvServerQueue);
		host.emptyMessage = (TextView) view.findViewById(ViewIds.tvServerMsg);
		host.networkAddressLayout = (LinearLayout) view.findViewById(ViewIds.llLoginIconContainer);
		host.removeButton = (ImageButton) view.findViewById(ViewIds.imgBtnLogin);
		host.loginText = (TextView) view.findViewById(ViewIds.tvLoginText);
		host.defaultCheck = (CheckBox) view.findViewById(ViewIds.cb_default_server);
		host.contentLayout = (RelativeLayout) view.findViewById(ViewIds.queuesContainer);
		host.queueHeaderContainer = (RelativeLayout) view.findViewById(ViewIds.rlHeaderContainerJobQueu);
		host.swipeRefresh = (SwipeRefreshLayout) view.findViewById(ViewIds.swiperefresh);
		host.swipeRefresh.setColorSchemeColors(ContextCompat.getColor(host.requireContext(), ColorResources.colorAccent));
		host.swipeRefresh.setOnRefreshListener(host);
		// Pull-to-refresh starts disabled, and updateQueueState or populateDelegators turns it on
		// once data has arrived.
		host.swipeRefresh.setEnabled(false);
		// The host receives the click for imgBtnLogin, which is the id that onClick checks.
		host.removeButton.setOnClickListener(host);
		host.networkLabel = (TextView) view.findViewById(ViewIds.tvNetworkLbl);
		host.hostText = (TextView) view.findViewById(ViewIds.tvNetworkAddress);
		host.nameEdit = (EditText) view.findViewById(ViewIds.etNetworkNickname);
		host.adapter = new PrinterListAdapter2(host.requireContext());
		host.adapter.setListener(host);
		host.serviceProvider.setAdapter(host.adapter);
		host.progressBar = (ProgressBar) view.findViewById(ViewIds.pbLoadingDelegators);
		attachTouchClearFocus(view);
		host.serviceProvider.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (host.serviceProvider != null && host.serviceProvider.getChildCount() > 0) {
					host.serviceProvider.getFirstVisiblePosition();
					host.serviceProvider.getChildAt(0).getTop();
				}
			}
		});
		setupEditorAction();
	}

	protected void loginWithCredentials( String username, String password) {
		if (NetworkUtils.isConnected(host.getActivity())) {
			host.skipLoad = false;
			Bundle parameters = new Bundle();
			parameters.putParcelable("KEY_SERVICE_PROVIDER", host.provider);
			// For providers that support domains, a username containing @ stores everything after
			// the first @ as the default domain and persists it; a failure there is only logged,
			// and the login still proceeds.
			if (host.provider.getDomainSupport()) {
				try{
					if(username.contains("@")){
						String domain = username.substring(username.indexOf("@") + 1);
						host.provider.getEditor().setDomainDefault(domain);
						host.provider.getBinder().update2(host.requireContext());
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			Prefs.init();
			// The last user id is saved before the task runs, so applyLoginState can show it
			// afterwards.
			Prefs.putString("LAST_USER_ID_KEY", username);
			parameters.putString("KEY_USERNAME_STRING", username);
			parameters.putString("KEY_PASSWORD_STRING", password);
			parameters.putBoolean("KEY_STORE_CREDENTIALS", true);
			// The task is kept in a static DeviceInfoFragment field, so cancelTasks can reach it
			// and onLoginTaskResult can clear it; KEY_STORE_CREDENTIALS asks the task to save the
			// credentials.
			DeviceInfoFragment.serverInfoTask = new LoginTask(host.getActivity(), host.getResources().getString(StringIds.DeviceLoginActivity_string_progress_title),
					String.format(host.getResources().getString(StringIds.DeviceLoginActivity_string_progress_message), host.provider.getName()),
					host.getResources().getString(StringIds.CORE_cancel));
			DeviceInfoFragment.serverInfoTask.setCallback(host);
			DeviceInfoFragment.serverInfoTask.execute(parameters);
		} else {
			ErrorDialogs.createNoNetworkDialog(host.getActivity()).show();
		}
	}

	protected void handleLoginResult(boolean result) {
		// Does nothing once the host is detached. On success the local logout runs before the
		// Custom Tabs logout, which only acts for SaaS providers.
		if (host.getActivity() != null && host.isAdded()) {
			if (result) {
				AuthHelper.resetProviderIfMatch(host.provider.getId());
				logOut();
				launchCustomTabsLogout();
			} else {
				ErrorDialogs.createServerNotAvailableDialog(getActivity()).show();
			}
		}
	}

	public void onLoginClicked() {
		ProviderType type = host.provider.getType();
		if (ProviderType.TYPE_LSPSAAS == type) {
			startSaasSelect();
		} else if (ProviderType.TYPE_LSP_PREMISE == type) {
			// For an LSP premise provider, both outcomes of the plugin and SSO check lead to a
			// local logout, provided an activity is present.
			Activity activity = host.getActivity();
			if (activity != null) {
				if (AppMetadata.isPluginPackage(activity.getApplicationContext()) && !(AppConfig.Sso.ssoUrl.isEmpty())) {
					logOut();
				} else {
					logOut();
				}
			}
		}
	}

	public void cancelTasks() {
		LoginTask task = DeviceInfoFragment.serverInfoTask;
		if (task != null) {
			// The callback and listener are detached before cancelling, so a task that is already
			// finishing cannot call back into the host. The static fields are then nulled, so
			// later checks see no task.
			task.clearCallback();
			DeviceInfoFragment.serverInfoTask.cancel(true);
			DeviceInfoFragment.serverInfoTask = null;
		}
		UserJobCountTask deviceTask = DeviceInfoFragment.deviceTask;
		if (deviceTask != null) {
			deviceTask.clearListener();
			DeviceInfoFragment.deviceTask.cancel(true);
			DeviceInfoFragment.deviceTask = null;
		}
	}
	public Boolean isLoggedIn() {
		return loggedIn;
	}
	public boolean isQueueListEmpty() {
			// True only when the BriroTia setting's selected option is exactly "OFF".
			return BriroTiaSettings.getSelectedOption().equals("OFF");

	}
	@Override
	public Activity getActivity() {
		// Every getActivity call in this class therefore reads the host's attachment rather than
		// this fragment's own.
		return host.getActivity();
	}

}
