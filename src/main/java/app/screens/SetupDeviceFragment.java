/*
 * Hosts the device setup page and hands view binding, the per-resume refresh and all clicks to
 * SetupController; action events are ignored.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;

import app.base.BaseFragment;
import events.ActionEvent;
import app.drawables.LayoutRes;

public class SetupDeviceFragment extends BaseFragment implements View.OnClickListener, ViewCustomComp.CustomCompClickListener {
    public static final String TAG = SetupDeviceFragment.class.getName();
    private final SetupController setupController = new SetupController(this);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.frag_setup_device, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the page returns to the foreground, so devices added in
        // ManageDeviceActivity appear on return.
        setupController.refreshState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupController.bindViews(view);
    }

    @Override
    public void handleEvent(String fromTag, ActionEvent event) {

    }

    @Override
    public void onClick(View v) {
        setupController.onClick(v);
    }


    @Override
    public void onClickCustomComp(View v) {


        setupController.onClick(v);
    }

}
