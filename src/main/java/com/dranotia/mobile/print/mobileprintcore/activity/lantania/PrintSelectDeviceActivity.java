/*
 * Lets the user pick a device from a list and returns it to the caller as an activity result.
 * onCreate reads the filter position and the mode from the launch extras, passes the position to a
 * DirectDeviceListFragment and shows it under the BaseFragment.className tag. handleEvent then
 * reacts to that fragment: a pick returns the chosen ServiceProvider with RESULT_OK, and an add
 * request opens ManageDeviceActivity. Any header click goes back.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.lantania;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseFragment;
import app.drawables.DrawableIds;
import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import app.screens.DirectDeviceListFragment;

import com.dranotia.mobile.print.mobileprintcore.activity.device.ManageDeviceActivity;
import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintuilib.component.CompActionBar;
import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;

import events.ActionEvent;

public class PrintSelectDeviceActivity extends BaseActivity implements ViewCustomComp.CustomCompClickListener {
    /**
     * Taken from EXTRA_MODE and -1 when that extra is absent. Any other value makes
     * openManageDevices add the print-release flag.
     */
    private int mode;
    private DirectDeviceListFragment deviceFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes.activity_base);
        if (this.getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        actionBar = (CompActionBar) findViewById(ViewIds.customHeader);
        actionBar.setOnClickListenerCustomComp(this);
        deviceFragment = new DirectDeviceListFragment();
        deviceFragment.setListener(this);
        Bundle b = getIntent().getExtras();
        // Missing keys fall back to filter position 0 and mode -1.
        int position = b.getInt("EXTRA_FILTER", 0);
        this.mode = b.getInt("EXTRA_MODE", -1);
        deviceFragment.setPosition(position);
        showDeviceList();
    }

    /**
     * Removes any fragment already registered under the tag before replacing, so only the new list
     * answers to that tag. With no container nothing is committed, but the header is still set up.
     */
    private void showDeviceList() {
        if (this.findViewById(ViewIds.frag_content_container) != null) {
            FragmentManager fragmentMgr = this.getSupportFragmentManager();
            String tag = BaseFragment.className;
            Fragment old = fragmentMgr.findFragmentByTag(tag);
            if (old != null) {
                FragmentTransaction transaction = fragmentMgr.beginTransaction();
                transaction.remove(old).commit();
            }
            FragmentTransaction transaction = fragmentMgr.beginTransaction();
            // The fragment is added under BaseFragment.className, the same tag handleEvent checks, so
            // its events are the ones acted on.
            transaction.replace(ViewIds.frag_content_container, deviceFragment, tag);
            transaction.commit();
        }
        setupHeader();
    }

    /**
     * The provider is stored as a Parcelable under EXTRA_DEVICE. The caller reads it from the
     * result intent when resultCode is RESULT_OK.
     */
    private void finishWithDevice(ServiceProvider selectedProvider) {
        Intent results = new Intent();
        Bundle bundleObj = new Bundle();
        bundleObj.putParcelable("EXTRA_DEVICE", selectedProvider);
        results.putExtras(bundleObj);
        this.setResult(Activity.RESULT_OK, results);
        finish();
    }

    /**
     * Events from any other tag, and any other event type, are ignored. For type 200 the data is
     * cast to ServiceProvider, so the fragment must put a provider in that event.
     */
    @Override
    public void handleEvent(String tag, ActionEvent ae) {
        int eventType = ae.getType();
        Object obj = ae.getData();
        if (tag.equals(BaseFragment.className)) {
            switch (eventType) {
                // a device was picked from the list
                case 200:
                    ServiceProvider serviceProviderObj = (ServiceProvider) obj;
                    finishWithDevice(serviceProviderObj);
                    break;
                // the user wants to add a new device
                case 1080:
                    openManageDevices();
                    break;
            }

        }
    }

    /**
     * Shows the back arrow with the devices label and an empty center. The end component stays
     * hidden, with empty text and a transparent icon.
     */
    private void setupHeader() {

        Resources res = this.getResources();
        actionBar.setStartComponentHidden(false);
        actionBar.setCenterContainerHidden(false);
        actionBar.setEndComponentHidden(true);
        actionBar.setTextStart(res.getString(StringIds.header_devices));
        actionBar.setTextCenter("");
        actionBar.setTextEnd("");
        actionBar.getEndComponent().setEnabled(false);
        actionBar.setEndComponentEnabled(true);
        actionBar.setDrawableIconStart(DrawableIds.ic_keyboard_arrow_left_white_36dp);
        actionBar.setDrawableIconEnd(DrawableIds.ic_transparent);
    }

    /**
     * Opens device management directly at the add-device step and skips the info step. This
     * activity is not finished, so it remains underneath the new one.
     */
    private void openManageDevices() {
        Intent newDevice = new Intent(this, ManageDeviceActivity.class);
        newDevice.putExtra("EXTRA_SHOW_ADD_DEVICE_FIRST", true);
        newDevice.putExtra("EXTRA_SKIP_INFO", true);
        if (-1 != this.mode)
            newDevice.putExtra("EXTRA_FROM_PRINT_RELEASE", true);
        startActivity(newDevice);
    }

    /**
     * Every header click counts as back, whatever view was hit.
     */
    @Override
    public void onClickCustomComp(View view) {
        onBackPressed();
    }
}
