package app.brirotia;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * All buttons report to one ConfirmListener. With no listener set, clicks do nothing.
 */
public class ConfirmDialogFragment extends DialogFragment {

  public interface ConfirmListener {

    void onPositive();
    void onNegative();
  }

  private AlertDialog dialog;
  private ConfirmListener listener;

  public ConfirmDialogFragment() {
  }

  /**
   * Lookup and apply the dialog title.
   * 
   * @param titleArg
   *   passed in title or null
   */
  public void applyTitle(ThemedDialogBuilder builder, String titleArg) {
    // The arguments title goes to the builder first and titleArg after it, so a non-null titleArg
    // is the last one given.
    Bundle arguments = getArguments();
    if (arguments != null) {
      String argTitle = arguments.getString("TITLE");
      if (argTitle != null) {
        builder.setTitle(argTitle);
      }
    }
    if (titleArg != null) {
      builder.setTitle(titleArg);
    }
  }

  /**
   * Add a button to the dialog.
   * 
   * @param builder
   *   the dialog builder
   * @param id
   *   identifier for the button as POSITIVE_BTN / NEGATIVE_BTN
   * @param textId
   *   string id for the text
   */
  public void addButton(ThemedDialogBuilder builder, String id, int textId) {
    // Only "POSITIVE_BTN" and "NEGATIVE_BTN" add a button. Any other id adds nothing, and a null
    // id throws.
    if (id.equals("POSITIVE_BTN")) {
      builder.setPositiveButton(textId, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          // The listener is read at click time, so calling setListener after the button is added
          // still takes effect.
          if (listener != null) {
            listener.onPositive();
          }
        }
      });
    } else if (id.equals("NEGATIVE_BTN")) {
      builder.setNegativeButton(textId, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          if (listener != null) {
            listener.onNegative();
          }
        }
      });
    }
  }

  @Override
  public AlertDialog getDialog() {
    return super.getDialog() instanceof AlertDialog ? (AlertDialog) super.getDialog() : dialog;
  }

  /**
   * Set listener as the button click listener.
   * 
   * @param listener
   *   listener
   */
  public void setListener(ConfirmListener listener) {
    this.listener = listener;
  }

  /**
   * Hands a non-null bundle to the fragment.
   * 
   * @param savedInstanceState
   *   bundle to apply
   */
  public void restoreState(Bundle savedInstanceState) {
    // A null bundle is skipped rather than passed on.
    if (savedInstanceState != null) {
      setArguments(savedInstanceState);
    }
  }

}
