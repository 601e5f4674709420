/*
 * Fragment base that records whether it was last paused or resumed. On each resume it asks its
 * keyboard helper to send the registered listener a ready event carrying this fragment's class
 * name. The owner sets the listener with setListener.
 */
package app.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment implements EventHandler {
    public static final String className = BaseFragment.class.getName();
    public EventHandler listener;
    private String state;

    protected FragmentKeyboardHelper keyboardHelper = new FragmentKeyboardHelper(this);

    protected BaseFragment() {
    }

    @Override
    public void onPause() {
        super.onPause();
        this.state = "PAUSE";
    }

    @Override
    public void onResume() {
        super.onResume();
        this.state = "RESUME";
        // A listener set before resume receives action -100 with this class name as the source.
        this.keyboardHelper.onFragmentReady(getClass().getName());
    }

    public EventHandler getListener() {
        return this.listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected boolean isPaused() {
        // state stays null until the first onPause or onResume, so calling this earlier throws
        // NullPointerException.
        return this.state.equals("PAUSE");
    }

    public void setListener(EventHandler listener) {
        this.listener = listener;
    }
}
