/*
 * Plugin start-up activity that overrides InitActivity's steps for EULA, setup, config from disk
 * and onward navigation. checkEula clears a stored acceptance after an upgrade unless the EULA
 * came from config, then either starts PluginEulaActivity with request code 2 or calls
 * handleIntent. startSetup sends a config file carried by the launching intent to
 * PluginConfigFileActivity with request code 1, or else calls handleIntent. launchConfigFromDisk
 * hands off to the same config activity when the stored config hash sync succeeds. handleIntent
 * either finishes back to the settings screens that launched it or opens
 * PluginManageDeviceActivity.
 */
package com.dranotia.print.plugin.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import app.logging2.FileLogger;
import prefs.Prefs;
import com.dranotia.mobile.print.mobileprintcore.activity.InitActivity;
import com.dranotia.mobile.print.mobileprintcore.core.config.ConfigFileService;
import app.config.ConfigFileStore;
import app.printer.UpgradeChecker;
import app.printer.PrintIntents;

public class PluginInitActivity extends InitActivity
{
    private static final String TAG_PLUGIN = "PluginInitActivity";

    @Override
    public void handleIntent()
    {

        FileLogger.logDebug(TAG_PLUGIN, "startNextActivity()");
        Log.d(TAG_PLUGIN, "startNextActivity()");

        Intent inputIntent = getIntent();

        String callingActivity = inputIntent.getStringExtra("com.dranotia.print.plugin.activity.EXTRA_SOURCE_ACTIVITY");
        // When launched from SettingsActivity or AdvancedPrintOptionsActivity, this activity just
        // closes so the user returns to that screen.
        if((null != callingActivity) && ((callingActivity.equals("SettingsActivity")) || (callingActivity.equals("AdvancedPrintOptionsActivity"))))
        {
            finish();
        }
        else
        {
            Intent intent = new Intent();
            intent.setClass(this, PluginManageDeviceActivity.class);
            // CLEAR_TOP reuses an existing PluginManageDeviceActivity in the task rather than
            // stacking another copy.
            intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            // The inherited initialized flag becomes the read-from-disk permission that
            // PluginManageDeviceActivity reads in onCreate, where a missing extra would default to
            // true.
            intent.putExtra("com.dranotia.print.plugin.activity.EXTRA_ALLOW_CONFIG_READ_DISK", initialized);
            // The flag is always put here, defaulting to true when the caller gave none, so
            // PluginManageDeviceActivity's own false default applies only when it is launched some
            // other way.
            intent.putExtra("com.dranotia.print.plugin.activity.EXTRA_CLOSE_APP_AFTER_LOGIN", inputIntent.getBooleanExtra("com.dranotia.print.plugin.activity.EXTRA_CLOSE_APP_AFTER_LOGIN", true));

            startActivity( intent );
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        FileLogger.logDebug(TAG_PLUGIN, "onCreate()");
        Log.d(TAG_PLUGIN, "onCreate()");
        Intent intent = getIntent();
        String callingActivity = intent.getStringExtra("com.dranotia.print.plugin.activity.EXTRA_SOURCE_ACTIVITY");
        // Traced case by case: null takes this branch, any value other than "SettingsActivity"
        // takes the next one, and "SettingsActivity" takes the third because it is not
        // "AdvancedPrintOptionsActivity", so restrictions listening is turned off before
        // super.onCreate for every intent.
        if(null == callingActivity)
        {
            FileLogger.logDebug(TAG_PLUGIN, "onCreate() - IF statement");
            Log.d(TAG_PLUGIN, "onCreate() - IF statement");
            setRestrictionsListening(false);
        }
        else if(!callingActivity.equals("SettingsActivity"))
        {
            FileLogger.logDebug(TAG_PLUGIN, "onCreate() - IF statement");
            Log.d(TAG_PLUGIN, "onCreate() - IF statement");
            setRestrictionsListening(false);
        }
        else if(!callingActivity.equals("AdvancedPrintOptionsActivity"))
        {
            FileLogger.logDebug(TAG_PLUGIN, "onCreate() - IF statement");
            Log.d(TAG_PLUGIN, "onCreate() - IF statement");
            setRestrictionsListening(false);
        }

        super.onCreate(savedInstanceState);
        // Set after super.onCreate; onResume sets it again before the base onResume runs.
        super.setReadFromDiskEnabled( false );
    }

    @Override
    public void onResume()
    {
        // Default "read from disk" to false and let device management determine this value.

        super.setReadFromDiskEnabled( false );
        super.onResume();
    }

    @Override
    public void launchConfigFromDisk()
    {
        FileLogger.logDebug( TAG_PLUGIN, "readExternalConfig()" );
        Log.d(TAG_PLUGIN, "readExternalConfig()");

        // Nothing happens here when syncConfigHash returns false, unlike
        // PluginManageDeviceActivity, which then clears its handling-config flag.
        if (ConfigFileStore.getInstance(getApplicationContext()).syncConfigHash()){
            showDeviceSelectProgress();
            // The service is marked active before the config activity starts and this one
            // finishes.
            ConfigFileService.setActive(true);
            Intent intent = new Intent();
            intent.setClass(this, PluginConfigFileActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXTRA_FROM_CONFIG", true);
            intent.putExtra("EXTRA_CONFIG_FROM_DISK", true);
            intent
                    .putExtra("EXTRA_CONFIG_URI",
                                ConfigFileStore.getInstance(this).getConfigUri());
            startActivity( intent );
            finish();
        }
    }

    @Override
    public void startSetup()
    {
        FileLogger.logDebug( TAG_PLUGIN, "startConfigFileActivity()" );
        Log.d(TAG_PLUGIN, "startConfigFileActivity()");

        Intent intent = getIntent();

        // Only a stream that PrintIntents recognizes as a config file goes to the config activity;
        // CONFIG_FROM_DISK is false because the URI comes from the intent, not from
        // ConfigFileStore.
        if ( PrintIntents.isLmpcfFile( this, intent ) )
        {
            Uri configFileUri = PrintIntents.getStreamUri( intent );

            Intent configFileIntent = new Intent( this, PluginConfigFileActivity.class );
            configFileIntent.putExtra("EXTRA_FROM_CONFIG", true);
            configFileIntent.putExtra("EXTRA_CONFIG_FROM_DISK", false);
            configFileIntent.putExtra( "EXTRA_CONFIG_URI", configFileUri );
            // This activity does not finish here, so it remains to receive the request-code-1
            // result.
            startActivityForResult( configFileIntent, 1 );
        }
        else
        {
            handleIntent();
        }
    }

    @Override
    public void checkEula(boolean isConfigFileHandled)
    {

        FileLogger.logDebug( TAG_PLUGIN, "startEulaActivity()" );
        Log.d(TAG_PLUGIN, "startEulaActivity()");

        // An upgrade resets acceptance so the user sees the EULA again, unless
        // "IS_EULA_FROM_CONFIG" marks it as set by configuration.
        boolean isUpgradeAvailable = UpgradeChecker.isUpgradeAvailable( "PluginInitActivity", this, true);
        boolean isEulaFromConfig = Prefs.getInstance().getBoolean( "IS_EULA_FROM_CONFIG", false);
        if(isUpgradeAvailable && !isEulaFromConfig)
        {
            FileLogger.logDebug( TAG_PLUGIN, "Upgrade is available and eula is not from config" );
            Log.d(TAG_PLUGIN, "Upgrade is available and eula is not from config");
            Prefs.getInstance().putBoolean( "IS_EULA_ACCEPTED", false );
            FileLogger.logDebug( TAG_PLUGIN, "unset eula value" );
            Log.d(TAG_PLUGIN, "unset eula value");
        }

        // Read after the possible reset, so a reset forces the EULA screen below.
        boolean isEulaAccepted = Prefs.getInstance().getBoolean( "IS_EULA_ACCEPTED", false );

        FileLogger.logDebug( TAG_PLUGIN, "isEulaAccepted = " + isEulaAccepted );
        Log.d(TAG_PLUGIN, "isEulaAccepted = " + isEulaAccepted);

        if ( !isEulaAccepted )
        {
            FileLogger.logDebug( TAG_PLUGIN, "launching plugin EULA" );
            Log.d(TAG_PLUGIN, "launching plugin EULA");

            Intent intent = new Intent( this, PluginEulaActivity.class );
            // Request code 2 matches the code PluginManageDeviceActivity checks for EULA results.
            startActivityForResult( intent, 2 );
        }
        else
        {
            handleIntent();
        }
    }
}
