/*
 * Loads a configuration file given by URI, passes it to ConfigFileService, and shows progress
 * until processing ends. onCreate reads the URI and flags from the intent extras. Once
 * read-storage permission is held or granted, readConfig loads the file, registers a receiver for
 * the service's started and done broadcasts, then restarts the service. On the done broadcast, a
 * short delayed step closes the dialog and either shows an error or, for a disk load, opens the
 * main screen before finishing.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.config;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import android.content.Context;

import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintcore.core.PermissionHelper;
import com.dranotia.mobile.print.mobileprintcore.core.config.ConfigFileService;
import com.dranotia.mobile.print.mobileprintcore.core.config.ConfigLoader2;
import com.dranotia.mobile.print.mobileprintcore.core.config.ConfigResponseReceiver;

import app.config.ConfigException;

import events.ActionEvent;

import util.Logger;

import app.printer.ErrorDialogs;
import app.printer.PrintIntents;

import app.drawables.AnimRes;
import app.drawables.StringIds;

public class ConfigFileActivity
    extends BaseActivity {

    /**
     * Both service starts do nothing unless this extra was true.
     */
    private boolean fromConfig;
    private Uri configUri;
    private ConfigResponseReceiver responseReceiver;
    /**
     * Selects the disk variant of the service start and whether success opens the main screen.
     */
    private boolean fromDisk;
    private ProgressDialog progressDialog;
    /**
     * Both are replaced on each done broadcast and kept so the pending step can be cancelled.
     */
    private Handler delayHandler;
    private Runnable dismissRunnable;
    @SuppressLint("HandlerLeak")
    private static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    Logger.debug("ConfigFileService.MSG_HIDE_SPINNER");
                    break;
                default:
                    super.handleMessage(msg);
            }

        }
    };
    private PermissionHelper permissionHelper;
    /**
     * Used by the storage-denied dialog, while finishClickListener is used by error dialogs; both
     * end the activity once the user leaves the message.
     */
    private final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            ConfigFileActivity.this.finish();
        }
    };
    private final DialogInterface.OnClickListener finishClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ConfigFileActivity.this.finish();
        }
    };

    private void cancelPendingDismiss() {
        // Both fields stay null until the first done broadcast, so this does nothing before then.
        if (this.delayHandler != null && this.dismissRunnable != null) {
            this.delayHandler.removeCallbacks(this.dismissRunnable);
        }

    }

    private void readConfig() {
        try {
            ConfigLoader2.getInstance().loadConfigFromUri(this.configUri, this.getContentResolver());
            // The receiver is registered before the service starts so its first broadcasts are not
            // missed. If loading throws, neither step happens, and the error dialog finishes the
            // activity when clicked.
            this.registerConfigReceiver();
            if (this.fromDisk) {
                Log.d("Config", "Reading config from storage");
                this.startConfigServiceFromDisk();
            } else {
                Log.d("Config", "Reading config from shared file");
                this.startConfigService();
            }
        } catch (ConfigException e) {
            ErrorDialogs.createConfigLoadErrorDialog(this, e.getDetail(), this.finishClickListener).show();
        }

    }

    private void startConfigService() {
        if (this.fromConfig) {
            // Flag 1 is the read-URI permission; the result is only logged.
            Log.d("###", "mailPermission = " + this.checkCallingOrSelfUriPermission(this.configUri, 1));
            // Any running instance is marked inactive and stopped before being started again with
            // these extras.
            ConfigFileService.setActive(false);
            Intent intent = new Intent(this, ConfigFileService.class);
            this.stopService(intent);
            intent.putExtra("EXTRA_FROM_CONFIG", true);
            intent.putExtra("EXTRA_CONFIG_URI", this.configUri);
            intent.putExtra("messenger", new Messenger(messageHandler));
            this.startService(intent);
        }

    }

    private void startConfigServiceFromDisk() {
        if (this.fromConfig) {
            Log.d("###", "mailPermission = " + this.checkCallingOrSelfUriPermission(this.configUri, 1));
            ConfigFileService.setActive(false);
            Intent intent = new Intent(this, ConfigFileService.class);
            this.stopService(intent);
            intent.putExtra("EXTRA_FROM_CONFIG", true);
            intent.putExtra("EXTRA_CONFIG_URI", this.configUri);
            // Differs from startConfigService only by this extra.
            intent.putExtra("EXTRA_CONFIG_FROM_DISK", true);
            intent.putExtra("messenger", new Messenger(messageHandler));
            this.startService(intent);
        }

    }

    private void registerConfigReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dranotia.mobile.print.intent.ACTION_PROCESSING_STARTED");
        filter.addAction("com.dranotia.mobile.print.intent.ACTION_PROCESSING_DONE");
        this.responseReceiver = new ConfigResponseReceiver();
        this.responseReceiver.setListener(new ConfigResponseReceiver.Listener() {
            @Override
            public void onProcessingStarted(Intent intent) {
                if (ConfigFileActivity.this.progressDialog != null) {
                    ConfigFileActivity.this.progressDialog.dismiss();
                }
                // Any earlier dialog is closed first, so repeated start broadcasts leave one
                // dialog; true makes it indeterminate.
                ConfigFileActivity.this.progressDialog = ProgressDialog.show(ConfigFileActivity.this, "", ConfigFileActivity.this.getText(StringIds.loading_config), true);
            }
            @Override
            public void onProcessingDone(Intent intent) {
                // A repeated done broadcast cancels the earlier pending step, so the result is
                // handled once, from the latest broadcast.
                cancelPendingDismiss();
                final boolean hasError = intent.getBooleanExtra("EXTRA_HAS_ERROR", false);
                final String errorMsg = intent.getStringExtra("EXTRA_ERROR_MSG");
                delayHandler = new Handler();
                dismissRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        setHandlingConfig(false);
                        // On error, a message is shown only when the broadcast carries one, and
                        // the activity finishes when that message is acknowledged.
                        if (hasError) {
                            if (errorMsg != null) {
                                ErrorDialogs.createConfigLoadErrorDialog(ConfigFileActivity.this, errorMsg, finishClickListener).show();
                            }
                        } else {
                            // Success always finishes, and only a disk load opens the main screen
                            // first.
                            if (fromDisk) {
                                Log.d("Mytag", "Done loading config");
                                launchMainScreen();
                            }
                            finish();
                        }
                    }
                };
                // Runs 100 ms later on the thread that created the Handler.
                delayHandler.postDelayed(dismissRunnable, 100L);
            }
        });
        // RECEIVER_NOT_EXPORTED delivers only broadcasts sent from within this app.
        this.registerReceiver(this.responseReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public void launchMainScreen() {
        Intent intent = PrintIntents.initIntent(this);
        // With a null intent nothing is started, but the caller still finishes.
        if (intent != null) {
            this.startActivity(intent);
            this.overridePendingTransition(AnimRes.fade_in, AnimRes.fade_out);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so they are already in place when the base class's onCreate
        // runs.
        super.setReadFromDiskEnabled(false);
        super.setRestrictionsListening(false);
        super.onCreate(savedInstanceState);
        this.hideActionBar();
        Intent intent = this.getIntent();
        // Without an intent or extras, the activity returns with nothing loaded and stays open.
        if(intent == null){
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }else{
            this.fromConfig = extras.getBoolean("EXTRA_FROM_CONFIG", false);
            // Null when the extra is absent.
            this.configUri = (Uri) extras.get("EXTRA_CONFIG_URI");
            this.fromDisk = extras.getBoolean("EXTRA_CONFIG_FROM_DISK", false);
            this.permissionHelper = new PermissionHelper();
            if (this.permissionHelper.hasReadStoragePermission(this)) {
                this.readConfig();
            } else {
                // Loading resumes in onRequestPermissionsResult once the user answers.
                this.permissionHelper.requestReadStoragePermission(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when readConfig never reached registration, for example after a load error or
        // missing permission.
        if (this.responseReceiver != null) {
            this.unregisterReceiver(this.responseReceiver);
        }

        this.cancelPendingDismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.PermissionResult result = this.permissionHelper.parseResult(requestCode, permissions, grantResults);
        // Only results that the helper reports as a storage request are handled; other results are
        // ignored.
        if (result.isStorageWriteRequest()) {
            if (result.isGranted()) {
                this.readConfig();
            } else {
                // Denial shows a dialog whose dismissal finishes the activity.
                ErrorDialogs.createReadStorageConfigDeniedDialog(this, this.dismissListener).show();
            }
        }

    }

    @Override
    public void handleEvent(String action, ActionEvent event) {
    }
}
