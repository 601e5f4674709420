package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import events.ActionEvent;

/**
 * Message dialog that keeps the event it ended with; subclasses read it on dismissal.
 */
public class BaseDialogFragment extends DialogFragment {
    private ActionEvent result;
    private String message;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment rebuilt after its activity was recreated gets its message from the saved state.
        if (savedInstanceState != null) {
            message = savedInstanceState.getString("message");
        }
        return new AlertDialog.Builder(getActivity()).setMessage(message).create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("message", message);
    }

    public ActionEvent getResult() {
        return result;
    }

    public void setResult(ActionEvent result) {
        this.result = result;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
