/*
 * Shows an agreement screen with three checkboxes (read-and-agree, software license, data
 * collection), two links that open web pages, and an agree button, and returns RESULT_OK once the
 * user agrees. onCreate sets the layout, initViews binds the view fields and registers this
 * activity as their click listener, then configureEulaState locks or hides views according to
 * AppConfig.termsOfUse. onClick keeps the checkboxes in step with each other and turns the agree
 * button on or off, while setCheckedIfEnabled leaves locked boxes alone. The agree button stores
 * the acceptance and the data-collection choice in Prefs and hands that choice to the
 * application's AnalyticsManager. Back press does nothing, and finishAgreement is the only method
 * in this class that calls finish.
 */
package com.dranotia.print.plugin.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.logging2.FileLogger;
import prefs.Prefs;
import events.ActionEvent;
import com.dranotia.mobile.print.mobileprintcore.analytics.AnalyticsManager;
import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.print.plugin.R;

public class PluginEulaActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG_PLUGIN = "PluginEulaActivity";

    public PluginEulaActivity()
    {
    }

    /**
     * Opens the software license address, read from a string resource, with an ACTION_VIEW intent;
     * if no installed app can handle it, the error dialog is shown instead of letting the
     * exception escape.
     */
    private void openSoftwareLicense()
    {
        try
        {
            String url = getResources().getString( R.string.dranotia_software_license );
            Intent i = new Intent( Intent.ACTION_VIEW, Uri
                    .parse( url ) );
            startActivity( i );
        }
        catch(ActivityNotFoundException e)
        {
            showNoBrowserDialog();
        }
    }

    /**
     * Skips null and disabled boxes, so a box that configureEulaState locked keeps its forced
     * value when other clicks try to tick or clear it.
     */
    private void setCheckedIfEnabled(CheckBox checkBox, boolean checked)
    {
        if(checkBox != null && checkBox.isEnabled())
            checkBox.setChecked(checked);
    }

    /**
     * These view fields stay null until initViews fills them, so configureEulaState and onClick
     * must run after it.
     */
    Button agreeButton = null;

    CheckBox readAndAgreeCheckBox = null;
    CheckBox softwareLicenseCheckBox = null;
    CheckBox dataCollectionCheckBox = null;
    TextView softwareLicenseLink = null;
    TextView dataCollectionLink = null;
    LinearLayout dataCollectionLayout = null;
    TextView readAndAgreeMessage = null;

    /**
     * Reads AppConfig.termsOfUse; any value other than "decline", "accept" or
     * "user_choice" leaves the views as the layout defines them.
     */
    private void configureEulaState()
    {
        FileLogger.logDebug( TAG_PLUGIN, "" );

        // "decline" locks data collection unchecked and hides both its row and the read-and-agree
        // box, leaving the software license box as the only control for the agree button.
        if(AppConfig.termsOfUse.equals("decline"))
        {
            dataCollectionCheckBox.setEnabled(false);
            dataCollectionCheckBox.setChecked(false);
            dataCollectionLink.setEnabled(true);

            readAndAgreeMessage.setVisibility(View.VISIBLE);
            readAndAgreeCheckBox.setVisibility(View.GONE);
            dataCollectionLayout.setVisibility(View.GONE);
        }
        else if(AppConfig.termsOfUse.equals("accept"))
        {
            // "accept" is the same as "decline" except that the locked data-collection box is
            // forced to checked.
            dataCollectionCheckBox.setEnabled(false);
            dataCollectionCheckBox.setChecked(true);
            dataCollectionLink.setEnabled(true);

            readAndAgreeMessage.setVisibility(View.VISIBLE);
            readAndAgreeCheckBox.setVisibility(View.GONE);
            dataCollectionLayout.setVisibility(View.GONE);
        }
        else if(AppConfig.termsOfUse.equals("user_choice"))
        {
            // In "user_choice" the box stays enabled and starts from the choice saved by an
            // earlier agreement under "is eula accepted"; unlike the other modes, the
            // data-collection row stays visible.
            dataCollectionCheckBox.setEnabled(true);
            dataCollectionLink.setEnabled(true);
            dataCollectionCheckBox.setChecked(Prefs.getInstance().getBoolean("is eula accepted", false));

            readAndAgreeMessage.setVisibility(View.VISIBLE);
            readAndAgreeCheckBox.setVisibility(View.GONE);
        }
    }

    private void initViews()
    {
        FileLogger.logDebug( TAG_PLUGIN, "" );

        readAndAgreeMessage = (TextView) findViewById( R.id.tvReadAndAgreeMessage );

        readAndAgreeCheckBox = (CheckBox) findViewById( R.id.cbReadAndAgree );
        softwareLicenseCheckBox = (CheckBox) findViewById( R.id.cbSoftwareLicense );
        dataCollectionCheckBox = (CheckBox) findViewById( R.id.cbDataCollection );

        softwareLicenseLink = (TextView) findViewById( R.id.tvSoftwareLicenseWebLink );
        dataCollectionLink = (TextView) findViewById( R.id.tvDataCollectionWebLink );
        dataCollectionLayout = (LinearLayout) findViewById( R.id.layoutDataCollection );
        agreeButton = (Button) findViewById( R.id.buttonAgree );

        // All six views share this activity's onClick, which tells them apart by view id.
        readAndAgreeCheckBox.setOnClickListener( this );
        softwareLicenseCheckBox.setOnClickListener( this );
        dataCollectionCheckBox.setOnClickListener( this );
        softwareLicenseLink.setOnClickListener( this );
        dataCollectionLink.setOnClickListener( this );
        agreeButton.setOnClickListener( this );

        // The license box starts unchecked and agree starts disabled, so the user must tick
        // something before finishAgreement can run.
        setCheckedIfEnabled( softwareLicenseCheckBox, false );
        updateAgreeButton( false );
    }

    private void showNoBrowserDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( PluginEulaActivity.this, R.style.AppThemeDialog );
        builder.setTitle( R.string.CORE_error_general );
        builder.setMessage( R.string.ERROR_NO_BROWSER_ENABLED_INSTALLED );
        // A null listener means OK only closes the dialog.
        builder.setPositiveButton( R.string.CORE_ok, null );
        builder.create().show();
    }

    private void updateAgreeButton( boolean enabled )
    {
        // Guards calls that come before initViews has found the button.
        if ( agreeButton == null )
        {
            return;
        }

        agreeButton.setEnabled( enabled );
        agreeButton.setTextColor( getResources().getColor( R.color.white ) );
        // Text is always white; only the background shows the state, highlight color when enabled
        // and light gray when disabled.
        agreeButton.setBackgroundColor( getResources().getColor(enabled ? R.color.colorHighlight : R.color.light_gray ) );
    }

    private void finishAgreement()
    {
        // "IS_EULA_ACCEPTED" records the agreement itself; the separate "is eula accepted" key
        // below holds only the data-collection choice.
        Prefs.getInstance().putBoolean( "IS_EULA_ACCEPTED", true );

        if( dataCollectionCheckBox != null )
        {
            // The checkbox state is passed as is to setOptOut and also stored, so
            // configureEulaState and onActivityResult can restore it later.
            boolean dataCollectionOptIn = dataCollectionCheckBox.isChecked();

            ((AnalyticsManager) getApplication()).setOptOut(dataCollectionOptIn);
            Prefs.getInstance().putBoolean("is eula accepted", dataCollectionOptIn);
        }

        // Returns the launching intent with RESULT_OK; both launchers in this package start this
        // screen with request code 2.
        setResult( RESULT_OK, getIntent() );
        finish();
    }

    /**
     * Same pattern as openSoftwareLicense, using the data-collection address resource.
     */
    private void openDataCollection()
    {
        try
        {
            String url = getResources().getString( R.string.dranotia_data_collection );
            Intent i = new Intent( android.content.Intent.ACTION_VIEW, Uri
                    .parse( url ) );
            startActivity( i );
        }
        catch(ActivityNotFoundException e)
        {
            showNoBrowserDialog();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        FileLogger.logDebug( TAG_PLUGIN, "" );

        // For request code 0 the stored data-collection choice is reapplied: the box changes only
        // if enabled, but setOptOut is called in either case.
        if( requestCode == 0 )
        {
            if( Prefs.getInstance().getBoolean( "is eula accepted", false ) )
            {
                setCheckedIfEnabled(dataCollectionCheckBox, true );
                ((AnalyticsManager)getApplication()).setOptOut(true);
            }
            else
            {
                setCheckedIfEnabled(dataCollectionCheckBox, false );
                ((AnalyticsManager)getApplication()).setOptOut(false);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick( View v )
    {
        FileLogger.logDebug( TAG_PLUGIN, "" );

        int id = v.getId();

        // Read-and-agree acts as a master switch: it ticks or clears both other enabled boxes and
        // the agree button follows it.
        if( id == R.id.cbReadAndAgree)
        {
            if( readAndAgreeCheckBox.isChecked() )
            {
                setCheckedIfEnabled( softwareLicenseCheckBox, true );
                setCheckedIfEnabled( dataCollectionCheckBox, true );
                updateAgreeButton( true );
            }
            else
            {
                setCheckedIfEnabled( softwareLicenseCheckBox, false );
                setCheckedIfEnabled( dataCollectionCheckBox, false );
                updateAgreeButton( false );
            }
        }
        else if( id == R.id.cbSoftwareLicense)
        {
            // Agree follows the license box alone; read-and-agree is ticked only when data
            // collection is also checked, or in "decline" mode. Example: license on and data
            // collection off enables agree but leaves read-and-agree clear.
            if( softwareLicenseCheckBox.isChecked() )
            {
                if( dataCollectionCheckBox.isChecked() )
                {
                    setCheckedIfEnabled( readAndAgreeCheckBox, true );
                }
                if(AppConfig.termsOfUse.equals("decline"))
                {
                    setCheckedIfEnabled( readAndAgreeCheckBox, true );
                }
                updateAgreeButton( true );
            }
            else
            {
                setCheckedIfEnabled( readAndAgreeCheckBox, false );
                updateAgreeButton(false);
            }
        }
        else if( id == R.id.cbDataCollection)
        {
            // This branch never touches the agree button; read-and-agree is ticked only when both
            // boxes are checked, and cleared whenever data collection is cleared.
            boolean dataCollectionChecked = dataCollectionCheckBox.isChecked();

            if( dataCollectionChecked )
            {
                if( softwareLicenseCheckBox.isChecked() )
                {
                    setCheckedIfEnabled( readAndAgreeCheckBox, true );
                }
            }
            else
            {
                setCheckedIfEnabled( readAndAgreeCheckBox, false );
            }

            // Runs on every click of this box, passing the new state whether it was ticked or
            // cleared.
            fileHelper.setCollectionEnabled(dataCollectionChecked);
        }
        else if( id == R.id.tvSoftwareLicenseWebLink)
        {
            openSoftwareLicense();
        }
        else if( id == R.id.tvDataCollectionWebLink)
        {
            openDataCollection();
        }
        else if( id == R.id.buttonAgree)
        {
            finishAgreement();
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        FileLogger.logDebug( TAG_PLUGIN, "" );

        // Set before super.onCreate so the flag is already in place while the base activity is
        // being created.
        setReadFromDiskEnabled( false );

        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_base );
        setContentView(R.layout.frag_plugin_eula_agreement);
        // Must follow setContentView and precede configureEulaState, which dereferences the fields
        // initViews fills.
        initViews();
        configureEulaState();
    }

    @Override
    public void handleEvent( String source, ActionEvent data )
    {
        // Events reaching this screen are only logged.
        FileLogger.logDebug( TAG_PLUGIN, "" );
    }

    @Override
    public void onBackPressed()
    {
        // Back press is ignored on this screen.
    }
}
