/*
 * Carries an HTTP status code along with the domain and status strings handed to PrintFragment,
 * and offers checks for 401 and 403.
 */
package print.http;

import java.net.HttpURLConnection;

public class LspStatusCodeException extends PrintFragment {
    private int statusCode;

    public LspStatusCodeException(String domainString, String lspStatusCode, int statusCode) {
        // The first PrintFragment argument is always this fixed name, whatever the inputs are.
        super("LspClientStatusCodeException", domainString, lspStatusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isUnauthorized() {
        return HttpURLConnection.HTTP_UNAUTHORIZED == getStatusCode();
    }

    public boolean isForbidden(){
        return HttpURLConnection.HTTP_FORBIDDEN == getStatusCode();
    }
}
