/*
 * Gives access to an Activity and starts activities for a result with a request code.
 */
package app.capture.result;

import android.app.Activity;
import android.content.Intent;

/**
 * Launches activities for a result.
 */
public interface ActivityLauncher {
    public Activity getActivity();

    public void startActivityForResult(Intent scanIntent, int actCode);
}
