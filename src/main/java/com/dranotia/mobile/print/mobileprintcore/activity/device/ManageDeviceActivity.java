/*
 * Hosts device management. onCreate builds a ManageDeviceController, has it set up the fragments,
 * then reads the launch intent to pick the first screen and removes V1 SaaS providers from the
 * registry. A widget launch carries a provider in a bundle and opens that device's details. An app
 * launch stores the flags below and shows the manage screen when it comes from setup or when add
 * device must come first. Events, header clicks, scan results and dialog creation are all passed
 * to the controller. A finish-broadcast receiver is registered while parsing the intent and
 * released in onDestroy.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.device;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;

import app.drawables.LayoutRes;
import app.drawables.ViewIds;

import app.screens.AddDeviceFragment;
import app.screens.AddNetworkDeviceFragment;
import app.screens.DeviceInfoFragment;
import app.screens.DeviceListFragment;
import app.screens.DeviceSearchFragment;
import app.screens.DeviceUnknownInfoFragment;
import app.screens.PrinterInfoFragment;

import events.ActionEvent;

public class ManageDeviceActivity extends BaseActivity implements
        ViewCustomComp.CustomCompClickListener  {

    /**
     * The three launch flags are set once in parseIntent from intent extras and exposed through
     * public getters. An intent later stored by onNewIntent does not update them.
     */
    private boolean showAddDeviceFirst = false;

    private boolean fromPrintRelease = false;

    private boolean skipInfo = false;

    protected ManageDeviceController presenter;

    /**
     * Public fragment fields. handleFragmentBack reads deviceListFragment and
     * deviceDetailFragment, which must be non-null whenever a fragment of their type is the
     * current one.
     */
    public DeviceUnknownInfoFragment settingsFragment;

    public DeviceListFragment deviceFragment;

    public AddNetworkDeviceFragment scanFragment;

    public DeviceSearchFragment printFragment;

    public PrinterInfoFragment deviceListFragment;

    public DeviceInfoFragment deviceDetailFragment;

    public AddDeviceFragment addDeviceFragment;

    /**
     * Only stored and returned by its setter and getter; nothing in this class reads it.
     */
    private boolean flagK =false;

    private BroadcastReceiver finishReceiver;

    /**
     * Constant here; being public and non-final, it can be overridden by a subclass.
     */
    public boolean isSupported() {
        // true finishes the screen instead of showing a device's details
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_base);

        getSupportActionBar().hide();
        presenter = new ManageDeviceController(this);

        // Fragments are set up before parseIntent, because every branch there asks the controller
        // to show one of them.
        presenter.initFragments();
        parseIntent();
        Log.d("manage","ProviderFactory.getInstance().deleteV1SaaS()");
        // Runs on every creation of this activity, after the first screen has been chosen.
        ServiceProviderRegistry.getInstance().deleteV1SaaSProviders(getApplicationContext());
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
    }

    /**
     * Handles fragments Back button behavior
     */
    private void handleFragmentBack() {
    	// Looks up the fragment in the content container before super.onBackPressed pops it. For
    	// the printer info screen the list controller's done handling runs. For the device info
    	// screen its presenter's back handling runs. For any other fragment nothing is done here.
    	Fragment current = getSupportFragmentManager().findFragmentById(ViewIds.frag_content_container);
        if (current != null) {
            if( current instanceof PrinterInfoFragment){
                deviceListFragment.getController().onDoneClicked();
                return;
            }else if (current instanceof  DeviceInfoFragment){
                deviceDetailFragment.getPresenter().onBackPressed();
            }
        }
    }

    private void parseIntent() {
        boolean isManageScreenNeeded = false;

        Intent intent = getIntent();
        if (intent != null) {
            // A widget launch is recognised by the bundle alone. Its provider may be null if the
            // key is absent, and in this branch the flag extras stay at their defaults.
            final Bundle data = intent.getBundleExtra("EXTRA_WIDGET");
            if (data != null) {
                final ServiceProvider provider = data
                        .getParcelable("EXTRA_DEFAULT");

                presenter.setSource("SOURCE_WIDGET");
                presenter.showPrinterDetails(provider);
            } else {
                boolean fromConfiguration = intent.getBooleanExtra(
                        "EXTRA_FROM_SETUP", false);
                boolean showAddDeviceFirst = intent.getBooleanExtra(
                        "EXTRA_SHOW_ADD_DEVICE_FIRST", false);
                setShowAddDeviceFirst(showAddDeviceFirst);
                setFromPrintRelease(intent.getBooleanExtra(
                        "EXTRA_FROM_PRINT_RELEASE", false));
                setSkipInfo(intent.getBooleanExtra("EXTRA_SKIP_INFO", false));
                presenter.setSource("SOURCE_APP");
                // Example: EXTRA_FROM_SETUP false with EXTRA_SHOW_ADD_DEVICE_FIRST true still
                // gives true, so the manage screen is shown.
                isManageScreenNeeded = fromConfiguration || showAddDeviceFirst;
                // show the manage screen when coming from setup or when add device comes first
                presenter.showFragmentFor(isManageScreenNeeded);
            }
        } else {

            presenter.showFragmentFor(false); // don't show the manage Device screen.
        }

        // Close this screen when a finish broadcast arrives
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.dranotia.mobile.print.mobileprintcore.widget.WidgetMgr.FINISH_ACTIVITY");
        // Explicit export flag from Android 13 on, as in the add-device screen. A new receiver is
        // registered on every call, so parseIntent is called only from onCreate, pairing with the
        // single unregister in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishReceiver, filter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle extras) {
        switch (id) {
            // Same dialog ids as the add-device screen, here routed to this controller's
            // certificate error and untrusted dialogs. Other ids use the one-argument framework
            // method.
            case 43215432:
                return presenter.createCertificateErrorDialog(extras);
            case 456789123:
                return presenter.createUntrustedCertificateDialog(extras);
            default:
                return super.onCreateDialog(id);
        }

    }
    @Override
    public void handleEvent(String eventSource, ActionEvent ae) {
        presenter.handleEvent(eventSource, ae);
    }

    @Override
    public void onClickCustomComp(View view) {
        presenter.onClickCustomComp(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is passed unfiltered to the controller.
        presenter.handleScanResult(requestCode, resultCode, data);
    }

    /**
     * Empty hook. It is not private, so a subclass can override it; nothing in this class calls
     * it.
     */
    protected void onSetupComplete(){
    }

    @Override
    public void onBackPressed() {
        // Order matters. Fragment back handling sees the current fragment before super pops it or
        // finishes, and controller cleanup runs after.
        handleFragmentBack();
        super.onBackPressed();
        presenter.onCleanup();

    }

    /**
     * Only replaces the stored intent. parseIntent is not rerun, so the shown screen and the flags
     * keep their values.
     */
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        setIntent(newIntent);
    }

	public boolean canShowList(){
        return true;
    }

    private void setShowAddDeviceFirst(boolean showAddDeviceFirst) {
        this.showAddDeviceFirst = showAddDeviceFirst;
    }

    private void setFromPrintRelease(boolean fromPrintRelease) {
        this.fromPrintRelease = fromPrintRelease;
    }

    /**
     * Sets whether the device information screen is skipped
     * @param skipInfo
     */
	private void setSkipInfo(boolean skipInfo) {
        this.skipInfo = skipInfo;
    }

    public boolean isShowAddDeviceFirst() {
        return showAddDeviceFirst;
    }

    public boolean isFromPrintRelease() {
        return fromPrintRelease;
    }

    public void setFlagK(boolean flagK) {
        this.flagK = flagK;
    }

    public boolean getFlagK() {
        return this.flagK;
    }

	public boolean isSkipInfo() {
        return skipInfo;
    }
}
