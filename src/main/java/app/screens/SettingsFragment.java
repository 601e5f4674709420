package app.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranotia.mobile.print.mobileprintcore.R;
import com.dranotia.mobile.print.mobileprintcore.activity.about.AboutActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.device.ManageDeviceActivity;

import app.base.BaseFragment;
import app.drawables.LayoutRes;
import events.ActionEvent;

/**
 * The dashboard's settings tab: opens device management and the About screen.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = SettingsFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.frag_settings, container, false);
        view.findViewById(R.id.settings_devices).setOnClickListener(this);
        view.findViewById(R.id.settings_about).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Class<?> screen = v.getId() == R.id.settings_devices ? ManageDeviceActivity.class : AboutActivity.class;
        startActivity(new Intent(getActivity(), screen));
    }

    @Override
    public void handleEvent(String source, ActionEvent event) {
    }
}
