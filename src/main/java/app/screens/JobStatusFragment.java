/*
 * Container for the job status screen. It builds a pending-jobs child and a history child up front
 * and lets its presenter place them and reveal the content. The constructor creates the presenter,
 * registers it as the keyboard helper, and has it create both children, so they exist before any
 * lifecycle callback runs. onViewCreated then inserts the children, and each onResume schedules
 * the loading message to be replaced by the content.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseFragment;
import app.drawables.LayoutRes;
import events.ActionEvent;

public class JobStatusFragment extends BaseFragment
{
	public static final String TAG = JobStatusFragment.class.getName();
	protected JobStatusFragment2 pendingFragment;
	protected JobStatusHistoryFragment historyFragment;
	private final JobStatusPresenter presenter;

	public JobStatusFragment()
	{
        JobStatusPresenter presenter = new JobStatusPresenter(this);
        // keyboardHelper is inherited from BaseFragment. Assigning through the local variable
        // allows the final field to be set exactly once afterwards.
        keyboardHelper = presenter;
        this.presenter = presenter;
        this.presenter.createChildFragments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(LayoutRes.frag_job_status, container, false);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		presenter.onFragmentCreate();
	}

	@Override public void onResume()
	{
		super.onResume();
		// Posts a new delayed swap on every resume, not only the first.
		presenter.showContentDelayed();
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
}
