/*
 * Dashboard screen that hands its work to a DashboardController created in the constructor, which
 * also serves as the keyboard helper. onCreateView makes the banner call openLmp on the
 * controller. Each onResume asks the controller to show the print, print-release and capture
 * sections, gated by AppConfig flags, and then to refresh the banner's visibility.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseFragment;
import app.drawables.LayoutRes;
import app.drawables.ViewIds;
import events.ActionEvent;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;

public class DashboardFragment extends BaseFragment {
  private final DashboardController presenter;
  public static final String TAG = DashboardFragment.class.getName();
  View newLmpBanner;

  protected CaptureFragment2 captureScreen;
  protected DashboardPrintFragment easyCloudScreen;
  protected DashboardPrintReleaseFragment setupScreen;

  public DashboardFragment() {
    super();
    // The chained assignment stores the same controller as both keyboardHelper and presenter, so
    // key handling and events reach one object.
    keyboardHelper = presenter = new DashboardController(this);
    // init runs in the constructor, before any view exists.
    presenter.init();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View layout = inflater.inflate(LayoutRes.frag_dashboard, container, false);
    newLmpBanner = layout.findViewById(ViewIds.new_lmp_banner);
    newLmpBanner.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        presenter.openLmp();
      }
    });
    return layout;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume. The print section needs at least one of camera, photos, documents or
    // web; the release section is always shown; the capture section needs camera, photos or scan.
    if (AppConfig.supportsCamera || AppConfig.supportsPhotos || AppConfig.documentsEnabled || AppConfig.supportsWeb) { presenter.showPrintFragment(); }
    presenter.showPrintReleaseFragment();
    if (AppConfig.supportsCamera || AppConfig.supportsPhotos || AppConfig.supportsScan) { presenter.showCaptureFragment(); }
    presenter.updateLmpVisibility();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

  @Override
  public void handleEvent(String fragId, ActionEvent event) { presenter.handleEvent(fragId, event); }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) { super.onViewCreated(view, savedInstanceState); }

  public DashboardController getPresenter() { return presenter; }
}
