/*
 * Shows a printer list limited by provider type. It builds on PrinterListAdapter but uses
 * PrinterActionView rows. refresh() rebuilds all rows from the registry's providers, skipping
 * temporary ones and any whose type the current filter mode excludes. addPrinterById() applies the
 * same test to a single provider and appends it. Clicks come back through onClickCustomComp, which
 * turns them into events tagged FILTERED_TAG for the listener held by the base adapter.
 */
package app.print.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.drawables.ViewIds;

import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider.ProviderType;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintuilib.row.RowItem;

import ui.cell.PrinterActionView;

import events.ActionEvent;
import components.ComponentParams;

import java.util.ArrayList;

public class FilteredPrinterAdapter extends PrinterListAdapter
{
    // use this tag only for onClick of filteredPrinterAdapter
    public final static String FILTERED_TAG = FilteredPrinterAdapter.class.getName();
	
    // 0: IPP direct and LSP printers, 1: IPP direct only, other values: none
    private int filterMode = 0;
    /**
     * Kept here because the parent's own context field is private.
     */
    private final Context context2;

    public FilteredPrinterAdapter(Context context)
    {
	super(context);
	context2 = context;
    }

    @Override
    public void refresh()
    {
	// Rows are cleared first, so calling refresh() again does not duplicate entries.
	clearRows();
	ArrayList<ServiceProvider> printers2 = loadPrinters();
	int len = printers2.size();
	for (int i = 0; i < len; i++)
	{
	    ServiceProvider p = printers2.get(i);
	    if (!p.isTemporary())
	    {
		ProviderType type = p.getType();
		boolean toAdd = false;
		// No case matches filter modes other than 0 and 1, so toAdd stays false and the list ends
		// up empty. Example: in mode 1 an LSP premise printer is skipped, while in mode 0 it is
		// added.
		switch (filterMode)
		{
		case 1:
		    if (ProviderType.TYPE_IPP_DIRECT == type)
		    {
			toAdd = true;
		    }
		    break;
		case 0:
		    if (ProviderType.TYPE_IPP_DIRECT == type
			    || ProviderType.TYPE_LSP_PREMISE == type
			    || ProviderType.TYPE_LSPSAAS == type)
		    {
			toAdd = true;
		    }
		    break;
		}
		if (toAdd)
		{
		    ComponentParams params = new ComponentParams();
		    params.setData(p);
		    // The stored position is the index in the full provider list, not in the filtered
		    // rows. It therefore differs from the row's adapter position once earlier providers
		    // have been filtered out.
		    params.setPosition(i);
        PrinterActionView v = new PrinterActionView(context2, params);
		    super.getRows().add(v);
		}
	    }
	}
	this.notifyDataSetChanged();
    }

    @Override 
    public View getView(int position, View convertView, ViewGroup viewGroup) {
    	// The click listener is attached again on every bind, because a recycled view may come
    	// from any row.
    	View view = ((RowItem) super.getRows().get(position))
				.getView(position, convertView);
		((PrinterActionView) view).setOnClickListenerCustomComp(this);
		return view;
    }

    /**
     * Unknown ids, temporary providers and excluded types are ignored without any signal. Unlike
     * refresh(), this path sets no position on the params.
     */
    public void addPrinterById(long id) {
    	ServiceProvider p = ServiceProviderRegistry.getInstance().getProvider(context2, id);
    	if (p != null) {
			if (!p.isTemporary()) {
				ProviderType type = p.getType();
				boolean toAdd = false;
				switch (filterMode) {
				case 1:
					if (ProviderType.TYPE_IPP_DIRECT == type) {
						toAdd = true;
					}
					break;
				case 0:
					if (ProviderType.TYPE_IPP_DIRECT == type
							|| ProviderType.TYPE_LSP_PREMISE == type
							|| ProviderType.TYPE_LSPSAAS == type) {
						toAdd = true;
					}
					break;
				}
				if (toAdd) {
					ComponentParams params = new ComponentParams();
					params.setData(p);
					addRow(params);
				}
			}
    	}
    }
    
    /**
     * Appends after the existing rows and notifies at once, without applying the type filter.
     * addPrinterById applies the filter before calling it.
     */
    public void addRow(ComponentParams params) {
    	PrinterActionView v = new PrinterActionView(context2, params);
		super.getRows().add(v);
		notifyDataSetChanged();
    }
    
	@Override
	public void onClickCustomComp(View v) {
		PrinterActionView targetView = (PrinterActionView) v;
		int tid = targetView.getTargetViewId();
		// Until a listener is set through setListener(), taps produce no event.
		if (listener != null) {
			// A tap on the right container sends code 1040, any other tap code 100, each with the
			// provider itself.
			if (tid == ViewIds.rlRightContainer) {
				ActionEvent event = new ActionEvent();
				event.setId(targetView.getData().getId());
				event.setData(targetView.getData().getData());
				event.setCode(1040);
				listener.handleEvent(FILTERED_TAG, event);
			} else {
				PrinterActionView p = (PrinterActionView) v;
				ComponentParams params = p.getData();
				ServiceProvider provider = (ServiceProvider) params.getData();
				ActionEvent event = new ActionEvent();
				event.setCode(100);
				event.setId(params.getId());
				event.setData(provider);
				listener.handleEvent(FILTERED_TAG, event);
			}
		}
	}

    /**
     * The new mode takes effect at the next refresh() or addPrinterById(). Rows already built are
     * not filtered again.
     */
    public void setFilterMode(int m)
    {
    	filterMode = m;
    }  
    
}
