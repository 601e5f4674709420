/*
 * Controls WebLoginActivity. init creates LoginFragment2 and routes action bar clicks to the
 * activity, and showFragment attaches that fragment and styles the bar. resume passes the
 * activity's provider to the fragment. Clicks forwarded from the activity are turned into back
 * navigation.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.login;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivityController;

import app.screens.LoginFragment2;

import com.dranotia.mobile.print.mobileprintuilib.component.CompActionBar;

import app.drawables.DrawableIds;
import app.drawables.StringIds;
import app.drawables.ViewIds;

public class WebLoginPresenter extends BaseActivityController {

	private final WebLoginActivity activity;

	public WebLoginPresenter(Context context) {
		super(context);
		activity = (WebLoginActivity) super.context;
	}

	@Override
	public void onClickCustomComp(View customComp) {
		// The clicked view's id is compared with the action bar's start container. A tap there
		// acts as Back only while a LoginFragment2 fills the content container.
		final int tag = customComp.getId();
		final FragmentManager manager = activity.getSupportFragmentManager();
		final Fragment content = manager.findFragmentById(ViewIds.frag_content_container);
		if (content instanceof LoginFragment2) {
			// handle login fragment onClick events here
			if (tag == ViewIds.rlStartContainer) {
				activity.onBackPressed();
			}
		}
	}

 	private void configureActionBar() {

		final CompActionBar bar = activity.actionBar;
		if (bar != null) {
			bar.setStartComponentHidden(false);
			bar.setCenterContainerHidden(true);
			bar.setEndComponentHidden(true);
			activity.actionBar.setTextStart(activity.getResources().getString(StringIds.CORE_login));
			activity.actionBar.setDrawableIconStart(DrawableIds.ic_keyboard_arrow_left_white_36dp);
		}
	}

	public void init() {

		// Clicks go to the activity, which forwards them back to onClickCustomComp here.
		activity.actionBar.setOnClickListenerCustomComp(activity);

		activity.fragment = new LoginFragment2();
		activity.fragment.setParentListener(activity);
	}

	public void showFragment() {
		if (activity.findViewById(ViewIds.frag_content_container) != null) {
			final FragmentTransaction trans = fragmentManager.beginTransaction();
			trans.replace(ViewIds.frag_content_container, activity.fragment);
			trans.commit();

		}
		configureActionBar();
	}

	/**
	 * Runs on every onResume, so the fragment gets the provider resolved in onCreate, or null if
	 * none was found.
	 */
	public void resume() {
		activity.fragment.setService(activity.provider);		
	}

}
