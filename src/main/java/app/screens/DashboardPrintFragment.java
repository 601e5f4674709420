/*
 * Hosts the print dashboard grid. It inflates the dashboard layout and hands the view to its
 * presenter, which fills the grid, adapter and item fields. Every action event the fragment
 * receives is passed on to that presenter.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import app.print.items.IconTextItem;
import app.print.adapters.IconTextListAdapter;
import app.base.BaseFragment;
import app.drawables.LayoutRes;
import events.ActionEvent;

public class DashboardPrintFragment extends BaseFragment
{
	public static final String TAG = DashboardPrintFragment.class.getName();
	protected GridView gridView;
	public IconTextListAdapter adapter;
	public IconTextItem clipboardItem;
    public IconTextItem cameraItem;
	public IconTextItem photosItem;
	public IconTextItem webItem;
	protected TextView header;

	/**
	 * Created along with the fragment, so it exists before onCreateView calls bindView. The
	 * presenter writes its results back into this fragment's public fields.
	 */
	private final DashboardPrintPresenter presenter = new DashboardPrintPresenter(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Passing false for attach leaves adding the view to the fragment manager. bindView runs
		// before the view is returned, so the grid already has its adapter and items.
		View view = inflater.inflate(LayoutRes.frag_dashboard_print, container, false);
		presenter.bindView(view);
		return view;
	}

	public DashboardPrintPresenter getPresenter()
	{
		return presenter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void handleEvent(String id, ActionEvent event)
    {
	    presenter.handleEvent(id, event);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
    {
	    super.onViewCreated(view, savedInstanceState);
    }
}
