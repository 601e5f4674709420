/*
 * Lists the known print service providers as PrinterCardView rows and reports taps to one
 * EventHandler. refresh() reloads the providers from the registry, skips temporary ones and
 * rebuilds every row. loadPrinters() also leaves the full list in the public printers field.
 * FilteredPrinterAdapter overrides refresh() and the click handling while reusing loadPrinters()
 * and the listener.
 */
package app.print.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.base.EventHandler;

import app.model.BriroTiaType;

import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;
import com.dranotia.mobile.print.mobileprintuilib.row.RowItem;

import ui.cell.PrinterCardView;

import events.ActionEvent;
import components.ComponentParams;
import components.ListAdapterBase;

import java.util.ArrayList;

public class PrinterListAdapter extends ListAdapterBase implements ViewCustomComp.CustomCompClickListener {

	/**
	 * Set through setListener(). While it is null, taps produce no event.
	 */
	public EventHandler listener = null;
	public ArrayList<ServiceProvider> printers;
	private Context context;
	private boolean compact;
	private boolean selectable;
	public static final String TAG = PrinterListAdapter.class.getName();

	/**
	 * Defaults to compact, selectable cards. These flags are passed to every PrinterCardView that
	 * refresh() builds.
	 */
	public PrinterListAdapter(Context context) {
		super();
		this.context = context;
		this.compact = true;
		this.selectable = true;
	}
	
	public PrinterListAdapter(Context context, boolean compact) {
		super();
		this.context = context;
		this.compact = compact;
		this.selectable = true;
	}
	
	public PrinterListAdapter(Context context, boolean compact, boolean selectable) {
		super();
		this.context = context;
		this.compact = compact;
		this.selectable = selectable;
	}

	public void refresh() {
		clearRows();
		ArrayList<ServiceProvider> printers2 = loadPrinters();
		int len = printers2.size();
		for (int i = 0; i < len; i++) {
			ServiceProvider p = printers2.get(i);
			if (!p.isTemporary()) {
				ComponentParams params = new ComponentParams();
				params.setData(p);
				// The position is the index in the full registry list, counting skipped temporary
				// providers, and it is returned in the click event.
				params.setPosition(i);
				PrinterCardView printerCardView = new PrinterCardView(this.context, params, compact, selectable);
				super.getRows().add(printerCardView);
			}
		}
		this.notifyDataSetChanged();
	}

	public ArrayList<ServiceProvider> loadPrinters() {
		// Each call replaces the printers field with the registry's current list.
		printers = ServiceProviderRegistry.getInstance().getProviders(context);
		return printers;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View view = ((RowItem) super.getRows().get(position))
				.getView(position, convertView);
		((PrinterCardView) view).setOnClickListenerCustomComp(this);
		return view;
	}
	
	public void setListener(EventHandler listener) {
		this.listener = listener;
	}

	@Override
	public void onClickCustomComp(View v) {
		if (listener != null) {
			PrinterCardView cardView = (PrinterCardView) v;
			ComponentParams p = cardView.getData();
			ActionEvent event = new ActionEvent();
			event.setCode(100);
			event.setId(p.getId());
			// The event carries the row's params id and stored position but not the provider
			// object, unlike the filtered subclass.
			event.setPosition(p.getPosition());
			listener.handleEvent(TAG, event);
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// The view type count is taken from the number of BriroTiaType constants.
		return BriroTiaType.values().length;
	}
	

}
