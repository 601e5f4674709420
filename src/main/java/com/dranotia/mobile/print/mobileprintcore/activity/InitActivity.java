/*
 * Runs a fixed start-up chain before routing the launch intent. The chain is an optional
 * configuration-file step (request 1), then the EULA check (request 2), then a promotion screen
 * (request 3), and finally handleIntent, which forwards widget, shared-text or shared-document
 * intents or falls back to setup. Each step either calls the next one directly or starts an
 * activity for result, and onActivityResult resumes the chain from the request code. A cancelled
 * EULA or promotion screen finishes the activity.
 */
package com.dranotia.mobile.print.mobileprintcore.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dranotia.mobile.print.mobileprintcore.activity.newlmp.NewLMPPromotionActivity;
import com.dranotia.mobile.print.mobileprintcore.core.AppContext;
import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.core.print.PrintService;
import com.dranotia.mobile.print.mobileprintcore.widget.AppWidget;

import app.drawables.StringIds;
import app.logging2.FileLogger;
import app.printer.AppMetadata;
import app.printer.PrintIntents;
import app.printer.UpgradeChecker;
import app.printer.PlayStoreChecker;

import prefs.Prefs;

import events.ActionEvent;

/**
 * Handles the EULA, the promotion screen and the incoming intents.
 */
public class InitActivity extends BaseActivity {
    /**
     * Set on the first onResume so that returning from child screens does not run startSetup
     * again.
     */
    protected boolean initialized = false;

    /**
     * Checks run in priority order: widget intent, shared text, print documents, then the setup
     * fallback. Each of the first three calls UpgradeChecker with force set to true. Every path
     * ends in finish(), so this is always the last step of the chain.
     */
    public void handleIntent()
    {
        Intent intent = getIntent();

        if(PrintIntents.isFromWidget(intent))
        {
            UpgradeChecker.isUpgradeAvailable(TAG, this, true);

            AppWidget.forwardIntent(this, intent);
            finish();
            return;
        }

        if(PrintIntents.hasPrintableText(intent))
        {
            UpgradeChecker.isUpgradeAvailable(TAG, this, true);
         
            String text = PrintIntents.getSharedText(intent);
         
            AppConfig.isSetupComplete = true;
            startActivity(PrintIntents.printWebIntent(this, text));

            finish();
            return;
        }

        if(PrintIntents.hasPrintDocuments(this, intent))
        {
            UpgradeChecker.isUpgradeAvailable(TAG, this, true);

            // When documents are present but none of them has a supported type, the activity shows
            // a toast and finishes without starting anything.
            if(PrintIntents.hasSupportedUris(this, intent))
            {
            	Uri[] uris = PrintIntents.getPrintUris(this, intent);
                String jobName = "Share";
                startActivity(PrintIntents.lantaNiaIntent(this, intent, uris, jobName));
                finish();
            }
            else
            {
                Toast.makeText(this, StringIds.error_unsupported_mime_type, Toast.LENGTH_SHORT).show();
                finish();
            }

            return;
        }

        startActivity(PrintIntents.setupIntent(this));
        finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	super.onActivityResult(requestCode, resultCode, data);
 
    		// Case 3 has no break. A non-cancelled promotion result falls into the 0/1 block,
    		// where requestCode is not 1 and the cancel check has already passed, so handleIntent
    		// runs. Request 1 always continues to checkEula(false), whatever its result code.
    		// Request 0 finishes on cancel and otherwise calls handleIntent. Request 2 finishes on
    		// cancel and otherwise calls checkPromo.
    		switch (requestCode) {
    		case 3: // results from NewLMPPromotionActivity
				if (resultCode == Activity.RESULT_CANCELED) {
					finish();
					return;
				}
			case 0:
			case 1: { // results from PrintIntents.configFileIntent()
				if (requestCode == 1) { 
					checkEula(false);
					return;
				}
				if (resultCode == Activity.RESULT_CANCELED) {
					finish();
					return;
				}
				handleIntent();

			}
			break;
    		case 2: // results from PrintIntents.eulaIntent()
    			if (resultCode == Activity.RESULT_CANCELED) {
    				finish();
    				return;
    			}
    			checkPromo();
    			break;		

    		}
	}

    public void onCreate(Bundle savedInstanceState){
    	Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);

        hideActionBar();
        
        try {
            // Any exception from startService is swallowed, so start-up carries on without the
            // service.
            startService(new Intent(this, PrintService.class));
        } catch (Exception e) {
            // startService may throw if the app is not in the foreground
        }
       //check for LMP V3.x availability
        if(!AppMetadata.isPluginPackage(this) && !PlayStoreChecker.isAvailable()){
        	Log.d(TAG, "onCreate: checking LMP3x in PlayStore...");
        	// The availability check is requested only for non-plugin packages and only while
        	// availability is not yet known; checkPromo reads PlayStoreChecker.isAvailable later.
        	PlayStoreChecker.checkAvailability();
        }
    }

     @Override
    public void onResume() {
    	super.onResume();

        if(initialized)
            return;

        initialized = true;

        // Setup waits while isHandlingConfig reports true. The permission callbacks below start it
        // again once that is no longer the case.
        if (!isHandlingConfig()) {
            startSetup();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (!isHandlingConfig()) {
            startSetup();
        }
    }


    @Override
	public void onPermissionDialogDismissed() {
        startSetup();
    }
	
	@Override
	public void handleEvent(String e, ActionEvent Event) {
	}
   	
	/**
	 * An lmpcf file in the launch intent goes to the config-file screen first. Its result, request
	 * 1, then calls checkEula(false), so both paths reach the EULA check.
	 */
	public void startSetup() {
		Intent intent = getIntent();
		
		// check for lmpcf file
		if(PrintIntents.isLmpcfFile(this, intent)){
			Uri intentUri = PrintIntents.getStreamUri(intent);
			Intent i = PrintIntents.configFileIntent(this, intentUri);
			startActivityForResult(i, 1);
		}
		else {
			checkEula(false);
		}
		
	}
   
	
	 /**
	  * An available upgrade clears the stored acceptance unless the EULA came from the
	  * configuration. For example, upgrade true and IS_EULA_FROM_CONFIG false set IS_EULA_ACCEPTED
	  * to false, so the EULA screen opens with request 2. Otherwise an already accepted EULA goes
	  * straight to checkPromo.
	  */
	 public void checkEula(boolean forceShowEula){
		 
		 String TAG = this.TAG;
		 
	    	boolean upgrade = UpgradeChecker.isUpgradeAvailable(TAG, this, forceShowEula);
	    	Prefs.init();
	    	boolean isEulaFromConfig = Prefs.getBoolean("IS_EULA_FROM_CONFIG", false);
	    	
	    	if(upgrade && !isEulaFromConfig){
		    	 FileLogger.logPlain(TAG, "Upgrade is available and eula is not from config");
		    	 Log.d(TAG, "Upgrade is available and eula is not from config");
		    	 Prefs.init();
		         Prefs.putBoolean("IS_EULA_ACCEPTED", false);
		         FileLogger.logPlain(TAG, "unset eula value");
		    	 Log.d(TAG, "unset eula value");
	    	 }
	    	
	    	Prefs.init();
	        boolean IS_EULA_ACCEPTED = Prefs.getBoolean("IS_EULA_ACCEPTED", false);
	        FileLogger.logPlain(TAG, "isEulaAccepted = " + IS_EULA_ACCEPTED);
	        Log.d(TAG, "isEulaAccepted = " + IS_EULA_ACCEPTED);
	            
	        if(!IS_EULA_ACCEPTED)
	        {
	        	
	        	 FileLogger.logPlain(TAG, "launching plugin EULA");
	         	 Log.d(TAG, "launching plugin EULA");
	         	 
	                 Intent eula = PrintIntents.eulaIntent(this);
	                 startActivityForResult(eula,2);
	                
	        }
	        else
	        {
	        	checkPromo();
	        }
	        
	    }
	 
	 /**
	  * Plugin packages skip the promotion entirely. For other packages, the promotion screen opens
	  * only when it has not been shown, the new app is not installed, it is available in the
	  * store, and showNewAppScreenBanner is set. Every other combination goes straight to
	  * handleIntent.
	  */
	 public void checkPromo(){
	    	
	    	if(AppMetadata.isPluginPackage(this))
	    	{
	    		Log.i(TAG, "Print Plugin, skipping promo Screen");
	    		handleIntent();
	    	}
	    	else
	    	{
	            Prefs.init();
	            boolean promoShown = Prefs.getBoolean(NewLMPPromotionActivity.SHOWN_PREF_KEY, false);
	    		
	            Log.i(TAG, "promoShown: " + promoShown);
	            if(!promoShown && !PlayStoreChecker.isInstalled(this)){	           
	            	// the promo needs LMP3.x in the Play Store and the promo flag in the config
	                if (!PlayStoreChecker.isAvailable() || !AppConfig.ConfigFlags.showNewAppScreenBanner)
	                {
	                	Log.i(TAG,"LMP3.x not available in playstore, skipping promo screen"); 
	                	handleIntent();
	                }
	                else
	                {
	                    Intent i = new Intent(this, NewLMPPromotionActivity.class); 
	                    startActivityForResult(i, 3);
	                }
	            	
	            }else{
	            	Log.i(TAG, "LMP3.x is installed or already shown. Skipping New LMP Promo Screen");	            	
	            	handleIntent();
	            }
	    		
	    	}
	    		
	    }

	
}
