/*
 * Builds the capture shortcut grid and acts on its clicks. bindViews must run first: it creates
 * the adapter, registers the fragment as the adapter's action listener and fills it from the
 * AppConfig flags. Clicks therefore come back as events through the fragment into handleEvent.
 * handleEvent matches the event value against the label ids and rebuilds the capture directories.
 * It then either starts an activity directly or sends a coded event to the fragment's listener,
 * targeted at the DashboardPrintFragment tag.
 */
package app.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import app.base.BaseFragment;
import app.base.FragmentKeyboardHelper;
import app.drawables.DrawableIds;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import events.ActionEvent;
import app.print.adapters.IconTextListAdapter;
import app.print.items.IconTextItem;
import util.Logger;
import util.NetworkStatus;
import com.dranotia.mobile.print.mobileprintcore.activity.capture.CapturePrinterActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.device.SelectDeviceActivity;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;

public class CapturePresenter extends FragmentKeyboardHelper {
  private final CaptureFragment2 fragment;
  private IconTextListAdapter shortcutAdapter;

  public CapturePresenter(BaseFragment f) {
    super(f);
    fragment = (CaptureFragment2)f;
  }

  private void ensureCaptureDirs() {
    // Deletion runs before creation, so each capture starts from freshly recreated directories; a
    // failure of either step is only logged and the capture still goes ahead.
    if (!NetworkStatus.deleteDirectories()) { Logger.error("Failed to delete directories for capture"); }
    if (!NetworkStatus.createDirectories()) { Logger.error("Failed to create directories for capture"); }
  }

  /**
   * Adds up to three items in the fixed order scan, camera, photos, one for each AppConfig flag
   * that is set, so with no flags set the grid stays empty. It needs shortcutAdapter to exist,
   * which is why bindViews calls it only after creating the adapter.
   */
  private void addShortcuts() {
    if (AppConfig.supportsScan) {
      IconTextItem scan = new IconTextItem();
      scan.setIcon(DrawableIds.icon_scan);
      scan.setLabel(StringIds.label_scan);
      scan.setEnabled(false);
      scan.setDescription(fragment.getString(StringIds.access_capture_from_scanner));
      shortcutAdapter.addItem(scan);
    }
    if (AppConfig.supportsCamera) {
      IconTextItem camera = new IconTextItem();
      camera.setIcon(DrawableIds.icon_camera);
      camera.setLabel(StringIds.label_camera);
      camera.setEnabled(false);
      camera.setDescription(fragment.getString(StringIds.access_capture_from_camera));
      shortcutAdapter.addItem(camera);
    }
    if (AppConfig.supportsPhotos) {
      IconTextItem image = new IconTextItem();
      image.setIcon(DrawableIds.icon_image);
      image.setLabel(StringIds.label_photos);
      image.setEnabled(false);
      image.setDescription(fragment.getString(StringIds.access_capture_from_photos));
      shortcutAdapter.addItem(image);
    }
  }

  private void startCaptureActivity() {
    Intent intent = new Intent(fragment.getActivity(), CapturePrinterActivity.class);
    fragment.getActivity().startActivity(intent);
  }

  private void startSelectDevice() {
    Activity activity = fragment.getActivity();
    Intent intent = new Intent(fragment.getActivity(), SelectDeviceActivity.class);
    Bundle args = new Bundle();
    // The "showScanners" extra set to true asks the device picker to list scanners.
    args.putBoolean("showScanners", true);
    intent.putExtras(args);
    // The request is started from the activity, so the result with request code 900 is delivered
    // to the activity's onActivityResult, not to this presenter.
    activity.startActivityForResult(intent, 900);
  }

  private void startCameraCapture() {
    ActionEvent event = new ActionEvent();
    // Camera and photo capture are not started here; the coded event goes to the fragment's
    // listener under the DashboardPrintFragment tag.
    event.setCode(1031);
    fragment.listener.handleEvent(DashboardPrintFragment.TAG, event);
  }

  private void startPhotoCapture() {
    ActionEvent event = new ActionEvent();
    event.setCode(1032);
    fragment.listener.handleEvent(DashboardPrintFragment.TAG, event);
  }

  @Override
  public void handleEvent(String target, ActionEvent event) {
    Integer code = event.getValue();
    // Event values are the label ids the shortcuts were given; a null value is ignored.
    if (code != null) {
      // The Integer is unboxed for this comparison, so the check compares values, not object
      // references.
      if (code == StringIds.label_scan) {
        ensureCaptureDirs();
        // Scanning opens the capture activity directly only when the registry already has an MFP
        // provider; otherwise the user picks a device first.
        if (ServiceProviderRegistry.getInstance().hasMfpProvider(fragment.getActivity())) {
          startCaptureActivity();
        } else {
          startSelectDevice();
        }
      } else if (code == StringIds.label_camera) {
        ensureCaptureDirs();
        startCameraCapture();
      } else if (code == StringIds.label_photos) {
        ensureCaptureDirs();
        startPhotoCapture();
      }
    }
  }

  public void bindViews(View view) {
    GridView gridViewShortcuts = (GridView) view.findViewById(ViewIds.gridview);
    shortcutAdapter = new IconTextListAdapter(fragment.getActivity());
    shortcutAdapter.setActionListener(fragment);
    addShortcuts();
    // The grid gets the adapter only after addShortcuts has filled it.
    gridViewShortcuts.setAdapter(shortcutAdapter);
  }
}
