/*
 * Shows the screen for a device the app cannot identify and hands its behaviour to a
 * DeviceEditPresenter. The fragment inflates the layout, has the presenter bind its views, reload
 * the service provider on each resume, and submit on each pause. Its public fields hold the views
 * and the printer the screen works with.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.base.BaseFragment;
import app.drawables.LayoutRes;
import events.ActionEvent;

import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

public class DeviceUnknownInfoFragment extends BaseFragment implements View.OnClickListener {
    public static final String CLASS_NAME = DeviceUnknownInfoFragment.class.getName();
    public TextView statusLabel;
    public ServiceProvider printer;
    public Button helpButton;
    public Button retryButton;
    public EditText deviceAddressField;

    /**
     * Created in the constructor, so it exists before any lifecycle callback uses it.
     */
    private final DeviceEditPresenter infoPresenter;


    public DeviceUnknownInfoFragment() {
        infoPresenter = new DeviceEditPresenter(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Submitting on every pause means leaving the screen by any route, not only a button tap,
        // runs the submit step.
        infoPresenter.onSubmitClicked();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up the provider again whenever the screen comes back.
        infoPresenter.loadServiceProvider();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        infoPresenter.bindViews(view);
    }

    @Override
    public void handleEvent(String eventId, ActionEvent event) {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutRes.frag_device_unknown_info, container, false);
        return v;
    }

    @Override
    public void onClick(View view) {
        // All clicks go to the presenter; the fragment decides nothing itself.
        infoPresenter.onClick(view);
    }
}
