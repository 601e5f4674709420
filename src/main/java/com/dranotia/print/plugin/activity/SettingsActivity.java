/*
 * Runs the plugin settings screen: it shows the app version, opens license, user guide, privacy
 * and data-collection pages in a browser, and shares exported logs as a zip. onCreate wires the
 * click listeners and the data-collection switch, then syncs the switch from stored preferences
 * and shows the logging row only when it has something to share. On resume and when the permission
 * dialog is dismissed, checkEula runs unless a config file is being processed; it may clear the
 * accepted flag after an upgrade and start PluginEulaActivity with request code 0.
 * onActivityResult then refreshes the switch, and a hand toggle of the switch writes acceptance
 * through PrintPreferences.
 */
package com.dranotia.print.plugin.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import app.logging2.FileLogger;
import app.config.ConfigFileStore;
import app.printer.UpgradeChecker;
import print.settings.PrintPreferences;
import prefs.Prefs;
import events.ActionEvent;

import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.core.config.ConfigFileService;
import com.dranotia.mobile.print.mobileprintcore.model.provider.file.LxkFileProvider;
import com.dranotia.mobile.print.mobileprintuilib.component.CompTextView;
import com.dranotia.print.plugin.R;

import java.io.File;
import java.util.List;

public class SettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener
{
    /**
     * Assigned in onCreate; its checked state is set from the stored preference and this activity
     * is its change listener, so it must not be touched before setContentView.
     */
    private SwitchCompat 	dataCollectionSwitch;
    private View.OnClickListener 	dataCollectionListener = new View.OnClickListener() {


        @Override
        public void onClick(View view)
        {
            FileLogger.logDebug(TAG, "");

            // When AppConfig.termsOfUse equals "decline" the tap does nothing; any other value
            // opens the data-collection page.
            if ( ! AppConfig.termsOfUse.equals("decline"))
            {
                openDataCollection();
            }
        }
    };

    private View.OnClickListener userGuideListener = new View.OnClickListener() {

        @Override
        public void onClick(View view)
        {
            FileLogger.logDebug(TAG, "");
            openUserGuide();
        }
    };

    private View.OnClickListener licenseListener = new View.OnClickListener() {

        @Override
        public void onClick(View view)
        {
            FileLogger.logDebug(TAG, "");
            Intent licenseIntent = new Intent();
            licenseIntent.setClass(SettingsActivity.this, LicenseActivity.class);
            startActivity(licenseIntent);
        }
    };

    /**
     * Opens the software license URL from resources; if no installed app handles ACTION_VIEW, the
     * ActivityNotFoundException is turned into the no-browser dialog instead of a crash.
     */
    private View.OnClickListener softwareLicenseListener = new View.OnClickListener() {

        @Override
        public void onClick(View view)
        {
            FileLogger.logDebug(TAG, "");

            try
            {
                String url = getResources().getString(R.string.dranotia_software_license);
                Intent webIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));

                startActivity(webIntent);
            }
            catch (ActivityNotFoundException e)
            {
                showNoBrowserError();
            }
        }
    };

    private View.OnClickListener privacyListener = new View.OnClickListener() {

        @Override
        public void onClick(View view)
        {
            FileLogger.logDebug(TAG, "");

            try
            {
                String url = getResources().getString(R.string.privacy_policy_url);
                Intent webIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));

                startActivity(webIntent);
            }
            catch (ActivityNotFoundException e)
            {
                showNoBrowserError();
            }
        }
    };

    /**
     * Bound to the logging row, which updateLoggingVisibility hides unless logging is enabled and
     * logs exist.
     */
    private View.OnClickListener shareLogsListener = new View.OnClickListener() {

        @Override
        public void onClick(View view)
        {
            FileLogger.logDebug(TAG, "Export Logs...");
            shareLogs();
        }
    };

    /**
     * Exports the logs into logs/app_logs.zip under the app's internal files dir, turns the file
     * into a content URI through LxkFileProvider and offers it in a share chooser.
     */
    private void shareLogs()
    {
        File aFile = new File(getApplicationContext().getFilesDir(), "logs");
        if (!aFile.exists())
            aFile.mkdir();

        File sh = new File(aFile, "app_logs.zip");
        // exportLogs hands back the file to share; when it returns null no intent is built and
        // nothing is shown.
        sh = FileLogger.exportLogs(getApplicationContext(), sh);
        if (sh != null)
        {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            Uri attachment = LxkFileProvider.getFileUri(getApplicationContext(), sh);

            sendIntent.setType("application/zip");
            sendIntent.putExtra(Intent.EXTRA_STREAM, attachment);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.logging_share_text));
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.logging_share_text));
            Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.logging_share_text));

            // The chooser cannot pass URI grants on its own, so every activity that can take this
            // zip ACTION_SEND gets read and write access first; without it the receiving app could
            // not open the attachment.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList)
            {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, attachment, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            startActivity(shareIntent);
        }
    }

    /**
     * Same browser-or-dialog pattern as the license and privacy links, using the data-collection
     * URL resource.
     */
    private void openDataCollection()
    {
        try
        {
            String url = getResources().getString(R.string.dranotia_data_collection);
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));

            startActivity(webIntent);
        }
        catch (ActivityNotFoundException e)
        {
            showNoBrowserError();
        }
    }

    private void openUserGuide()
    {
        FileLogger.logDebug(TAG, "");

        try
        {
            String url = getResources().getString(R.string.AboutActivity_user_guide_url);
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));

            startActivity(webIntent);

        }
        catch (ActivityNotFoundException e)
        {
            showNoBrowserError();
        }

    }

    /**
     * Shared fallback for every link on this screen; the OK button has a null listener, so it only
     * dismisses the dialog.
     */
    private void showNoBrowserError()
    {
        FileLogger.logDebug(TAG, "");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppThemeDialog);
        builder.setTitle(R.string.CORE_error_general);
        builder.setMessage(R.string.ERROR_NO_BROWSER_ENABLED_INSTALLED);
        builder.setPositiveButton(R.string.CORE_ok, null);
        builder.create().show();
    }

    private static final String TAG = "SettingsActivity";

    /**
     * The logging row is shown only when both AppConfig.enableLog is true and FileLogger reports
     * existing logs; either one false gives GONE.
     */
    private void updateLoggingVisibility()
    {
        if (AppConfig.enableLog && FileLogger.hasLogs(this.getApplicationContext()))
            findViewById(R.id.llLoggingContainer).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.llLoggingContainer).setVisibility(View.GONE);
    }

    /**
     * Reads the "is eula accepted" preference, defaulting to false, into the switch; setChecked
     * fires onCheckedChanged, which ignores it because the switch is not pressed.
     */
    private void updateTermsOfUseSwitch()
    {
		FileLogger.logDebug(TAG, "updateTermsOfUseUiSwitch");
		boolean isTermsOfUseAccepted = Prefs.getBoolean("is eula accepted", false);
		dataCollectionSwitch.setChecked(isTermsOfUseAccepted);
		FileLogger.logDebug(TAG, "isTermsOfUseAccepted = " + isTermsOfUseAccepted);
	
	}

    /**
     * If UpgradeChecker reports an upgrade and the EULA did not come from config, IS_EULA_ACCEPTED
     * is reset to false; then, if that flag is false, the EULA screen is started. Example: upgrade
     * true and IS_EULA_FROM_CONFIG false gives a reset and a launch, while IS_EULA_FROM_CONFIG
     * true keeps the earlier answer.
     */
    public void checkEula() {
        boolean needsNewEula = UpgradeChecker.checkUpgradeAvailable(TAG, this);

        Prefs.ensureInitialized();
        boolean eulaFromConfig = Prefs.getBoolean("IS_EULA_FROM_CONFIG", false);

        if (needsNewEula && !eulaFromConfig) {
            FileLogger.logDebug(TAG, "Upgrade is available and eula is not from config");

            Prefs.ensureInitialized();
            Prefs.putBoolean("IS_EULA_ACCEPTED", false);
            FileLogger.logDebug(TAG, "unset eula value");
        }

        Prefs.ensureInitialized();
        boolean isEulaAccepted = Prefs.getBoolean("IS_EULA_ACCEPTED", false);
        FileLogger.logDebug(TAG, "isEulaAccepted = " + isEulaAccepted);

        if (!isEulaAccepted) {
            FileLogger.logDebug(TAG, "launching plugin EULA");
            Intent showRes = new Intent(getApplicationContext(), PluginEulaActivity.class);
            // Request code 0 is the case that onActivityResult handles; any other code only logs a
            // warning.
            startActivityForResult(showRes, 0);
        }
    }


	/**
	 * Follows the same refresh steps as onResume so the EULA check and view state also run once
	 * the permission dialog closes.
	 */
	@Override
	public void onPermissionDialogDismissed() {
		FileLogger.logDebug(TAG, "");


        // The EULA check is skipped while ConfigFileService is processing, so the EULA screen does
        // not open over the config flow.
        if (!ConfigFileService.isProcessing()) {
            checkEula();
        }

        updateTermsOfUseSwitch();
        updateLoggingVisibility();
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode,final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
		FileLogger.logDebug(TAG, "requestCode: " + requestCode );
		FileLogger.logDebug(TAG, "resultCode: " + resultCode );
		
		switch (requestCode)
		{
			case 0:
			{
				if (resultCode == Activity.RESULT_OK)
					FileLogger.logDebug(TAG, "EULA user response: RESULT_OK");
				else
					FileLogger.logDebug(TAG, "EULA user response: NOT OK");

                // Runs for any result code and before the null-data return, so the switch always
                // reflects the preference after the EULA screen closes, even on back or cancel.
                updateTermsOfUseSwitch();
				if (data == null)
				{
					FileLogger.logWarn(TAG, "Intent data is null");
					return;
				}
				
				if (resultCode != Activity.RESULT_OK)
				{
					FileLogger.logWarn(TAG, "Intent data is null");
				}
				
				break;
			}
			default:
				FileLogger.logWarn(TAG, "Incorrect request code " + requestCode);
				break;
		}
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		// isPressed separates a user tap from a programmatic setChecked, so syncing the switch
		// from preferences never writes the value back.
		if (buttonView.isPressed())
		{
			if (buttonView.getId() == R.id.swDataCollection)
			{
                PrintPreferences.setEulaAccepted(isChecked);
			}
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // FileLogger is initialized before the first logDebug call and before super.onCreate.
        FileLogger.initialize(getApplicationContext());

        FileLogger.logDebug(TAG, "");


        PrintPreferences.clearPreferences(this);

        try
        {
            // Everything from super.onCreate on is inside the try; any exception, such as a failed
            // package lookup, is logged with logWtf and the screen stays partly set up rather than
            // crashing.
            super.onCreate(savedInstanceState);

            // Inflate our view
            setContentView(R.layout.plugin_settings_activity);

            // Get the app verison
            @SuppressWarnings("deprecation")
            String version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;

            ((CompTextView) findViewById(R.id.appVersion)).setText(version);

            findViewById(R.id.openSourceLicenses).setOnClickListener(licenseListener);
            findViewById(R.id.userGuide).setOnClickListener(userGuideListener);
            findViewById(R.id.tvDataCollection).setOnClickListener(dataCollectionListener);

            // The switch is fetched and given its listener before updateTermsOfUseSwitch runs
            // below, which dereferences it.
            dataCollectionSwitch = (SwitchCompat)findViewById(R.id.swDataCollection);
            dataCollectionSwitch.setOnCheckedChangeListener(this);

            findViewById(R.id.llSoftwareLicenseContainer).setOnClickListener(softwareLicenseListener);

            findViewById(R.id.llPrivacyContainer).setOnClickListener(privacyListener);

            findViewById(R.id.llLoggingContainer).setOnClickListener(shareLogsListener);

            // Initial sync of the switch and the logging row; onResume and
            // onPermissionDialogDismissed repeat these two calls later.
            updateTermsOfUseSwitch();
            updateLoggingVisibility();
        }
        catch (Exception ex)
        {
            FileLogger.logWtf(TAG, "Failed to create Settings Activity", ex);
        }

    }

    @Override
    public void onRequestPermissionsResult (int requestCode,
                                               String[] permissions,
                                               int[] grantResults)
    {
        FileLogger.logDebug (TAG,"");
        // Forwards the result to BaseActivity; this class adds nothing beyond the config-handling
        // check.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (isHandlingConfig())
        {
            return;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        FileLogger.logDebug(TAG, "");

        // While config handling is active the screen returns early, skipping the EULA check and
        // the view refresh until a later resume.
        if ( isHandlingConfig() )
        {
            FileLogger.logDebug(TAG, "");
            return;
        }

        // Same guard as in onPermissionDialogDismissed: no EULA launch while a config file is
        // being processed.
        if (!ConfigFileService.isProcessing()) {
            checkEula();
        }

        updateTermsOfUseSwitch();
        updateLoggingVisibility();
    }

    @Override
    protected void onStop()
    {
        FileLogger.logDebug(TAG, "");
        super.onStop();
    }

    /**
     * When ConfigFileStore.syncConfigHash returns true, marks ConfigFileService active and starts
     * PluginConfigFileActivity with the config URI; otherwise it clears the handling-config flag
     * so later resumes run the normal EULA and view checks.
     */
    @Override
    public void launchConfigFromDisk()
    {
        FileLogger.logDebug(TAG, "");
        if (ConfigFileStore.getInstance(getApplicationContext()).syncConfigHash())
        {
            ConfigFileService.setActive(true);

            Intent configIntent = new Intent();
            configIntent.setClass(SettingsActivity.this, PluginConfigFileActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing PluginConfigFileActivity
            // instead of stacking a second one.
            configIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            configIntent.putExtra("EXTRA_FROM_CONFIG", true);
            configIntent.putExtra ("EXTRA_CONFIG_FROM_DISK", true);
            configIntent.putExtra ("EXTRA_CONFIG_URI", ConfigFileStore.getInstance (this).getConfigUri());
            // Passes this screen's TAG as the source activity so the config screen can tell who
            // launched it.
            configIntent.putExtra("com.dranotia.print.plugin.activity.EXTRA_SOURCE_ACTIVITY", TAG);
            startActivity(configIntent);
        }
        else
        {
            setHandlingConfig(false);
        }
    }

    /**
     * Events are only logged here; this screen takes no action on them.
     */
    @Override
    public void handleEvent(String elementName, ActionEvent evt)
    {
        FileLogger.logDebug(TAG, "");
    }
}
