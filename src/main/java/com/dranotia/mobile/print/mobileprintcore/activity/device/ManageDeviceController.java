/*
 * Runs the device-management screen flow by swapping one fragment at a time in the activity's
 * content container and setting the action bar to match. initFragments builds every screen, stores
 * each on a field of the owning ManageDeviceActivity and makes the activity its listener, so it
 * must run before any show method or the event and click handlers, which dereference those fields.
 * Fragment events arrive in handleEvent, keyed by sender tag and numeric code, and action bar
 * clicks arrive in onClickCustomComp, keyed by the fragment now in the container. Both routes lead
 * to the private show and header methods, and onCleanup re-derives the header from whatever
 * fragment remains. QR and manual text input go through handleScanResult into the add-device
 * presenter.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivityController;
import app.base.EventHandler;
import app.drawables.R;
import events.ActionEvent;
import app.printer.DataCenterManager;
import app.printer.NetworkUtils;
import app.printer.UntrustedCertificateDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import app.screens.AddDeviceFragment;
import app.screens.AddNetworkDeviceFragment;
import app.screens.DeviceInfoFragment;
import app.screens.DeviceListFragment;
import app.screens.DeviceSearchFragment;
import app.screens.DeviceUnknownInfoFragment;
import app.screens.PrinterInfoFragment;

import com.dranotia.mobile.print.mobileprintcore.activity.dashboard.DashboardActivity;
import com.dranotia.mobile.print.mobileprintcore.barcode.AnyOrientationCaptureActivity;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.util.certificate.CertificateInfo;
import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;

/**
 * Acts both as the EventHandler for the screens' events and as the click listener for the custom
 * action bar components.
 */
public class ManageDeviceController extends BaseActivityController implements EventHandler, ViewCustomComp.CustomCompClickListener {

    /**
     * The same object as context, cast once in the constructor; every fragment, presenter and the
     * action bar are reached through it.
     */
    private ManageDeviceActivity activity;
    /**
     * Any value other than "SOURCE_WIDGET" keeps the default behaviour; with "SOURCE_WIDGET",
     * updateHeaderForFragment finishes the activity once the container is empty.
     */
    private String source = "SOURCE_APP";

    /**
     * The cast throws ClassCastException unless the context is a ManageDeviceActivity.
     */
    public ManageDeviceController(Context context) {
        super(context);
        Log.d("ManageDeviceController", "constructor");
        this.context = context;
        this.activity = (ManageDeviceActivity) context;
    }

    /**
     * Each call creates fresh fragment instances and overwrites the activity's fields. Field names
     * do not match the types they hold: deviceListFragment holds a PrinterInfoFragment,
     * settingsFragment a DeviceUnknownInfoFragment and printFragment a DeviceSearchFragment.
     */
    public void initFragments() {
        Log.d("ManageDeviceController", "init ManageDeviceController");
        // tabBarFragment is inherited from BaseActivityController; its callbacks go to the
        // activity, not to this controller.
        tabBarFragment.setListener(activity);

        activity.actionBar.setOnClickListenerCustomComp(activity);
        this.activity.deviceFragment = new DeviceListFragment();
        this.activity.deviceFragment.setListener(this.activity);
        this.activity.addDeviceFragment = new AddDeviceFragment();
        this.activity.addDeviceFragment.setListener(this.activity);
        this.activity.scanFragment = new AddNetworkDeviceFragment();
        this.activity.scanFragment.setListener(this.activity);
        this.activity.deviceListFragment = new PrinterInfoFragment();
        this.activity.deviceListFragment.setListener(this.activity);
        this.activity.deviceDetailFragment = new DeviceInfoFragment();
        this.activity.deviceDetailFragment.setListener(this.activity);
        this.activity.settingsFragment = new DeviceUnknownInfoFragment();
        this.activity.settingsFragment.setListener(this.activity);
        this.activity.printFragment = new DeviceSearchFragment();
        this.activity.printFragment.setListener(this.activity);
    }

    /**
     * true shows the add-device screen without a back-stack entry; false shows the device list.
     */
    public void showFragmentFor(final boolean isComingFromAddDevice) {
        if (isComingFromAddDevice) {
            showDeviceListFragment(isComingFromAddDevice);
        } else {
            showManageFragment();
        }
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Opens the network-address entry screen; its Next button starts disabled until that screen
     * sends event 400.
     */
    private void showNetworkFragment() {
        if (activity.findViewById(R.id.frag_content_container) != null) {
            if(activity.scanFragment!=null) {
                // The scan screen may be skipped only when coming from print release, while the
                // search screen follows isShowAddDeviceFirst; both presenters must exist once
                // scanFragment does.
                activity.scanFragment.getPresenter().setAllowSkip(activity.isFromPrintRelease());
                activity.printFragment.getPresenter().setAllowSkip(activity.isShowAddDeviceFirst());
                activity.scanFragment.getPresenter().setResetPending(true);
            }
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frag_content_container, activity.scanFragment);
            // Recording the transaction lets back return to the add-device screen.
            transaction.addToBackStack(null);
            transaction.commit();
        }
        // The header is set even when the container view is absent and no transaction ran.
        setHeaderNetworkAddress();
    }

    /**
     * Skipping is allowed when either flag holds, for example isFromPrintRelease false and
     * isShowAddDeviceFirst true gives true.
     */
    private void showSearchNetworkFragment() {
        if (activity.findViewById(R.id.frag_content_container) != null) {
            if(activity.printFragment!=null) {
                activity.printFragment.getPresenter().setAllowSkip(activity.isFromPrintRelease() || activity.isShowAddDeviceFirst());
            }
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frag_content_container, activity.printFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
        setHeaderSearchNetwork();
    }

    /**
     * When isSupported is true the activity finishes instead, and neither the fragment nor the
     * header changes.
     */
    private void showJobQueueFragment(final ServiceProvider serviceProvider) {
        if (activity.isSupported()) {
            activity.finish();
        } else {

            if (activity.findViewById(R.id.frag_content_container) != null) {

                final Bundle bundle = new Bundle();
                bundle.putParcelable("EXTRA_SERVICE_PROVIDER", serviceProvider);
                bundle.putBoolean("EXTRA_SHOW_DEFAULT", activity.isSkipInfo());
                bundle.putBoolean("EXTRA_ALLOW_JOB_QUEUE_SELECTION", activity.canShowList());
                // The same PrinterInfoFragment instance is reused on every call, so its arguments
                // are replaced with the new provider and flags.
                activity.deviceListFragment.setArguments(bundle);

                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frag_content_container, activity.deviceListFragment);
                transaction.addToBackStack(null);
                transaction.commit();

                // Requires scanFragment to be set, so initFragments must have run; a reset is
                // flagged on the scan presenter after leaving that screen.
                activity.scanFragment.getPresenter().setResetPending(true);
            }
            setHeaderPrinter();
        }
    }

    /**
     * Shows the unknown-device screen, whose arguments carry only the provider, with the same
     * finish-on-isSupported rule as the job queue screen.
     */
    private void showServiceProviderFragment(final ServiceProvider serviceProvider) {
        if (activity.isSupported()) {
            activity.finish();
        } else {
            if (activity.findViewById(R.id.frag_content_container) != null) {

                final Bundle bundle = new Bundle();
                bundle.putParcelable("EXTRA_SERVICE_PROVIDER", serviceProvider);
                activity.settingsFragment.setArguments(bundle);

                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frag_content_container, activity.settingsFragment);
                transaction.addToBackStack(null);
                transaction.commit();

                activity.scanFragment.getPresenter().setResetPending(true);
            }
            setHeaderUnknownDevice();
        }
    }

    /**
     * Expects a BLOB_DATA string extra, trims it and cuts it to the max_characters resource. With
     * a limit of 10, "  abcdefghijkl " becomes "abcdefghij"; a text that is empty after trimming
     * is dropped without calling the presenter.
     */
    private void handleBlobData(final Intent intent) {
        final int maxCharacters = activity.getResources().getInteger(R.integer.max_characters);
        String blobData = intent.getStringExtra("BLOB_DATA").trim();
        if (blobData.length() > maxCharacters) {
            blobData = blobData.substring(0, maxCharacters);
        }

        if (blobData != null && !blobData.isEmpty()) {
            activity.addDeviceFragment.getPresenter().onManualEntry(blobData);
        }
    }

    /**
     * Applies the same trim, length cap and non-empty rule as handleBlobData to text decoded by
     * the QR scanner.
     */
    private void applyBlobText(String blobData) {
        final int maxCharacters = activity.getResources().getInteger(R.integer.max_characters);
        blobData = blobData.trim();
        if (blobData.length() > maxCharacters) {
            blobData = blobData.substring(0, maxCharacters);
        }

        if (blobData != null && !blobData.isEmpty()) {
            activity.addDeviceFragment.getPresenter().onManualEntry(blobData);
        }
    }

    /**
     * Leaves the center and end text as they are, so whatever the previous header put there stays.
     */
    private void setHeaderAddDevice() {
        activity.actionBar.setEndIconVisible(true);
        activity.actionBar.setTextStart(activity.getResources().getString(R.string.header_add_a_device));
        activity.actionBar.setStartIconClickableOnly(false);
        activity.actionBar.setDrawableIconStart(R.drawable.ic_keyboard_arrow_left_white_36dp);
        activity.actionBar.setSpinnerVisible(false);
    }

    private void setHeaderManageDevice() {
        activity.actionBar.setEndIconVisible(true);
        activity.actionBar.setTextStart(activity.getResources().getString(R.string.header_manage_device));
        activity.actionBar.setTextCenter("");
        activity.actionBar.setStartIconClickableOnly(false);
        activity.actionBar.setDrawableIconStart(R.drawable.ic_keyboard_arrow_left_white_36dp);
        activity.actionBar.setSpinnerVisible(false);
    }

    /**
     * Shows a "Next" text action in place of an end icon; it stays disabled until
     * AddNetworkDeviceFragment reports a valid form through event 400.
     */
    private void setHeaderNetworkAddress() {
        activity.actionBar.setEndIconVisible(false);
        activity.actionBar.setTextStart(activity.getResources().getString(R.string.header_network_address));
        activity.actionBar.setTextCenter("");
        activity.actionBar.setTextEnd(activity.getResources().getString(R.string.header_next));
        activity.actionBar.getEndComponent().setEnabled(false);
        activity.actionBar.setStartIconClickableOnly(false);
        activity.actionBar.setDrawableIconStart(R.drawable.ic_keyboard_arrow_left_white_36dp);
        activity.actionBar.setDrawableIconEnd(R.drawable.ic_transparent);
        activity.actionBar.setSpinnerVisible(false);
    }

    /**
     * Turns the spinner on and restricts the start area to its icon; the other texts are not
     * reset.
     */
    private void setHeaderSearchNetwork() {
        activity.actionBar.setEndIconVisible(true);
        activity.actionBar.setSpinnerVisible(true);
        activity.actionBar.setStartIconClickableOnly(true);
        activity.actionBar.setTextStart(activity.getResources().getString(R.string.header_search_network));
        activity.actionBar.setDrawableIconStart(R.drawable.ic_keyboard_arrow_left_white_36dp);
    }

    private void setHeaderPrinter() {
        // AppConfig.deleteProviders off hides the delete action for the whole app.
        activity.actionBar.setEndIconVisible(AppConfig.deleteProviders);
        // The end slot becomes an enabled delete action with no text; onClickCustomComp routes it
        // to confirmDeleteProvider.
        activity.actionBar.setDrawableIconEnd(R.drawable.icon_delete);
        activity.actionBar.setTextStart(activity.getResources().getString(R.string.header_printer));
        activity.actionBar.setTextEnd("");
        activity.actionBar.getEndComponent().setEnabled(true);
        activity.actionBar.setStartIconClickableOnly(false);
        activity.actionBar.setDrawableIconStart(R.drawable.ic_keyboard_arrow_left_white_36dp);
        activity.actionBar.setSpinnerVisible(false);
    }

    /**
     * Matches setHeaderPrinter apart from the title; the second setStartIconClickableOnly call
     * leaves the value false.
     */
    private void setHeaderServer() {
        activity.actionBar.setEndIconVisible(AppConfig.deleteProviders);
        activity.actionBar.setStartIconClickableOnly(true);
        activity.actionBar.setTextStart(activity.getResources().getString(R.string.header_server));
        activity.actionBar.setStartIconClickableOnly(false);
        activity.actionBar.setTextEnd("");
        activity.actionBar.getEndComponent().setEnabled(true);
        activity.actionBar.setDrawableIconStart(R.drawable.ic_keyboard_arrow_left_white_36dp);
        activity.actionBar.setDrawableIconEnd(R.drawable.icon_delete);
        activity.actionBar.setSpinnerVisible(false);
    }

    /**
     * Reuses the manage-device title and adds the unknown label in the center.
     */
    private void setHeaderUnknownDevice() {
        activity.actionBar.setEndIconVisible(true);
        activity.actionBar.setTextStart(activity.getResources().getString(R.string.header_manage_device));
        activity.actionBar.setTextCenter(activity.getResources().getString(R.string.header_unknown));
        activity.actionBar.setStartIconClickableOnly(false);
        activity.actionBar.setDrawableIconStart(R.drawable.ic_keyboard_arrow_left_white_36dp);
        activity.actionBar.setSpinnerVisible(false);
    }

    // Sets the header matching the fragment currently shown in the content container
    private void updateHeaderForFragment() {
        final Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.frag_content_container);
        // With the widget source, an empty container finishes the activity rather than leaving a
        // blank screen; other sources just fall through with no header change.
        if (fragment == null && source.equals("SOURCE_WIDGET")) {
            activity.finish();
            return;
        }
        if (fragment instanceof DeviceListFragment) {
            setHeaderManageDevice();
        } else if (fragment instanceof AddDeviceFragment) {
            try {
                // As task root, the dashboard is launched with NEW_TASK and CLEAR_TASK, replacing
                // this task, instead of setting a header; if no activity can handle the intent,
                // the add-device header is set.
                if (activity.isTaskRoot()) {
                    final Intent intent = new Intent(activity, DashboardActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                } else {
                    setHeaderAddDevice();
                }
            } catch (final ActivityNotFoundException e) {
                setHeaderAddDevice();
            }
        }
        else if (fragment instanceof AddNetworkDeviceFragment) {
            setHeaderNetworkAddress();
        } else if (fragment instanceof PrinterInfoFragment) {
            setHeaderPrinter();
        }
        else if(fragment instanceof DeviceUnknownInfoFragment)
        {
            setHeaderUnknownDevice();
        }
        else if(fragment instanceof DeviceInfoFragment)
        {
            setHeaderServer();
        } else if (fragment instanceof DeviceSearchFragment) {
            setHeaderSearchNetwork();
        }
    }

    /**
     * Used only for the cloud provider when cloud is enabled. Unlike setHeaderServer, it shows the
     * end icon regardless of AppConfig.deleteProviders.
     */
    private void setServerHeaderEnabled() {
        // The end icon is shown even when AppConfig.deleteProviders is off;
        // setStartIconClickableOnly ends false, as in setHeaderServer.
        activity.actionBar.setEndIconVisible(true);
        activity.actionBar.setStartIconClickableOnly(true);
        activity.actionBar.setTextStart(activity.getResources().getString(R.string.header_server));
        activity.actionBar.setStartIconClickableOnly(false);
        activity.actionBar.setTextEnd("");
        activity.actionBar.getEndComponent().setEnabled(true);
        activity.actionBar.setDrawableIconStart(R.drawable.ic_keyboard_arrow_left_white_36dp);
        activity.actionBar.setDrawableIconEnd(R.drawable.icon_delete);
        activity.actionBar.setSpinnerVisible(false);
    }

    /**
     * Starts the ZXing scan in AnyOrientationCaptureActivity with a beep and the orientation
     * locked; the outcome comes back as an activity result that handleScanResult parses.
     */
    private void launchQrScanner() {
        final IntentIntegrator scanner = new IntentIntegrator(activity);
        scanner.setCaptureActivity(AnyOrientationCaptureActivity.class);
        scanner.setPrompt(activity.getResources().getString(R.string.scan_qr_code_title));
        scanner.setOrientationLocked(true);
        scanner.setBeepEnabled(true);
        scanner.initiateScan();
    }

    /**
     * Despite the name, this shows AddDeviceFragment. The presenter flags are set only when that
     * fragment exists, and printFragment must also exist then.
     */
    private void showDeviceListFragment(boolean isComingFromAddDevice) {
        if (activity.findViewById(R.id.frag_content_container) != null) {
            if(activity.addDeviceFragment!=null) {
                activity.addDeviceFragment.getPresenter().setAllowSkip(activity.isFromPrintRelease());
                activity.printFragment.getPresenter().setAllowSkip(activity.isShowAddDeviceFirst());
            }
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frag_content_container, activity.addDeviceFragment);
            // When coming from add device, no back-stack entry is recorded, so back does not undo
            // this replacement.
            if (!isComingFromAddDevice) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        }
        setHeaderAddDevice();
    }

    /**
     * Shows the device list as the base screen, under DeviceListFragment.TAG and without a
     * back-stack entry.
     */
    private void showManageFragment() {
        if (activity.findViewById(R.id.frag_content_container) != null) {
            final Bundle bundle = new Bundle();
            bundle.putBoolean("EXTRA_SHOW_DEFAULT", activity.isSkipInfo());
            // When arguments already exist, the bundle is refilled in place instead of calling
            // setArguments again, which Fragment rejects once its state is saved.
            if (activity.deviceFragment.getArguments() == null) {
                activity.deviceFragment.setArguments(bundle);
            } else {
                activity.deviceFragment.getArguments().clear();
                activity.deviceFragment.getArguments().putAll(bundle);
            }
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frag_content_container, activity.deviceFragment, DeviceListFragment.TAG);
            transaction.commit();

        }
        setHeaderManageDevice();

    }

    /**
     * Opens DeviceInfoFragment for the provider; EXTRA_QUICK_LOGIN comes from the activity's flag
     * K, so that flag must be set before this call.
     */
    public void showPrinterDetails(final ServiceProvider serviceProvider) {
        if (activity.isSupported()) {
            activity.finish();
        } else {
            if (activity.findViewById(R.id.frag_content_container) != null) {

                final Bundle bundle = new Bundle();
                bundle.putParcelable("EXTRA_SERVICE_PROVIDER", serviceProvider);
                bundle.putBoolean("EXTRA_SHOW_DEFAULT", activity.isSkipInfo());
                bundle.putBoolean("EXTRA_ALLOW_JOB_QUEUE_SELECTION", activity.canShowList());
                bundle.putBoolean("EXTRA_QUICK_LOGIN", activity.getFlagK());
                activity.deviceDetailFragment.setArguments(bundle);

                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frag_content_container, activity.deviceDetailFragment);
                transaction.addToBackStack(null);
                transaction.commit();

                activity.scanFragment.getPresenter().setResetPending(true);
            }

            // Checked even when no transaction ran, so serviceProvider must be non-null. For
            // example, with cloud enabled and the provider's id equal to the cloud id, the delete
            // icon shows even when deleteProviders is off.
            if (DataCenterManager.getCloudId() == serviceProvider.getId() && AppConfig.cloudEnabled) {
                setServerHeaderEnabled();
            } else {
                setHeaderServer();
            }

        }

    }

    /**
     * The flag is stored first because showPrinterDetails reads it back into the fragment's
     * arguments.
     */
    public void selectServiceProvider(final ServiceProvider serviceProvider, final boolean needQuickLogin) {
        activity.setFlagK(needQuickLogin);
        showPrinterDetails(serviceProvider);
    }

    /**
     * Handles both returns: the manual-entry result carried in BLOB_DATA and the ZXing scan
     * result.
     */
    public void handleScanResult(final int requestCode, final int resultCode, final Intent intent) {
        //Get result from intent
        final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        // Request code 0 with RESULT_OK reads BLOB_DATA from the intent. Any other code relies on
        // ZXing, which returns null for request codes that are not its own; a cancelled scan
        // yields null contents and is ignored.
        if (requestCode == 0) {
            if (Activity.RESULT_OK == resultCode) {
                handleBlobData(intent);
            }
        }
        else {
            if (result != null && result.getContents() != null) {
                applyBlobText(result.getContents());
            }
        }
    }

    /**
     * Both checks throw IllegalArgumentException, either when there is no bundle or when the
     * UNTRUSTED_CERTIFICATE entry is missing; the result is the certificate detail dialog.
     */
    public Dialog createUntrustedCertificateDialog(final Bundle args) {
        if (args == null) throw new IllegalArgumentException("A bundle parameter is required for this dialog id");

        final CertificateInfo certificateInfo = args.getParcelable("UNTRUSTED_CERTIFICATE");
        if (certificateInfo == null) throw new IllegalArgumentException("A certificate parameter is required for this dialog id");

        return UntrustedCertificateDialog.getInstance().createDetailDialog(activity, certificateInfo);
    }

    /**
     * Reads the same UNTRUSTED_CERTIFICATE key as createUntrustedCertificateDialog but builds the
     * trust dialog instead.
     */
    public Dialog createCertificateErrorDialog(final Bundle args) {
        if (args == null) throw new IllegalArgumentException("A bundle parameter is required for this dialog id");

        final CertificateInfo certificateInfo = args.getParcelable("UNTRUSTED_CERTIFICATE");
        if (certificateInfo == null) throw new IllegalArgumentException("A certificate parameter is required for this dialog id");

        return UntrustedCertificateDialog.getInstance().createTrustDialog(activity, certificateInfo);
    }

    @Override
    public void handleEvent(final String sender, final ActionEvent event) {
        final int eventCode = event.getCode();
        final Object eventObject = event.getData();
        if (sender.equals(DeviceListFragment.TAG)) {
            switch (eventCode) {
                case 100: {
                    showDeviceListFragment(false);
                    break;
                }
                case 200: {
                    if (eventObject != null) {
                        showJobQueueFragment((ServiceProvider) eventObject);
                    }
                    break;
                }
                case 300: {
                    if (eventObject != null) {
                        showPrinterDetails((ServiceProvider) eventObject);
                    }
                    break;
                }
                case 400: {
                    if (eventObject != null) {
                        showServiceProviderFragment((ServiceProvider) eventObject);
                    }
                    break;
                }
            }
        } else if (sender.equals(AddDeviceFragment.TAG)) {
            switch (eventCode) {
                case 100: {
                    showNetworkFragment();
                    break;
                }
                case 200: {//QR code scan
                    launchQrScanner();
                    break;
                }
                case 300: {
                    showSearchNetworkFragment();
                }
            }
        }
        else if (sender.equals(AddNetworkDeviceFragment.fragmentName)) {
            switch (eventCode) {
                case 100: {
                    if (eventObject != null) {
                        final ServiceProvider serviceProvider = (ServiceProvider) eventObject;
                        showJobQueueFragment(serviceProvider);
                    }
                    break;
                }
                case 200: {
                    if (eventObject != null) {
                        final ServiceProvider serviceProvider = (ServiceProvider) eventObject;
                        showPrinterDetails(serviceProvider);
                    }
                    break;
                }
                case 300: {
                    if (eventObject != null) {
                        final ServiceProvider serviceProvider = (ServiceProvider) eventObject;
                        showServiceProviderFragment(serviceProvider);
                    }
                    break;
                }
                case 400: {//Enable or disable the Next button
                    if (eventObject != null) {
                        // The data must be a Boolean here; other types fail the cast.
                        final boolean isEnabled = (boolean) eventObject;
                        activity.actionBar.getEndComponent().setEnabled(isEnabled);
                    }
                    break;
                }
            }
        } else if (sender.equals(PrinterInfoFragment.CLASS_NAME)) {
            switch (eventCode) {
                case 100: {
                    // Flag 1 is POP_BACK_STACK_INCLUSIVE, and with a null name the whole back
                    // stack is popped at once. The list is then shown as the only screen, and flag
                    // K is cleared so the next details screen does not inherit quick login.
                    fragmentManager.popBackStackImmediate(null, 1);
                    showManageFragment();
                    activity.setFlagK(false);
                    break;
                }
            }
        } else if (sender.equals(DeviceInfoFragment.TAG)) {
            // Events from the device info screen need no handling here
        } else if (sender.equals(DeviceSearchFragment.TAG)) {
            switch (eventCode) {
                case 200: {
                    // The search screen toggles the header spinner: event 200 shows it and event
                    // 300 hides it.
                    activity.actionBar.setSpinnerVisible(true);
                    break;
                }
                case 300: {
                    activity.actionBar.setSpinnerVisible(false);
                    break;
                }
            }
        }
    }

    @Override
    public void onClickCustomComp(final View view) {
        final int i = view.getId();
        final Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.frag_content_container);
        if (fragment instanceof DeviceListFragment) {
            if (i == R.id.rlStartContainer) {
                // As task root, pressing back here would leave the task, so the dashboard is
                // started instead; if it cannot be resolved, back is pressed after all.
                if (activity.isTaskRoot()) {
                    try {
                        final Intent intent = new Intent(activity, DashboardActivity.class);
                        activity.startActivity(intent);
                    } catch (final ActivityNotFoundException e) {
                        activity.onBackPressed();
                    }
                } else {
                    activity.onBackPressed();
                }
            }
        } else if (fragment instanceof AddDeviceFragment) {
            if (i == R.id.rlStartContainer) {
                if (activity.isTaskRoot()) {
                    try {
                        final Intent intent = new Intent(activity, DashboardActivity.class);
                        activity.startActivity(intent);
                    } catch (final ActivityNotFoundException e) {
                        activity.onBackPressed();
                    }
                } else {
                    activity.onBackPressed();
                }
            }
        }
        else if (fragment instanceof AddNetworkDeviceFragment) {
            if (i == R.id.rlStartContainer) {
                hideKeyboard();
                activity.onBackPressed();
            } else if (i == R.id.rlEndContainer) {
                // Without a network the form is not submitted and the presenter shows its
                // no-network error.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    activity.scanFragment.getPresenter().submitForm();
                } else {
                    activity.scanFragment.getPresenter().showNoNetworkError();
                }
            }
        } else if (fragment instanceof PrinterInfoFragment) {
            if (i == R.id.rlStartContainer) {
                hideKeyboard();
                // onDoneClicked runs while this fragment is still current, before back navigation
                // replaces it.
                activity.deviceListFragment.getController().onDoneClicked();
                activity.onBackPressed();
            } else if (i == R.id.rlEndContainer) {
                // The delete action works on the printer held by the fragment shown now.
                activity.deviceListFragment.getController().confirmDeleteProvider(activity.deviceListFragment.printer);
            }
        }
        else if(fragment instanceof DeviceUnknownInfoFragment){
            if(i == R.id.rlStartContainer)
            {
                hideKeyboard();
                activity.onBackPressed();
            }
        }
        else if(fragment instanceof DeviceInfoFragment)
        {
            if(i == R.id.rlStartContainer)
            {
                hideKeyboard();
                // The presenter's back handling runs before the activity pops the fragment, for
                // both the start container and the start icon.
                activity.deviceDetailFragment.getPresenter().onBackPressed();
                activity.onBackPressed();
            }
            else if(i==R.id.ivIconStart)
            {
                hideKeyboard();
                activity.deviceDetailFragment.getPresenter().onBackPressed();
                activity.onBackPressed();
            }
            else if(i == R.id.rlEndContainer)
            {
                activity.deviceDetailFragment.getPresenter();
            }
        }

        else if (fragment instanceof DeviceSearchFragment) {
            if (i == R.id.rlStartContainer) {
                activity.onBackPressed();
            } else if(i==R.id.ivStartIcon) {
                activity.onBackPressed();
            }
            // The spinner is hidden after any click while the search screen is shown, even when no
            // navigation follows.
            activity.actionBar.setSpinnerVisible(false);
        }
    }

    @Override
    public void onCleanup() {
        //Set Headers
        updateHeaderForFragment();
    }
}
