/*
 * Declares a dialog fragment whose only member, TAG, is its fully qualified class name.
 */
package app.dialogs;

import androidx.fragment.app.DialogFragment;

/**
 * Login dialog of a server screen; its events reach the host under TAG.
 */
public class ProgressDialogFragment extends DialogFragment {
    public static final String TAG = ProgressDialogFragment.class.getName();
}
