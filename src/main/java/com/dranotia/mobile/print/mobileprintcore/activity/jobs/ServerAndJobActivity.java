/*
 * Hosts the server job and device info fragments and hands their wiring to ServerAndJobPresenter.
 * onCreate reads the server id, username and password from the launching intent into public fields
 * before the presenter is created, so the presenter can use them from the start. handleEvent
 * routes fragment events: a done event from the device info screen returns result 803 and closes
 * the activity. onPause sends the widget exit broadcast on every pause, and custom component
 * clicks are forwarded to the presenter.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.jobs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;

import app.drawables.LayoutRes;

import events.ActionEvent;

import app.screens.DeviceInfoFragment;
import app.screens.ServerJobFragment;

import jobs.ServerAndJobPresenter;

public class ServerAndJobActivity extends BaseActivity implements ViewCustomComp.CustomCompClickListener {
    // region Members
    private ServerAndJobPresenter presenter;
    /**
     * -1 when there is no intent or the "server_id" extra is missing.
     */
    public long serverId = -1;
    public String userName = null;
    public String password = null;

    public ServerJobFragment serverService;
    public DeviceInfoFragment jobService;
    //  endregion

    //region Operations
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            serverId = intent.getLongExtra("server_id", -1);
            userName = intent.getStringExtra("EXTRA_USERNAME");
            password = intent.getStringExtra("EXTRA_PASSWORD");
        }
    }
    //endregion

    // region event handling
    @Override
    public void handleEvent(String fragmentId, ActionEvent event) {
        int type = event.getId();
        if (fragmentId.equals(ServerJobFragment.TAG)) {
            // Event 1008 from the server job fragment means its views are bound: the server loads.
            if (type == 1008) {
                presenter.loadSelectedDevice();
            }
        }
        else if (fragmentId.equals(DeviceInfoFragment.TAG)) {
            // Returns result code 803 to the caller and closes this screen.
            if (type == 9000) {
                setResult(803);
                finish();
            }
        }
    }
    // endregion

    // region BaseActivity overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_base);

        getSupportActionBar().hide();
        // Must run before the presenter is built so that serverId and the credentials are already
        // set.
        readIntentExtras();

        presenter = new ServerAndJobPresenter(this);
        presenter.initialize();
    }

    @Override
    public void onClickCustomComp(View v) {
        presenter.onClickCustomComp(v);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, not only when the activity finishes.
        presenter.sendWidgetExitBroadcast();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    //endregion
}
