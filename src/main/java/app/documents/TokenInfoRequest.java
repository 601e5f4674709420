/*
 * Describes a parameterless GET request to the OAuth token info path.
 */
package app.documents;

import print.api.GetRequest;

public class TokenInfoRequest extends GetRequest {
    public TokenInfoRequest() {
        super("/oauth/token/info");
    }
}
