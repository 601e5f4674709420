/*
 * Runs first-run setup. onCreate sets the base layout, hides both the window's bar and the
 * layout's bar, and asks the controller whether setup is done. If it is, the dashboard opens and
 * no setup pages are built; otherwise the controller builds and shows them. Action events are
 * passed on to the controller.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;

import java.util.List;

import app.drawables.LayoutRes;
import app.screens.SetupFragment;
import app.setup.SetupController;
import events.ActionEvent;

/**
 * First-run setup: hosts the setup pager (what's new, add a device, print plug-in) until setup is done;
 * once it is, opens the dashboard directly.
 */
public class SetupActivity extends BaseActivity {
    public SetupFragment setupNavigator;
    public ViewPager viewPager;
    public List<ImageView> indicatorViews;
    private SetupController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_base);
        hideActionBar();
        controller = new SetupController(this);
        // hideActionBar() hides only the window's bar; the layout's header bar is hidden here.
        actionBar.setVisibility(View.GONE);
        if (controller.isSetupDone()) {
            controller.openDashboard();
            // Returns before initDashboard, so none of the setup pages are built when the
            // dashboard is opened instead.
            return;
        }
        controller.initDashboard();
        controller.showDashboardFragment();
    }

    @Override
    public void handleEvent(String source, ActionEvent actionEvent) {
        controller.handleEvent(source, actionEvent);
    }
}
