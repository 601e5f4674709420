/*
 * Hosts an in-app web sign-in shown by LoginFragment2, with no Custom Tab involved. onCreate
 * builds a WebLoginPresenter, shows the fragment, then resolves the provider from the intent
 * extras. onResume gives that provider to the fragment through the presenter. The fragment reports
 * outcomes through handleEvent, which finishes the activity with a result that holds the provider
 * id and requestor.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskManager;
import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;

import app.drawables.LayoutRes;

import app.screens.LoginFragment2;

import events.ActionEvent;

/**
 * Web login Activity.
 */
public class WebLoginActivity extends BaseActivity implements ViewCustomComp.CustomCompClickListener {
	protected LoginFragment2 fragment;

	private WebLoginPresenter presenter;

	/**
	 * An instance field here, unlike the static field in the Custom Tabs activities. It stays null
	 * when the intent has no extras or the registry lookup throws.
	 */
	public LspsaasService provider = null;

	private String fragmentRequestor = null;

	@Override
	public void onResume() {
		super.onResume();
	    // The presenter is handed the click or resume only if onCreate has already created it.
	    if (presenter != null) {
            presenter.resume();
        }
	}

	@Override
	public void onClickCustomComp(View v) {
		if (presenter != null) {
			presenter.onClickCustomComp(v);
		}
	}

	@Override
	public void handleEvent(String eventId, ActionEvent event) {
		
		// Only events tagged LoginFragment2.TAG are handled. Each known action ends the activity
		// with its own result code, and any other action is ignored.
		final int action = event.getAction();
		
		if (eventId.equals(LoginFragment2.TAG)) {
			switch (action) {
			// Action 200 finishes with RESULT_CANCELED.
			case 200:
				final Intent canceled = new Intent();
				canceled.putExtra("INTENT_RESULT", Activity.RESULT_OK);
				canceled.putExtra("INTENT_EXTRA_PROVIDER_ID", provider.getId());
				canceled.putExtra("INTENT_EXTRA_FRAGMENT_REQUESTOR", fragmentRequestor);
				setResult(Activity.RESULT_CANCELED, canceled);
				finish();
				break;
			// Action 100 first clears this provider's tasks in TaskManager, then finishes with
			// RESULT_OK.
			case 100:
				if (presenter != null) {
                    TaskManager.getInstance().resetTasksForService(getApplicationContext(), provider.getId());
                }
				final Intent finish = new Intent();
				finish.putExtra("INTENT_RESULT", Activity.RESULT_CANCELED);
				finish.putExtra("INTENT_EXTRA_PROVIDER_ID", provider.getId());
				finish.putExtra("INTENT_EXTRA_FRAGMENT_REQUESTOR", fragmentRequestor);
				setResult(Activity.RESULT_OK, finish);
				finish();
				break;
			// Action 300 finishes with RESULT_FIRST_USER, so the caller can tell it apart from the
			// 200 and 100 outcomes.
			case 300:
				final Intent failed = new Intent();
				failed.putExtra("INTENT_RESULT", Activity.RESULT_OK);
				failed.putExtra("INTENT_EXTRA_PROVIDER_ID", provider.getId());
				failed.putExtra("INTENT_EXTRA_FRAGMENT_REQUESTOR", fragmentRequestor);
				setResult(Activity.RESULT_FIRST_USER, failed);
				finish();
				break;
			default:
				break;
			}
		
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.activity_base);

		if (this.getSupportActionBar() != null) {
			this.getSupportActionBar().hide();
		}

		presenter = new WebLoginPresenter(this);

		presenter.init();
		presenter.hideTabBar();
		presenter.showFragment();

		final Bundle extras = getIntent().getExtras();

		if (extras != null) {
			fragmentRequestor = extras.getString("INTENT_EXTRA_FRAGMENT_REQUESTOR");
		} else {
			// Without extras, provider stays null, and resume later passes null to the fragment.
			return;
		}

		final long serviceId = extras.getLong("INTENT_EXTRA_PROVIDER_ID");
		try {
			provider = (LspsaasService) ServiceProviderRegistry.getInstance().getProvider(this, serviceId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
