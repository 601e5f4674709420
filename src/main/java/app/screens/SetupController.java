/*
 * Drives the device setup page. bindViews caches its views and routes their clicks to the
 * fragment, which passes them back to onClick here. refreshState, run on each resume of the
 * fragment, switches the page between its no-device and has-device layouts by whether the provider
 * registry has any entries, then rebinds and refreshes the device list. Done saves a setup flag
 * and opens the dashboard, and skip moves the setup pager. Both add controls open
 * ManageDeviceActivity marked as coming from setup.
 */
package app.screens;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranotia.mobile.print.mobileprintcore.activity.dashboard.DashboardActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.device.ManageDeviceActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.setup.SetupActivity;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintuilib.component.CompImageTextCell;

import androidx.core.graphics.drawable.DrawableCompat;

import app.base.BaseFragment;
import app.base.FragmentKeyboardHelper;
import app.drawables.ColorResources;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import app.print.adapters.PrinterListAdapter;
import prefs.Prefs;

public class SetupController extends FragmentKeyboardHelper {
    private final SetupDeviceFragment setupFragment;
    private PrinterListAdapter deviceAdapter;
    /**
     * Cast from the fragment's host in bindViews, so the fragment must live inside SetupActivity
     * or the cast throws.
     */
    private SetupActivity activity;
    private Button doneButton;
    private Button skipButton;
    private CompImageTextCell customAddDeviceButton;
    private FloatingActionButton addDeviceFab;
    private TextView descriptionText;
    private TextView addDeviceText;
    private TextView noDevicesText;
    private ListView deviceList;
    private TextView addedDevicesText;

    public SetupController(BaseFragment fragment) {
        super(fragment);
        setupFragment = (SetupDeviceFragment) fragment;

    }


    /**
     * With provider adding turned off in AppConfig, the button is disabled, tinted gray and given
     * a light gray icon. With it on, the button is only enabled.
     */
    private void updateAddButton() {
        if (AppConfig.addProviders) {
            addDeviceFab.setEnabled(true);
        } else {

            addDeviceFab.setEnabled(false);

            addDeviceFab.setBackgroundTintList(activity.getResources().getColorStateList(ColorResources.gray));
            Drawable drawable = addDeviceFab.getDrawable();
            DrawableCompat.setTint(drawable, Color.LTGRAY);
        }
    }

    /**
     * True when the registry returns at least one provider for this activity.
     */
    private boolean hasDevices() {
        return ServiceProviderRegistry.getInstance().getProviders(setupFragment.getActivity()).size() > 0;
    }

    public void onClick(View v) {

        int id = v.getId();
        if (id == ViewIds.action_done) {
            // The flag is saved before the dashboard starts. Finishing the setup activity removes
            // it from the back stack.
            markSetupDone();
            Intent i = new Intent(setupFragment.getActivity(), DashboardActivity.class);
            setupFragment.startActivity(i);
            setupFragment.getActivity().finish();
        } else if (id == ViewIds.action_skip) {
            // Smoothly scrolls the pager to index 3, the fourth page.
            activity.viewPager.setCurrentItem(3, true);
        } else if (id == ViewIds.custom_add_device_btn) {

            Intent i = new Intent(setupFragment.getActivity(), ManageDeviceActivity.class);
            i.putExtra("EXTRA_FROM_SETUP", true);
            i.putExtra("EXTRA_SKIP_INFO", true);
            setupFragment.startActivity(i);
        } else if (id == ViewIds.fab_add_btn) {
            Intent i = new Intent(setupFragment.getActivity(), ManageDeviceActivity.class);
            i.putExtra("EXTRA_FROM_SETUP", true);
            i.putExtra("EXTRA_SKIP_INFO", true);
            setupFragment.startActivity(i);
        }
    }

    public void bindViews(View view1) {

        // Must run before refreshState, which uses every view cached here; in the fragment this
        // holds because onViewCreated comes before onResume.
        activity = (SetupActivity) setupFragment.getActivity();

        doneButton = (Button) view1.findViewById(ViewIds.action_done);
        doneButton.setOnClickListener(setupFragment);
        skipButton = (Button) view1.findViewById(ViewIds.action_skip);
        skipButton.setOnClickListener(setupFragment);
        customAddDeviceButton = (CompImageTextCell) view1.findViewById(ViewIds.custom_add_device_btn);
        customAddDeviceButton.setOnClickListenerCustomComp(setupFragment);

        addDeviceFab = (FloatingActionButton) view1.findViewById(ViewIds.fab_add_btn);
        addDeviceFab.setOnClickListener(setupFragment);
        descriptionText = (TextView) view1.findViewById(ViewIds.setup_description);
        addDeviceText = (TextView) view1.findViewById(ViewIds.tvAddDevice);
        noDevicesText = (TextView) view1.findViewById(ViewIds.tvNoDevices);
        deviceList = (ListView) view1.findViewById(ViewIds.device_list);
        addedDevicesText = (TextView) view1.findViewById(ViewIds.tvAddedDevices);
        deviceAdapter = new PrinterListAdapter(setupFragment.getActivity(), false);
        // The done button starts hidden and refreshState does not show it, so only skip is visible
        // after binding.
        doneButton.setVisibility(View.GONE);
        skipButton.setVisibility(View.VISIBLE);
    }


    public void refreshState() {

        if (hasDevices()) {
            noDevicesText.setVisibility(View.GONE);
            addedDevicesText.setVisibility(View.VISIBLE);
            deviceList.setVisibility(View.VISIBLE);
            descriptionText.setText(setupFragment.getActivity().getResources().getString(StringIds.setup_not_initial_device_description));
            // With devices present, the skip button keeps its pager action but shows the "next"
            // text.
            skipButton.setText(StringIds.action_next);
            updateAddButton();

        } else {

            addDeviceText.setVisibility(View.VISIBLE);
            addDeviceFab.show();
            noDevicesText.setVisibility(View.VISIBLE);
            addedDevicesText.setVisibility(View.GONE);
            deviceList.setVisibility(View.GONE);
            descriptionText.setText(setupFragment.getActivity().getResources().getString(StringIds.setup_initial_device_description));
            skipButton.setText(StringIds.action_skip);
            updateAddButton();

        }
        // The adapter is set again on every refresh and then reloaded.
        deviceList.setAdapter(deviceAdapter);
        deviceAdapter.refresh();
    }

    private void markSetupDone() {
        // Prefs are loaded before the boolean is written.
        Prefs.load();
        Prefs.putBoolean("setup_done", true);
    }
}
