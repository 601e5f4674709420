/*
 * Builds a GET for the user info path with source={source} added; {user} stays unreplaced.
 */
package print.api.request;

import print.api.GetRequest;

public class UserInfoRequest extends GetRequest {

    public UserInfoRequest() {
        super("/users/{user}/info");

        addParam("source", "{source}");
    }
}
