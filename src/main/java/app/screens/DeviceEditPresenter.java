/*
 * Edits the address and nickname of an existing network printer shown on a
 * DeviceUnknownInfoFragment. loadServiceProvider reads the ServiceProvider from the fragment
 * arguments and fills the fields. Submitting, with the keyboard's done or enter key or through
 * onSubmitClicked, checks the network and hands the edited values to saveProviderEdits from the
 * base class. The base class calls back here: added, LSP-added and needs-setup each delete the old
 * provider and send an ActionEvent coded 100, 200 or 300 with the new provider under
 * AddNetworkDeviceFragment's name. Deletion sends code 100 with the old provider under
 * PrinterInfoFragment's name.
 */
package app.screens;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseFragment;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import events.ActionEvent;
import app.printer.NetworkUtils;

import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

public class DeviceEditPresenter extends AddPrinterBaseFragment {

  /**
   * The screen whose public fields hold the bound views and the provider being edited.
   */
  private DeviceUnknownInfoFragment view;

  /** Constructor */
  public DeviceEditPresenter(BaseFragment fragment) {

    super(fragment);
    view = (DeviceUnknownInfoFragment) fragment;
  }

  /**
   * Set on the root view passed to bindViews: a touch there clears focus from the nickname field
   * and hides the keyboard, and returning false leaves the touch for other handlers.
   */
  private void attachTouchListener(final View view) {

    if (!(view instanceof EditText)) {

      view.setOnTouchListener(
          new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

              DeviceEditPresenter.this.view.deviceAddressField.clearFocus();
              hideKeyboard();
              return false;
            }
          });
    }
  }

  /**
   * Submits only on an Enter key event or IME done, and only if the trimmed address is non-empty;
   * an address of "  " trims to "" and nothing happens.
   */
  private void handleEditorAction(TextView v, int actionId, KeyEvent event) {

    if (((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE)
        && !view.statusLabel.getText().toString().trim().isEmpty()) {

      submitDevice();
    }
  }

  private void submitDevice() {

    if (NetworkUtils.isNetworkAvailable(view.getActivity())) {

      String address = view.statusLabel.getText().toString().trim();
      String nickname = view.deviceAddressField.getText().toString();
      // The isCloudAvailable result chooses the last argument of saveProviderEdits: false when it
      // is true, and true when it is false.
      boolean exists = isCloudAvailable();

      if (exists) {

        saveProviderEdits(view.printer, address, nickname, false);
      } else {

        saveProviderEdits(view.printer, address, nickname, true);
      }
    } else {

      // With no network nothing is saved, and a dialog with no title shows the no-network message.
      showMessageDialog(null, view.getString(StringIds.CORE_error_no_network));
    }
  }

  @Override
  public void onProviderAdded(ServiceProvider sp) {
    // The old provider is deleted before the event carrying the new provider is sent.
    deleteProvider(view.printer);
    ActionEvent event = new ActionEvent();
    event.setCode(100);
    event.setData(sp);
    view.listener.handleEvent(AddNetworkDeviceFragment.fragmentName, event);
  }

  @Override
  public void onLspProviderAdded(ServiceProvider sp) {
    deleteProvider(view.printer);
    ActionEvent event = new ActionEvent();
    event.setCode(200);
    event.setData(sp);
    view.listener.handleEvent(AddNetworkDeviceFragment.fragmentName, event);
  }

  @Override
  public void onProviderDeleted() {

    // The fragment's reference is cleared before notifying, but the event still carries the
    // deleted provider.
    ServiceProvider toDelete = view.printer;
    view.printer = null;

    ActionEvent ev = new ActionEvent();
    ev.setCode(100);
    ev.setData(toDelete);
    view.listener.handleEvent(PrinterInfoFragment.CLASS_NAME, ev);
  }

  @Override
  public void onProviderNeedsSetup(ServiceProvider sp) {

    deleteProvider(view.printer);
    ActionEvent event = new ActionEvent();
    event.setCode(300);
    event.setData(sp);
    view.listener.handleEvent(AddNetworkDeviceFragment.fragmentName, event);
  }

  // NOOPS
  @Override
  public void onOkPressed() {}

  @Override
  public void onCancelled3() {}

  @Override
  public void onExistingProviderChosen(ServiceProvider sp) {}

  @Override
  public void onProviderSelected(ServiceProvider sp) {}

  @Override
  public void onDiscoveryCancelled() {}

  @Override
  public void onProviderSaved() {

    // getActivity here is the override below, which returns the fragment's activity.
    Toast toast =
        Toast.makeText(
            getActivity(),
            getActivity().getResources().getString(StringIds.device_updated_successfully),
            Toast.LENGTH_SHORT);
    toast.show();
  }

  @Override
  public void onDeleteBlocked() {}

  public void bindViews(View view) {
    // statusLabel is bound to the network-address field and deviceAddressField to the nickname
    // field; the methods above rely on this pairing.
    this.view.statusLabel = (TextView) view.findViewById(ViewIds.et_network_address);
    this.view.deviceAddressField = (EditText) view.findViewById(ViewIds.et_nickname);
    // retryButton is bound to the remove-device button and helpButton to the verify button; both
    // send clicks to the fragment.
    this.view.retryButton = (Button) view.findViewById(ViewIds.btn_remove_device);
    this.view.retryButton.setOnClickListener(this.view);
    this.view.helpButton = (Button) view.findViewById(ViewIds.btn_verify_device);
    this.view.helpButton.setOnClickListener(this.view);
    // The root view parameter, not the field, gets the touch listener.
    attachTouchListener(view);
    setupEditorListener();

    // AppConfig.deleteProviders alone decides whether the remove button is shown.
    if (AppConfig.deleteProviders) {
      this.view.retryButton.setVisibility(View.VISIBLE);
    } else {
      this.view.retryButton.setVisibility(View.GONE);
    }
  }

  public void onSubmitClicked() {
    view.deviceAddressField.clearFocus();
    hideKeyboard();
    submitDevice();
  }

  public void loadServiceProvider() {
    // Expects a ServiceProvider under "EXTRA_SERVICE_PROVIDER"; without one, printer is null and
    // the next line throws NullPointerException.
    view.printer = view.getArguments().getParcelable("EXTRA_SERVICE_PROVIDER");
    setAddress(view.printer.getDescription());
    setNickname(view.printer.getName());
    // pendingText, a base-class field, stores the trimmed address as first loaded.
    pendingText = view.statusLabel.getText().toString().trim();
  }

  public void onClick(View src) {

    // Only the remove button is handled here, and it asks for confirmation through the base class
    // before deleting.
    if (src.getId() == ViewIds.btn_remove_device) {
      confirmDeleteProvider(view.printer);
    }
  }

  private void setupEditorListener() {

    view.deviceAddressField.setOnEditorActionListener(
        new TextView.OnEditorActionListener() {

          @Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            handleEditorAction(v, actionId, event);
            // Returning false lets the system carry out its default handling for the editor action
            // as well.
            return false;
          }
        });
  }

  @Override
  public Activity getActivity() {
    return view.getActivity();
  }

  private void setAddress(String address) {
    view.statusLabel.setText(address);
  }

  private void setNickname(String nickname) {
    view.deviceAddressField.setText(nickname);
  }
}
