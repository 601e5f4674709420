package api;

public class UserTokenRequest extends GetRequest {

    /**
     * user is used as a regex replacement string, so a '$' or '\' in it is read as a group
     * reference or an escape rather than as literal text.
     */
    public UserTokenRequest(String user, String accept) {
        // Construct command...
        super("/users/{user}/token".replaceFirst("\\{user\\}", user),
                accept);
    }
}
