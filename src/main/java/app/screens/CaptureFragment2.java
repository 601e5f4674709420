/*
 * Hosts the capture shortcut grid: it inflates the capture layout, has the CapturePresenter built
 * in the constructor bind it, and passes every action event on to that presenter.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseFragment;
import app.drawables.LayoutRes;
import events.ActionEvent;

public class CaptureFragment2 extends BaseFragment {
  private CapturePresenter presenter;
  public static final String TAG = CaptureFragment2.class.getName();

  public CaptureFragment2() {
    super();
    // The presenter exists from construction on, so it is ready before onCreateView binds views or
    // any event arrives.
    presenter = new CapturePresenter(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View layout = inflater.inflate(LayoutRes.frag_dashboard_capture, container, false);
    presenter.bindViews(layout);
    return layout;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

  @Override
  public void handleEvent(String fragId, ActionEvent event) { presenter.handleEvent(fragId, event); }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) { super.onViewCreated(view, savedInstanceState); }
}
