/*
 * Print-release dashboard fragment that hands almost all work to a ProviderListController. Views
 * are bound after creation, and both action events and provider-info results are forwarded to the
 * controller. On resume the controller is resumed; on pause its access-code request is cancelled
 * and its pin dialog is dismissed. Implementing ProviderInfoTask.ResultListener lets a task report
 * its JSON answer or its exception back here.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.print.adapters.IconTextListAdapter;
import app.base.BaseFragment;
import app.drawables.LayoutRes;
import app.printer.ProviderInfoTask;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import app.host.HostFragment;
import org.json.JSONObject;
import events.ActionEvent;

public class DashboardPrintReleaseFragment extends BaseFragment implements ProviderInfoTask.ResultListener
{
	public static final String TAG = DashboardPrintReleaseFragment.class.getName();
	public GridView gridView;
	public IconTextListAdapter adapter;
	public CardView card;
	public TextView header;
	/**
	 * Static, so a single task reference is shared by every instance of this fragment and outlives
	 * any one of them.
	 */
	public static ProviderInfoTask providerInfoTask = null;
    protected ViewGroup container;
    public ServiceProvider service;
    private final ProviderListController presenter = new ProviderListController(this);
    public HostFragment model;
    public ActionEvent message;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(LayoutRes.frag_dashboard_print_release, container, false);
        // Keeps the parent container handed in by the fragment manager. It can be null when the
        // fragment has no container.
        this.container = container;
		return view;
	}

    @Override
    public void onPause()
    {
        // The superclass pause runs first. Then the pending access-code work is cancelled before
        // the dialog is dismissed.
        super.onPause();

        //If pin dialog is showing, cancel the access code request
        if (presenter.isDialogReady())
            presenter.cancelProviderTask();

        //Dismiss the pin dialog
        if (presenter != null)
            presenter.dismissPinDialog();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        presenter.onResume();
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
        // Binding happens here, not in onCreateView, so the controller gets the complete view that
        // onCreateView returned.
        presenter.bindViews(view);
	}

    @Override
    public void onResult(JSONObject json, Exception e)
    {
        // Both json and e are passed through unchanged; the task decides which one is set.
        presenter.onAccessCodeResult(json, e);
    }

	@Override
	public void handleEvent(String id, ActionEvent event)
    {
	    presenter.handleEvent(id, event);
    }

    public ProviderListController getPresenter()
    {
        return presenter;
    }
}
