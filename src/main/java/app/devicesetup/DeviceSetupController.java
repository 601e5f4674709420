/*
 * Drives the add-device flow of a fragment activity. It swaps three screens in and out of one
 * content container, keeps a shared custom action bar in step with the screen being shown, and
 * turns action-bar taps into navigation, form submission or leaving the activity. The activity
 * must hand over the action bar and the three fragment instances through the setters first; until
 * then, transactions and header updates are skipped. onClick and refreshHeader act on the fragment
 * type currently in the container, not on which show method ran last. The controller also starts
 * QR scanning, returns a chosen device as the activity result and builds certificate dialogs from
 * a bundle.
 */
package app.devicesetup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dranotia.mobile.print.mobileprintcore.activity.dashboard.DashboardActivity;
import com.dranotia.mobile.print.mobileprintcore.barcode.AnyOrientationCaptureActivity;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.util.certificate.CertificateInfo;
import com.dranotia.mobile.print.mobileprintuilib.component.CompActionBar;

import app.printer.UntrustedCertificateDialog;
import app.printer.NetworkUtils;

import app.drawables.DrawableIds;
import app.drawables.ViewIds;
import app.drawables.IntegerResourceIds;
import app.drawables.StringIds;

import com.google.zxing.integration.android.IntentIntegrator;

import app.screens.AddDeviceFragment;
import app.screens.AddNetworkDeviceFragment;
import app.screens.DeviceSearchFragment;

/**
 * Controller class not subject to Android lifecycle. Used to orchestrate the
 * responses from the UI and drive fragment navigation in this activity.
 * Contains references to possible fragments.
 */
public class DeviceSetupController
{
    /**
     * Host activity that supplies the fragment manager, resources and system services, and
     * receives results and navigation calls.
     */
    private final FragmentActivity activity;
    /**
     * Null until setActionBar is called; the three header methods check it and do nothing while it
     * is null.
     */
    private CompActionBar actionBar;

    // fragments
    private AddDeviceFragment addDeviceFragment;
    /**
     * Screen instances are injected through the setters and reused on each show; a null one makes
     * its show method skip the transaction but still set the header.
     */
    private AddNetworkDeviceFragment networkAddressFragment;
    private DeviceSearchFragment searchFragment;

    public DeviceSetupController(FragmentActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Closes the soft keyboard for the focused view's window; when nothing holds focus, a null
     * token is passed instead. Used only when leaving the network address screen.
     */
    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getCurrentFocus() == null ? null : activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Add-device header: only the start area with back arrow and title is visible, the centre and
     * end areas are hidden and their text cleared, and the spinner is off.
     */
    private void showAddDeviceHeader()
    {
        if (actionBar != null)
        {
            Resources res = activity.getResources();

            actionBar.setStartComponentHidden(false);
            actionBar.setCenterContainerHidden(true);
            actionBar.setEndComponentHidden(true);

            actionBar.setTextStart(res.getString(StringIds.header_add_a_device));
            actionBar.setTextCenter("");
            actionBar.setTextEnd("");

            actionBar.setEndComponentEnabled(false);
            actionBar.setDrawableIconStart(DrawableIds.ic_keyboard_arrow_left_white_36dp);
            actionBar.setSpinnerVisible(false);
        }
    }

    /**
     * Network address header shows all three areas, with the end area labelled as the next step;
     * onClick treats a tap there as form submission.
     */
    private void showNetworkAddressHeader()
    {
        if (actionBar != null)
        {
            actionBar.setStartComponentHidden(false);
            actionBar.setCenterContainerHidden(false);
            actionBar.setEndComponentHidden(false);

            actionBar.setTextStart(activity.getString(StringIds.header_network_address));
            actionBar.setTextCenter("");
            actionBar.setTextEnd(activity.getString(StringIds.header_next));

            // Start-area clickability is set to false here, while the search header passes true.
            actionBar.setStartIconClickableOnly(false);
            actionBar.setDrawableIconStart(DrawableIds.ic_keyboard_arrow_left_white_36dp);
            actionBar.setDrawableIconEnd(DrawableIds.ic_transparent);
            actionBar.setSpinnerVisible(false);
        }
    }

    /**
     * Search header keeps only the start area and turns the spinner on; onClick turns it off again
     * on any tap.
     */
    private void showSearchHeader()
    {
        if (actionBar != null)
        {
            actionBar.setStartComponentHidden(false);
            actionBar.setCenterContainerHidden(true);
            actionBar.setEndComponentHidden(true);

            actionBar.setSpinnerVisible(true);
            actionBar.setStartIconClickableOnly(true);
            actionBar.setTextStart(activity.getString(StringIds.header_search_network));
            actionBar.setDrawableIconStart(DrawableIds.ic_keyboard_arrow_left_white_36dp);
        }
    }

    /**
     * Chooses a header from the type of fragment in the content container; if the container is
     * empty or holds another type, the header is left unchanged.
     */
    private void updateHeaderForFragment()
    {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(ViewIds.frag_content_container);

        if (fragment instanceof AddDeviceFragment)
        {
            showAddDeviceHeader();
        }
        else if (fragment instanceof AddNetworkDeviceFragment)
        {
            showNetworkAddressHeader();
        }
        else if (fragment instanceof DeviceSearchFragment)
        {
            showSearchHeader();
        }
    }

    /**
     * Display the AddDeviceFragment
     */
    public void showAddDeviceFragment()
    {
        // Transactions are committed only when the current layout actually has the content
        // container.
        if (activity.findViewById(ViewIds.frag_content_container) != null)
        {
            if (addDeviceFragment != null)
            {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

                // Replaced without addToBackStack, so Back does not undo this replacement.
                ft.replace(ViewIds.frag_content_container, addDeviceFragment);
                ft.commit();
            }
        }

        // The header is set whether or not the transaction ran.
        showAddDeviceHeader();
    }

    /**
     * Display the AddNetworkDeviceFragment in the frame layout
     */
    public void showNetworkAddressFragment()
    {
        if (activity.findViewById(ViewIds.frag_content_container) != null)
        {
            if (networkAddressFragment != null)
            {
                // Form fields are re-enabled on each show, before the fragment is placed.
                networkAddressFragment.getPresenter().setFieldsEnabled(true);

                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

                ft.replace(ViewIds.frag_content_container, networkAddressFragment);
                // Added to the back stack, so Back, and the start area in onClick, return to the
                // screen shown before.
                ft.addToBackStack(null);
                ft.commit();
            }
        }

        showNetworkAddressHeader();
    }

    /**
     * Display the DeviceSearchFragment
     */
    public void showSearchFragment()
    {
        if (activity.findViewById(ViewIds.frag_content_container) != null)
        {
            if (searchFragment != null)
            {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

                ft.replace(ViewIds.frag_content_container, searchFragment);
                // Also put on the back stack, the same as the network address screen.
                ft.addToBackStack(null);
                ft.commit();
            }
        }

        showSearchHeader();
    }

    /**
     * Starts a barcode scan with ZXing's IntentIntegrator in a capture activity that accepts any
     * orientation, with orientation locked at start and a beep enabled. The result goes to the
     * host activity's onActivityResult, not to this controller.
     */
    public void openQrScanner()
    {
        IntentIntegrator qrScan = new IntentIntegrator(activity);

        qrScan.setCaptureActivity(AnyOrientationCaptureActivity.class);
        qrScan.setPrompt(activity.getString(StringIds.scan_qr_code_title));
        qrScan.setOrientationLocked(true);
        qrScan.setBeepEnabled(true);
        qrScan.initiateScan();
    }

    /**
     * Routes action-bar taps by the screen in the container and the tapped view's id. On the
     * add-device screen the start area leaves the flow. On the network address screen, start goes
     * back and end submits. On the search screen, start goes back.
     */
    public void onClick(View v)
    {
        int id = v.getId();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(ViewIds.frag_content_container);

        if (fragment instanceof AddDeviceFragment)
        {
            if (id == ViewIds.rlStartContainer)
            {
                // When this activity is the task root, Back would close the app's last screen, so
                // the dashboard is started instead; NEW_TASK with CLEAR_TASK removes everything
                // already in the task, including this activity.
                if (activity.isTaskRoot())
                {
                    //You're actually finishing your last activity, go to dashboard.
                    Intent intentDashboard = new Intent(activity, DashboardActivity.class);

                    intentDashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intentDashboard);
                }
                else
                {
                    activity.onBackPressed();
                }
            }
        }
        else if (fragment instanceof AddNetworkDeviceFragment)
        {
            if (id == ViewIds.rlStartContainer)
            {
                // Keyboard is hidden before popping back from the address form.
                hideKeyboard();
                activity.onBackPressed();
            }
            else if (id == ViewIds.rlEndContainer)
            {
                // Submission runs only with an active network; otherwise the presenter shows its
                // no-network error.
                if (NetworkUtils.isConnected(activity))
                {
                    networkAddressFragment.getPresenter().submitForm();
                }
                else
                {
                    networkAddressFragment.getPresenter().showNoNetworkError();
                }
            }
        }
        else if (fragment instanceof DeviceSearchFragment)
        {
            if (id == ViewIds.rlStartContainer)
            {
                activity.onBackPressed();
            }

            // Spinner is hidden on any tap while the search screen is showing, whether or not the
            // tap navigated.
            actionBar.setSpinnerVisible(false);
        }
    }

    /**
     * Cleans up a typed name before passing it to the add-device presenter: it trims the name,
     * cuts it to the max_characters integer resource and drops empty results. Example with a limit
     * of 4: '  lab printer ' trims to 'lab printer', is cut to 'lab ' and passed on, while '   '
     * trims to '' and is ignored. Because trimming comes first, leading spaces do not use up the
     * limit, but a cut can still leave a trailing space.
     */
    public void onDeviceNameChanged(String deviceName)
    {
        if (addDeviceFragment != null)
        {
            int maxCharacters = activity.getResources().getInteger(IntegerResourceIds.max_characters);

            deviceName = deviceName.trim();

            if (deviceName.length() > maxCharacters)
            {
                deviceName = deviceName.substring(0, maxCharacters);
            }

            if (!deviceName.isEmpty())
            {
                addDeviceFragment.getPresenter().onManualEntry(deviceName);
            }
        }
    }

    /**
     * Returns the selected device to the activity that requested it.
     */
    public void returnSelectedDevice(ServiceProvider serviceProvider)
    {
        // The device travels as a Parcelable under EXTRA_DEVICE, so the calling activity must read
        // that key from the result intent. setResult comes before finish so the result is
        // delivered.
        Intent intent = new Intent();
        Bundle args = new Bundle();

        args.putParcelable("EXTRA_DEVICE", serviceProvider);
        intent.putExtras(args);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Builds the certificate detail dialog. The bundle must hold a CertificateInfo under
     * UNTRUSTED_CERTIFICATE; a null bundle or a missing entry throws IllegalArgumentException
     * instead of returning a dialog.
     */
    public Dialog createUntrustedCertificateDialog(Bundle bundle)
    {
        Dialog dialog = null;

        if (bundle == null)
        {
            throw new IllegalArgumentException("A bundle parameter is required for this dialog id");
        }

        CertificateInfo certificateInfo = bundle.getParcelable("UNTRUSTED_CERTIFICATE");

        if (certificateInfo == null)
        {
            throw new IllegalArgumentException("A certificate parameter is required for this dialog id");
        }

        dialog = UntrustedCertificateDialog.getInstance().createDetailDialog(activity, certificateInfo);

        return dialog;
    }

    /**
     * Same input rules as createUntrustedCertificateDialog, but builds the trust dialog from the
     * shared UntrustedCertificateDialog instance.
     */
    public Dialog createCertificateWarningDialog(Bundle bundle)
    {
        Dialog dialog = null;

        if (bundle == null)
        {
            throw new IllegalArgumentException("A bundle parameter is required for this dialog id");
        }

        CertificateInfo certificateInfo = bundle.getParcelable("UNTRUSTED_CERTIFICATE");

        if (certificateInfo == null)
        {
            throw new IllegalArgumentException("A certificate parameter is required for this dialog id");
        }

        dialog = UntrustedCertificateDialog.getInstance().createTrustDialog(activity, certificateInfo);

        return dialog;
    }

    /**
     * Re-derives the header from the fragment in the container, for changes that bypass the show
     * methods, such as a back-stack pop from onBackPressed.
     */
    public void refreshHeader()
    {
        updateHeaderForFragment();
    }

    /**
     * Replacing the action bar does not repaint it; the header changes only at the next show or
     * refresh.
     */
    public void setActionBar(CompActionBar ab)
    {
        actionBar = ab;
    }

    /**
     * Fragment setters only store references; the controller never creates these screens itself.
     */
    public void setAddDeviceFragment(AddDeviceFragment fragment) {
        this.addDeviceFragment = fragment;
    }

    public void setNetworkAddressFragment(AddNetworkDeviceFragment fragment) {
        this.networkAddressFragment = fragment;
    }

    public void setSearchFragment(DeviceSearchFragment fragment) {
        this.searchFragment = fragment;
    }
}
