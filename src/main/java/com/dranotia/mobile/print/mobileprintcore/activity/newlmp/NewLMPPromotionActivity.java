/*
 * Shows a promotion screen and records in preferences that it has been shown, then closes with
 * RESULT_OK and the launching intent when either control is tapped. The what's-new button opens
 * the Play Store before closing, while the remind-me text just closes.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.newlmp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;

import app.printer.PlayStoreChecker;

import app.drawables.ViewIds;
import app.drawables.LayoutRes;

import prefs.Prefs;

import events.ActionEvent;

public class NewLMPPromotionActivity extends BaseActivity {

	public static String SHOWN_PREF_KEY = "new_lmp_promo_shown";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place while the base class's
		// onCreate runs.
		super.setReadFromDiskEnabled(false);
		
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutRes.activity_new_lmp_promotion);
		Prefs.initialize();
		// The shown flag is written on creation, so it stays set even if the user leaves without
		// tapping either control.
		Prefs.putBoolean(SHOWN_PREF_KEY, true);
		
		Button whatsNew = findViewById(ViewIds.btn_whatsnew);
		whatsNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayStoreChecker.openPlayStore(NewLMPPromotionActivity.this);
				NewLMPPromotionActivity.this.setResult(RESULT_OK, getIntent());
				NewLMPPromotionActivity.this.finish();
			}
		});
		
		TextView remindMe = findViewById(ViewIds.tv_remindme);
		remindMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewLMPPromotionActivity.this.setResult(RESULT_OK, getIntent());
				NewLMPPromotionActivity.this.finish();
			}
		});
	}
	
	@Override
	public void handleEvent(String eventType, ActionEvent event) {
		}

	
}
