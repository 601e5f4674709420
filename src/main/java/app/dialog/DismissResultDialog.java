/*
 * Dialog fragment that, on dismissal, reports to an optional EventHandler under its TAG. It passes
 * the base class's result, or a new ActionEvent with action 1 when no result was set.
 */
package app.dialog;

import android.content.DialogInterface;

import app.base.EventHandler;
import events.ActionEvent;
import app.ui.BaseDialogFragment;

public class DismissResultDialog extends BaseDialogFragment
{
  public static final String TAG = DismissResultDialog.class.getName();
  private EventHandler listener;
  
  @Override
  public void onDismiss(DialogInterface dialog) {
    if (listener != null)
    {
      if (super.getResult() != null) {
        listener.handleEvent(TAG, super.getResult());
      } else {
        // No result was set, so report a default event
        ActionEvent event = new ActionEvent();
        event.setAction(1);
        listener.handleEvent(TAG, event);
      }
    }
    // Runs even with no listener, so every dismissal clears the message.
    setMessage("");
  }
  
  public void setListener(EventHandler ls) {
    listener = ls;
  }
}
