package api;

public class UserTokenRequest extends GetRequest {

    /**
     * user is inserted into the path as literal text, so a '$' or '\' in it is kept as is.
     */
    public UserTokenRequest(String user, String accept) {
        // Construct command...
        super("/users/{user}/token".replace("{user}", user),
                accept);
    }
}
