/*
 * Bottom tab bar fragment that inflates its layout and passes the view to a HomeTabsController for
 * binding. This fragment is the click listener, and it forwards every click to that controller.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.base.BaseFragment;
import app.drawables.LayoutRes;
import events.ActionEvent;

public class TabBarFragment extends BaseFragment implements View.OnClickListener
{
	public static final String TAG = TabBarFragment.class.getName();
	/**
	 * A final field created with the fragment, so getPresenter returns the same non-null instance
	 * for the fragment's whole lifetime.
	 */
	private final HomeTabsController presenter = new HomeTabsController(this);
	public RelativeLayout firstTab;
	public RelativeLayout secondTab;
	public RelativeLayout thirdTab;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(LayoutRes.frag_tab_bar_material, container, false);
		return view;
	}

	@Override
	public void handleEvent(String id, ActionEvent event)
	{

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		presenter.bindViews(view);
	}

	public HomeTabsController getPresenter()
	{
		return presenter;
	}

	@Override
	public void onClick(View v) 
	{
		presenter.onClick(v);
	}
}
