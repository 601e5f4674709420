/*
 * Fragment for a job screen's action bar. It inflates its layout, has SelectionPresenter bind the
 * views, and forwards clicks, selection-mode queries and title-resource changes to that presenter.
 * The public icon and title fields are not set in this class, and setTitle writes to titleView
 * directly, so it needs titleView to be assigned first.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseFragment;
import app.drawables.LayoutRes;
import events.ActionEvent;

public class ActionBarJobFragment extends BaseFragment
    implements View.OnClickListener
{
  private final SelectionPresenter presenter;

  /** The Constant TAG. */
  static public final String TAG = ActionBarJobFragment.class.getName();

  public ImageView leftIcon;

  public ImageView rightIcon;

  public ImageView homeIcon;

  public TextView titleView;

  public Boolean flag;

  public ActionBarJobFragment()
  {
    // The presenter is built in the constructor, so it exists before any lifecycle callback uses
    // it.
    this.presenter = new SelectionPresenter(this);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Views are unbound after super.onDestroy has run.
    presenter.unbindViews();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    presenter.onPause();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Binding happens once the view exists, after the superclass setup.
    presenter.bindViews(view);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState)
  {
    return inflater
        .inflate(LayoutRes.frag_actionbar_job_activity, container, false);
  }

  @Override
  public void handleEvent(String fName, ActionEvent event)
  {

  }

  public boolean isSelectionMode()
  {
    // Selection mode is whatever the presenter's getSelected reports.
    return presenter.getSelected();
  }

  public void setTitleResource(int resource)
  {
    presenter.updateState(resource);
  }

  public void setTitle(String title)
  {
    titleView.setText(title);
  }

  @Override
  public void onClick(View view)
  {
    presenter.onClick(view);
  }
}
