/*
 * Gives every caller one shared cookie store that looks up only web addresses and reports no
 * cookies for any other.
 */
package app.start;

import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCookieManager;

/**
 * The phone's cookie store: Android's CookieManager has no cookies for an address without a host (about:blank) and
 * answers null; Robolectric's throws.
 */
@Implements(CookieManager.class)
public class ShadowHostlessCookies extends ShadowCookieManager {
    private static final CookieManager cookies = new RoboCookieManager() {
        @Override
        public String getCookie(String url) {
            // Only http, https, ws and wss addresses, in any case, reach Robolectric's store;
            // null, about:blank and every other address get null.
            return url != null && url.matches("(?i)(https?|wss?)://.*") ? super.getCookie(url) : null;
        }
    };

    @Implementation
    protected static CookieManager getInstance() {
        return cookies;
    }
}
