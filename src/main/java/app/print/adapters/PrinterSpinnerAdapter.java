/*
 * Backs a printer drop-down whose entries are tagged values. Kind 1 is a printer, 2 a
 * no-printer-selected text, 3 an all-devices text and 4 an add-printer text. reload() rebuilds the
 * list in a fixed order: the selected printer or the no-selection entry, then recent printers from
 * Analytics, then one footer entry. The order matters because addSelectedPrinter() sets
 * hasSelection, which addPrinters() reads when there are no recent ids. getItemId() and getView()
 * both branch on the kind.
 */
package app.print.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.Analytics;

import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.ViewIds;

import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider.ProviderType;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;

import java.util.ArrayList;
import java.util.List;

public class PrinterSpinnerAdapter extends BaseAdapter
{
	private Context context;
	private ServiceProvider selectedPrinter;

	private List<IndexedValue> items;

	/**
	 * When true, only TYPE_IPP_DIRECT and TYPE_IPP_DIRECT_WFD providers are added, and this
	 * includes the selected printer.
	 */
	private boolean ippOnly;
	/**
	 * Set by addSelectedPrinter(). addPrinters() reads it to decide whether to pick a default
	 * printer when no recent ids exist.
	 */
	private boolean hasSelection;
	private ServiceProviderRegistry printerService;

	/**
	 * constructor with the currently selected printer
	 * 
	 * @param context context used for resources and printer lookups, must not be null
	 * @param selectedPrinter selected printer, may be null
	 */
	public PrinterSpinnerAdapter(Context context,
			ServiceProvider selectedPrinter)
	{
		// init() runs before the registry is fetched, so a null context throws first. The list
		// stays empty until reload() is called.
		init(context, selectedPrinter);
		printerService = ServiceProviderRegistry.getInstance();
	}

	private void init(Context c, ServiceProvider selectedPrinter)
	{
		if (c == null)
		{
			throw new IllegalArgumentException("context is null");
		}
		items = new ArrayList<IndexedValue>();
		context = c;
		this.selectedPrinter = selectedPrinter;
		ippOnly = false;
	}

	/**
	 * Adds the given printers other than the selected one; without ids and
	 * without a selection, adds the first suitable known printer.
	 */
	public void addPrinters(long[] printerIds)
	{
		// With recent ids, each resolvable id is added except the selected printer, which is
		// compared by id so it is not listed twice. Ids the registry cannot resolve are skipped,
		// and duplicate ids in the array are not removed.
		if (printerIds != null)
		{
			for (long id : printerIds)
			{
				ServiceProvider printerService1 = printerService.getProvider(
						context, id);
				if (printerService1 != null)
				{

					if (selectedPrinter == null
							|| selectedPrinter.getId() != printerService1
									.getId())
					{
						if (ippOnly)
						{
							ProviderType type = printerService1.getType();
							if (ProviderType.TYPE_IPP_DIRECT == type
									|| ProviderType.TYPE_IPP_DIRECT_WFD == type)
							{
								IndexedValue item = new IndexedValue(
										printerService1, 1);
								items.add(item);
							}
						}
						else
						{
							IndexedValue item = new IndexedValue(
									printerService1, 1);
							items.add(item);
						}
					}
				}
			}
		}
		else if (!hasSelection)
		{
			// This branch runs only when there are no recent ids and nothing is selected. The
			// first provider of a usable type is added and the method returns, so at most one
			// default printer appears. A non-null but empty id array never reaches this branch.
			ArrayList<ServiceProvider> list = printerService.getProviders(context);
			for (ServiceProvider sp : list)
			{
				ProviderType type = sp.getType();
				if (ippOnly)
				{
					if (ProviderType.TYPE_IPP_DIRECT == type
							|| ProviderType.TYPE_IPP_DIRECT_WFD == type)
					{
						IndexedValue item = new IndexedValue(sp, 1);
						items.add(item);
						return;
					}
				}
				else
				{
					// Outside IPP-only mode, any provider whose type is not TYPE_UNKNOWN
					// qualifies.
					if (ProviderType.TYPE_UNKNOWN != type)
					{
						IndexedValue item = new IndexedValue(sp, 1);
						items.add(item);
						return;
					}
				}
			}
		}
	}
	
	/** 
	 * 
	 * put "add printer" (no printers known) or "all devices" at the end of all printers
	 * 
	 */
	private void addFooter()
	{
		// The footer depends on all known providers, not on what the list shows. With none it
		// offers add printer (kind 4), otherwise all devices (kind 3). Exactly one footer entry is
		// added per call.
		int size = printerService.getProviders(context).size();
		if (size == 0)
		{
			String addPrinterString = context
					.getString(StringIds.add_printer);
			IndexedValue item = new IndexedValue(addPrinterString,
					4);
			items.add(item);
		}
		else
		{
			String addSpoolerString = context
					.getString(StringIds.all_devices_title);
			IndexedValue item = new IndexedValue(addSpoolerString,
					3);
			items.add(item);
		}
	}

	private void addSelectedPrinter()
	{
		if (selectedPrinter != null)
		{
			if (ippOnly)
			{
				ProviderType type = selectedPrinter.getType();
				if (ProviderType.TYPE_IPP_DIRECT == type
						|| ProviderType.TYPE_IPP_DIRECT_WFD == type)
				{
					IndexedValue item = new IndexedValue(selectedPrinter,
							1);
					items.add(item);
					hasSelection = true;
				}
			}
			else
			{
				IndexedValue item = new IndexedValue(selectedPrinter,
						1);
				items.add(item);
				hasSelection = true;
			}
		}
		else
		{
			// add a "no printer selected" entry to the drop down
			String noPrinterString = context
					.getString(StringIds.no_printer_selected);
			IndexedValue item = new IndexedValue(noPrinterString,
					2);
			items.add(item);
			hasSelection = false;
		}
	}

	public void reload()
	{
		// items is cleared before rebuilding, so calling reload() repeatedly does not pile up
		// entries. The selected printer is added before addPrinters() because addPrinters() reads
		// hasSelection.
		long[] printerIds = Analytics.getRecentDevices(context);
		items.clear();
		addSelectedPrinter();
		addPrinters(printerIds);
		addFooter();
	}

	@Override
	public long getItemId(int position)
	{
		// Results: a printer gives its own id; no printer selected, unknown kinds and any
		// exception such as a bad position give -1; all devices gives -2; add printer gives -3.
		long r = -1;
		try
		{
			int index = this.items.get(position).getIndex();
			switch (index)
			{
			case 1: // printer
				ServiceProvider p = (ServiceProvider) getItem(position);
				r = p.getId();
				break;
			case 2: // no printer selected
				break;
			case 3: // all devices
				r = -2;
				break;
			case 4: // add printer
				r = -3;
				break;

			default:
			}
		}
		catch (Exception e)
		{
			Log.d("getItemId",e.getMessage());
		}
		return r;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;

		// A view is inflated only when no recycled one is offered. text1 is looked up on every
		// call.
		if (view == null)
		{
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(LayoutRes.spinner_layout, null);
		}

		IndexedValue iv = items.get(position);
		TextView textView = (TextView) view.findViewById(ViewIds.text1);
		int index = iv.getIndex();
		switch (index)
		{
		case 1: // printer
			ServiceProvider p = (ServiceProvider) iv.getValue();
			textView.setText(p.getName());
			break;

		case 2: // no printer selected
		case 3: // all devices
		case 4: // add printer
			// Kinds 2 to 4 store a String as their value, as added by addSelectedPrinter() and
			// addFooter().
			textView.setText((String) iv.getValue());
			break;

		default:
		}
		return view;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the wrapped value, which is a ServiceProvider or a String depending on the
		// entry's kind.
		return items.get(position).getValue();
	}
	
	public void clearItems() {
		items.clear();
	}


  /**
   * Takes effect at the next reload().
   */
  public void setIppOnly(boolean ippOnly) { this.ippOnly = ippOnly; }

  /**
   * selectedPrinter mutator
   *
   * @param selectedPrinter ServiceProvider data member.
   */
  public void setSelectedPrinter(ServiceProvider selectedPrinter) {
    // Takes effect at the next reload(). The current list is not rebuilt.
    this.selectedPrinter = selectedPrinter;
  }

}
