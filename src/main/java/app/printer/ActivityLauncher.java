/*
 * Starts the provider login screen for a result and opens uris in whatever app views them.
 */
package app.printer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import app.base.BaseFragment;

import com.dranotia.mobile.print.mobileprintcore.activity.login.CustomTabsLoginActivity;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

public class ActivityLauncher {
    /**
     * Starts the server login for provider. The result comes back to the host's activity under
     * request code 800, naming the host fragment as the requestor.
     */
    public static void launch(Fragment loginDialog, ServiceProvider provider, BaseFragment host) {
        // Both the intent and the result go through the host's activity, so the host must be
        // attached; a detached fragment gives a null activity here.
        Activity activity = host.getActivity();
        Intent intent = new Intent(activity, CustomTabsLoginActivity.class);
        intent.putExtra("INTENT_EXTRA_PROVIDER_ID", provider.getId());
        intent.putExtra("INTENT_EXTRA_FRAGMENT_REQUESTOR", host.getClass().getName());
        activity.startActivityForResult(intent, 800);
    }

    public static void openUri(Activity activity, Uri uri) {
        // Throws ActivityNotFoundException when nothing on the device can view the uri; there is
        // no fallback.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
