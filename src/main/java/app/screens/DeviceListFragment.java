/*
 * Shows the device list screen and forwards its work to a DeviceListController created in the
 * constructor with this fragment. Only layout inflation happens here. View setup, the add button,
 * adapter refresh, SSO login, events and clicks are all delegated to the controller.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.base.BaseFragment;
import app.drawables.LayoutRes;
import events.ActionEvent;
import app.print.adapters.PrinterListAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranotia.mobile.print.mobileprintuilib.component.CompImageTextCell;
import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;

public class DeviceListFragment extends BaseFragment implements
		ViewCustomComp.CustomCompClickListener, View.OnClickListener  {

	public static final String TAG = DeviceListFragment.class.getName();

	/**
	 * Created once per fragment instance, so it outlives view recreation, while setupViews runs
	 * again each time a view is created.
	 */
	private DeviceListController presenter;

	public ListView deviceListView;
	public FloatingActionButton addButton;
	
	public PrinterListAdapter deviceAdapter;
	public boolean autoRefresh = true;
	
	public CompImageTextCell headerCell;

	public DeviceListFragment() {
		presenter = new DeviceListController(this);
	}
	
	/********************************************************************************
	 * Life cycle methods
	 */
	@Override
	public void onPause() {
		super.onPause();
		// A discovery the controller reports as running is interrupted when the screen pauses.
		if (presenter.isDiscoveryRunning()) {
			presenter.cancelDiscovery();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the adapter on every resume, not once per view.
		presenter.setupAdapter();
	}
	
	@Override
    public void onStart() {
        super.onStart();
        // Starts SSO login on every start, before onResume sets up the adapter.
        presenter.startSsoLogin();
    }

	@Override
	public void onViewCreated(final View aView,
			final Bundle aSavedInstanceState) {
		super.onViewCreated(aView, aSavedInstanceState);

		presenter.setupViews(aView);
		presenter.setupAddButton(aView);
	}

	@Override
	public View onCreateView(final LayoutInflater aInflater,
			final ViewGroup aContainer, final Bundle aSavedInstanceState) {
		final View rootView = aInflater.inflate(LayoutRes.frag_device_list,
				aContainer, false);
		return rootView;
	}

	/*
	 * Pass an event on to the presenter.
	 */
	@Override
	public void handleEvent(String eventName, ActionEvent eventData) {
		presenter.handleEvent(eventName, eventData);
	}

	@Override
	public void onClick(View v) {
		presenter.onClick(v);
	}

	@Override
	public void onClickCustomComp(View v) {
		// Component clicks and plain view clicks take the same controller path.
		presenter.onClick(v);
	}
}
