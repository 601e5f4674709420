/*
 * Hosts the screen for adding a network device by address and name, and hands every lifecycle step
 * and click to a ManualAddressPresenter built with the fragment itself. The layout is inflated in
 * onCreateView. onViewCreated then passes the view and any saved bundle to the presenter for
 * binding. onSaveInstanceState lets the presenter write its field values, onResume restores
 * presenter state, and onPause clears field focus and applies any reset the presenter has queued.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.base.BaseFragment;
import app.drawables.LayoutRes;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintuilib.component.CompActionBar;
import events.ActionEvent;

/**
 * AddNetworkDeviceFragment handles the add network device view.
 * Its logic lives in the presenter.
 */

public class AddNetworkDeviceFragment extends BaseFragment
        implements View.OnClickListener {

    /**
     * Public, so the presenter can reach these views and the service directly; nothing in this
     * class assigns them.
     */
    public EditText addressField;
    public EditText nameField;

    public ServiceProvider networkService;

    public CompActionBar actionBar;

    public static final String fragmentName = AddNetworkDeviceFragment.class.getName();

    /**
     * Created during field initialization, so the presenter exists before any of the lifecycle
     * callbacks below run.
     */
    private ManualAddressPresenter presenter = new ManualAddressPresenter(this);

    @Override
    public void onPause() {
        super.onPause();
        this.presenter.clearFocusFields();
        if (this.presenter.isPendingReset()) {
            this.presenter.applyPendingReset();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResumeState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The presenter writes before the superclass call, so its values are in the bundle when
        // the superclass saves.
        presenter.saveFields(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.bindViews(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.frag_device_network_add, container, false);
    }

    @Override
    public void handleEvent(String tag, ActionEvent event) {

    }

    public ManualAddressPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }
}
