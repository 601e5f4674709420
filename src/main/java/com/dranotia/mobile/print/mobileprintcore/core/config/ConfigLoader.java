/*
 * Copies configuration values from preferences into AppConfig static fields. loadConfig reads each
 * known key only when it is present, so an absent key keeps the field's current value. applyConfig
 * then derives the effective AppConfig fields from the raw ConfigFlags and Capabilities. eula and
 * terms-of-use values outside their allowed set fall back to user_choice, and accepting or
 * declining is also written to preferences. The singleton constructor runs loadConfig once, and
 * ConfigFileService calls loadConfig directly after each full config load.
 */
package com.dranotia.mobile.print.mobileprintcore.core.config;

import android.content.Context;

import app.logging2.FileLogger;

import com.dranotia.mobile.print.mobileprintcore.core.AppContext;

import prefs.Prefs;

/**
 * Class that loads appConfig config
 */
public class ConfigLoader {
	/**
	 * Set only by the first getInstance call. loadConfig uses it only to decide whether there are
	 * logs to delete, so calling loadConfig before getInstance never deletes logs.
	 */
	private static Context appContext = null;
	private static ConfigLoader instance = null;

	private ConfigLoader () {
		loadConfig();
	}

	/**
	 * Once an instance exists, the context passed on later calls is ignored.
	 */
	public static ConfigLoader getInstance(Context context) {
		if (instance == null) {
			appContext = context;
			instance = new ConfigLoader();
		}
		return instance;
	}

	/**
	 * Most fields copy their ConfigFlags value. Every add-style feature is ANDed with
	 * addProviders, so if addProviders is false, manual add, QR code, network search and
	 * nfcEnabled are all false even when their capabilities are true. supportsNfc follows the
	 * capability alone.
	 */
	private static void applyConfig() {
		AppConfig.addProviders = AppConfig.ConfigFlags.addProviders;
		AppConfig.deleteProviders = AppConfig.ConfigFlags.deleteProviders;

		AppConfig.termsOfUse = AppConfig.ConfigFlags.termsOfUse;
		AppConfig.supportsBle = AppConfig.ConfigFlags.supportsBle;
		AppConfig.supportsCamera = AppConfig.ConfigFlags.supportsCamera;
		AppConfig.supportsPhotos = AppConfig.ConfigFlags.supportsPhotos;
		AppConfig.supportsWeb = AppConfig.ConfigFlags.supportsWeb;
		AppConfig.supportsClipboard = AppConfig.ConfigFlags.supportsClipboard;
		AppConfig.supportsJobs = AppConfig.ConfigFlags.supportsJobs;


		AppConfig.configured = true;
		AppConfig.manualAddEnabled = AppConfig.addProviders &&
										AppConfig.Capabilities.manualAdd;
		AppConfig.qrCodeEnabled = AppConfig.addProviders &&
										AppConfig.Capabilities.qrCode;
		AppConfig.networkSearchEnabled = AppConfig.addProviders &&
										AppConfig.Capabilities.networkSearch;
		AppConfig.supportsNfc = AppConfig.Capabilities.nfc;
		AppConfig.nfcEnabled = AppConfig.addProviders && AppConfig.Capabilities.nfc;
		AppConfig.supportsScan = AppConfig.ConfigFlags.supportsScan;
		// True when adding is allowed and at least one of manual add, QR code or network search is
		// enabled. NFC does not count toward it.
		AppConfig.anyManualAddEnabled = AppConfig.addProviders && (AppConfig.manualAddEnabled ||
										AppConfig.qrCodeEnabled || AppConfig.networkSearchEnabled);

		AppConfig.easySaas = AppConfig.ConfigFlags.easySaas;
		AppConfig.enableLog =  AppConfig.ConfigFlags.enableLog;
	}

	/**
	 * Every key is read only after contains reports it, so a getter's default is not the result
	 * for a missing key. Instead, the field keeps whatever value it already had.
	 */
	public static void loadConfig() {
		Prefs.openReader();
		if ( Prefs.contains( "add-providers" ) ) {
			Prefs.openReader();
			AppConfig.ConfigFlags.addProviders = Prefs.getBoolean( "add-providers", true );
		}

		Prefs.openReader();
		if ( Prefs.contains( "delete-providers" ) ) {
			Prefs.openReader();
			AppConfig.ConfigFlags.deleteProviders = Prefs.getBoolean( "delete-providers", true );
		}

		Prefs.openReader();
		if ( Prefs.contains ( "eula" ) ) {
			Prefs.openReader();
			AppConfig.ConfigFlags.eula = Prefs.getString( "eula", "user_choice" );
		}
	
		// A null eula skips this block. Any value other than user_choice or accept, such as
		// "reject", becomes user_choice. accept sets both the accepted preference and the
		// first-interaction preference to true.
		if ( AppConfig.ConfigFlags.eula != null ) {
			if( !(
				AppConfig.ConfigFlags.eula.equals( "user_choice" ) ||
				AppConfig.ConfigFlags.eula.equals( "accept" ) 
				)
				) {
				AppConfig.ConfigFlags.eula = "user_choice";
			}

			if ( AppConfig.ConfigFlags.eula.equals( "accept" ) ) {
				Prefs.openEditor();
				Prefs.putBoolean("IS_EULA_ACCEPTED", true);
				Prefs.openEditor();
			Prefs.putBoolean( "is eula first interaction", true );
			}
		}

		Prefs.openReader();
		if ( Prefs.contains ( "terms-of-use" ) ) {
			Prefs.openReader();
			AppConfig.ConfigFlags.termsOfUse = Prefs.getString( "terms-of-use", "user_choice" );
		}
		
		// Unknown values fall back to user_choice. accept and decline write "is eula accepted" and
		// update AppContext to match, while user_choice changes nothing.
		if ( AppConfig.ConfigFlags.termsOfUse != null ) {
			if( !(
				AppConfig.ConfigFlags.termsOfUse.equals( "accept" ) || 
				AppConfig.ConfigFlags.termsOfUse.equals( "decline" ) || 
				AppConfig.ConfigFlags.termsOfUse.equals( "user_choice" )
				)
				) {
				AppConfig.ConfigFlags.termsOfUse = "user_choice";
			}

			if ( AppConfig.ConfigFlags.termsOfUse.equals( "accept" ) ) {
				Prefs.openEditor();
				Prefs.putBoolean("is eula accepted", true);
				AppContext.getInstance().setEulaAccepted(true);
			}
			else
				if ( AppConfig.ConfigFlags.termsOfUse.equals( "decline" ) ) {
					Prefs.openEditor();
					Prefs.putBoolean("is eula accepted", false);
					AppContext.getInstance().setEulaAccepted(false);
				}
			}
      
		Prefs.openReader();
		if ( Prefs.contains ( "supports-web" ) ) {
			Prefs.openReader();
			AppConfig.ConfigFlags.supportsWeb = Prefs.getBoolean( "supports-web", true );
		}

		Prefs.openReader();
		if ( Prefs.contains ( "supports-clipboard" ) ) {
			Prefs.openReader();
			AppConfig.ConfigFlags.supportsClipboard = Prefs.getBoolean( "supports-clipboard", true );
		}

		Prefs.openReader();
		if ( Prefs.contains ( "supports-camera" ) ) {
			Prefs.openReader();
			AppConfig.ConfigFlags.supportsCamera = Prefs.getBoolean( "supports-camera", true );
		}

		Prefs.openReader();
		if ( Prefs.contains ( "supports-photos" ) ) {
			Prefs.openReader();
			AppConfig.ConfigFlags.supportsPhotos = Prefs.getBoolean( "supports-photos", true );
		}

		Prefs.openReader();
		if ( Prefs.contains ( "supports-jobs" ) ) {
			Prefs.openReader();
			AppConfig.ConfigFlags.supportsJobs = Prefs.getBoolean( "supports-jobs", true );
		}
		
		Prefs.openReader();
		if ( Prefs.contains( "supports-ble" ) ) {
			Prefs.openReader();
			AppConfig.ConfigFlags.supportsBle = Prefs.getBoolean( "supports-ble", true);
		}

		Prefs.openReader();
		if ( Prefs.contains("supports-manual-add") ) {
			Prefs.openReader();
			AppConfig.Capabilities.manualAdd = Prefs.getBoolean("supports-manual-add", true);
		}

		Prefs.openReader();
		if ( Prefs.contains("supports-qrcode") ) {
			Prefs.openReader();
			AppConfig.Capabilities.qrCode = Prefs.getBoolean("supports-qrcode", true);
		}

		Prefs.openReader();
		if ( Prefs.contains("supports-network-search") ) {
			Prefs.openReader();
			AppConfig.Capabilities.networkSearch = Prefs.getBoolean("supports-network-search", true);
		}

		Prefs.openReader();
		if ( Prefs.contains("supports-nfc") ) {
			Prefs.openReader();
			AppConfig.Capabilities.nfc = Prefs.getBoolean("supports-nfc", true);
		}

		Prefs.openReader();
		if ( Prefs.contains("supports-scan") ) {
			Prefs.openReader();
			AppConfig.ConfigFlags.supportsScan = Prefs.getBoolean("supports-scan", true);
		}
		
		Prefs.openReader();
		if ( Prefs.contains("easy-saas") ) {
			Prefs.openReader();
			AppConfig.ConfigFlags.easySaas = Prefs.getBoolean("easy-saas", false);
		}
		
		Prefs.openReader();
		// The release type is read only together with quick-print-release. If that flag is absent,
		// the type keeps its earlier value.
		if ( Prefs.contains("quick-print-release") ) {
			Prefs.openReader();
			AppConfig.ConfigFlags.quickPrintRelease = Prefs.getBoolean("quick-print-release", false);
			Prefs.openReader();
			AppConfig.ConfigFlags.quickPrintReleaseType = Prefs.getString("quick-print-release-type", "");
		}
    
		Prefs.openReader();
		if ( Prefs.contains("supports-secure-window") ) {
			Prefs.openReader();
			AppConfig.ConfigFlags.supportsSecureWindow = Prefs.getBoolean("supports-secure-window", true);
		}

		Prefs.openReader();
		if ( Prefs.contains("pjl-default") ) {
			Prefs.openReader();
			AppConfig.ConfigFlags.pjlDefault = Prefs.getBoolean("pjl-default", true);
		}
		
		Prefs.openReader();
		if ( Prefs.contains("allow-cert-issuers") ) {
			Prefs.openReader();
			AppConfig.ConfigFlags.allowCertIssuers = Prefs.getString("allow-cert-issuers", "");
		}
		
		Prefs.openReader();
		if( Prefs.contains("show-new-app-screen-banner")) {
			Prefs.openReader();
			AppConfig.ConfigFlags.showNewAppScreenBanner =
				Prefs.getBoolean("show-new-app-screen-banner", true);
		}
		
		Prefs.openReader();
		// The SSO url and client id are set only when both keys exist. If only one exists, both
		// fields stay unchanged. sso-resource is read on its own.
		if ( Prefs.contains("sso-url") ) {
			Prefs.openReader();
			if ( Prefs.contains("sso-client-id") ) {
				Prefs.openReader();
				AppConfig.Sso.ssoUrl = Prefs.getString("sso-url", "");
				Prefs.openReader();
				AppConfig.Sso.ssoClientId = Prefs.getString("sso-client-id", "");
			}
		}
		
		Prefs.openReader();
		if ( Prefs.contains("sso-resource") ) {
			Prefs.openReader();
			AppConfig.Sso.ssoResource = Prefs.getString("sso-resource", "");
		}
		
		Prefs.openReader();
		if( Prefs.contains("hide-logout")) {
			Prefs.openReader();
			AppConfig.ConfigFlags.hideLogout = Prefs.getBoolean("hide-logout", false);
		}

		Prefs.openReader();
		if ( Prefs.contains("banner-packagename-override") ) {
			Prefs.openReader();
			AppConfig.ConfigFlags.bannerPackageOverride = Prefs.getString("banner-packagename-override", null);
		}

		Prefs.openReader();
		// Turning logging off also deletes existing logs, but only if appContext was set. The
		// FileLogger enabled state follows the flag in either case.
		if ( Prefs.contains("enable-log") ) {
			Prefs.openReader();
			AppConfig.ConfigFlags.enableLog = Prefs.getBoolean("enable-log", false);
			if(!AppConfig.ConfigFlags.enableLog) {
				//Delete all logs
				if(appContext != null && FileLogger.hasLogs(appContext)) {
					FileLogger.clearLogs();
				}
			}
			FileLogger.setEnabled( AppConfig.ConfigFlags.enableLog );
		}
		// Runs even when no key was found, so derived fields are always recomputed from the
		// current flag values.
		applyConfig();
	}
}
