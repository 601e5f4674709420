/*
 * Rebuilds a URL as scheme, host, explicit port and path, through one lazily created shared
 * instance.
 */
package app.remote;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlNormalizer {
    private static UrlNormalizer instance;

    public static UrlNormalizer getInstance() {
        if (instance == null) {
            instance = new UrlNormalizer();
        }
        return instance;
    }

    public String toCanonicalUrl(String url) {
        try {
            URL castUrl = new URL(url);
            String scheme = castUrl.getProtocol();
            String host = castUrl.getHost();
            String path = castUrl.getPath();

            url = scheme + "://" + host + ":" + (castUrl.getPort()== -1 ? 443 : castUrl.getPort()) + path;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return url;
    }

    private UrlNormalizer() {}
}
