/*
 * Drives a two-step screen inside ServerAndJobActivity: initialize creates a ServerJobFragment and
 * a DeviceInfoFragment and shows the former. Later toolbar taps swap in the latter on the back
 * stack or leave the activity. Toolbar clicks are routed by which of the two fragments fills the
 * content container, and each screen change reapplies a matching toolbar layout. The busy flag is
 * raised by initialize and dropped 1.5 seconds after loadSelectedDevice finds a network, keeping
 * the end button from opening the second fragment too early. initialize must run before the click,
 * show and load methods, since they use the fragments it creates.
 */
package jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivityController;
import app.drawables.DrawableIds;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import app.printer.ErrorDialogs;
import app.printer.NetworkUtils;
import app.screens.DeviceInfoFragment;
import app.screens.ServerJobFragment;

import com.dranotia.mobile.print.mobileprintcore.activity.jobs.ServerAndJobActivity;
import com.dranotia.mobile.print.mobileprintcore.core.AppContext;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintcore.widget.AppWidget;

/**
 * Controls the fragments and the toolbar of ServerAndJobActivity.
 */
public class ServerAndJobPresenter extends BaseActivityController {

    /**
     * The context cast to its concrete activity; the presenter reads and writes its fields
     * directly.
     */
    private ServerAndJobActivity activity;

    /**
     * True from initialize until the delayed reset in loadSelectedDevice.
     */
    private boolean busy;

    public ServerAndJobPresenter(Context context) {
        super(context);
        super.context = context;
        // Any context other than a ServerAndJobActivity fails here with a ClassCastException.
        activity = (ServerAndJobActivity) context;

    }

    @Override
    public void onClickCustomComp(View view2) {
        int id = view2.getId();
        // Which fragment is in the container decides what a tap on either toolbar end means.
        Fragment f = activity.getSupportFragmentManager().findFragmentById(ViewIds.frag_content_container);
       
        if (f instanceof ServerJobFragment) {
            if (id == ViewIds.rlStartContainer) {
                // Leaving from the first screen reports result code 803 to the caller.
                activity.setResult(803);
                activity.finish();
            } else if (id == ViewIds.rlEndContainer) {
            	// Ignored while busy, so the second screen cannot open before loading settles.
            	if (!busy) {
            		showJobQueueFragment();
            	}
            }
        } else if (f instanceof DeviceInfoFragment) {
            if (id == ViewIds.rlStartContainer) {
                // When logged in, the server_id extra (default -1) becomes the selected id and
                // back returns to the ServerJobFragment; otherwise the activity exits with 803.
                if (activity.jobService.getPresenter().isLoggedIn()) {
                    Long serverId = activity.getIntent().getLongExtra("server_id", -1);
                    setSelectedDeviceId(serverId);
                    activity.onBackPressed();
                } else {
                    activity.setResult(803);
                    activity.finish();
                }
                // Runs on both paths, restoring the first screen's toolbar.
                setupServerHeader();
            } else if (id == ViewIds.rlEndContainer) {
                ((DeviceInfoFragment) f).closeDialog();
            }
        }
    }

    /**
     * Sets up the fragments and the toolbar.
     */
    public void initialize() {
    	// Raised first so end-button taps are ignored until loadSelectedDevice clears it.
    	busy = true;
        activity.jobService = new DeviceInfoFragment();
        activity.serverService = new ServerJobFragment();
        // The activity is wired as listener and given the current server id before the fragment is
        // shown.
        activity.serverService.setListener(activity);
        activity.serverService.setServerId(activity.serverId);
        activity.actionBar.setOnClickListenerCustomComp(activity);
        // The later setupServerHeader call overwrites every setting made here, so the server
        // layout is what remains.
        setupAddDeviceHeader();
        showDeviceFragment();
        hideTabBar();
        setupServerHeader();
    }

    /**
     * Header layout for adding a device
     */
    private void setupAddDeviceHeader() {
        activity.actionBar.setStartIconVisible(false);
        activity.actionBar.setEndIconVisible(false);
        activity.actionBar.setEndComponentEnabled(true);
        activity.actionBar.setTextStart(activity.getResources().getString(StringIds.header_add_a_device));
        activity.actionBar.setTextCenter("");
        activity.actionBar.setDrawableIconStart(DrawableIds.ic_transparent);
    }

    /**
	 * Setup header layout
	 * 
	 * Layout used when we are showing DeviceFragment
	 */
	private void setupServerHeader() {
		activity.actionBar.setStartIconVisible(false);
		activity.actionBar.setEndIconVisible(false);
		activity.actionBar.setEndComponentEnabled(true);

		activity.actionBar.setTextStart(activity.getResources().getString(
				StringIds.header_server));
		activity.actionBar.setTextCenter("");

		activity.actionBar.setDrawableIconStart(DrawableIds.ic_keyboard_arrow_left_white_36dp);
		activity.actionBar.setTextEnd(activity.getResources().getString(StringIds.edit));
		activity.actionBar.setDrawableIconEnd(DrawableIds.ic_keyboard_arrow_right_white_36dp);
	}

	/**
	 * Setup header layout
	 * 
	 * Layout used when we are showing the job queue fragment
	 */
	private void setupEditHeader() {
		activity.actionBar.setStartIconVisible(false);
		activity.actionBar.setEndIconVisible(true);
		// The delete icon is shown but stays disabled while AppConfig.deleteProviders is off.
		activity.actionBar.setEndComponentEnabled(!AppConfig.deleteProviders);
		activity.actionBar.setStartIconClickableOnly(true);

		activity.actionBar.setTextStart(activity.getResources().getString(StringIds.header_server));
		activity.actionBar.setStartIconClickableOnly(false);
		activity.actionBar.setTextEnd("");
		activity.actionBar.getEndComponent().setEnabled(AppConfig.deleteProviders);
		activity.actionBar.setDrawableIconStart(DrawableIds.ic_keyboard_arrow_left_white_36dp);
		activity.actionBar.setDrawableIconEnd(DrawableIds.icon_delete_96x96);
	}

    /**
     * Show DeviceFragment
     *
     */
    private void showDeviceFragment() {
        // An existing fragment with the same tag is removed first so only the new instance stays
        // attached under it.
        Fragment devicesFragment = fragmentManager.findFragmentByTag(ServerJobFragment.TAG);
        if (devicesFragment != null) {
            fragmentManager.beginTransaction()
                           .remove(devicesFragment)
                           .commit();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Not added to the back stack, so back from this screen leaves the activity.
        transaction.replace(ViewIds.frag_content_container, activity.serverService, ServerJobFragment.TAG);
        transaction.commit();
    }

    /**
     * Show the job queue fragment
     *
     */
    private void showJobQueueFragment() {
    	Bundle args = new Bundle();
    	// The provider held by the ServerJobFragment is handed to the second screen, along with
    	// flags that enable queue selection and the default view.
    	args.putParcelable("EXTRA_SERVICE_PROVIDER", activity.serverService.serviceProvider);
    	args.putBoolean("from server and job activity", Boolean.TRUE);
		args.putBoolean("EXTRA_ALLOW_JOB_QUEUE_SELECTION", true);
		args.putBoolean("EXTRA_SHOW_DEFAULT", true);
		activity.jobService.setArguments(args);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(ViewIds.frag_content_container, activity.jobService);
        // The back stack entry lets back or onBackPressed return to the ServerJobFragment.
        transaction.addToBackStack(null);

        transaction.commit();
        setupEditHeader();
    }

    /**
     * Send an exit event to the Widget.
     */
    public void sendWidgetExitBroadcast() {
        Context c = AppContext.getInstance();
        // An explicit intent, so only the AppWidget receiver gets the exit action.
        Intent activityIntent = new Intent(c, AppWidget.class);
        activityIntent.setAction("com.dranotia.mobile.print.mobileprintcore.widget.WidgetMgr.PAGE_EXIT");
        activity.sendBroadcast(activityIntent);
    }

    @Override
    public void hideTabBar() {
        // Layouts without a tab bar container are left alone.
        if (activity.findViewById(ViewIds.frag_tabbar_container) != null) {
            activity.findViewById(ViewIds.frag_tabbar_container).setVisibility(View.GONE);
        }
    }

    /**
     * Load the selected device and start connection to it.
     */
    public void loadSelectedDevice() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            ServiceProviderRegistry registry = ServiceProviderRegistry.getInstance();
            final ServiceProvider provider = registry.getProvider(activity, activity.serverId);
            // A provider already available gets its jobs loaded at once; otherwise login is tried
            // after a short delay.
            if (ServiceProviderRegistry.getInstance().isProviderAvailable(activity,provider.getId())) {
                // show job queue for active server
                activity.serverService.setHeaderText(provider.getDescription());
                activity.serverService.loadJobsForServer(provider.getId());
            } else {
                // Display the selected server info to the users before trying to login.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Created inside runOnUiThread so the no-argument Handler binds to the
                        // main thread's looper; the 500 ms delay lets the header show before login
                        // starts.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.serverService.setHeaderText(provider.getDescription());
                                // Login is attempted only when both credentials are present;
                                // otherwise just the header changes.
                                if (activity.userName != null && activity.password != null)
                                activity.serverService.loginToServer(activity.userName, activity.password,
                                    provider.getId());
                            }
                        }, 500);
                    }
                });
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Clears busy in both branches after 1500 ms, re-enabling the end
                            // button.
                            busy = false;
                        }
                    }, 1500);
                }
            });
        } else {
            // Without a network, the retry dialog's action finishes the activity, and busy stays
            // set.
            ErrorDialogs.createNoNetworkRetryDialog(activity, new ErrorDialogs.ActionCallback() {
                @Override
                public void onAction() {
                    activity.finish();
                }
            }).show();
        }
    }

    private void setSelectedDeviceId(Long id) {
        // Receives -1 when the intent carried no server_id.
        activity.serverId = id;
    }

}
