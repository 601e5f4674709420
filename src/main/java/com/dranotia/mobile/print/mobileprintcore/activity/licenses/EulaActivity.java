/*
 * Runs the license-agreement screen, which has a master read-and-agree checkbox, a
 * software-license checkbox, a data-collection checkbox, three links that open documents in a
 * browser, and an agree button. onCreate binds the views and then applies AppConfig.termsOfUse,
 * which can hide and lock the data-collection box. Every later click goes through onClick, which
 * keeps the three boxes, the master box's icon and the agree button consistent. The
 * data-collection choice is stored under the "is eula accepted" preference and passed to the
 * application's AnalyticsManager.setOptOut, on each click of that box and again on agree.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.licenses;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranotia.mobile.print.mobileprintcore.analytics.AnalyticsManager;
import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;

import androidx.core.content.ContextCompat;
import app.drawables.ColorResources;
import app.drawables.DrawableIds;
import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.StyleRes;
import app.drawables.ViewIds;

import prefs.Prefs;

import events.ActionEvent;

public class EulaActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * View references filled by bindViews; they are null until then, which is why
	 * setAgreeButtonEnabled and setCheckedIfEnabled check for null.
	 */
	TextView readAndAgreeMessage;
	CheckBox readAndAgreeCheckBox;
	CheckBox softwareLicenseCheckBox;
	CheckBox dataCollectionCheckBox;
	TextView softwareLicenseLink;
	TextView privacyPolicyLink;
	TextView dataCollectionLink;
	LinearLayout dataCollectionLayout;
    Button agreeButton;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setReadFromDiskEnabled(false);
        super.onCreate(savedInstanceState);
        
        setContentView(LayoutRes.frag_eula_agreement);
        // bindViews must run first, because updateDataCollectionState dereferences the
        // data-collection views without a null check.
        bindViews();
        updateDataCollectionState();
    }

	@Override
	public void handleEvent(String eventName, ActionEvent actionEvent) {

	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a result with request code 0, the stored data-collection choice is read again and
        // applied to the checkbox and to analytics; if configuration has disabled the box, only
        // analytics changes.
        if (requestCode == 0) {
			if (Prefs.getInstance().getBoolean("is eula accepted", false)) {
				setCheckedIfEnabled(dataCollectionCheckBox, true);
				((AnalyticsManager) getApplication()).setOptOut(true);
			} else {
				setCheckedIfEnabled(dataCollectionCheckBox, false);
				((AnalyticsManager) getApplication()).setOptOut(false);
			}
        }
	}

	@Override
	public void onClick(View view) {
        // A CheckBox has already toggled when its click listener runs, so each isChecked below
        // reports the new state.
        int viewId = view.getId();
		// The master box sets both child boxes and the agree button together, but a child box
		// disabled by configuration keeps its state: under "decline", checking the master box
		// leaves license checked and data unchecked, so the master box gets the indeterminate
		// icon.
		if (viewId == ViewIds.cbReadAndAgree ) {
			if (readAndAgreeCheckBox.isChecked()) {
				setCheckedIfEnabled(softwareLicenseCheckBox, true);
				setCheckedIfEnabled(dataCollectionCheckBox, true);
				setAgreeButtonEnabled(true);
			} else {
				setCheckedIfEnabled(softwareLicenseCheckBox, false);
				setCheckedIfEnabled(dataCollectionCheckBox, false);
				setAgreeButtonEnabled(false);
			}
			updateCheckBoxDrawable(readAndAgreeCheckBox);
        } else if (viewId == ViewIds.cbSoftwareLicense) {
			// The agree button follows the license box alone; the data box only decides whether
			// the master box becomes checked. Under "decline" the data box is locked unchecked, so
			// the license box alone checks the master box.
			if (softwareLicenseCheckBox.isChecked()){
				// Check read and agree if data collection already checked
				if (dataCollectionCheckBox.isChecked()) {
					setCheckedIfEnabled(readAndAgreeCheckBox, true);
				}
				// Check read and agree if data collection is declined by configuration
				if (AppConfig.termsOfUse.equals("decline")) {
					setCheckedIfEnabled(readAndAgreeCheckBox, true);
				}
				setAgreeButtonEnabled(true);
			} else {
				setCheckedIfEnabled(readAndAgreeCheckBox, false);
				setAgreeButtonEnabled(false);
			}
			updateCheckBoxDrawable(readAndAgreeCheckBox);
        } else if (viewId == ViewIds.cbDataCollection) {
			// Changing the data box never touches the agree button, but its new state goes to
			// setOptOut and is persisted at once, before the user agrees.
			boolean isChecked = dataCollectionCheckBox.isChecked();
			if (isChecked) {
				// Check read and agree if software license already checked
				if (softwareLicenseCheckBox.isChecked()) {
					setCheckedIfEnabled(readAndAgreeCheckBox, true);
				}
			} else {
				setCheckedIfEnabled(readAndAgreeCheckBox, false);
			}
			((AnalyticsManager)getApplication()).setOptOut(isChecked);
			Prefs.getInstance().putBoolean("is eula accepted", isChecked);
			updateCheckBoxDrawable(readAndAgreeCheckBox);
        } else if (viewId == ViewIds.tvSoftwareLicenseWebLink ) {
			openSoftwareLicense();
        } else if (viewId == ViewIds.tvUserPrivacyWebLink ) {
			openPrivacyPolicy();
        } else if (viewId == ViewIds.tvDataCollectionWebLink ) {
			openDataCollection();
        } else if (viewId == ViewIds.buttonAgree ) {
			acceptEula();
        }
	}

	/**
	 * Looks up every view and routes its clicks to onClick, then starts with the license box
	 * cleared and the agree button disabled, so agreeing first needs the license box checked.
	 */
	private void bindViews() {
		readAndAgreeMessage = (TextView) findViewById(ViewIds.tvReadAndAgreeMessage);
		readAndAgreeCheckBox = (CheckBox) findViewById(ViewIds.cbReadAndAgree);
		softwareLicenseCheckBox = (CheckBox) findViewById(ViewIds.cbSoftwareLicense);
		dataCollectionCheckBox = (CheckBox) findViewById(ViewIds.cbDataCollection);
		softwareLicenseLink = (TextView) findViewById(ViewIds.tvSoftwareLicenseWebLink);
		privacyPolicyLink = (TextView) findViewById(ViewIds.tvUserPrivacyWebLink);
		dataCollectionLink = (TextView) findViewById(ViewIds.tvDataCollectionWebLink);
		dataCollectionLayout = (LinearLayout) findViewById(ViewIds.layoutDataCollection);
		agreeButton = (Button)findViewById(ViewIds.buttonAgree);

		readAndAgreeCheckBox.setOnClickListener(this);
		softwareLicenseCheckBox.setOnClickListener(this);
		dataCollectionCheckBox.setOnClickListener(this);
		softwareLicenseLink.setOnClickListener(this);
		privacyPolicyLink.setOnClickListener(this);
		dataCollectionLink.setOnClickListener(this);
        agreeButton.setOnClickListener(this);

		setCheckedIfEnabled(softwareLicenseCheckBox, false);
        setAgreeButtonEnabled(false);
	}

	/**
	 * Shown when no app can handle a link; the OK button has no listener, so pressing it only
	 * dismisses the dialog.
	 */
	private void showNoBrowserError() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EulaActivity.this, StyleRes.AppThemeDialog);
		dialogBuilder.setTitle(StringIds.CORE_error_general);
		dialogBuilder.setMessage(StringIds.ERROR_NO_BROWSER_ENABLED_INSTALLED);
		dialogBuilder.setPositiveButton(StringIds.CORE_ok, null);
		dialogBuilder.create().show();
	}

	/**
	 * Returns quietly if called before bindViews. The text stays white and the background shows
	 * the state: highlight color when enabled, light gray when not.
	 */
	private void setAgreeButtonEnabled(boolean enabled) {

		boolean alreadyInitialized = this.agreeButton!=null;
		if(!alreadyInitialized){
			return;
		}

		this.agreeButton.setEnabled(enabled);
		this.agreeButton.setTextColor(getResources().getColor(ColorResources.white));
		this.agreeButton.setBackgroundColor(enabled ? getResources().getColor(ColorResources.colorHighlight) : getResources().getColor(ColorResources.light_gray));
	}

	/**
	 * Records acceptance under "IS_EULA_ACCEPTED", a key separate from the data-collection
	 * preference, then applies the data box state to analytics and preferences again and returns
	 * RESULT_OK with the launching intent.
	 */
	private void acceptEula() {
		Prefs.getInstance().putBoolean("IS_EULA_ACCEPTED", true);
		if (dataCollectionCheckBox != null) {
			boolean isCheckBoxChecked = dataCollectionCheckBox.isChecked();
			((AnalyticsManager)getApplication()).setOptOut(isCheckBoxChecked);
			Prefs.getInstance().putBoolean("is eula accepted", isCheckBoxChecked);
		}
		setResult(Activity.RESULT_OK, getIntent());
		finish();
	}

	/**
	 * Changes only boxes that exist and are enabled, so a box locked by updateDataCollectionState
	 * keeps the state set there.
	 */
	private void setCheckedIfEnabled(CheckBox checkBox, boolean isChecked) {
		if (checkBox != null && checkBox.isEnabled()){
			checkBox.setChecked(isChecked);
		}
	}

	/**
	 * Opens the URL from the string resource with ACTION_VIEW; if no activity can handle it,
	 * startActivity throws ActivityNotFoundException and the error dialog is shown instead.
	 */
	private void openSoftwareLicense() {
		try {
			String url = getResources().getString(StringIds.dranotia_software_license);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			showNoBrowserError();
		}

	}

	private void openPrivacyPolicy() {
		try {
			String url = getResources().getString(StringIds.privacy_policy_url);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			showNoBrowserError();
		}
	}

	private void openDataCollection() {
		try {
			String url = getResources().getString(StringIds.dranotia_data_collection);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			showNoBrowserError();
		}
	}

	/**
	 * Maps AppConfig.termsOfUse onto the data box: "decline" locks it unchecked and "accept" locks
	 * it checked, both hiding its layout, while "user_choice" enables it, shows the layout and
	 * restores the stored choice. Any other value leaves the box as the layout created it.
	 */
	private void updateDataCollectionState() {
		if ( AppConfig.termsOfUse.equals("decline")) {
			dataCollectionCheckBox.setEnabled(false);
			dataCollectionCheckBox.setChecked(false);
			dataCollectionLink.setEnabled(true);
			dataCollectionLayout.setVisibility(View.GONE);
		} else if ( AppConfig.termsOfUse.equals("accept")) {
			dataCollectionCheckBox.setEnabled(false);
			dataCollectionCheckBox.setChecked(true);
			dataCollectionLink.setEnabled(true);
			dataCollectionLayout.setVisibility(View.GONE);
		} else if ( AppConfig.termsOfUse.equals("user_choice")) {
			dataCollectionCheckBox.setEnabled(true);
			dataCollectionLink.setEnabled(true);
			dataCollectionCheckBox.setChecked(Prefs.getInstance().getBoolean("is eula accepted", false));
			dataCollectionLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Update checkbox drawable with indeterminate status when necessary
	 * @param checkBox the checkbox whose button drawable is updated
	 */
	public void updateCheckBoxDrawable(CheckBox checkBox){
		// The icon comes from the two child boxes, not from the box passed in: both checked gives
		// the checked icon, neither gives the outline, and one of them, e.g. license checked with
		// data unchecked, keeps the indeterminate icon.
		boolean softwareLicenseChecked = softwareLicenseCheckBox.isChecked();
		boolean dataCollectionChecked = dataCollectionCheckBox.isChecked();
		int resId = DrawableIds.ic_indeterminate_check_box;
		if (softwareLicenseChecked && dataCollectionChecked) {
			resId = DrawableIds.ic_check_box;
		} else if (!softwareLicenseChecked && !dataCollectionChecked) {
			resId = DrawableIds.ic_check_box_outline;
		}
		Drawable drawable = ContextCompat.getDrawable(this, resId);
		checkBox.setButtonDrawable(drawable);
	}
}
