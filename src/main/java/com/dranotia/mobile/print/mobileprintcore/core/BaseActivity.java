/*
 * Base activity that wires each screen into the app's configuration flow: on create it loads
 * preferences and config, sets screen orientation, updates the gateway for a detected region and,
 * if enabled, listens for managed app restriction changes. On each resume it either reads a config
 * file from disk, asking for storage permission first and handing off to ConfigFileActivity, or
 * applies the managed restrictions bundle. A changed bundle restarts ConfigFileService, and a
 * second receiver catches its started and done broadcasts to show a spinner and then recreate the
 * activity. Two Prefs flags, HANDLING_APP_CONFIG_WORK and HANDLING_CONFIG, are shared by every
 * instance and gate the disk path. restrictionsListening gates both registration in onCreate and
 * unregistration in onDestroy, so subclasses should set it before super.onCreate and leave it
 * unchanged.
 */
package com.dranotia.mobile.print.mobileprintcore.core;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.analytics.PrintAnalytics;
import app.base.EventHandler;
import app.config.ConfigFileStore;
import app.config.MdmCustomKey;
import app.drawables.BoolResourceIds;
import app.drawables.StringIds;
import app.drawables.StyleRes;
import app.logging2.FileLogger;
import app.printer.DataCenterManager;

import com.dranotia.mobile.print.mobileprintcore.activity.config.ConfigFileActivity;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.core.config.ConfigFileService;
import com.dranotia.mobile.print.mobileprintcore.core.config.ConfigLoader;
import com.dranotia.mobile.print.mobileprintcore.core.config.ConfigLoader2;
import com.dranotia.mobile.print.mobileprintcore.core.config.ConfigResponseReceiver;
import com.dranotia.mobile.print.mobileprintuilib.component.CompActionBar;

import prefs.Prefs;

public abstract class BaseActivity extends AppCompatActivity implements EventHandler {
    public static final String TAG = BaseActivity.class.getName();
    /**
     * Created in onCreate with this activity and available to subclasses from then on.
     */
    protected PrintAnalytics fileHelper;
    public CompActionBar actionBar;

    /**
     * Registered only when restrictionsListening is true at onCreate, and unregistered in
     * onDestroy under the same check.
     */
    private BroadcastReceiver restrictionsReceiver;
    /**
     * Spinner for ConfigFileService processing; each new show first dismisses the previous
     * instance so no orphan window remains.
     */
    private ProgressDialog progressDialog;
    /**
     * Created lazily on first use and reused afterwards.
     */
    private ProgressDialog deviceProgressDialog;
    /**
     * Cached restrictions bundle, replaced on every getAppRestrictions call when the UserManager
     * is available.
     */
    private Bundle appRestrictions;

    private boolean restrictionsListening = true;
    public boolean readFromDiskEnabled = true;

    /**
     * Key and value are compared exactly; only the string "accept" under "eula" counts as
     * acceptance.
     */
    private String eulaKey  = "eula";
    private String acceptValue  = "accept";


    //Receives the config processing started/done broadcasts
    private ConfigResponseReceiver configResponseReceiver;

    /**
     * Kept as fields so a pending delayed recreate can be cancelled when another done broadcast
     * arrives.
     */
    private Handler handler;
    private Runnable dismissRunnable;

    /**
     * Stays null until onCreate; onResume and onRequestPermissionsResult use it without a null
     * check, so they depend on onCreate having run.
     */
    private PermissionHelper permissionHelper = null;


    /**
     * Register a Broadcast Receiver
     */
    private void registerRestrictionsReceiver() {

        final IntentFilter restrictionsFilter = new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
        restrictionsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {


                FileLogger.logDebug("A4work", "ACTION_APPLICATION_RESTRICTIONS_CHANGED");
                // The flag is set before applying, so even an empty bundle marks app-config work
                // as active and the next onResume skips the disk path.
                setHandlingAppConfigWork(true);
                applyConfigBundle(getAppRestrictions());
            }
        };

        // From API 33 a runtime receiver must state whether it is exported; this one is registered
        // as exported, and older versions use the two-argument form.
        if(Build.VERSION.SDK_INT >= 33){
            registerReceiver(restrictionsReceiver, restrictionsFilter, Context.RECEIVER_EXPORTED);
        }else{
            registerReceiver(restrictionsReceiver, restrictionsFilter);
        }

    }

    private void registerConfigReceiver(){

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dranotia.mobile.print.intent.ACTION_PROCESSING_STARTED");
        intentFilter.addAction("com.dranotia.mobile.print.intent.ACTION_PROCESSING_DONE");

        configResponseReceiver = new ConfigResponseReceiver();
        configResponseReceiver.setListener(new ConfigResponseReceiver.Listener() {
            @Override
            public void onProcessingStarted(Intent intent) {

                FileLogger.logDebug("A4work", "onProcessingStarted");

                // Re-checks processing so a started broadcast that arrives after processing has
                // finished shows no spinner; isFinishing avoids attaching a dialog to a closing
                // activity.
                if(ConfigFileService.isProcessing() && !isFinishing()){

                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    progressDialog = new ProgressDialog(BaseActivity.this, StyleRes.AppThemeProgressDialog);

                    progressDialog.setTitle("");
                    progressDialog.setMessage(getText(StringIds.loading_config));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }

            @Override
            public void onProcessingDone(Intent intent) {

                FileLogger.logDebug("A4work", "onProcessingDone");

                // The receiver unregisters itself on the first done broadcast, so each config
                // change needs a fresh registerConfigReceiver call, which applyConfigBundle makes.
                unregisterReceiver(configResponseReceiver);
                configResponseReceiver = null;


                // Cancels any earlier pending run so two quick done broadcasts lead to a single
                // recreate.
                if(handler != null && dismissRunnable != null) {
                    handler.removeCallbacks(dismissRunnable);
                }

                handler = new Handler();
                dismissRunnable = new Runnable() {
                    @Override
                    public void run() {

                        // The spinner is closed only if no new processing has started; the
                        // activity is recreated either way.
                        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                            if (!ConfigFileService.isProcessing()) {
                                progressDialog.dismiss();
                            }
                        }

                        restartCurrentActivity();
                    }
                };
                // The recreate runs 100 ms after the done broadcast rather than inside the
                // receiver callback.
                handler.postDelayed(dismissRunnable, 100);
            }
        });

        if(Build.VERSION.SDK_INT >= 33){
            registerReceiver(configResponseReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        }else{
            registerReceiver(configResponseReceiver, intentFilter);
        }




    }

    /**
     * Recreates the activity so it reloads with the new configuration; any exception is logged and
     * swallowed.
     */
    private void restartCurrentActivity(){
        try {
            recreate();

        } catch(Exception e){
            e.printStackTrace();
            FileLogger.logError(TAG, e.getMessage());
            Log.e(TAG, "restartCurrentActivity" + e.getMessage());
        }

    }


    /**
     * Dialog shown when the READ_EXTERNAL_STORAGE permission for the config is denied
     */
    private void showStoragePermissionDeniedDialog() {

        android.content.DialogInterface.OnClickListener DialogOnClickListener = new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Clearing HANDLING_CONFIG lets a later onResume try the disk path again before
                // the subclass hook runs.
                setHandlingConfig(false);
                onPermissionDialogDismissed();
            }
        };


        // Not cancelable, so the OK button is the only way out and the flag reset above always
        // runs.
        new AlertDialog.Builder(BaseActivity.this, StyleRes.AppThemeDialog)
                .setTitle(StringIds.DIALOG_DENIED_TITLE_REQUEST_READ_EXTERNAL_STORAGE)
                .setMessage(StringIds.DIALOG_DENIED_MESSAGE_REQUEST_READ_EXTERNAL_STORAGE_CONFIG)
                .setCancelable(false)
                .setPositiveButton(StringIds.CORE_ok, DialogOnClickListener)
                .show();
    }

    //Put saved config settings into the configuration
    private void applyConfigBundle(Bundle incomingAppConfig){

        // A null or empty bundle does nothing: no flag changes, no service restart and no spinner
        // change.
        if(incomingAppConfig != null && !incomingAppConfig.isEmpty()) {
            setHandlingAppConfigWork(true);

            //compare the new config with the one saved
            boolean newConfReceived = MdmCustomKey.saveKeyIfChanged(this, incomingAppConfig.toString().hashCode());

            // Whether the config is new rests on the hash code of the bundle's string form given
            // to MdmCustomKey.saveKeyIfChanged, so bundles with the same text count as the same
            // configuration.
            if (newConfReceived) {
                Log.d("startAndroidForWork", "NEW configuration received.");

                // Once we receive a new configuration from Android for Work
                // reload the config file
                registerConfigReceiver();
                // The config receiver is registered just above, before the service is stopped and
                // restarted, so it catches the new run's broadcasts; marking the service inactive
                // and stopping it makes the new bundle start a fresh run.
                ConfigFileService.setActive(false);
                Intent configFileServiceIntent = new Intent(BaseActivity.this, ConfigFileService.class);
                stopService(configFileServiceIntent);

                // When the key is absent, the EULA preferences are left untouched; when present,
                // both preferences get the same value, and any value other than "accept" stores
                // false.
                if(incomingAppConfig.containsKey(eulaKey)){

                    boolean bAccepted = false;

                    if(incomingAppConfig.getString(eulaKey).compareTo(acceptValue) == 0){
                        bAccepted = true;
                    }

                    Prefs.ensureInitialized();
                    Prefs.putBoolean("IS_EULA_ACCEPTED", bAccepted);

                    Prefs.ensureInitialized();
                    Prefs.putBoolean("IS_EULA_FROM_CONFIG", bAccepted);

                }

                // The whole restrictions bundle travels to the service as an extra.
                configFileServiceIntent.putExtra("EXTRA_FROM_CONFIG_PARCELABLE", incomingAppConfig);
                startService(configFileServiceIntent);
            } else {
                Log.d("startAndroidForWork", "SAME configuration received.");

                // For an unchanged bundle the spinner is closed only once processing has finished.
                if (progressDialog != null && progressDialog.isShowing()) {
                    if (!ConfigFileService.isProcessing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Incoming settings from Android for Work
     */
    public Bundle getAppRestrictions() {
        // Always returns a non-null bundle; when the UserManager is missing, the previously cached
        // bundle, or a new empty one, is returned.
        final UserManager restrictionsManager =
                (UserManager) this.getSystemService(Context.USER_SERVICE);
        if (appRestrictions == null) {
            appRestrictions = new Bundle();
        }

        if (restrictionsManager != null) {
            appRestrictions = restrictionsManager
                    .getApplicationRestrictions(this.getPackageName());
            if (appRestrictions == null) {
                appRestrictions = new Bundle();
            }
        }

        return appRestrictions;
    }

    protected void hideActionBar() {

        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

    }

    /**
     * Reads the persisted flag, defaulting to false, so it holds across activities and process
     * restarts.
     */
    protected boolean isHandlingAppConfigWork(){
        Prefs.ensureInitialized();
        boolean bHandlingAppConfigWork = Prefs.getBoolean("HANDLING_APP_CONFIG_WORK", false);


        return bHandlingAppConfigWork;
    }

    protected boolean isHandlingConfig(){
        Prefs.ensureInitialized();
        boolean bHandlingConfig = Prefs.getBoolean("HANDLING_CONFIG", false);


        return bHandlingConfig;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void setScreenOrientation(){
        // The portrait_only resource wins outright; otherwise orientation is fixed from the
        // display shape in natural rotation.
        boolean bPortraitOnly = (getResources().getBoolean(BoolResourceIds.portrait_only));

        if(bPortraitOnly){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Log.d(TAG, "screen orientation is set to portrait");
            return;
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Only a display in natural rotation is examined; in any other rotation the requested
        // orientation stays SCREEN_ORIENTATION_USER.
        if (display.getRotation() == Surface.ROTATION_0) // if the device is in its natural rotation:
        {
            // A display that is wider than tall in natural rotation counts as a tablet: 1280x800
            // gives landscape, 720x1280 gives portrait.
            boolean isTablet = (width > height);
            if (isTablet) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                Log.d(TAG, "screen orientation is set to landscape");
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                Log.d(TAG, "screen orientation is set to portrait");
            }
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // FLAG_SECURE keeps window content out of screenshots and non-secure displays.
        if (AppConfig.ConfigFlags.supportsSecureWindow) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }


        // Enables the Android for Work listener
        if (restrictionsListening) {
            registerRestrictionsReceiver();
        }

        //Initialize Prefs
        Prefs.init(getApplicationContext());
        // getInstance is called with the application context before the static loadConfig, after
        // Prefs.init above.
        ConfigLoader.getInstance(getApplicationContext());
        ConfigLoader.loadConfig();

        fileHelper = new PrintAnalytics(this);

        setScreenOrientation();

        permissionHelper = new PermissionHelper();


        // Resetting both flags lets the permission request and the deny dialog appear once more
        // for this activity.
        ConfigFileService.setPermissionShown(false);
        ConfigFileService.setDenyDialogShown(false);

        // Only a positive region triggers a gateway update; zero or a negative result leaves it
        // unchanged.
        int detectRegion = DataCenterManager.detectRegion(getApplicationContext());
        if( detectRegion > 0){
            DataCenterManager.updateLpmGateway(getApplicationContext(), detectRegion);
        }

        Log.d(TAG, "R.layout.activity_base created");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing these flags and HANDLING_CONFIG lets the next activity run the disk-config path
        // again.
        ConfigFileService.setPermissionShown(false);
        ConfigFileService.setDenyDialogShown(false);

        setHandlingConfig(false);

        if (restrictionsListening) {
            unregisterReceiver(restrictionsReceiver);
            restrictionsReceiver = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // parseResult uses only the request code and grant values.
        PermissionHelper.PermissionResult permissionResult = permissionHelper.parseResult(requestCode, permissions, grantResults);

        // Request code 4 is what requestReadStoragePermission sends, which PermissionResult
        // reports as isStorageWriteRequest.
        if (permissionResult.isStorageWriteRequest()) {
            //this hook is used to capture the read config permission
            if (!readFromDiskEnabled)
                return;

            if (permissionResult.isGranted()) {
                Log.d("Config", "read from disk is granted");
                launchConfigFromDisk();
            } else {
                Log.d("Config", "read from disk is denied");
                // The deny dialog appears at most once until onCreate or onDestroy resets the
                // flag.
                if (!ConfigFileService.isDenyDialogShown()) {
                    showStoragePermissionDeniedDialog();
                    ConfigFileService.setDenyDialogShown(true);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Implement the runtime storage permission for the config
        if (readFromDiskEnabled) {

            // Active app-config work from managed restrictions takes priority and skips reading
            // from disk entirely.
            if(!isHandlingAppConfigWork()) {
                if(!isHandlingConfig()) {
                    // Set before the permission check so the resume that follows the permission
                    // prompt does not start a second read or request.
                    setHandlingConfig(true);

                    if (permissionHelper.hasReadStoragePermission(this)) {
                        Log.d("Config", "read from disk is granted");
                        launchConfigFromDisk();
                    } else {
                        Log.d("Config", "read from disk is denied");
                        // The system prompt is requested at most once per activity lifetime; the
                        // answer arrives in onRequestPermissionsResult.
                        if(!ConfigFileService.isPermissionShown()) {
                            permissionHelper.requestReadStoragePermission(BaseActivity.this);
                            ConfigFileService.setPermissionShown(true);
                        }
                    }
                }
                Log.d("Config", "activity starts reading from disk");
            }
            else{
                setHandlingConfig(false);
            }
        }
        else{
            setHandlingConfig(false);
        }

        //Show a spinner while the config is still being processed
        if (ConfigFileService.isProcessing()) {
            if(progressDialog != null) {
                progressDialog.dismiss();
            }

            progressDialog = new ProgressDialog(this, StyleRes.AppThemeProgressDialog);

            progressDialog.setTitle("");
            progressDialog.setMessage(getText(StringIds.loading_config));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }


        //Check incoming corporate info and put it into the current configuration
        if(restrictionsListening) {
            // Runs even when launchConfigFromDisk has just called finish, since the method does
            // not return early.
            applyConfigBundle(getAppRestrictions());
        }
    }

    /**
     * Starts ConfigFileActivity with the config from disk when there is one to load,
     * otherwise clears the handling config flag.
     */
    public void launchConfigFromDisk() {
        // Proceeds only when ConfigFileStore.syncConfigHash returns true; otherwise
        // HANDLING_CONFIG is cleared so a later resume can try again.
        if (ConfigFileStore.getInstance(getApplicationContext()).syncConfigHash()) {

            showDeviceSelectProgress();

            // Marks the service active and shows the device-select spinner, which also switches
            // ConfigLoader2 to offline mode, before handing off.
            ConfigFileService.setActive(true);
            final Intent intent = new Intent();
            intent.setClass(BaseActivity.this, ConfigFileActivity.class);
            // CLEAR_TOP plus finish hands control to ConfigFileActivity; HANDLING_CONFIG is left
            // set here and cleared by this activity's onDestroy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXTRA_FROM_CONFIG", true);
            intent.putExtra("EXTRA_CONFIG_FROM_DISK", true);
            intent.putExtra("EXTRA_CONFIG_URI", ConfigFileStore.getInstance(this).getConfigUri());

            startActivity(intent);
            finish();
            return;
        }
        setHandlingConfig(false);
    }

    /**
     * Persisted in Prefs, so the value is shared by every instance and read back by
     * isHandlingAppConfigWork.
     */
    protected void setHandlingAppConfigWork(boolean flag){
        Prefs.ensureInitialized();
        Prefs.putBoolean("HANDLING_APP_CONFIG_WORK", flag);
    }

    protected void setHandlingConfig(boolean flag){
        Prefs.ensureInitialized();
        Prefs.putBoolean("HANDLING_CONFIG", flag);
    }

    /**
     * Callback when the READ_EXTERNAL_STORAGE denied dialog for the config is closed
     */
    protected void onPermissionDialogDismissed() {
    }

    /**
     * The dialog shows with no dimming and a blur flag; ConfigLoader2 offline mode is set on every
     * call, even when the dialog is already showing.
     */
    protected void showDeviceSelectProgress() {
        if (deviceProgressDialog == null) {
            deviceProgressDialog = new ProgressDialog(this , StyleRes.AppThemeProgressDialog);

            deviceProgressDialog.setIndeterminate(true);
            deviceProgressDialog.setTitle(null);
            deviceProgressDialog.setMessage(getResources().getString(StringIds.DeviceSelectActivity_title_progress));
            deviceProgressDialog.setCancelable(false);
        }

        if (!deviceProgressDialog.isShowing()) {
            deviceProgressDialog.show();
            WindowManager.LayoutParams params = deviceProgressDialog.getWindow().getAttributes();
            params.dimAmount = 0.0f;
            deviceProgressDialog.getWindow().setAttributes(params);
            deviceProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        }
        ConfigLoader2.getInstance().setOfflineMode(true);
    }

    /**
     * Takes effect on the next onResume and on the next storage permission result.
     */
    protected void setReadFromDiskEnabled(boolean readFromDiskEnabled) {
        this.readFromDiskEnabled = readFromDiskEnabled;
    }

    protected void setRestrictionsListening(final boolean val){
        restrictionsListening  = val;
    }
}
