/*
 * Shows the what's-new screen with the app version, an optional header and an optional Done
 * button; the view logic lives in a WhatsNewPresenter. showHeader and showDoneButton must be set
 * before onViewCreated, where initViews reads them once to set visibility; changing them later
 * does not affect the views already shown. onResume asks the presenter for the version, and the
 * presenter calls back into setVersionText. Done clicks come through onClick to the presenter, and
 * setupDone tells it whether to store the setup-complete preference.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseFragment;
import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import events.ActionEvent;

public class WhatsNewFragment extends BaseFragment implements View.OnClickListener {

    private TextView versionText;
    public static final String fragmentName = DashboardFragment.class.getName();
    private boolean setupDone = false;
    public boolean showHeader = false;
    public boolean showDoneButton = false;
    private final WhatsNewPresenter presenter = new WhatsNewPresenter(this);

    @Override
    public void onResume() {
        super.onResume();
        this.presenter.updateVersion();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.initViews(view);
        // Looked up after initViews and before onResume, so setVersionText has its view by the
        // time the presenter calls it.
        versionText = (TextView) view.findViewById(ViewIds.tvAppVersion);
    }

    /**
     * Sets version text label with a given parameter
     * @param appVersion string of version of the app
     */
    public void setVersionText(String appVersion) {
        // The version string resource is used as a format pattern, with appVersion filling its
        // placeholder.
        String versionString = String.format(getResources().getString(StringIds.version_with_number), appVersion);
        versionText.setText(versionString);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.frag_whats_new, container, false);
    }

    @Override
    public void handleEvent(String tag, ActionEvent event) {

    }

    public void setSetupDone(boolean setupDone) {
        this.setupDone = setupDone;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setShowDoneButton(boolean showDoneButton) {
        this.showDoneButton = showDoneButton;
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }
}
