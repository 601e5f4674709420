/*
 * Hosts the add-device flow. onCreate builds three fragments that report back to this activity,
 * hands them and the header bar to a DeviceSetupController, and starts on the add-device fragment.
 * Fragment events arrive in handleEvent and are routed by fragment tag and event id to controller
 * calls. Header clicks, QR scan results and back presses go to the same controller. A receiver
 * registered in onCreate closes the screen on a finish broadcast, and onDestroy unregisters it.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.device;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintuilib.component.CompActionBar;
import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;

import app.devicesetup.DeviceSetupController;
import app.drawables.LayoutRes;
import app.drawables.ViewIds;

import app.screens.AddDeviceFragment;
import app.screens.AddNetworkDeviceFragment;
import app.screens.DeviceSearchFragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import events.ActionEvent;

public class AddDeviceActivity extends BaseActivity implements ViewCustomComp.CustomCompClickListener {
    private DeviceSetupController presenter;
    private DeviceSearchFragment printFragment;
    private AddNetworkDeviceFragment scanFragment;
    private AddDeviceFragment settingsFragment;
    private BroadcastReceiver finishReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_base);
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        // actionBar is inherited from BaseActivity. It must be set here before the controller
        // receives it, and clicks on it come back through onClickCustomComp.
        actionBar = (CompActionBar) findViewById(ViewIds.customHeader);
        actionBar.setOnClickListenerCustomComp(this);

        // Each fragment reports to this activity through setListener, which is why handleEvent
        // must recognise all three tags. Force refresh is set on each fragment's presenter before
        // any fragment is shown.
        settingsFragment = new AddDeviceFragment();
        settingsFragment.setListener(this);
        settingsFragment.getPresenter().setForceRefresh(true);

        scanFragment = new AddNetworkDeviceFragment();
        scanFragment.setListener(this);
        scanFragment.getPresenter().setForceRefresh(true);

        printFragment = new DeviceSearchFragment();
        printFragment.setListener(this);
        printFragment.getPresenter().setForceRefresh(true);

        presenter = new DeviceSetupController(this);
        presenter.setActionBar(actionBar);
        presenter.setAddDeviceFragment(settingsFragment);
        presenter.setNetworkAddressFragment(scanFragment);
        presenter.setSearchFragment(printFragment);
        // Called last, so the controller already holds the header and all three fragments when it
        // shows the first one.
        presenter.showAddDeviceFragment();


        // Close this screen when a finish broadcast arrives
		finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.dranotia.mobile.print.mobileprintcore.widget.WidgetMgr.FINISH_ACTIVITY");
        // Android 13 and later take an explicit export flag at registration; below that level the
        // two-argument overload is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishReceiver, filter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle extras) {
        // Both ids are matched against the controller's certificate dialogs, which receive the
        // passed extras. Any other id falls back to the one-argument framework method, so its
        // extras are not used.
        switch (id) {
            case 43215432:
                return presenter.createCertificateWarningDialog(extras);
            case 456789123:
                return presenter.createUntrustedCertificateDialog(extras);
            default:
                return super.onCreateDialog(id);
        }
    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
    }

    @Override
    public void onClickCustomComp(View v) {
        presenter.onClick(v);
    }

    @Override
    public void handleEvent(String eventName, ActionEvent actionEvent) {
        int eventId = actionEvent.getId();
        Object eventData = actionEvent.getData();

        // Ids a tag does not list are ignored. For ids 402 and 403 the event data must be a
        // ServiceProvider or null, because it is cast before being returned to the controller.
        if(eventName.equals(AddDeviceFragment.TAG)){
            switch (eventId){
                case 100:
                    presenter.showNetworkAddressFragment();
                    break;
                case 200:
                    presenter.openQrScanner();
                    break;
                case 300:
                    presenter.showSearchFragment();
                    break;
                case 402:
                case 403:
                    presenter.returnSelectedDevice((ServiceProvider)eventData);
                    break;
            }
        }else if(eventName.equals(AddNetworkDeviceFragment.fragmentName)){
            switch (eventId){
                case 402:
                case 403:
                    presenter.returnSelectedDevice((ServiceProvider)eventData);
                    break;
            }
        }else if(eventName.equals(DeviceSearchFragment.TAG)){
            // For the search fragment, id 200 shows the header spinner and 300 hides it. The same
            // ids from the add-device fragment instead open the QR scanner and the search screen.
            switch (eventId){
                case 200:
                    actionBar.setSpinnerVisible(true);
                    break;
                case 300:
                    actionBar.setSpinnerVisible(false);
                    break;
                case 402:
                case 403:
                    presenter.returnSelectedDevice((ServiceProvider)eventData);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for request codes that are not the scanner's, so other
        // results are skipped. A cancelled scan gives null contents and is skipped too.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            presenter.onDeviceNameChanged(result.getContents());
        }
    }

    @Override
    public void onBackPressed() {
        // Runs after the framework's back handling, so the header is refreshed for the screen left
        // showing.
        super.onBackPressed();
        presenter.refreshHeader();
    }
}
