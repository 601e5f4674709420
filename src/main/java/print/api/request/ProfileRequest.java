/*
 * Builds a GET request for the fixed path /profile, with no parameters.
 */
package print.api.request;

import print.api.GetRequest;

public class ProfileRequest extends GetRequest {

    public ProfileRequest() {
        super("/profile");
    }
}
