/*
 * Turns action events from the dashboard's three child fragments into screen launches and picker
 * requests, and manages those children and a banner for a separate app. init must run first,
 * because it creates the child fragments that the show methods place into their containers and
 * that updateBlockingMode reads. handleEvent dispatches on the sender's tag and then on the event
 * id. Print-fragment ids lead into startGalleryFlow or startCameraFlow, which store requestCode,
 * check a permission through PermissionHelper and then call takePhoto or pickPhoto; those two
 * reuse the stored code for the activity result.
 */
package app.screens;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dranotia.mobile.print.mobileprintcore.activity.lantania.PrintFromClipboardActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.jobs.ServerAndJobActivity;
import com.dranotia.mobile.print.mobileprintcore.core.PermissionHelper;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;

import app.base.BaseController;
import app.base.BaseFragment;
import app.base.FragmentKeyboardHelper;
import events.ActionEvent;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import app.print.items.IconTextItem;
import util.NetworkStatus;
import java.io.File;
import app.printer.PlayStoreChecker;
import app.printer.PrintIntents;
import app.host.HostFragment;

public class DashboardController extends FragmentKeyboardHelper {
    private final DashboardFragment dashboardFragment;
    /**
     * Created anew at the start of every handleEvent call, so it stays null until the first event
     * arrives; the flow methods that use it are reached only from handleEvent.
     */
    private PermissionHelper permissionHelper;
    /**
     * Set by startCameraFlow or startGalleryFlow and passed unchanged to startActivityForResult by
     * takePhoto and pickPhoto, so the result arrives under the code of the flow that started it.
     * It stays 0 if either public method runs before any flow.
     */
    private int requestCode;

    public DashboardController(BaseFragment fragment) {
        super(fragment);
        dashboardFragment = (DashboardFragment) fragment;

    }

    /**
     * Both branches check storage read access and then pick an image from storage. Code 200 uses
     * the compat check and request, and code 600 the plain ones; any other code only updates
     * requestCode. When permission is missing, only the request is made and no picker opens here.
     */
    private void startCameraFlow(int code) {
        requestCode = code;
        if (code == 200) {
            if (permissionHelper.hasStorageReadPermissionCompat(dashboardFragment.getActivity())) {
                pickPhoto();
            } else {
                permissionHelper.requestReadStoragePermissionCompat(dashboardFragment.getActivity());
            }

        }
        if (code == 600) {

            if (permissionHelper.hasStorageReadPermission(dashboardFragment.getActivity())) {
                pickPhoto();
            } else {
                permissionHelper.requestStoragePermission(dashboardFragment.getActivity());
            }
        }


    }

    /**
     * Reads setupScreen and easyCloudScreen, so init must have run. The print fragment's header
     * shows unless the release fragment reports providers and none of camera, photos or the
     * separate app is enabled. Example: with only web support on and one provider present, found
     * is true and the header is hidden. With camera support on, found is forced false and the
     * header shows. Nothing changes when none of the four features is supported.
     */
    private void updateBlockingMode() {

        if (AppConfig.supportsCamera || AppConfig.supportsPhotos || AppConfig.supportsWeb || AppConfig.supportsClipboard) {

            boolean found = !dashboardFragment.setupScreen.getPresenter().hasNoProviders();
            DashboardPrintPresenter presenter = dashboardFragment.easyCloudScreen.getPresenter();

            if (AppConfig.supportsCamera || AppConfig.supportsPhotos || AppConfig.lmpEnabled) {
                found = false;
            }
            if (found) {

                presenter.setHeaderVisible(false);

            } else {
                presenter.setHeaderVisible(true);
            }

        }

    }

    /**
     * Starts the installed package through its launcher intent and finishes the current activity,
     * so back does not return here. A null launcher intent or any exception is only logged.
     */
    private void launchLmp3() {

        try {
            Intent intent = dashboardFragment.getContext().getPackageManager().getLaunchIntentForPackage("com.dranotia.mobile.lxkprint");
            if (intent != null) {
                dashboardFragment.getActivity().startActivity(intent);
                dashboardFragment.getActivity().finish();
            } else {
                Log.e(DashboardController.class.getName(), "Unable to launch installed: LMP 3.x intent is null");
            }
        } catch (Exception e) {
            Log.e(DashboardController.class.getName(), "An Exception occured when launching LMP 3.x", e);
        }
    }


    /**
     * Both branches check camera access and then call takePhoto. Code 100 uses the compat helpers
     * and 700 the plain ones; without permission, only the request is sent.
     */
    private void startGalleryFlow(int code) {
        requestCode = code;
        if (code == 100) {
            if (permissionHelper.hasCameraPermissionCompat(dashboardFragment.getActivity())) {
                takePhoto();
            } else {
                permissionHelper.requestCameraPermissionCompat(dashboardFragment.getActivity());
            }

        }
        if (code == 700) {

            if (permissionHelper.hasCameraPermission(dashboardFragment.getActivity())) {
                takePhoto();
            } else {
                permissionHelper.requestCameraPermission(dashboardFragment.getActivity());
            }
        }


    }

    private void openClipboardPrint() {
        Activity activity = dashboardFragment.getActivity();
        // The clipboard screen's result comes back to the activity under code 400.
        Intent intent = new Intent(activity, PrintFromClipboardActivity.class);
        activity.startActivityForResult(intent, 400);
    }

    private void openFilePicker() {
        Activity activity = dashboardFragment.getActivity();

        // The web print intent is built with a null second argument, and its result returns under
        // code 300.
        Intent intent = PrintIntents.printWebIntent(activity, null);

        activity.startActivityForResult(intent, 300);


    }

    /**
     * With the banner flag on, the banner is shown when the app is installed or the store reports
     * it available. If neither holds, its visibility is left as it was. With the flag off, it is
     * always hidden.
     */
    public void updateLmpVisibility() {
        if (AppConfig.ConfigFlags.showNewAppScreenBanner) {
            if (PlayStoreChecker.isInstalled(dashboardFragment.getContext())) {
                dashboardFragment.newLmpBanner.setVisibility(View.VISIBLE);
            } else if (PlayStoreChecker.isAvailable()) {
                dashboardFragment.newLmpBanner.setVisibility(View.VISIBLE);
            }
        } else {
            dashboardFragment.newLmpBanner.setVisibility(View.GONE);
        }

    }

    @Override
    public void handleEvent(String fromTag, ActionEvent event) {
        permissionHelper = new PermissionHelper();
        int id = event.getId();

        // Events are matched first by the sending fragment's tag, so the same id from different
        // senders is handled separately. Unmatched tags and ids are ignored.
        if (fromTag.equals(DashboardPrintReleaseFragment.TAG)) {
            switch (id) {
                // 501 opens an existing server's jobs with stored credentials. The payload must be
                // an IconTextItem.
                case 501:
                    IconTextItem jobInfo = (IconTextItem) event.getPayload();
                    Intent intent = new Intent(dashboardFragment.getActivity(), ServerAndJobActivity.class);
                    intent.putExtra("has_credential", true);
                    intent.putExtra("server_id", jobInfo.getProviderId());
                    dashboardFragment.getActivity().startActivity(intent);
                    break;
                // Recomputes the print fragment's header visibility.
                case 6000:
                    updateBlockingMode();
                    break;
            }
        } else if (fromTag.equals(HostFragment.EVENT_TARGET)) {
            switch (id) {
                // Opens the server's jobs without stored credentials, passing the username and
                // password carried by the event; the result returns under code 500.
                case 2:
                    Intent i = new Intent(dashboardFragment.getActivity(), ServerAndJobActivity.class);
                    i.putExtra("has_credential", false);
                    i.putExtra("server_id", event.getServerId());
                    i.putExtra("EXTRA_USERNAME", event.getUserName());
                    i.putExtra("EXTRA_PASSWORD", event.getPassword());
                    dashboardFragment.getActivity().startActivityForResult(i, 500);
                    break;

            }
        } else if (fromTag.equals(DashboardPrintFragment.TAG)) {

            switch (id) {

                // Print-fragment ids map to flows with fixed request codes. 1005 and 1031 go
                // through startGalleryFlow (camera check) with codes 100 and 700. 1010 and 1032 go
                // through startCameraFlow (storage check) with codes 200 and 600.
                case 1005:
                    startGalleryFlow(100);
                    break;
                case 1010:
                    startCameraFlow(200);
                    break;
                case 1020:
                    openFilePicker();
                    break;
                case 1030:
                    openClipboardPrint();
                    break;
                case 1031:
                    startGalleryFlow(700);
                    break;
                case 1032:
                    startCameraFlow(600);
                    break;
                default:
                    break;
            }
        }
    }


    public void init() {

        Log.d(BaseController.TAG, "init FragDashboardCtrlr");
        // All three children get the dashboard fragment as their listener, so their events go to
        // it.
        dashboardFragment.easyCloudScreen = new DashboardPrintFragment();
        dashboardFragment.easyCloudScreen.setListener(dashboardFragment);
        dashboardFragment.captureScreen = new CaptureFragment2();
        dashboardFragment.captureScreen.setListener(dashboardFragment);
        dashboardFragment.setupScreen = new DashboardPrintReleaseFragment();
        dashboardFragment.setupScreen.setListener(dashboardFragment);

        // The store availability check starts only when availability is not already known, so
        // later init calls skip it once it is. updateLmpVisibility reads that result.
        if (!PlayStoreChecker.isAvailable()) {
            Log.d(BaseController.TAG, "init: checking LMP3x in PlayStore...");
            PlayStoreChecker.checkAvailability();
        }

    }

    public void openLmp() {

        // Opens the separate app when it is installed; otherwise opens the store page for it.
        if (PlayStoreChecker.isInstalled(dashboardFragment.getContext())) {

            launchLmp3();
        } else {
            PlayStoreChecker.openPlayStore(dashboardFragment.getActivity());
        }

    }


    public void showCaptureFragment() {
        Activity activity = dashboardFragment.getActivity();
        FragmentManager fragmentManager = dashboardFragment.getChildFragmentManager();
        // The container is looked up in the activity's view hierarchy. When it is absent, the
        // child is not placed and nothing else happens. commit schedules the replace rather than
        // running it at once.
        if(null != activity.findViewById(ViewIds.frag_capture_container)) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(ViewIds.frag_capture_container, dashboardFragment.captureScreen);
            transaction.commit();
        }
    }

    public void showPrintFragment() {
        Activity activity = dashboardFragment.getActivity();
        FragmentManager fragmentManager = dashboardFragment.getChildFragmentManager();
        // Same pattern as showCaptureFragment, for the print container.
        if(null != activity.findViewById(ViewIds.frag_print_container)) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(ViewIds.frag_print_container, dashboardFragment.easyCloudScreen);
            transaction.commit();
        }
    }

    public void showPrintReleaseFragment() {
        Activity activity = dashboardFragment.getActivity();
        FragmentManager fragmentManager = dashboardFragment.getChildFragmentManager();
        // Same pattern again, placing the release fragment in its own container.
        if(null != activity.findViewById(ViewIds.frag_print_release_container)) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(ViewIds.frag_print_release_container, dashboardFragment.setupScreen);
            transaction.commit();
        }
    }

    public void takePhoto() {
        Activity activity = dashboardFragment.getActivity();
        try {
            // The target file in the camera directory is named from the current time in
            // milliseconds plus ".jpg", so successive captures get distinct names unless taken in
            // the same millisecond. Without a camera app, the ActivityNotFoundException is caught
            // and a toast is shown.
            Intent intent = PrintIntents.captureImageIntent(activity, new File(NetworkStatus.getCameraDir(), System.currentTimeMillis() + ".jpg"));
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(StringIds.error_no_camera_enabled_installed), Toast.LENGTH_SHORT).show();
        }
    }

    public void pickPhoto() {
        Activity activity = dashboardFragment.getActivity();
        try {
            Intent intent;
            // Code 200 uses pickImagesIntent; 600, and any other stored code, uses
            // getImagesIntent. A missing handler shows a toast instead.
            if (requestCode == 200)
                intent = PrintIntents.pickImagesIntent();
            else
                intent = PrintIntents.getImagesIntent();

            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(StringIds.photo_is_disabled), Toast.LENGTH_SHORT).show();
        }
    }
}
