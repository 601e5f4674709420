package app.setup;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivityController;
import app.drawables.ViewIds;
import events.ActionEvent;
import app.screens.SetupFragment;
import prefs.Prefs;

import com.dranotia.mobile.print.mobileprintcore.activity.dashboard.DashboardActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.setup.SetupActivity;

/**
 *
 * Controller class for the SetupActivity.
 *
 */
public class SetupController extends BaseActivityController {
    private static final String TAG2 = "c7.a";

    //tracks the current activity
    private SetupActivity activity3;

    /**
     * Constructor for SetupController.
     *
     * @param context the SetupActivity
     */
    public SetupController(Context context) {
        super(context);

        // Sets the field again after the super constructor, leaving it as this context.
        super.context = context;

        // Fails with ClassCastException unless the context is a SetupActivity.
        activity3 = (SetupActivity) context;
    }

    /**
     * Creates the setup fragment and initialises it with the activity.
     */
    public void initDashboard() {
        Log.d(TAG2, "init DashboardController");
        // Each call replaces the navigator fragment with a fresh one before it is initialised.
        activity3.setupNavigator = new SetupFragment();
        activity3.setupNavigator.setListener(activity3);
    }

    /**
     * Replaces any fragments in Content container with the setup fragment.
     */
    public void showDashboardFragment() {
        // Only replaces when the layout has the container; otherwise nothing happens, silently.
        if(activity3.findViewById(ViewIds.frag_content_container) != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(ViewIds.frag_content_container, activity3.setupNavigator);
            ft.commit();
        }
    }

    /**
     * Same as initDashboard, except that the new fragment is flagged isWhatsNew before init, so
     * init sees the flag.
     */
    public void startSetup() {
        activity3.setupNavigator = new SetupFragment();
        activity3.setupNavigator.isWhatsNew = true;
        activity3.setupNavigator.setListener(activity3);
    }

    /**
     * Checks if setup has been completed or not.
     **/
    public boolean isSetupDone() {
        // Prefs is initialised before the read; a missing "setup_done" key counts as not done.
        Prefs.init();
        boolean setupDone;
        setupDone = Prefs.getBoolean("setup_done", false);
        Log.d(TAG2, "setup done = " + setupDone);
        return setupDone;
    }

    /**
     * Load the DashboardActivity and finish the SetupActivity.
     */
    public void openDashboard() {
        Intent intent = new Intent(activity3, DashboardActivity.class);
        activity3.startActivity(intent);
        // Finishes this activity after starting the dashboard, so back navigation does not return
        // to setup.
        activity3.finish();
    }

    /**
     * Ignores all events for this controller.
     */
    @Override
    public void handleEvent(String fragment, ActionEvent actionEvent) {

    }
}
