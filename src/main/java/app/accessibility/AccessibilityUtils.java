package app.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Helpers for running code when a view gains accessibility focus.
 */
public class AccessibilityUtils {

    public static void setFocusCallback(View view, final FocusCallback callback) {
        // Nothing is installed on views that are not visible, and the callback then never runs.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        // Only one AccessibilityDelegate can be installed on a view.
        // Instead of installing multiple delegates, remove ourselves as the delegate and execute the callback
        View.AccessibilityDelegate delegate = new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info.isAccessibilityFocused()) {
                    // The delegate removes itself on the first focused node info, so the callback
                    // runs at most once.
                    host.setAccessibilityDelegate(null);

                    if (callback != null) {
                        callback.onFocused();
                    }
                }

                // Send a focus event for the view
                host.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        };

        view.setAccessibilityDelegate(delegate);
    }

    public interface FocusCallback {
        void onFocused();
    }
}
