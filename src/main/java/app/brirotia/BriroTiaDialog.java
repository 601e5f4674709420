/*
 * Shows a dialog that asks for a username, and for the "CONFIDENTIAL" hold option also a pin. The
 * option and any prefilled values come from the fragment arguments. The OK button is enabled only
 * when the username is non-empty and, for "CONFIDENTIAL", the pin has at least four characters.
 * The text watchers re-check this on each edit, and onShow checks it once when the buttons first
 * exist. On OK the values are written to BriroTiaSettings and then passed to the submit listener,
 * while Cancel only notifies the dismiss listener.
 */
package app.brirotia;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.ViewIds;

public class BriroTiaDialog extends ConfirmDialogFragment implements
    ConfirmDialogFragment.ConfirmListener, DialogInterface.OnShowListener {
    /**
   * Dialog dismiss listener.
   */
  public interface DismissListener {
    /**
     * When the dialog is cancelled.
     */
    public void onCancelled();
  }

  /**
   * Dialog submit listener.
   */
  public interface SubmitListener {
    /**
     * When submit btn clicked.
     * @param option  Selected Option
     * @param username  Username
     * @param pin Pin
     */
    public void onSubmit(String option, String username, String pin);
  }

  private DismissListener dismissListener;
  private SubmitListener submitListener;
  private EditText usernameField;
  private EditText pinField;
  private String selectedOption;
  private AlertDialog alertDialog;

  private TextWatcher usernameWatcher = new TextWatcher() {
    public void afterTextChanged(Editable s) {
      // Button -1 is DialogInterface.BUTTON_POSITIVE, the OK button. For example, username "ab"
      // with pin "123" disables it, and pin "1234" enables it.
      if ("CONFIDENTIAL".equals(selectedOption)) {
        String pin = pinField.getText().toString();
        if (!TextUtils.isEmpty(s) && pin.length() >= 4) {
          alertDialog.getButton(-1).setEnabled(true);
        } else {
          alertDialog.getButton(-1).setEnabled(false);
        }
      } else {
        if (TextUtils.isEmpty(s)) {
          alertDialog.getButton(-1).setEnabled(false);
        } else {
          alertDialog.getButton(-1).setEnabled(true);
        }
      }
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {}

    public void onTextChanged(CharSequence s, int start, int before, int count) {}
  };

  private TextWatcher pinWatcher = new TextWatcher() {
    public void afterTextChanged(Editable s) {
      String username = usernameField.getText().toString();

      // Applies the pin rule without checking the option, but the pin field is hidden unless the
      // option is "CONFIDENTIAL".
      if (!username.isEmpty() && s.length() >= 4) {
        alertDialog.getButton(-1).setEnabled(true);
      } else {
        alertDialog.getButton(-1).setEnabled(false);
      }
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {}

    public void onTextChanged(CharSequence s, int start, int before, int count) {}
  };

  /**
   * Constructor for the dialog.
   */
  public BriroTiaDialog() {
    // The dialog registers itself as the ConfirmListener, so the buttons added in onCreateDialog
    // route their clicks to onPositive and onNegative.
    setListener(this);
  }

  /**
   * Creates new instance of the dialog.
   * @param savedInstanceState  bundle handed to the new dialog
   * @return  new instance
   */
  public static BriroTiaDialog newInstance(Bundle savedInstanceState) {
    BriroTiaDialog info = new BriroTiaDialog();
    // Only a non-null bundle becomes the arguments, and setupViews later reads the held-job
    // option, username and pin from it.
    info.restoreState(savedInstanceState);
    return info;
  }

  /**
   * Applies the same enable rule as the two watchers. It is run from onShow because the dialog's
   * buttons cannot be looked up before the dialog is shown.
   */
  private void updateConfirmButton() {
    String username = usernameField.getText().toString();

    if ("CONFIDENTIAL".equals(selectedOption)) {
      String pin = pinField.getText().toString();

      if (!TextUtils.isEmpty(username) && pin.length() >= 4) {
        alertDialog.getButton(-1).setEnabled(true);
      } else {
        alertDialog.getButton(-1).setEnabled(false);
      }
    } else {
      if (TextUtils.isEmpty(username)) {
        alertDialog.getButton(-1).setEnabled(false);
      } else {
        alertDialog.getButton(-1).setEnabled(true);
      }
    }
  }

  /**
   *  Creates the dialog with the held job views and OK / Cancel buttons.
   * @param savedInstanceState  not used
   * @return  the dialog
   */
  @Override
  public AlertDialog onCreateDialog(Bundle savedInstanceState) {
    ThemedDialogBuilder builder = new ThemedDialogBuilder(requireActivity());

    applyTitle(builder, null);
    setupViews(builder);
    addButton(builder, "POSITIVE_BTN", StringIds.CORE_ok);
    addButton(builder, "NEGATIVE_BTN", StringIds.CORE_cancel);
    // Back presses and outside touches cannot dismiss the dialog, so leaving it always goes
    // through OK or Cancel.
    builder.setCancelable(false);

    // The field is set here, after setupViews, which is why the watchers must not fire before this
    // point.
    alertDialog = builder.create();
    alertDialog.setOnShowListener(this);
    return alertDialog;
  }

  /**
     * Set up the Views.
     * @param builder   the dialog builder
   */
  public void setupViews(ThemedDialogBuilder builder) {
    Bundle arguments = getArguments();
    if (arguments != null) {
      // An empty string default keeps selectedOption non-null for the equals comparison below.
      selectedOption = arguments.getString(BriroTiaSettings.PARAM_HELD_JOB_SELECTED, "");
      String username = arguments.getString(BriroTiaSettings.PARAM_HELD_JOB_USERNAME, "");
      String pin = arguments.getString(BriroTiaSettings.PARAM_HELD_JOB_PIN, "");

      View layout = requireActivity().getLayoutInflater().inflate(LayoutRes.dialog_held_job, null);
      usernameField = layout.findViewById(ViewIds.et_held_job_username);
      pinField = layout.findViewById(ViewIds.et_held_job_pin);

      usernameField.setText(username);
      // Puts the cursor at the end of the prefilled username.
      usernameField.setSelection(usernameField.getText().length());

      pinField.setText(pin);

      if (selectedOption.equals("CONFIDENTIAL")) {
        pinField.setVisibility(View.VISIBLE);
      } else {
        pinField.setVisibility(View.GONE);
      }

      // The watchers are attached only after both setText calls, so filling in the prefilled
      // values does not trigger them while alertDialog is still unset.
      usernameField.addTextChangedListener(usernameWatcher);
      pinField.addTextChangedListener(pinWatcher);

      builder.setView(layout);
    }
  }

  public void onNegative() {
    if (dismissListener != null) {
      dismissListener.onCancelled();
    }
  }

  public void onPositive() {
    // Both fields are read even when the pin is hidden. In that case the pin is whatever was
    // prefilled from the arguments.
    String username = usernameField.getText().toString();
    String pin = pinField.getText().toString();

    BriroTiaSettings.setSelectedOption(selectedOption);
    // An empty username leaves the stored one unchanged, but OK is only enabled when a username
    // has been entered.
    BriroTiaSettings.setUsername(username);
    BriroTiaSettings.setPin(pin);

    if (submitListener != null) {
      submitListener.onSubmit(selectedOption, username, pin);
    }
  }

  /**
   * Set a dialog dismiss listener.
   * @param listener DismissListener
   */
  public void setDismissListener(DismissListener listener) {
    this.dismissListener = listener;
  }

  /**
   * Set a dialog submit listener.
   * @param listener SubmitListener
   */
  public void setSubmitListener(SubmitListener listener) {
    this.submitListener = listener;
  }

  public void onShow(DialogInterface dialogInterface) {
    // Sets the initial OK state for the prefilled values, since no watcher has run yet.
    updateConfirmButton();
  }
}
