/*
 * Base activity that turns NFC tag scans into Wi-Fi Direct connection attempts. A scan arrives
 * through onNewIntent, or through onActivityResult with request code 155. Its first NDEF message
 * is kept as pendingNdefMessage and processed once location permission and location services are
 * on; otherwise the location dialog, the permission request or the GPS check runs first and
 * processes the message on success. A valid handover starts a connect and shows a spinner, and
 * nfcBlocked ignores further scans until the attempt succeeds, fails or is cancelled. Preference
 * flags carry a pending location request across a visit to app settings, and NFC setup in onCreate
 * only happens if setActive(true) was called before it.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.nfc;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;

import app.nfc.NdefMessageParser;
import app.nfc.NfcForegroundHelper;

import app.printer.ErrorDialogs;
import app.printer.LocationHelper;
import app.printer.LocationSettingsHelper;

import app.drawables.StringIds;
import app.drawables.StyleRes;

import app.discovery.DiscoverAddNewDeviceTask;

import wifi.direct.WifiConnectionController;

import handover.WifiHandoverMessage;

import prefs.Prefs;

public abstract class NFCWifiDirectActivity extends BaseActivity implements WifiConnectionController.Callback, DiscoverAddNewDeviceTask.DiscoverTaskListener {

	private static final String TAG = "NFCWifiDirectActivity";
	
	private static final String EXTRA_DIALOG_STATE = "EXTRA_DIALOG_STATE";
	private static final String EXTRA_PENDING_NDEF_MSG = "EXTRA_PENDING_NDEF_MSG";

	/**
	 * DIALOG_INACTIVE matches no case in showConnectionDialog, so restoring that state in onResume
	 * shows nothing.
	 */
	private static final int DIALOG_INACTIVE = 2;
	private static final int DIALOG_CONNECTING = 0;
	private static final int DIALOG_CONNECT_FAILED = 1;

	/**
	 * True only when a connection controller was obtained in onCreate; both scan entry points
	 * ignore tags otherwise.
	 */
	private boolean nfcSupported = false;

	private ProgressDialog progressDialog4;
	private AlertDialog alertDialog;
	
	private WifiConnectionController wifiDirectManager;
	private NfcForegroundHelper nfcForegroundHelper;

	/**
	 * Set while a connection attempt or its failure alert is open; both scan entry points return
	 * early while it is true.
	 */
	private boolean nfcBlocked = false;
	private boolean active = false;
	private int dialogState = DIALOG_INACTIVE;

	private LocationHelper locationHelper;
	private LocationSettingsHelper gpsChecker;

	private Intent lastIntent;
	/**
	 * Message from the latest scan, kept so processing can resume after a permission dialog, GPS
	 * prompt or settings visit.
	 */
	private NdefMessage pendingNdefMessage;

	/**
	 * Resetting dialogState here keeps onResume from reopening a spinner that was already closed.
	 */
	private void dismissProgressDialog() {
		if (progressDialog4 != null) {
			progressDialog4.dismiss();
			progressDialog4 = null;
			dialogState = DIALOG_INACTIVE;
		}
	}

	private void playNotificationSound() {
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(this, notification);
		if (r != null) {
			r.play();
		}
	}

	/**
	 * Only a handover that WifiHandoverMessage reports as valid starts a connection; null or
	 * invalid messages are dropped without any feedback.
	 */
	private void processNdefMessage(final NdefMessage ndefMsg) {
		if(ndefMsg == null)
			return;
		final WifiHandoverMessage wifiHandoverMsg = new WifiHandoverMessage(ndefMsg);
		if (wifiHandoverMsg.isValid()) {
			final String bssid = wifiHandoverMsg.getDeviceAddress();
			// Blocking before the connect call stops a second tap during the attempt from starting
			// another connection.
			nfcBlocked = true;
			wifiDirectManager.connect(bssid);
			showConnectionDialog(DIALOG_CONNECTING);
		}
	}

	private void showConnectionDialog(int newState) {

		// No dialog is built for an activity that is finishing.
		if (isFinishing()) {
			return;
		}

		switch (newState) {
		case DIALOG_CONNECTING:
			dialogState = DIALOG_CONNECTING;
			// If a spinner is already visible, only the state is updated and no second dialog is
			// created.
			if (progressDialog4 != null) {
				if (progressDialog4.isShowing())
					return;
			}
			if (progressDialog4 == null) {
				progressDialog4 = new ProgressDialog(this, StyleRes.AppThemeDialog);
				progressDialog4.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog4.setCancelable(false);
				progressDialog4.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(StringIds.CORE_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling rather than dismissing fires the cancel listener below, which
						// unblocks scans and abandons the pending connect.
						progressDialog4.cancel();
					}
				});

				Window w = progressDialog4.getWindow();
				if (w != null) {
					WindowManager.LayoutParams lp = w.getAttributes();
					lp.dimAmount = 0.0f;
					w.setAttributes(lp);
					w.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				}
				progressDialog4.setTitle(StringIds.DeviceSelectActivity_title_progress);
				progressDialog4.setMessage(getResources().getText(StringIds.NFC_Wifi_Connecting));
				progressDialog4.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						nfcBlocked = false;
						dialogState = DIALOG_INACTIVE;
						if (wifiDirectManager != null) {
							wifiDirectManager.cancelPendingConnect();
						}
						progressDialog4 = null;
					}
				});
				progressDialog4.show();
			}
			break;
		case DIALOG_CONNECT_FAILED:

			// The guard keeps a repeated failure report from stacking another alert while one is
			// open; pressing OK resets the state and lets scans through again.
			if (dialogState != DIALOG_CONNECT_FAILED) {
				dialogState = DIALOG_CONNECT_FAILED;
				new AlertDialog.Builder(this, StyleRes.AppThemeDialog).setTitle(StringIds.NFC_Wifi_title_alert).setMessage(StringIds.NFC_Wifi_alert_unable_to_connect)
						.setPositiveButton(StringIds.CORE_ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								nfcBlocked = false;
								dialogState = DIALOG_INACTIVE;
							}
						}).show();
			}
			break;
		default:
			return;
		}
	}

	/**
	 * Ignored until the helper exists or when the filter is null; onCreate calls this only after
	 * creating the helper.
	 */
	protected void addForegroundFilter(final IntentFilter filter) {
		if (nfcForegroundHelper != null && filter != null)
			nfcForegroundHelper.addFilter(filter);
	}

	/**
	 * The first "don't ask again" denial only records the flag; a later one opens app settings so
	 * the user can grant the permission there.
	 */
	protected void handlePermissionDenied() {
		Prefs.initialize();
		boolean hasOptedFlag = Prefs.getBoolean(ErrorDialogs.doNotAskAgainLocationPermKey, false);

		if (hasOptedFlag) {
			openAppSettings();
		} else {
			Prefs.putBoolean(ErrorDialogs.doNotAskAgainLocationPermKey, true);
		}
	}

	/**
	 * When location providers are off, the settings helper asks the user to turn them on, and the
	 * pending message is processed only if that succeeds; when they are on, it is processed at
	 * once.
	 */
	protected void checkGpsLocation() {
		Log.d(TAG, "check Gps Location ... ");
		if (locationHelper.areLocationProvidersOff(this)) {
			gpsChecker.checkLocationEnabled(new LocationSettingsHelper.LocationCallback() {
				@Override
				public void onLocationChecked(boolean isEnabled) {
					if (isEnabled) {
						processNdefMessage(pendingNdefMessage);
					} else {
						Log.d(TAG, "GPS is disabled.");
					}
				}
			});
		} else {
			processNdefMessage(pendingNdefMessage);
		}
	}

	/**
	 * Stops tag intents from reaching this activity in the foreground and drops the helper's
	 * pending intent; runs on pause and when the activity is set inactive.
	 */
	public void disableNfcForeground() {
		if (nfcForegroundHelper != null) {
			if (nfcForegroundHelper.isNfcAvailable()) {
				NfcAdapter nfc = nfcForegroundHelper.getAdapter();
				if (nfc != null) {
					nfc.disableForegroundDispatch(this);
					nfcForegroundHelper.cancelPendingIntent();
				}
			}
		}
	}

	protected boolean isLocationRequestPending() {
		Prefs.initialize();
		return Prefs.getBoolean("PENDING_LOCATION_REQUEST", false);
	}

	public boolean isWifiDirectActive() {
		if(wifiDirectManager == null)
			return false;
		return wifiDirectManager.isConnected();
	}

	@Override
	public void onDisconnected() {
	}

	/**
	 * Runs on resume after a settings visit. Both flags are cleared first so this happens only
	 * once, and the stored message is processed and released only if permission and location are
	 * now on.
	 */
	protected void resumePendingNfc() {
		if (isNfcProcessingPending()) {
			Prefs.initialize();
			Prefs.putBoolean("RESUME_NFC_DATA_PROCESSING", false);

			Prefs.initialize();
			Prefs.putBoolean("PENDING_LOCATION_REQUEST", false);

			if (locationHelper.isPermittedAndLocationOn(this)) {
				processNdefMessage(pendingNdefMessage);
				pendingNdefMessage = null;
			}
		}
	}

	/**
	 * Deactivating also stops foreground dispatch at once instead of waiting for onPause.
	 */
	protected void setActive(boolean isActive) {
		this.active = isActive;
		if(!isActive)
			disableNfcForeground();
	}

	protected boolean isNfcProcessingPending() {
		Prefs.initialize();
		return Prefs.getBoolean("RESUME_NFC_DATA_PROCESSING", false);
	}

	/**
	 * An error always closes the spinner and forces a Wi-Fi Direct disconnect; the failure alert,
	 * whose OK button unblocks scans, appears only when a reason is given.
	 */
	@Override
	public void onError(String reason) {
		dismissProgressDialog();
		disconnectWifiDirect();
		if (reason != null) {
			showConnectionDialog(DIALOG_CONNECT_FAILED);
		}
	}

	/**
	 * Success path: the spinner closes, scans are unblocked and a notification sound confirms the
	 * connection.
	 */
	@Override
	public void onHostInfo(final Object deviceInfo) {
		dismissProgressDialog();
		nfcBlocked = false;
		playNotificationSound();
	}

	public void showLocationDialog() {
		boolean locationPerm =  locationHelper.hasFineLocationPermission(this);
		boolean providersOff = locationHelper.areLocationProvidersOff(this);
		// Only one location dialog exists at a time. The reference is cleared when the dialog is
		// dismissed, by either button, so a later scan can create a new dialog.
		if(alertDialog == null) {
			alertDialog = ErrorDialogs.createLocationPermissionDialog(this, locationPerm, providersOff, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The handler rechecks permission. If it was granted in the meantime, only GPS
					// is checked; otherwise the negative button closes the dialog, and the other
					// button requests permission or, after a "don't ask again" denial, opens app
					// settings.
					if (locationHelper.hasFineLocationPermission(NFCWifiDirectActivity.this)) {
						checkGpsLocation();
					} else {
						if (which == DialogInterface.BUTTON_NEGATIVE) {
							dialog.dismiss();
						} else {
							Prefs.initialize();
							boolean hasOptedFlag = Prefs.getBoolean(ErrorDialogs.doNotAskAgainLocationPermKey, false);

							if (hasOptedFlag) {
								openAppSettings();
							} else {
								requestLocationEnable();
							}
						}
						alertDialog = null;
					}
				}
			});
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					alertDialog = null;
				}
			});
			alertDialog.show();
		}
	}

	/**
	 * PENDING_LOCATION_REQUEST is set only after the settings screen starts, so onPause can mark
	 * processing for resumption and onResume picks it up on return.
	 */
	protected void openAppSettings() {
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		try {
			startActivity(intent);
			Prefs.initialize();
			Prefs.putBoolean("PENDING_LOCATION_REQUEST", true);
		} catch (Exception e) {
			Log.d(TAG, "Failed to start Settings.ACTION_APPLICATION_DETAILS_SETTINGS");
		}
	}

	/**
	 * Only the first parsed message is kept, and it replaces any earlier pending one.
	 */
	public void readNdefFromIntent(final Intent intent) {
		Log.d(TAG, "process Nfc Intent Data... ");
		if(intent == null){
			Log.d(TAG, "Nfc Intent Data is NULL");
			return;
		}
		NdefMessage[] messages = NdefMessageParser.parse(intent);
		pendingNdefMessage = messages[0];
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(isActive()) {
			if (nfcBlocked) {
				Log.d(TAG, "NFC Scan is BLOCKED");
				return;
			}
			// Code 155 carries a forwarded tag intent in data and is handled like onNewIntent;
			// 1025 is treated as the GPS request result; any other code goes to the base class.
			if (requestCode == 155) {
				if (nfcSupported && data != null) {
					if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(data.getAction())) {
						if (!nfcBlocked) {
							lastIntent = data;
							readNdefFromIntent(data);

							if (locationHelper.isPermittedAndLocationOn(this)) {
								processNdefMessage(pendingNdefMessage);
							} else {
								showLocationDialog();
							}
						}
					}
				}
			} else if (requestCode == 1025) {
				if (resultCode == RESULT_OK) {
					processNdefMessage(pendingNdefMessage);
				} else {
					Log.d(TAG, "REQUEST_GPS result is not OK");
				}
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		locationHelper = new LocationHelper();
		gpsChecker = new LocationSettingsHelper(this);
		nfcForegroundHelper = new NfcForegroundHelper(this);

		// Setup needs NFC enabled in AppConfig and the subclass to have marked the activity active
		// before this onCreate ran.
		if (AppConfig.nfcEnabled && isActive()) {
			IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
			try {
				// If a type is rejected, the filter keeps only the types added before it.
				filter.addDataType("application/com.dranotia.mobile");
				filter.addDataType("text/*");
				filter.addDataType("*/*");
			} catch (IntentFilter.MalformedMimeTypeException e) {
				// ignore this exception
			}
			addForegroundFilter(filter);
			try {
				// A NoClassDefFoundError leaves the controller null, which the finally block turns
				// into NFC being unsupported.
				wifiDirectManager = WifiConnectionController.getInstance(getApplicationContext());
				wifiDirectManager.setCallback(this);
				nfcSupported = wifiDirectManager.isP2pSupported();
			} catch (NoClassDefFoundError err) {
				// ignore error
			} finally {
				// support depends only on whether the controller could be obtained
				nfcSupported = (wifiDirectManager != null);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (isActive()) {
			if (nfcBlocked) {
				Log.d(TAG, "NFC Scan is BLOCKED");
				return;
			}
			if(nfcSupported){
				if(intent != null){
					if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
						if (!nfcBlocked) {
							Log.d(TAG, "NFC onNewIntent");
							lastIntent = intent;
							readNdefFromIntent(intent);

							if (locationHelper.isPermittedAndLocationOn(this)) {
								processNdefMessage(pendingNdefMessage);
							} else {
								showLocationDialog();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * A settings visit started by openAppSettings is turned into RESUME_NFC_DATA_PROCESSING here,
	 * and resumePendingNfc reads that flag on return.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		disableNfcForeground();

		if (isLocationRequestPending()) {
			Prefs.initialize();
			Prefs.putBoolean("RESUME_NFC_DATA_PROCESSING", true);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Code 0 matches requestLocationEnable; on a grant, GPS is checked if needed before the
		// pending message is processed.
		if (requestCode == 0) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.d(TAG, "location permission: granted");
				if (locationHelper.areLocationProvidersOff(this)) {
					checkGpsLocation();
				} else {
					processNdefMessage(pendingNdefMessage);
				}
			} else {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
					// A denial with no rationale to show means the user chose not to be asked
					// again, so handlePermissionDenied records that or sends them to settings.
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
						Log.d(TAG, "location permission: previously denied");
					} else {
						Log.d(TAG, "location permission: Don't ask again, denied");
						handlePermissionDenied();
					}
				}
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the values saved in onSaveInstanceState so onResume can redisplay the
		// connecting or failure dialog.
		dialogState = savedInstanceState.getInt(EXTRA_DIALOG_STATE);
		pendingNdefMessage = savedInstanceState.getParcelable(EXTRA_PENDING_NDEF_MSG);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (nfcForegroundHelper != null && nfcForegroundHelper.isNfcAvailable()) {
			nfcForegroundHelper.setUp();
			nfcForegroundHelper.enableForeground(this);
		}

		// Reopens any dialog that was showing before the pause, then resumes a scan left waiting
		// on location settings.
		if(isActive()) {
			showConnectionDialog(dialogState);
			resumePendingNfc();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(EXTRA_DIALOG_STATE, dialogState);
		outState.putParcelable(EXTRA_PENDING_NDEF_MSG,pendingNdefMessage);
	}

	private void disconnectWifiDirect() {
		WifiConnectionController.getInstance(this).forceDisconnect();
	}

	private boolean isActive() {
		return active;
	}

	/**
	 * The argument is inverted: true unblocks scans and false blocks them.
	 */
	public void setNfcBlocked(boolean Unblock) {
		nfcBlocked = !Unblock;
	}

	public void requestLocationEnable() {
		// Request code 0 routes the user's answer to onRequestPermissionsResult.
		locationHelper.requestFineLocationPermission(this, 0);
	}

}
