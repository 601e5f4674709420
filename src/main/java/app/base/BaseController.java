/*
 * Root controller type; its constructor only logs a debug line.
 */
package app.base;

import android.util.Log;

public class BaseController {
    protected static final String TAG = "f7.b";

    public BaseController() {
        Log.d(TAG, "contructor");
    }
}
