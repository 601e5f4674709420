/*
 * Lets the user pick a scan-capable IPP printer from a spinner, loads its scan options, and runs a
 * scan whose pages go to a document preview. Choosing a spinner entry starts a ScanSettingsTask,
 * and its callback fills six option spinners and keeps the returned SlotHolder and ScanDevice.
 * startScan writes the user's choices back into that SlotHolder and passes both objects to a
 * ScanTask, whose callback may show a shortcut-code dialog and then opens the preview or shows an
 * error or retry dialog. The last spinner entry opens SelectDeviceActivity with request code 1,
 * and its result rebuilds the spinner. selectedPrinterId, settingsTask and scanTask carry state
 * between these steps and let onDestroy stop any task still running.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.capture;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranotia.mobile.print.mobileprintcore.activity.device.SelectDeviceActivity;
import com.dranotia.mobile.print.mobileprintcore.core.AppContext;
import com.dranotia.mobile.print.mobileprintcore.model.services.IppDirectService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;

import app.drawables.BoolResourceIds;
import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.StyleRes;
import app.drawables.ViewIds;

import app.printer.PrintIntents;

import java.util.ArrayList;
import java.util.List;

import util.Logger;

import net.ixletra.ScanDevice;

import prefs.Prefs;

import scan.imaging.ScanSettingsTask;
import scan.imaging.ScanTask;

import elnezo.ItemGroup;
import elnezo.ListItem;
import elnezo.SlotHolder;

public class CapturePrinterActivity extends AppCompatActivity {
    /**
     * Id of the printer whose settings were last requested, or null when none is chosen;
     * onActivityResult uses null to decide whether to finish.
     */
    private Long selectedPrinterId;
    /**
     * Holds the printers in the same order as the spinner entries before selectDevicePosition, so
     * a spinner position indexes this list directly.
     */
    private List<IppDirectService> printers;
    private ProgressDialog progressDialog;
    /**
     * Spinner position of the final entry that opens the full device list; it always equals the
     * number of entries before it.
     */
    private int selectDevicePosition;
    /**
     * Settings load still in flight, or null; it is cleared when the load reports back or when a
     * new selection cancels it.
     */
    private ScanSettingsTask settingsTask;
    private ScanTask scanTask;
    /**
     * Scan options returned by the settings load; startScan writes the spinner positions into it
     * before handing it to ScanTask.
     */
    private SlotHolder scanSettings;
    private AlertDialog shortcutDialog;
    private IppDirectService selectedPrinter;
    private ScanDevice scanCapabilities;

    /**
     * Receives the settings-load result for the printer picked in spinnerItemSelectedListener,
     * which disabled the scanner spinner and showed the progress bar before starting the load.
     */
    private final ScanSettingsTask.ScanListener settingsCallback = new ScanSettingsTask.ScanListener() {
        @Override
        public void onScanResult(int status, SlotHolder slotHolder, ScanDevice capabilities) {
            // Dropping the reference means a later selection or onDestroy will not cancel a task
            // that has already reported.
            settingsTask = null;
            ((ProgressBar) findViewById(ViewIds.progressbar)).setVisibility(View.GONE);
            Spinner scannerSpinner = findViewById(ViewIds.scannerSpinner);
            scannerSpinner.setEnabled(true);

            // Status 2 returns after restoring the spinner and progress bar, leaving the options
            // and scan button hidden.
            if (status == 2) {
                return;
            }

            if (status == 1) {
                showErrorDialog(StringIds.scan_settings_failed_title, StringIds.scan_settings_failed_message,
                        StringIds.scan_settings_failed_button);
                return;
            }

            findViewById(ViewIds.scan_settings).setVisibility(View.VISIBLE);
            FloatingActionButton button = findViewById(ViewIds.scan_button);
            button.show();

            // Each slot is tied to one spinner here, and startScan saves them in the same pairs,
            // so the two lists must stay in step.
            populateSpinner(slotHolder.getSlot1(), ViewIds.scan_source_spinner);
            populateSpinner(slotHolder.getSlot6(), ViewIds.color_type_spinner);
            populateSpinner(slotHolder.getSlot4(), ViewIds.orientation_spinner);
            populateSpinner(slotHolder.getSlot5(), ViewIds.media_size_spinner);
            populateSpinner(slotHolder.getSlot8(), ViewIds.resolution_spinner);
            populateSpinner(slotHolder.getSlot2(), ViewIds.duplex_spinner);

            // Kept only on success, so startScan always works with the options of the last printer
            // that loaded without error.
            scanCapabilities = capabilities;
            scanSettings = slotHolder;
        }
    };

    /**
     * Hides any open soft keyboard and asks for confirmation; the scan starts only from the
     * dialog's positive button.
     */
    private final View.OnClickListener scanButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(CapturePrinterActivity.this, StyleRes.AppThemeDialog);
            builder.setTitle(StringIds.capture_printer_confirmation_header);
            builder.setMessage(StringIds.capture_printer_confirmation_description);
            builder.setNegativeButton(StringIds.header_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                }
            });

            builder.setPositiveButton(StringIds.scan, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startScan();
                    dialog.dismiss();
                }
            });

            builder.show();
        }
    };

    /**
     * Reports the scan's progress and outcome back to this activity while a ScanTask started by
     * startScan runs.
     */
    private final ScanTask.Callback scanTaskCallback = new ScanTask.Callback() {
        @Override
        public void dismissShortcut() {
            // Clears the field after dismissing so a second call is a no-op.
            if (shortcutDialog != null) {
                shortcutDialog.dismiss();
                shortcutDialog = null;
            }
        }

        @Override
        public void onScanComplete(int result, ArrayList<Uri> uriList, int numPages, boolean firstScanRequest) {
            // Undoes the keep-screen-on flag and progress dialog that startScan set, whatever the
            // result.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            progressDialog.dismiss();

            if (result == 0) {
                Intent intent = PrintIntents.previewDocIntent(getApplicationContext(), uriList, numPages);
                intent.putExtra("com.dranotia.mobile.print.mobileprintcore.activity.capture.PrinterModelName",
                        selectedPrinter.getProductName());

                // When started for a result, the preview intent is returned to the caller and this
                // activity closes; otherwise the preview is opened directly.
                if (getCallingActivity() == null) {
                    startActivity(intent);
                } else {
                    setResult(RESULT_OK, intent);
                    finish();
                }

            } else if (result == 2) {
                return;

            } else if (result == 3) { // Show scan not ready alert
                showRetryDialog(StringIds.scan_not_ready_title, StringIds.scan_not_ready_msg, StringIds.scan_not_ready_cancel,
                        StringIds.scan_not_ready_retry);

            } else if (result == 4) { // Show scan timeout alert
                showRetryDialog(StringIds.scan_time_out_title, StringIds.scan_time_out_msg, StringIds.scan_time_out_cancel,
                        StringIds.scan_time_out_retry);

            } else if (result == 1) {
                showErrorDialog(StringIds.scan_failed_title, StringIds.scan_failed_msg, StringIds.scan_failed_button);

            } else {
                Logger.error("Unrecognized Scan Task return code");
            }
        }

        @Override
        public void showShortcut(int shortcut) {
            Logger.debug("Displaying shortcut: " + shortcut);
            AlertDialog.Builder builder = new AlertDialog.Builder(CapturePrinterActivity.this, StyleRes.AppThemeDialog);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(LayoutRes.shortcut_instructions_layout, null, false);
            builder.setView(view);
            builder.setTitle(StringIds.header_enter_shortcut);
            builder.setNegativeButton(StringIds.header_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Logger.debug("Requested to dismiss shortcut");
                    // Cancelling the shortcut tells the running scan to stop waiting for it and
                    // also removes the progress dialog.
                    scanTask.cancelShortcut();
                    progressDialog.dismiss();
                }
            });

            TextView[] digits = { (TextView) view.findViewById(ViewIds.firstDigitText),
                    (TextView) view.findViewById(ViewIds.secondDigitText),
                    (TextView) view.findViewById(ViewIds.thirdDigitText),
                    (TextView) view.findViewById(ViewIds.fourthDigitText),
                    (TextView) view.findViewById(ViewIds.fifthDigitText)
            };

            // The number is split by its decimal string: for 427 the digits are "4", "2", "7", and
            // the fourth and fifth digit layouts are hidden.
            String shortCutStr = Integer.toString(shortcut);
            String[] digitVal = { Character.toString(shortCutStr.charAt(0)),
                    shortCutStr.length() > 1 ? Character.toString(shortCutStr.charAt(1)) : null,
                    shortCutStr.length() > 2 ? Character.toString(shortCutStr.charAt(2)) : null,
                    shortCutStr.length() > 3 ? Character.toString(shortCutStr.charAt(3)) : null,
                    shortCutStr.length() > 4 ? Character.toString(shortCutStr.charAt(4)) : null
            };

            View[] digitLayout = {
                    view.findViewById(ViewIds.firstDigitLayout),
                    view.findViewById(ViewIds.secondDigitLayout),
                    view.findViewById(ViewIds.thirdDigitLayout),
                    view.findViewById(ViewIds.fourthDigitLayout),
                    view.findViewById(ViewIds.fifthDigitLayout)
            };

            for (int i = 0; i < 5; i++) {
                if (digitVal[i] != null) {
                    digits[i].setText(digitVal[i]);
                } else {
                    digitLayout[i].setVisibility(View.GONE);
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shortcutDialog = builder.show();
                }
            });
        }
    };

    /**
     * Reacts to a scanner choice: the empty placeholder hides the options, the last entry opens
     * the device list, and any other entry starts loading that printer's settings.
     */
    private final AdapterView.OnItemSelectedListener spinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Logger.logEntry();
            String selected = parent.getItemAtPosition(position).toString();

            // An empty label is the placeholder populateScannerSpinner adds when no scanner was
            // found.
            if (selected.equals("")) {
                selectedPrinterId = null;
                findViewById(ViewIds.scan_settings).setVisibility(View.GONE);
                FloatingActionButton button = findViewById(ViewIds.scan_button);
                button.hide();
                return;
            }

            Logger.debug("Selected: " + selected);
            // Any earlier load is cancelled before a new choice is handled, so at most one
            // settings task is kept in settingsTask.
            if (settingsTask != null) { // Cancel any existing task
                settingsTask.cancelScan();
                settingsTask = null;
            }

            if (position == selectDevicePosition) { // Last entry opens the full device list
                Intent intent = new Intent(CapturePrinterActivity.this, SelectDeviceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("showScanners", true);
                intent.putExtras(bundle);
                // Request code 1 is what onActivityResult checks to rebuild the spinner from the
                // chosen device.
                startActivityForResult(intent, 1);
                Logger.logExit();
                return;
            }

            IppDirectService printer = printers.get(position);
            long printerId = printer.getId();

            // Choosing the printer that is already selected again does nothing once its settings
            // are shown, so its loaded settings are kept.
            if (selectedPrinterId != null && printerId == selectedPrinterId
                    && findViewById(ViewIds.scan_settings).getVisibility() == View.VISIBLE) { // Same printer is already selected
                return;
            }

            // The options stay hidden and the spinner disabled until settingsCallback reports,
            // which blocks a second choice while loading.
            selectedPrinterId = printerId;
            findViewById(ViewIds.scan_settings).setVisibility(View.GONE);
            FloatingActionButton button = findViewById(ViewIds.scan_button);
            button.hide();
            ((ProgressBar) findViewById(ViewIds.progressbar)).setVisibility(View.VISIBLE);
            Spinner spinner = findViewById(ViewIds.scannerSpinner);
            spinner.setEnabled(false);

            selectedPrinter = printer;
            String address = printer.getAddress();
            int vendorId = printer.getFamily();
            // The printer's address and family are what the settings task needs to query it.
            ScanSettingsTask scanSettingsTask = new ScanSettingsTask(address, vendorId, settingsCallback);
            scanSettingsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            settingsTask = scanSettingsTask;
            Logger.logExit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Rebuilds the scanner list. The preferred device goes first: this is the passed one if given,
     * otherwise the saved default printer when that setting is on. Next come the recent scanners.
     * Only MFP IPP services are kept, each id once, and a final entry opens the device list.
     */
    private void populateScannerSpinner(boolean retry, Long currentlySelectedDevice) {
        List<ServiceProvider> currentScanners = new ArrayList<>();
        // For example, with a saved default whose id is found and two recent MFP scanners, the
        // default becomes entry 0, the recents entries 1 and 2, and the device-list entry 3, with
        // entry 0 selected.
        Integer defaultIndex = 0;

        Long preferredDevice;

        if (currentlySelectedDevice != null) {
            preferredDevice = currentlySelectedDevice;
            ServiceProvider provider = ServiceProviderRegistry.getInstance().getProvider(this, preferredDevice);

            if (provider != null) {
                currentScanners.add(provider);
            }

        } else {
            // Prefs is read through static getters for whether a default printer is set and its
            // id, with -1 as the absent marker.
            Prefs.getInstance();
            boolean setPrinter = Prefs.getBoolean("KEY_DEFAULT_PRINTER", false);
            Prefs.getInstance();
            preferredDevice = Prefs.getLong("KEY_DEFAULT_PRINTER_ID", (long) -1);

            if (setPrinter && preferredDevice != -1) {
                ServiceProvider provider = ServiceProviderRegistry.getInstance().getProvider(this, preferredDevice);

                if (provider != null) {
                    currentScanners.add(provider);
                } else { // Preferred device was not found
                    // -1 marks that there is no preferred device, so the index search below does
                    // not pick a default.
                    preferredDevice = (long) -1;
                }

            } else { // No default printer is set
                preferredDevice = (long) -1;
            }
        }

        List<ServiceProvider> serviceProviderList = SelectDeviceActivity.getRecentDevices(this);
        currentScanners.addAll(serviceProviderList);
        List<String> printerNames = new ArrayList<>();
        printers = new ArrayList<>();

        for (ServiceProvider provider : currentScanners) {
            // Providers that are not IppDirectService or are not multifunction are skipped.
            if (provider instanceof IppDirectService) {
                IppDirectService ippDirect = (IppDirectService) provider;

                if (!ippDirect.isMfp()) {
                    continue;
                }

                boolean added = false;

                // A device can appear both as the preferred one and among the recents; only its
                // first occurrence is kept, which keeps the preferred device first.
                for (IppDirectService printer : printers) {
                    if (printer.getId() == ippDirect.getId()) {
                        added = true;
                        break;
                    }
                }

                if (added) { // Prevent duplicates
                    continue;
                }

                // defaultIndex takes the position the preferred device is about to occupy in
                // printerNames.
                if (ippDirect.getId() == preferredDevice) {
                    defaultIndex = printerNames.size();
                }

                printers.add(ippDirect);
                printerNames.add(ippDirect.getName());
            }
        }

        // With no scanners, the placeholder sits at 0 and the device-list entry at 1; on the first
        // build (retry true) index 1 is selected, so the listener opens the device list at once.
        if (printerNames.isEmpty()) {
            printerNames.add("");

            if (retry) {
                defaultIndex = 1;
            }
        }

        selectDevicePosition = printerNames.size();
        printerNames.add(getResources().getString(StringIds.all_scanners_spinner_option));

        String[] printerNameArray = new String[printerNames.size()];
        printerNameArray = printerNames.toArray(printerNameArray);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, LayoutRes.simple_spinner_item_actionbar, printerNameArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = findViewById(ViewIds.scannerSpinner);
        spinner.setAdapter(spinnerArrayAdapter);
        // Setting the selection makes the listener handle the chosen entry, which starts the
        // settings load for a real printer.
        spinner.setSelection(defaultIndex);
    }

    /**
     * Fills one option spinner with one label per item, using each item's getRank value as a text
     * resource id, and selects the group's stored index, so labels line up with item order.
     */
    private void populateSpinner(ItemGroup itemGroup, int viewId) {
        List<ListItem> itemList = itemGroup.getItems();

        String[] stringList = new String[itemList.size()];

        for (int i = 0; i < stringList.length; i++) {
            stringList[i] = AppContext.getTextResource(itemList.get(i).getRank()).toString();
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stringList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = findViewById(viewId);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setSelection(itemGroup.getIndex());
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void updateOrientation() {
        boolean portraitOnly = getResources().getBoolean(BoolResourceIds.portrait_only);

        if (portraitOnly) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            Display display = getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();

            int rotation = display.getRotation();

            if (rotation == Surface.ROTATION_0) {
                if (width > height) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    /**
     * Copies the spinner's current position into the group's index, the inverse of
     * populateSpinner.
     */
    private void saveSpinnerSelection(ItemGroup itemGroup, int viewId) {
        Spinner spinner = findViewById(viewId);
        int index = spinner.getSelectedItemPosition();
        itemGroup.setIndex(index);
    }

    /**
     * Needs scanSettings and scanCapabilities from a successful settings load; it is only reached
     * from the confirmation and retry dialogs, which come after the options are shown.
     */
    private void startScan() {
        Logger.logEntry();
        // Save spinner selections
        saveSpinnerSelection(scanSettings.getSlot1(), ViewIds.scan_source_spinner);
        saveSpinnerSelection(scanSettings.getSlot6(), ViewIds.color_type_spinner);
        saveSpinnerSelection(scanSettings.getSlot4(), ViewIds.orientation_spinner);
        saveSpinnerSelection(scanSettings.getSlot5(), ViewIds.media_size_spinner);
        saveSpinnerSelection(scanSettings.getSlot8(), ViewIds.resolution_spinner);
        saveSpinnerSelection(scanSettings.getSlot2(), ViewIds.duplex_spinner);

        progressDialog.setMessage(AppContext.getTextResource(StringIds.scanning));
        // The dialog cannot be dismissed by the user and stays until onScanComplete or the
        // shortcut cancel closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Keeps the screen on for the whole scan; onScanComplete clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ScanTask task = new ScanTask(scanCapabilities, scanTaskCallback, scanSettings);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Kept so onDestroy can stop the scan and the shortcut dialog can cancel it.
        scanTask = task;
        Logger.logExit();
    }

    private void showErrorDialog(int titleId, int messageId, int buttonId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, StyleRes.AppThemeDialog);
        builder.setTitle(AppContext.getTextResource(titleId));
        builder.setMessage(AppContext.getTextResource(messageId));
        builder.setPositiveButton(AppContext.getTextResource(buttonId), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Cancel only closes the dialog; retry runs startScan again with the same saved options.
     */
    private void showRetryDialog(int titleId, int messageId, int cancelId, int retryId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, StyleRes.AppThemeDialog);
        builder.setTitle(AppContext.getTextResource(titleId));
        builder.setMessage(AppContext.getTextResource(messageId));
        builder.setNegativeButton(AppContext.getTextResource(cancelId), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.setPositiveButton(retryId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startScan();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 comes from the device list; every other result is passed to the
        // imaging session.
        if (requestCode != 1){
            AppContext.getInstance().getImagingSession().onActivityResult(requestCode, resultCode, data);
            return;
        }

        // A chosen device rebuilds the list with it first; if nothing was chosen, the old printer
        // is kept when it still exists, else the activity closes.
        boolean validSelection = data != null && resultCode == RESULT_OK;
        if (validSelection) {
            populateScannerSpinner(false, data.getLongExtra("provider_id", -1));
        } else if (selectedPrinterId == null) {
            finish();
        } else if (ServiceProviderRegistry.getInstance().getProvider(this, selectedPrinterId) != null) {
            populateScannerSpinner(false, selectedPrinterId);
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logEntry();
        updateOrientation();
        progressDialog = new ProgressDialog(this, 0);
        selectedPrinterId = null;
        setContentView(LayoutRes.capture_printer);
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ((ProgressBar) findViewById(ViewIds.progressbar)).setVisibility(View.GONE);
        findViewById(ViewIds.scan_settings).setVisibility(View.GONE);
        FloatingActionButton scanBtn = findViewById(ViewIds.scan_button);
        scanBtn.setOnClickListener(scanButtonClickListener);
        scanBtn.hide();
        Spinner scannerSpinner = findViewById(ViewIds.scannerSpinner);
        scannerSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        // Passing true lets an empty list jump straight to the device list, as explained in
        // populateScannerSpinner.
        populateScannerSpinner(true, null);
        Logger.logExit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (scanTask != null) {
            scanTask.stopScan();
        }

        if (settingsTask != null) {
            settingsTask.cancelScan();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // While the progress dialog is up a scan is running, so the imaging session is not set up
        // again.
        if (progressDialog.isShowing()) {
            Logger.debug("Currently processing images, ignorning onResume()");
            return;
        }

        AppContext.getInstance().initImagingSession(this);
        setTitle("");
    }
}
