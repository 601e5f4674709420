/*
 * Screen holding the cloud print switch and the data center picker. The fragment only owns the
 * view fields and the current cloud provider; EasyCloudPresenter fills and drives them. The views
 * are bound in onViewCreated, which also raises the suppress flag. onStart lowers that flag and
 * onResume restores state. Clicks on the switch or its row reach the presenter through onClick.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import app.base.BaseFragment;
import app.drawables.LayoutRes;
import events.ActionEvent;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

public class EasyCloudFragment extends BaseFragment implements View.OnClickListener {
  private final EasyCloudPresenter presenter;

  protected LinearLayout layoutEasyCloud;
  protected SwitchCompat easyCloudSwitch;
  Spinner dataCenterSpinner;
  LinearLayout dataCenterLayout;
  /**
   * Read and replaced by the presenter; it stays null until a provider is restored from
   * preferences or added.
   */
  protected ServiceProvider cloudService;

  public EasyCloudFragment() {
    super();
    presenter = new EasyCloudPresenter(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    presenter.onStart();
  }

  @Override
  public void onStart() {
    super.onStart();
    presenter.resetSuppress();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    presenter.bindViews(view);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // No binding happens here; the presenter looks the views up in onViewCreated.
    View layout = inflater.inflate(LayoutRes.frag_easy_cloud, container, false);
    return layout;
  }

  @Override
  public void handleEvent(String fragId, ActionEvent event) { }

  public EasyCloudPresenter getPresenter() { return presenter; }

  @Override
  public void onClick(View view) { presenter.onClick(view); }
}
