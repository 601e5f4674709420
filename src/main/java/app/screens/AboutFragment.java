/*
 * Hosts the About screen and hands all of its behaviour to an AboutPresenter it creates in its
 * constructor. The fragment inflates the layout, passes the view to the presenter in
 * onViewCreated, calls the presenter again on every resume, and forwards each click to it. It
 * holds the layout and switch fields and a version label with a getter and setter.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.base.BaseFragment;
import app.drawables.LayoutRes;
import events.ActionEvent;

public class AboutFragment extends BaseFragment implements View.OnClickListener {
    public static final String CLASS_NAME = DashboardFragment.class.getName();

    protected RelativeLayout contentLayout;
    protected LinearLayout aboutLayout;
    protected LinearLayout licenseLayout;
    protected LinearLayout privacyLayout;
    protected LinearLayout termsLayout;
    protected LinearLayout feedbackLayout;
    private TextView versionLabel;
    /**
     * Created once per fragment instance and bound to it, so the fragment and presenter live and
     * die together.
     */
    private final AboutPresenter aboutPresenter;
    protected SwitchCompat switchOption;

    public AboutFragment() {
        aboutPresenter = new AboutPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every onResume() keeps the shown state current each time the screen is returned
        // to.
        aboutPresenter.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits until onCreateView has returned the inflated view, so the presenter can
        // find its child views.
        aboutPresenter.bindViews(view);
    }

    @Override
    public void handleEvent(String eventId, ActionEvent event) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(LayoutRes.frag_about, container, false);

        return view;
    }

    /**
     * The label is held only through this getter and its setter; the fragment never fills it
     * itself.
     */
    public TextView getVersionLabel() {
        return versionLabel;
    }

    public void setVersionLabel(TextView versionLabel) {
        this.versionLabel = versionLabel;
    }

    @Override
    public void onClick(View view) {
        // The fragment keeps no click state; every click goes straight to the presenter.
        aboutPresenter.onClick(view);
    }
}
