package app.base;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import events.ActionEvent;

/**
 * Works only while the fragment reports a non-null value from getActivity(). Otherwise both methods do
 * nothing.
 */
public class FragmentKeyboardHelper extends BaseController {
    private final BaseFragment fragment;
    private Context context;

    public FragmentKeyboardHelper(BaseFragment fragment) {
        this.fragment = fragment;
    }

    // Tells the fragment's listener that the fragment is ready, using action -100.
    public void onFragmentReady(String name) {
        Log.d(TAG, "onFragmentReady start");
        // The listener is told only when the fragment reports a non-null value from getActivity(). No event
        // is sent before then.
        if (this.fragment != null && this.fragment.getActivity() != null) {
            this.context = this.fragment.getActivity();
            if (this.fragment.listener != null) {
                ActionEvent event = new ActionEvent();
                event.setAction(-100);
                this.fragment.listener.handleEvent(name, event);
            }
            Log.d(TAG, "onFragmentReady end");
        }
    }

    public void handleEvent(String source, ActionEvent actionEvent) {
        // Events are logged and otherwise ignored.
        Log.d(TAG, "onEventOccurred");
    }

    public void hideKeyboard() {
        Log.d(TAG, "hideKeyboard start");
        if (this.fragment != null && this.fragment.getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) this.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // A null token is passed when nothing has focus.
            imm.hideSoftInputFromWindow(this.fragment.getActivity().getCurrentFocus() == null ? null : this.fragment.getActivity().getCurrentFocus().getWindowToken(), 0);
            Log.d(TAG, "hideKeyboard end");
        }
    }
}
