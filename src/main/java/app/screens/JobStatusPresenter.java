/*
 * Runs the job status screen. It creates the pending and history child fragments, places them into
 * their containers when the view is bound, hides a loading message after one second, and offers a
 * static helper that sizes a list to fit its rows. The layout views and the Handler are static so
 * that fitListViewHeight can reach them without an instance, and each presenter that binds
 * overwrites them. createChildFragments must run first because it creates the Handler. bindViews
 * must run before any posted work touches the views.
 */
package app.screens;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseFragment;
import app.base.FragmentKeyboardHelper;
import app.cysaza.CysaZaAdapter;
import app.drawables.ViewIds;
import com.dranotia.mobile.print.mobileprintuilib.component.CompTextView;

public class JobStatusPresenter extends FragmentKeyboardHelper
{
	private JobStatusFragment statusFragment;
	protected static LinearLayout moreLayout;
	private static ScrollView scrollView;
	private CompTextView loadingText;

	private boolean loaded = false;
	private static Handler handler;

    public JobStatusPresenter(BaseFragment fragment)
	{
		super(fragment);
		statusFragment = (JobStatusFragment)fragment;
	}

	public void onFragmentCreate()
	{
	}

	// Sizes the list to at most 10 rows; device job lists show the "more" row when longer.
	public static void fitListViewHeight(final ListView listView, final int pendingAdapterSize,
			boolean forceResize)
	{
		// With no adapter there are no rows to measure, so the height stays as it is.
		final ListAdapter adapter = listView.getAdapter();

		if (adapter == null){
			return;
		}

		// Measuring runs on the static handler after a 5 ms delay. If no presenter has called
		// createChildFragments yet, handler is null and postDelayed throws NullPointerException.
		Runnable resize = new Runnable()
		{
			public void run()
			{
				// Starts from the vertical padding; row heights and dividers are added on top.
				int height = listView.getPaddingTop() + listView.getPaddingBottom();
				int length = adapter.getCount();

				// Example: 14 rows shows the more row and measures only the first 10; 7 rows hides
				// it and measures all 7. The more row is toggled only for CysaZaAdapter lists.
				if (length > 10)
				{
					if (adapter instanceof CysaZaAdapter)
						JobStatusPresenter.setMoreVisible(true);
					length = 10;
				}
				else
				{
					if (adapter instanceof CysaZaAdapter)
						JobStatusPresenter.setMoreVisible(false);
				}

				for (int i = 0; i < length; i++)
				{
					View listItem = adapter.getView(i, null, listView);
					// ViewGroup rows get wrap_content params, so that measure(0, 0), which is
					// UNSPECIFIED in both directions, reports their natural height.
					if (listItem instanceof ViewGroup)
						listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
					listItem.measure(0, 0);
					height += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				// Dividers sit between rows, so there are length minus one of them. Example: 3
				// rows of 100 px, padding totalling 20 and a 2 px divider give 20 + 300 + 4 = 324.
				params.height = height + (listView.getDividerHeight() * (length - 1));
				listView.setLayoutParams(params);
			}
		};
		handler.postDelayed(resize, 5);
	}

	private static void setMoreVisible(boolean isVisible)
	{
		if (isVisible)
			moreLayout.setVisibility(View.VISIBLE);
		else
			moreLayout.setVisibility(View.GONE);
	}

	public void showContentDelayed()
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				loadingText.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
			}
		};
		// Shows the content one second after each call. loadingText and scrollView must be bound
		// by then, or the runnable throws.
		handler.postDelayed(runnable, 1000);
	}

	public void createChildFragments()
	{
		// Both children report to the parent fragment, and the history child also gets a reference
		// to the pending child. Called from the parent's constructor.
		statusFragment.pendingFragment = new JobStatusFragment2();
		statusFragment.pendingFragment.setListener(statusFragment);

		statusFragment.historyFragment = new JobStatusHistoryFragment();
		statusFragment.historyFragment.setListener(statusFragment);
		statusFragment.historyFragment.setPendingFragment(statusFragment.pendingFragment);
		// Each call replaces the shared static Handler. The no-argument Handler binds to the
		// looper of the thread that constructs the fragment.
		handler = new Handler();
	}

	public void bindViews(View view)
	{
		loadingText = view.findViewById(ViewIds.tvLoadingMsg);
		scrollView = view.findViewById(ViewIds.jobStatusScrollView);
		moreLayout = view.findViewById(ViewIds.llMore);
		Activity activity = statusFragment.getActivity();
		FragmentManager fm = statusFragment.getChildFragmentManager();

		// Each container is looked up in the activity's hierarchy, not in the passed view, so a
		// child is inserted only if the activity already contains its container. replace swaps out
		// any fragment an earlier bind put in the same container.
		if (activity.findViewById(ViewIds.frag_job_status_pending_container) != null)
		{
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(ViewIds.frag_job_status_pending_container, statusFragment.pendingFragment);
			ft.commit();
		}

		if (activity.findViewById(ViewIds.frag_job_status_history_container) != null)
		{
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(ViewIds.frag_job_status_history_container, statusFragment.historyFragment);
			ft.commit();
		}
	}
}
