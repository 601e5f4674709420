/*
 * Declares a dialog fragment whose only member, EVENT_TARGET, is its fully qualified class name.
 */
package app.host;

import androidx.fragment.app.DialogFragment;

/**
 * The server-login dialog of the job lists. Its events reach them under EVENT_TARGET: 1 closes it, 2 carries
 * the credentials.
 */
public class HostFragment extends DialogFragment {
    public static final String EVENT_TARGET = HostFragment.class.getName();
}
