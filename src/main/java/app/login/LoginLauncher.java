/*
 * Starts a web sign-in for one service provider. It first drops any credentials stored for the
 * provider's service URI, then launches WebLoginActivity for a result, passing the provider id and
 * the requesting fragment's class name as extras.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;

import app.base.BaseFragment;
import app.printer.CredentialStore;

import com.dranotia.mobile.print.mobileprintcore.activity.login.WebLoginActivity;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

public class LoginLauncher {

    ServiceProvider service;
    BaseFragment fragment;

    public LoginLauncher(ServiceProvider service, BaseFragment activity) {
        this.service = service;
        this.fragment = activity;
    }


    public void startLogin(Activity activity) {
        try {
            // If clearing the old credentials fails, the error is only logged and the login screen
            // still opens.
            CredentialStore.clearCredentials(activity, service.getServiceUri(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(activity, WebLoginActivity.class);
        intent.putExtra("INTENT_EXTRA_PROVIDER_ID", service.getId());
        intent.putExtra("INTENT_EXTRA_FRAGMENT_REQUESTOR", fragment.getClass().getName());
        // Request code 800 is the code the calling activity's onActivityResult receives for this
        // login.
        activity.startActivityForResult(intent, 800);
    }

}
