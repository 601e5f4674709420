/*
 * Wires the device picker screen: bindViews looks up both list views, their empty-state containers
 * and the add button, and builds one FilteredPrinterAdapter per list with the fragment's filter
 * mode and the fragment as row listener. setupLists then attaches those adapters and fills them,
 * so it has to run after bindViews. Row events coming back from the adapters, and a tap on the add
 * button, are turned into new ActionEvents and passed up to the fragment's listener.
 */
package app.screens;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

import app.model.Analytics;
import app.base.BaseFragment;
import app.base.FragmentKeyboardHelper;
import events.ActionEvent;
import app.drawables.ViewIds;
import app.print.adapters.FilteredPrinterAdapter;

public class DeviceListPresenter extends FragmentKeyboardHelper {

	private DirectDeviceListFragment fragment3;
	/**
	 * Both stay null until bindViews creates them, so calling setupLists first would attach null
	 * adapters.
	 */
	private FilteredPrinterAdapter allDevicesAdapter, lastUsedAdapter;

	public DeviceListPresenter(BaseFragment baseFragment) {
		super(baseFragment);
		fragment3 = (DirectDeviceListFragment) baseFragment;
	}

	private void updateFabVisibility() {
		// The static config flag is read only when bindViews runs, so a later change to it shows
		// after the next bind.
		if (AppConfig.anyManualAddEnabled) {
			fragment3.addButton.show();
		} else {
			fragment3.addButton.hide();
		}
	}



	@Override
	public void handleEvent(String tag, ActionEvent evt) {
		if (tag.equals(FilteredPrinterAdapter.FILTERED_TAG)) {

			switch (evt.getAction()) {
				case 100:
					ServiceProvider provider = (ServiceProvider) evt.getData();
					selectProvider(provider);
					break;
				// Forwarded with the same action 1040, without the null check that action 100
				// gets.
				case 1040:
					onDeviceSelected((ServiceProvider) evt.getData());
					break;
			}
		}
	}

	private void onDeviceSelected(ServiceProvider provider) {
		// The event carries the tapped row's provider, from either list.
		ActionEvent e = new ActionEvent();
		e.setAction(1040);
		e.setData(provider);
		fragment3.listener.handleEvent(BaseFragment.className, e);
	}

	private void selectProvider(ServiceProvider provider) {
		// A null provider is dropped here, so every action 200 event sent from this class carries
		// a provider.
		if (null != provider) {
			ActionEvent event = new ActionEvent();
			event.setAction(200);
			event.setData(provider);
			fragment3.listener.handleEvent(BaseFragment.className, event);
		}
	}

	public void onClick(View v) {
		if (v.getId() == ViewIds.fab) {
			ActionEvent e = new ActionEvent();
			// The event carries only action 1080 and no data.
			e.setAction(1080);
			fragment3.listener.handleEvent(BaseFragment.className, e);
		}
	}

	public void setupLists(){
		setupAllDevicesList();
		setupLastUsedList();
	}

	private void setupAllDevicesList() {		
		fragment3.getDeviceList().setAdapter(allDevicesAdapter);
		allDevicesAdapter.refresh();
	}

	private void setupLastUsedList() {
		fragment3.getListView().setAdapter(lastUsedAdapter);
		long[] briroTiaIds = Analytics.loadRecentDevices(fragment3.getActivity(), 2);

		// Rows are cleared first so repeated calls rebuild the list instead of appending
		// duplicates; a null result leaves it empty, and the right container then shows as its
		// empty view.
		lastUsedAdapter.clearRows();
		if (null != briroTiaIds) {
			for (long id : briroTiaIds) {
				lastUsedAdapter.addPrinterById(id);
			}
		}
	}

	public void bindViews(View v) {
		fragment3.setListView((ListView) v.findViewById(ViewIds.listViewLastUsedDevices));
		fragment3.setDeviceList((ListView) v.findViewById(ViewIds.listViewAllDevices));

		fragment3.setLeftContainer((LinearLayout) v.findViewById(ViewIds.layoutEmptyListView));
		fragment3.setRightContainer((LinearLayout) v.findViewById(ViewIds.layoutEmptyLastUsedListView));

		fragment3.getDeviceList().setEmptyView(fragment3.getLeftContainer());
		fragment3.getListView().setEmptyView(fragment3.getRightContainer());

		// setup the "all devices" list
		allDevicesAdapter = new FilteredPrinterAdapter(fragment3.getActivity());
		allDevicesAdapter.setFilterMode(fragment3.getPosition());
		allDevicesAdapter.setListener(fragment3);

		lastUsedAdapter = new FilteredPrinterAdapter(fragment3.getActivity());
		lastUsedAdapter.setFilterMode(fragment3.getPosition());
		lastUsedAdapter.setListener(fragment3);

		fragment3.addButton = (FloatingActionButton) v.findViewById(ViewIds.fab);
		fragment3.addButton.setOnClickListener(fragment3);

		updateFabVisibility();
	}
}
