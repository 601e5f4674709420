/*
 * Controls a three-tab bar whose views live on TabBarFragment. bindViews finds the home, settings
 * and job-status tabs and makes the fragment their click listener. It then highlights home and
 * hides the job tab when AppConfig.supportsJobs is false. onClick highlights the tapped tab and
 * sends event 100, 200 or 300 to the host's listener under TabBarFragment.TAG. Each highlight
 * method paints one tab with colorHighlight and sets the other two to 0.
 */
package app.screens;

import android.view.View;
import android.widget.RelativeLayout;

import app.base.BaseFragment;
import app.base.FragmentKeyboardHelper;
import app.drawables.ColorResources;
import app.drawables.ViewIds;

import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;

import events.ActionEvent;

public class HomeTabsController  extends FragmentKeyboardHelper {

    private TabBarFragment host;

    public  HomeTabsController(BaseFragment fragment) {
        super(fragment);
        host=(TabBarFragment)fragment;
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.app_home) {
            highlightHome();
            ActionEvent actionEvent = new ActionEvent();
            actionEvent.setEventType(100);
            // The listener is not null-checked, so a click before one is set throws
            // NullPointerException.
            host.listener.handleEvent(TabBarFragment.TAG,actionEvent);
        } else if (id == ViewIds.app_settings) {
            highlightSettings();
            ActionEvent actionEvent = new ActionEvent();
            actionEvent.setEventType(200);
            host.listener.handleEvent(TabBarFragment.TAG,actionEvent);
        } else if (id == ViewIds.job_status) {
            highlightJobStatus();
            ActionEvent actionEvent = new ActionEvent();
            actionEvent.setEventType(300);
            host.listener.handleEvent(TabBarFragment.TAG,actionEvent);
        }
    }


    public void highlightHome() {
        host.firstTab.setBackgroundColor(host.getResources().getColor(ColorResources.colorHighlight));
        // A colour of 0 is fully transparent ARGB, which removes any earlier highlight.
        host.secondTab.setBackgroundColor(0);
        host.thirdTab.setBackgroundColor(0);

    }

    public void highlightJobStatus() {
        // Only this highlight method guards against unbound tabs, so it alone is safe to call
        // before bindViews; the other two would throw.
        if (host.thirdTab == null || host.firstTab == null || host.secondTab == null) {
            return;
        }
        host.thirdTab.setBackgroundColor(host.getResources().getColor(ColorResources.colorHighlight));
        host.firstTab.setBackgroundColor(0);
        host.secondTab.setBackgroundColor(0);
    }

    public void highlightSettings() {
        host.secondTab.setBackgroundColor(host.getResources().getColor(ColorResources.colorHighlight));
        host.firstTab.setBackgroundColor(0);
        host.thirdTab.setBackgroundColor(0);

    }

    public void bindViews(View view) {
        host.firstTab = (RelativeLayout)view
                .findViewById(ViewIds.app_home);
        host.thirdTab = (RelativeLayout)view
                .findViewById(ViewIds.job_status);
        host.secondTab = (RelativeLayout)view
                .findViewById(ViewIds.app_settings);

       // The fragment, not this controller, receives the tab clicks.
       host. firstTab.setOnClickListener(host);
        host.thirdTab.setOnClickListener(host);
        host.secondTab.setOnClickListener(host);

        // Home is the tab highlighted at first whenever the views are bound.
        highlightHome();

        if(AppConfig.supportsJobs){
            host.thirdTab.setVisibility(View.VISIBLE);
        }
        else{
            // A hidden job tab keeps its listener and can still be highlighted by
            // highlightJobStatus.
            host.thirdTab.setVisibility(View.GONE);
        }


    }
}
