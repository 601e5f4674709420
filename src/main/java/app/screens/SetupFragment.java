/*
 * Setup pager screen: it inflates the setup layout and, once the view exists, has SetupPresenter
 * bind the host activity's pager. isWhatsNew must be set before onViewCreated, because binding
 * reads it to choose the pages.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseFragment;
import app.drawables.LayoutRes;
import events.ActionEvent;

public class SetupFragment extends BaseFragment {
    private final SetupPresenter presenter;
    public static final String TAG = SetupFragment.class.getName();
    public boolean isWhatsNew = false;

  public SetupFragment() {
      presenter = new SetupPresenter(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Binding waits until the view exists, because it looks up views through the activity.
      presenter.bind();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(LayoutRes.frag_setup, container, false);
    return view;
  }

  @Override
  public void handleEvent(String fragId, ActionEvent event) { }
}
