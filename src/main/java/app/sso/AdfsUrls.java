/*
 * Builds the ADFS OAuth2 URLs from AppConfig's SSO settings, as new Uri objects on each call: an
 * authorization-code request and a WS-Federation sign-out link.
 */
package app.sso;

import android.net.Uri;

import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;

/** The ADFS (premise SSO) endpoints under the configured sso-url; the redirect goes to SsoRedirectActivity. */
public class AdfsUrls {
    public static Uri getAuthorizeUri() {
        // redirect_uri is the app's base URL, and SsoLoginTask sends the same value when it
        // redeems the code; OAuth2 requires both values to match.
        return Uri.parse(AppConfig.Sso.ssoUrl + "/adfs/oauth2/authorize").buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", AppConfig.Sso.ssoClientId)
                .appendQueryParameter("resource", AppConfig.Sso.ssoResource)
                .appendQueryParameter("redirect_uri", AppConfig.Endpoints.baseUrl).build();
    }

    public static Uri getLogoutUri() {
        return Uri.parse(AppConfig.Sso.ssoUrl + "/adfs/ls/?wa=wsignout1.0");
    }
}
