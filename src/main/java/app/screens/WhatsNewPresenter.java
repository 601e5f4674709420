/*
 * Drives the what's-new screen. initViews wires the Done button to the fragment and shows or hides
 * that button and the header from the fragment's flags. updateVersion pushes the package version
 * name into the fragment. On Done, the presenter first stores setup_done as true, but only when
 * the fragment's setupDone flag is set. It then starts the dashboard activity and finishes the
 * current one.
 */
package app.screens;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.base.BaseFragment;
import app.base.FragmentKeyboardHelper;
import app.drawables.ViewIds;
import app.printer.AppMetadata;
import com.dranotia.mobile.print.mobileprintcore.activity.dashboard.DashboardActivity;
import prefs.Prefs;

public class WhatsNewPresenter extends FragmentKeyboardHelper {

    private WhatsNewFragment whatsNewFragment;

    public WhatsNewPresenter(BaseFragment fragment) {
        super(fragment);
        this.whatsNewFragment = (WhatsNewFragment) fragment;
    }

    private void completeSetup() {
        // Prefs is initialized right before the write, so the write does not depend on any earlier
        // initialization.
        Prefs.init();
        Prefs.putBoolean("setup_done", true);
    }

    public void onClick(View v) {
        int id = v.getId();
        // Only the Done button is handled here; clicks from any other view do nothing.
        if (id == ViewIds.action_done) {
            if (whatsNewFragment.isSetupDone()) {
                completeSetup();
            }
            // Go to Dashboard
            Intent launchDashboard = new Intent(
                    whatsNewFragment.getActivity(),
                    DashboardActivity.class);
            whatsNewFragment.startActivity(launchDashboard);
            // Finishing the host activity removes it from the back stack, so Back from the
            // dashboard does not return to this screen.
            whatsNewFragment.getActivity().finish();
        }
    }

    /**
     * Does the initial setup.
     *
     * @param view view of the layout
     */
    public void initViews(View view) {
        RelativeLayout customHeader = (RelativeLayout) view.findViewById(ViewIds.customHeader);
        Button buttonDone = (Button) view.findViewById(ViewIds.action_done);

        // The listener is the fragment, whose onClick passes the click back to this presenter's
        // onClick.
        buttonDone.setOnClickListener(whatsNewFragment);

        if (whatsNewFragment.showDoneButton) {
            buttonDone.setVisibility(View.VISIBLE);
        } else {
            buttonDone.setVisibility(View.GONE);
        }

        if (whatsNewFragment.showHeader) {
            customHeader.setVisibility(View.VISIBLE);
        } else {
            customHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Gets the application version
     *
     * @return application version
     */
    private String getAppVersion() {
        try {
            return AppMetadata.getVersionName(whatsNewFragment.getActivity());
        } catch (PackageManager.NameNotFoundException e) {
            // If the package name is not found, this returns an empty string, and the label shows
            // the version format with nothing filled in.
            return "";
        }
    }

    public void updateVersion() {
        whatsNewFragment.setVersionText(getAppVersion());
    }
}
