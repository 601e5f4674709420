/*
 * History list of print jobs. Clicks and action events are forwarded to a JobHistoryController,
 * and the controller's adapter setup runs again on every resume. Before this fragment's view is
 * ever inserted, the parent job status screen hands it the sibling pending-jobs fragment through
 * setPendingFragment.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import app.base.BaseFragment;
import app.drawables.LayoutRes;
import events.ActionEvent;

public class JobStatusHistoryFragment extends BaseFragment implements View.OnClickListener
{
	protected ListView listView;
	protected Button button;
	protected JobStatusFragment2 pendingFragment;
	private final JobHistoryController presenter = new JobHistoryController(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(LayoutRes.frag_job_status_history, container, false);
		return view;
	}

	@Override
    public void onResume()
	{
		super.onResume();
		// Runs on every resume, not once at creation, so the adapter is set up again each time the
		// screen returns.
		presenter.initAdapter();
	}

	@Override
    public void onPause()
	{
		super.onPause();
	}


	@Override
	public void handleEvent( String id, ActionEvent event )
	{
		presenter.handleEvent(id, event);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// onViewCreated comes before onResume in the lifecycle, so views are bound before
		// initAdapter first runs.
		presenter.bindViews(view);
	}

	public void setPendingFragment(JobStatusFragment2 fragment)
	{
		// Set by JobStatusPresenter.createChildFragments right after construction; null until
		// then.
		pendingFragment = fragment;
	}

	@Override
	public void onClick(View v) 
	{
		presenter.onClick(v);   
	}
}
