/*
 * Builds the dashboard's settings tab from a layout and sends taps on its rows to other screens.
 * onCreateView makes the fragment the click listener for three rows and hides the cloud row unless
 * AppConfig.cloudEnabled is set. onClick then maps the tapped view's id to an activity class and
 * starts that activity.
 */
package app.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranotia.mobile.print.mobileprintcore.R;
import com.dranotia.mobile.print.mobileprintcore.activity.about.AboutActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.cloud.EasyCloudActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.device.ManageDeviceActivity;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;

import app.base.BaseFragment;
import app.drawables.LayoutRes;
import app.drawables.ViewIds;
import events.ActionEvent;

/**
 * The dashboard's settings tab: opens device management, the cloud settings (when the cloud is enabled) and the
 * About screen.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = SettingsFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment machinery adds the returned view
        // to the container itself.
        View view = inflater.inflate(LayoutRes.frag_settings, container, false);
        view.findViewById(R.id.settings_devices).setOnClickListener(this);
        view.findViewById(R.id.settings_about).setOnClickListener(this);
        view.findViewById(ViewIds.section_easy_cloud).setOnClickListener(this);
        // The cloud row keeps its listener even when hidden; GONE also takes it out of the layout,
        // so no gap is left.
        view.findViewById(ViewIds.section_easy_cloud).setVisibility(AppConfig.cloudEnabled ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any id other than the devices or cloud row falls through to AboutActivity.
        Class<?> screen = v.getId() == R.id.settings_devices ? ManageDeviceActivity.class
                : v.getId() == ViewIds.section_easy_cloud ? EasyCloudActivity.class : AboutActivity.class;
        startActivity(new Intent(getActivity(), screen));
    }

    @Override
    public void handleEvent(String source, ActionEvent event) {
    }
}
